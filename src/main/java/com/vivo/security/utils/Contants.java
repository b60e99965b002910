package com.vivo.security.utils;

public class Contants {
	/** Prefix of the library's log tags. */
	public static final String PRE_AG = "JVQ.";
}
