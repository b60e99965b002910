/*
 * Checks the Base64, URL and RSA families of SecurityCipher: round trips, the 501 code for empty
 * input, how encodeUrl builds or skips the param query, and that POST parameters carry an AES key
 * under RSA. openRsaParam decrypts that key with the library's own private key from the native
 * layer, then opens the payload with plain javax.crypto, so the test does not rely on the cipher's
 * own decrypt path.
 */
package com.vivo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.RSAUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Base64 and RSA families of SecurityCipher.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCipherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecurityCipher cipher = new SecurityCipher(context);
    private final Map<String, String> params = new HashMap<String, String>(Collections.singletonMap("model", "X 1"));

    /**
     * Passes only when the call throws JVQException with the given code.
     */
    private static void assertCode(int code, ThrowingCall call) {
        try {
            call.run();
            fail();
        } catch (JVQException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    interface ThrowingCall {
        void run() throws JVQException;
    }

    /**
     * Takes the "param" query value of a built URL and Base64-decodes it.
     */
    private String decodedParam(String url) throws JVQException {
        return cipher.decodeString(Uri.parse(url).getQueryParameter("param"));
    }

    @Test
    public void base64RoundTripsAndRejectsEmptyInput() throws Exception {
        assertEquals("héllo", cipher.decodeString(cipher.encodeString("héllo")));
        byte[] binary = {0, -1, 7};
        assertArrayEquals(binary, cipher.decodeBinary(cipher.encodeBinary(binary)));
        // Empty and null inputs are refused with 501 for strings and binaries alike.
        assertCode(501, () -> cipher.encodeString(""));
        assertCode(501, () -> cipher.decodeString(null));
        assertCode(501, () -> cipher.encodeBinary(null));
    }

    @Test
    public void encodeUrlWrapsTheQueryOrFallsBackToTheUrl() throws Exception {
        String encoded = cipher.encodeUrl("http://h/p?a=1&b=x%20y");
        assertTrue(encoded.startsWith("http://h/p?param="));
        assertEquals(SecurityCipher.SDK_VAERSION, Uri.parse(encoded).getQueryParameter("jvq"));
        // The decoded param is the original query with %20 turned into "+", and jvq_type=0
        // appended.
        assertEquals("a=1&b=x+y&jvq_type=0", decodedParam(encoded));

        // A URL without a query comes back unchanged, and so does one with a 1600-character value.
        assertEquals("http://h/p", cipher.encodeUrl("http://h/p"));
        String longUrl = "http://h/p?a=" + new String(new char[1600]).replace('\0', 'v');
        assertEquals(longUrl, cipher.encodeUrl(longUrl));
    }

    @Test
    public void encodeUrlWithMapAndEncodeUrlParamsCarryTheJoinedParameters() throws Exception {
        // The map replaces the URL's own query, so old=1 is gone, and "X 1" keeps its space.
        assertEquals("model=X 1&jvq_type=0", decodedParam(cipher.encodeUrl("http://h/p?old=1", params)));
        Map<String, String> encoded = cipher.encodeUrlParams(params);
        assertEquals("model=X 1&jvq_type=0", cipher.decodeString(encoded.get("param")));
        assertEquals(SecurityCipher.SDK_VAERSION, encoded.get("jvq"));
    }

    private static byte[] aesDecrypt(byte[] data, byte[] key) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Opening the payload with CBC, PKCS5 padding and a zero IV shows the cipher encrypts with
        // the same mode and IV.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return aes.doFinal(data);
    }

    /**
     * Opens jvq_key with the library's RSA private key, then encrypt with the key inside.
     */
    private byte[] openRsaParam(Map<String, String> encrypted, String expectedParams) throws Exception {
        Map<String, String> param = CommonUtils.parseRequestParams(cipher.decodeString(encrypted.get("param")));
        // jvq_type 4 marks this RSA form, unlike 0 for encodeUrl and 1 for the AES forms.
        assertEquals("4", param.get("jvq_type"));
        Cipher rsa = Cipher.getInstance(RSAUtils.TRANSFORMATION);
        // The private key arrives PKCS#8-encoded from the native layer.
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(SecurityCryptor.nativeGetRsaPrivateKey())));
        byte[] key = rsa.doFinal(cipher.decodeBinary(param.get("jvq_key").getBytes(StandardCharsets.US_ASCII)));
        byte[] data = cipher.decodeBinary(param.get("encrypt").getBytes(StandardCharsets.US_ASCII));
        assertEquals(expectedParams, new String(aesDecrypt(data, key), StandardCharsets.UTF_8));
        return key;
    }

    @Test
    public void encryptPostParamsSendsTheAesKeyUnderRsa() throws Exception {
        // Without a user key, the generated AES key is 16 bytes.
        assertEquals(16, openRsaParam(cipher.encryptPostParams(params), "model=X 1").length);

        String userKey = cipher.generateAESKey(SecurityCipher.AES_KEY_LENGTH_256);
        // A supplied 256-bit key is the exact key carried under RSA.
        assertArrayEquals(cipher.decodeBinary(userKey.getBytes(StandardCharsets.US_ASCII)),
                openRsaParam(cipher.encryptPostParams(params, userKey), "model=X 1"));
        // A key the cipher does not accept leaves params unencrypted: the same map instance comes
        // back.
        assertSame(params, cipher.encryptPostParams(params, "c2hvcnQ"));
    }

    @Test
    public void generateAesKeyTakesStandardLengthsAndKeyPairNeedsTheLicence() throws Exception {
        // 128 and 192 bits decode to 16 and 24 bytes; a length of 100 gives null.
        assertEquals(16, cipher.decodeBinary(cipher.generateAESKey(128).getBytes(StandardCharsets.US_ASCII)).length);
        assertEquals(24, cipher.decodeBinary(cipher.generateAESKey(192).getBytes(StandardCharsets.US_ASCII)).length);
        assertNull(cipher.generateAESKey(100));
        // Here the key pair map comes back empty.
        assertTrue(cipher.getRSAKeyPair().isEmpty());
    }
}
