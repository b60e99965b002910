/*
 * Encrypts with SecurityCipher and VivoSecurityCipher and opens each result with both classes,
 * checking the framed entry's header fields, the input size limit, the error code for each
 * malformed entry, and the URL and POST parameter forms. Malformed entries are built through
 * CryptoEntryFactory, so one header field at a time can differ from a working entry. assertCode
 * passes only when the call throws JVQException with the expected code.
 */
package com.vivo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The AES family of SecurityCipher and VivoSecurityCipher.
 */
@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecurityCipher cipher = new SecurityCipher(context);
    private final VivoSecurityCipher vivoCipher = new VivoSecurityCipher(context);
    private final Map<String, String> params = Collections.singletonMap("model", "X1");

    /**
     * Lets each cipher's encrypt or decrypt method reference be passed to assertCode alike.
     */
    interface Decrypt {
        byte[] run(byte[] data) throws JVQException;
    }

    /**
     * Other exception types are not caught and fail the test on their own.
     */
    private static void assertCode(int code, Decrypt decrypt, byte[] data) {
        try {
            decrypt.run(data);
            fail();
        } catch (JVQException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Builds and renders an entry with chosen header fields; a null body is passed through to
     * reach the empty-body check.
     */
    private static byte[] entry(String token, int keyVersion, int encryptType, byte[] body) {
        CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
        entry.setKeyToken(token);
        entry.setKeyVersion(keyVersion);
        entry.setEncryptType(encryptType);
        entry.setBody(body);
        return entry.render();
    }

    @Test
    public void stringAndBinaryEncryptionRoundTrip() throws Exception {
        String encrypted = cipher.encryptString("secret");
        // The encrypted form differs from the plain Base64 encoding of the same text.
        assertFalse(encrypted.equals(cipher.encodeString("secret")));
        assertEquals("secret", cipher.decryptString(encrypted));
        byte[] binary = {1, 2, 3};
        assertArrayEquals(binary, cipher.decryptBinary(cipher.encryptBinary(binary)));
    }

    @Test
    public void aesBinaryIsAVersionOneEntryThatBothCiphersOpen() throws Exception {
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        // Each class's output must open with both classes, so the two frame entries the same way.
        for (byte[] framed : Arrays.asList(cipher.aesEncryptBinary(data), vivoCipher.aesEncryptBinary(data))) {
            assertEquals(1, framed[10]);
            CryptoHeader header = CryptoEntryFactory.getEntry(framed, true).getHeader();
            assertEquals(2, header.getKeyVersion());
            assertEquals(5, header.getEncryptType());
            // The key token is a fixed prefix joined to the app's package name.
            assertEquals("jnisgmain@" + context.getPackageName(), header.getKeyToken());
            assertArrayEquals(data, cipher.aesDecryptBinary(framed));
            assertArrayEquals(data, vivoCipher.aesDecryptBinary(framed));
        }
        // One byte over 10 MiB (10,485,761 bytes) is refused with 507 by both classes.
        byte[] tooLong = new byte[10 * 1024 * 1024 + 1];
        assertCode(507, cipher::aesEncryptBinary, tooLong);
        assertCode(507, vivoCipher::aesEncryptBinary, tooLong);
    }

    @Test
    public void aesDecryptBinaryRefusesBadEntries() throws Exception {
        byte[] body = cipher.aesEncryptBinary(new byte[]{1});
        // The entry's first byte is the offset where its body starts, so this keeps only the
        // encrypted body to wrap anew.
        body = Arrays.copyOfRange(body, body[0], body.length);
        byte[] withToken = entry("t", 2, 5, body);
        // the same entry with a token of length 0
        byte[] noToken = new byte[withToken.length - 1];
        // Copies bytes 0 to 14, skips index 15 (the one byte of "t") and shifts the rest down one
        // place.
        System.arraycopy(withToken, 0, noToken, 0, 15);
        System.arraycopy(withToken, 16, noToken, 15, withToken.length - 16);
        // Byte 0, the body offset, drops by one to match the shorter header, and byte 14 is
        // zeroed.
        noToken[0]--;
        noToken[14] = 0;
        for (Decrypt decrypt : Arrays.<Decrypt>asList(cipher::aesDecryptBinary, vivoCipher::aesDecryptBinary)) {
            // The unchanged entry still opens, so each refusal below comes from the one field that
            // differs.
            assertArrayEquals(new byte[]{1}, decrypt.run(withToken));
            assertCode(505, decrypt, noToken);
            // 506 for a missing body, 509 for encrypt type 4 in place of 5, and 510 for key
            // version 1 in place of 2.
            assertCode(506, decrypt, entry("t", 2, 5, null));
            assertCode(509, decrypt, entry("t", 2, 4, body));
            assertCode(510, decrypt, entry("t", 1, 5, body));
        }
    }

    @Test
    public void aesEncryptUrlHidesTheQuery() throws Exception {
        // The path stays; the query is replaced by a Base64 "param" that holds jvq_type=1 and the
        // original query encrypted.
        Uri url = Uri.parse(cipher.aesEncryptUrl("http://h/p?a=1"));
        assertEquals("/p", url.getPath());
        Map<String, String> param = CommonUtils.parseRequestParams(cipher.decodeString(url.getQueryParameter("param")));
        assertEquals("1", param.get("jvq_type"));
        assertEquals("a=1", cipher.decryptString(param.get("encrypt")));

        // The Vivo variant puts a Base64 framed entry in jvq_param instead, which aesDecryptBinary
        // opens back to the query.
        Uri vivoUrl = Uri.parse(vivoCipher.aesEncryptUrl("http://h/p?a=1"));
        byte[] framed = cipher.decodeBinary(vivoUrl.getQueryParameter("jvq_param").getBytes(StandardCharsets.US_ASCII));
        assertEquals("a=1", new String(vivoCipher.aesDecryptBinary(framed), StandardCharsets.UTF_8));
    }

    @Test
    public void aesPostParamsOpenAsResponses() throws Exception {
        Map<String, String> encrypted = cipher.aesEncryptPostParams(params);
        assertEquals(SecurityCipher.SDK_VAERSION, encrypted.get("jvq"));
        assertTrue(cipher.decodeString(encrypted.get("param")).endsWith("&jvq_type=1"));
        // decryptResponse takes the whole encoded param and returns only the joined parameters.
        assertEquals("model=X1", cipher.decryptResponse(encrypted.get("param")));

        assertEquals("model=X1", vivoCipher.aesDecryptResponse(vivoCipher.aesEncryptPostParams(params).get("jvq_param")));
    }
}
