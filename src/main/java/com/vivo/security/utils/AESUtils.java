package com.vivo.security.utils;

import com.vivo.security.jni.SecurityCryptor;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

public class AESUtils {
	/**
	 * A random AES key of the given bit length, as the Base64 text that
	 * SecurityCryptor.nativeBase64Decrypt turns back into the key bytes.
	 */
	public static String generateKey(int length) throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		// length must be a size the AES provider accepts, such as 128, 192 or 256; any other size
		// throws InvalidParameterException.
		generator.init(length, new SecureRandom());
		byte[] key = generator.generateKey().getEncoded();
		// US-ASCII suffices because Base64 text holds only ASCII characters.
		return new String(SecurityCryptor.nativeBase64Encrypt(key), StandardCharsets.US_ASCII);
	}
}
