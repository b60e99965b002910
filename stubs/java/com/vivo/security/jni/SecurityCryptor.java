/*
 * Stand-in for the Java side of the security library's native code, which can't be had here. It
 * does the same jobs in plain Java:
 * - Base64 in the URL-safe alphabet without padding (its output goes into queries unescaped);
 *   text that is not Base64 decodes to null, which is what the library's callers check for;
 * - AES/CBC/PKCS5Padding with an all-zero IV, with the library's own key (fixed, derived below) or
 *   with the caller's key; the key must have bits / 8 bytes;
 * - the library's RSA pair, made once per process;
 * - a keyed digest (HmacSHA256 under the library's key, hex) for signatures;
 * - the licence check of the calling app, which this stand-in always refuses.
 */
package com.vivo.security.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityCryptor {
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String LIBRARY_KEY_SEED = "com.vivo.security stand-in library key";
    private static KeyPair rsaKeyPair;

    private SecurityCryptor() {
    }

    public static byte[] nativeBase64Encrypt(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }

    public static byte[] nativeBase64Decrypt(byte[] data) {
        try {
            return Base64.getUrlDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] nativeAesEncrypt(byte[] data, int bits) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, libraryKey(bits), bits);
    }

    public static byte[] nativeAesDecrypt(byte[] data, int bits) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, libraryKey(bits), bits);
    }

    public static byte[] nativeAesEncrypt(byte[] data, byte[] key, int bits) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, key, bits);
    }

    public static synchronized byte[] nativeGetRsaPublicKey() throws GeneralSecurityException {
        return rsaKeyPair().getPublic().getEncoded();
    }

    public static synchronized byte[] nativeGetRsaPrivateKey() throws GeneralSecurityException {
        return rsaKeyPair().getPrivate().getEncoded();
    }

    public static String nativeWaveStringNet(String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(libraryKey(256), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The licence of the calling app to use the library can't be checked here: always refused.
     */
    public static boolean nativeCheckSignatures() {
        return false;
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, int bits) throws GeneralSecurityException {
        if (key.length * 8 != bits) {
            throw new GeneralSecurityException("AES key of " + key.length + " bytes for " + bits + " bits");
        }
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static byte[] libraryKey(int bits) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(LIBRARY_KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, bits / 8);
    }

    private static KeyPair rsaKeyPair() throws GeneralSecurityException {
        if (rsaKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsaKeyPair = generator.generateKeyPair();
        }
        return rsaKeyPair;
    }
}
