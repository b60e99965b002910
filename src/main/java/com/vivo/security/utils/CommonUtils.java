package com.vivo.security.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommonUtils {
	private static final String DEFAULT_CHARSET = "utf-8";

	/**
	 * The URL before its query, e.g. "http://h/p" for "http://h/p?a=1"; the whole URL when it has
	 * no query.
	 */
	public static String getBaseUrl(String url) {
		// Only the first '?' counts, so a later '?' stays part of the query.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * The URL's query with every value URL-encoded in charsetName (UTF-8 when null); values are
	 * decoded first, so a query that is already encoded comes back as it is. "" when the URL has no
	 * query.
	 */
	public static String encodeParameters(String url, String charsetName) throws UnsupportedEncodingException {
		int index = url.indexOf('?');
		if (index < 0) {
			return "";
		}
		String charset = charsetName == null ? DEFAULT_CHARSET : charsetName;
		StringBuilder builder = new StringBuilder();
		// split drops trailing empty strings; the empty pairs that "&&" leaves in the middle are
		// skipped below.
		for (String pair : url.substring(index + 1).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			// A bare name such as "a" is written back as "a=" with an empty value.
			String name = equals < 0 ? pair : pair.substring(0, equals);
			// Names pass through neither decoded nor encoded; only values are. A malformed
			// %-escape makes decode throw IllegalArgumentException.
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset);
			builder.append(builder.length() == 0 ? "" : "&").append(name).append('=')
					.append(URLEncoder.encode(value, charset));
		}
		return builder.toString();
	}

	/**
	 * Joins the map as "k1=v1&k2=v2", with each value URL-encoded in UTF-8 when encode is set, and
	 * the keys in sorted order when sortByKey is set.
	 */
	public static String joinMapString(Map<String, String> params, boolean encode, boolean sortByKey)
			throws UnsupportedEncodingException {
		// The TreeMap copy leaves params untouched and orders keys by String.compareTo; a null key
		// then throws NullPointerException.
		Map<String, String> map = sortByKey ? new TreeMap<String, String>(params) : params;
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A null value is written as an empty one, e.g. k mapped to null gives "k=".
			String value = entry.getValue() == null ? "" : entry.getValue();
			// URLEncoder writes a space as '+', not "%20".
			builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
					.append(encode ? URLEncoder.encode(value, DEFAULT_CHARSET) : value);
		}
		return builder.toString();
	}

	/**
	 * Splits "k1=v1&k2=v2" into a map; a value runs from the first '=' of its pair and is not
	 * decoded.
	 */
	public static HashMap<String, String> parseRequestParams(String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : params.split("&")) {
			int equals = pair.indexOf('=');
			// equals > 0 drops pairs that have no '=' or an empty name; a repeated name keeps its
			// last value.
			if (equals > 0) {
				map.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return map;
	}
}
