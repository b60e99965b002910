package com.vivo.security.utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
	/** The transformation that opens what encryptByPublicKey wrote, with the matching private key. */
	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts data with an X.509-encoded RSA public key.
	 */
	public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws GeneralSecurityException {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding takes 11 bytes, so data may be at most the modulus length minus 11,
		// e.g. 245 bytes for a 2048-bit key; longer input throws.
		return cipher.doFinal(data);
	}
}
