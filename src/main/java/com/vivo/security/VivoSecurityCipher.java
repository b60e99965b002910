/*
 * Encrypts and decrypts request data through native AES with a 128-bit key length. The ciphertext
 * is wrapped in a CryptoEntry whose header carries key version 2, encrypt type 5 and a key token
 * built from the app package name. aesEncryptBinary and aesDecryptBinary do the binary work, and
 * the URL, post-parameter and response helpers add UTF-8 conversion and native Base64 around them,
 * placing the result in a jvq_param query or map entry. Each public method first requires
 * MobileAgentManager to be initialised, or it throws JVQException 503.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class VivoSecurityCipher
{
  /**
   * Same pattern as the literal in aesEncryptUrl: the base URL, then the Base64 ciphertext as the
   * only jvq_param value.
   */
  private static final String ENCRYPT_URL_FORMAT = "%s?jvq_param=%s";
  public static final int AES_KEY_LENGTH_128 = 128;
  /**
   * Matches the literal 2048 limit checked on the finished URL.
   */
  private static final int URL_MAX_LEN = 2048;
  private Context mContext;

  public VivoSecurityCipher(Context context)
  {
    if (context != null)
      this.mContext = context.getApplicationContext();
  }

  public String aesEncryptUrl(String url)
    throws JVQException
  {
    if (TextUtils.isEmpty(url)) {
      throw new JVQException("invalid input params!", 501);
    }
    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new JVQException("not inited or init failed!", 503);
    }
    try {
      String baseUrlWithoutParams = CommonUtils.getBaseUrl(url);
      String urlParams = CommonUtils.encodeParameters(url, null);
      if ((!TextUtils.isEmpty(urlParams)) && (!TextUtils.isEmpty(baseUrlWithoutParams)))
      {
        byte[] encrypted = aesEncryptBinary(urlParams.getBytes("utf-8"));
        encrypted = SecurityCryptor.nativeBase64Encrypt(encrypted);
        // The Base64 output is ASCII, so decoding it as US-ASCII maps bytes to characters one to
        // one.
        url = String.format("%s?jvq_param=%s", new Object[] { baseUrlWithoutParams, new String(encrypted, "US-ASCII") });
        // The limit applies to the whole rebuilt URL; a longer result throws 504 instead of being
        // returned.
        if ((TextUtils.isEmpty(url)) || (url.length() > 2048)) {
          VLog.w(MobileAgentManager.TAG, "url is invalid or" + " encodeUrl > " + 2048 + "!");
          throw new JVQException("encrypt url length > 2048!", 504);
        }
      } else {
        VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
      }
    }
    catch (Exception e)
    {
      VLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
      // Re-creating the exception keeps its code, such as 504, instead of collapsing it to 520.
      if ((e instanceof JVQException)) {
        throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
      }
      throw new JVQException(520);
    }
    return url;
  }

  /**
   * Returns a new map with one entry, jvq_param, holding the Base64 of the encrypted joined
   * parameters; the input map is not changed.
   */
  public Map<String, String> aesEncryptPostParams(Map<String, String> requestParams)
    throws JVQException
  {
    if ((requestParams == null) || (requestParams.size() == 0)) {
      throw new JVQException("invalid input params!", 501);
    }
    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new JVQException("not inited or init failed!", 503);
    }
    try {
      String originalParam = CommonUtils.joinMapString(requestParams, false, true);
      byte[] encryptedBytes = aesEncryptBinary(originalParam.getBytes("utf-8"));
      encryptedBytes = SecurityCryptor.nativeBase64Encrypt(encryptedBytes);
      Map<String, String> result = new HashMap<>();
      result.put("jvq_param", new String(encryptedBytes, "US-ASCII"));
      return result;
    } catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
    }
    // Every exception from the try, including a JVQException from aesEncryptBinary, ends here as
    // 520, because the catch only logs.
    throw new JVQException(520);
  }

  /**
   * Expects Base64 text of an entry made by aesEncryptBinary, the inverse of the jvq_param
   * encoding.
   */
  public String aesDecryptResponse(String response)
    throws JVQException
  {
    if (TextUtils.isEmpty(response)) {
      throw new JVQException("invalid input params!", 501);
    }
    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new JVQException("not inited or init failed!", 503);
    }
    try {
      // The steps run in reverse of encryption: Base64 decoding first, then entry parsing and AES,
      // then UTF-8.
      byte[] origin = SecurityCryptor.nativeBase64Decrypt(response.getBytes("US-ASCII"));
      origin = aesDecryptBinary(origin);
      return new String(origin, "utf-8");
    } catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "aesDecryptResponse", e);
      if ((e instanceof JVQException)) {
        throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
      }
    }
    throw new JVQException(520);
  }

  /**
   * Returns the whole entry bytes, header plus ciphertext, not the bare ciphertext, so
   * aesDecryptBinary can read the header back.
   */
  public byte[] aesEncryptBinary(byte[] origin)
    throws JVQException
  {
    VLog.d(MobileAgentManager.TAG, "start aesEncryptBinary");
    long start = System.currentTimeMillis();
    if (origin == null) {
      throw new JVQException("invalid input params!", 501);
    }
    // 10485760 is 10 × 1024 × 1024 bytes, the 10M in the message; larger input raises 507.
    if (origin.length > 10485760) {
      throw new JVQException("input length > 10M", 507);
    }
    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new JVQException("not inited or init failed!", 503);
    }
    CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
    try
    {
      // With a null constructor context this line throws, and the failure surfaces as 520.
      String packageName = this.mContext.getPackageName();
      byte[] cipherText = SecurityCryptor.nativeAesEncrypt(origin, 128);
      StringBuilder sb = new StringBuilder();
      sb.append("jnisgmain@");
      sb.append(packageName);
      String keyToken = sb.toString();
      // Key version 2 and encrypt type 5 are the values aesDecryptBinary accepts, so changing them
      // here stops it from decrypting new entries.
      entry.setKeyVersion(2);
      entry.setBody(cipherText);
      entry.setEncryptType(5);
      entry.setKeyToken(keyToken);
      // render runs only after every field is set, and the bytes returned below are read from the
      // entry after it.
      entry.render();
    } catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "aesEncryptBinary", e);
      if ((e instanceof JVQException)) {
        throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
      }
      throw new JVQException(520);
    }
    long end = System.currentTimeMillis();
    VLog.d(MobileAgentManager.TAG, new StringBuilder().append("aesEncryptBinary consume time: ").append(end - start).toString());
    return entry.getEntryBytes();
  }

  /**
   * The checks run in a fixed order, each with its own code: null input 501, not inited 503,
   * missing header or key token 505, missing body 506, wrong encrypt type 509, oversize body 508,
   * bad key token and version 510.
   */
  public byte[] aesDecryptBinary(byte[] encryptData)
    throws JVQException
  {
    VLog.d(MobileAgentManager.TAG, "start aesDecryptBinary");
    long start = System.currentTimeMillis();

    if (encryptData == null) {
      throw new JVQException("invalid input params!", 501);
    }
    if (!MobileAgentManager.getInstance().checkInited()) {
      throw new JVQException("not inited or init failed!", 503);
    }
    // Parsing happens outside the try block, so anything it throws is not converted to a
    // JVQException by this method.
    CryptoEntry entry = CryptoEntryFactory.getEntry(encryptData, false);
    CryptoHeader header = entry.getHeader();
    if (header == null) {
      VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader is null!");
      throw new JVQException("crypto header problem", 505);
    }
    String keyToken = header.getKeyToken();
    if (TextUtils.isEmpty(keyToken)) {
      VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
      throw new JVQException("crypto header problem", 505);
    }
    VLog.d(MobileAgentManager.TAG, new StringBuilder().append("aesDecryptBinary packageName=").append(keyToken).toString());
    byte[] cipherText = entry.getBody();
    if (cipherText == null) {
      VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoEntry body is null!");
      throw new JVQException("crypto body problem", 506);
    }
    byte[] srcText;
    try
    {
      int keyVersion = header.getKeyVersion();
      VLog.d(MobileAgentManager.TAG, new StringBuilder().append("aesDecryptBinary keyVersion=").append(keyVersion).toString());
      int encyptType = header.getEncryptType();
      VLog.d(MobileAgentManager.TAG, new StringBuilder().append("aesDecryptBinary encryptType=").append(encyptType).toString());

      if (5 != encyptType) {
        VLog.w(MobileAgentManager.TAG, "encrypt type error!");
        throw new JVQException("encrypt type error!", 509);
      }
      // 10485776 is aesEncryptBinary's 10485760-byte input limit plus 16 bytes, as the message
      // states; larger bodies raise 508.
      if (cipherText.length  > 10485776) {
        throw new JVQException("input length > 10M" + " + " + 16, 508);
      }
      // Rejects only when the token lacks the "jnisgmain@" prefix and the version is also not 2,
      // so either one alone is enough to pass.
      if ((!keyToken.contains("jnisgmain@")) && (2 != keyVersion)) {
        VLog.w(MobileAgentManager.TAG, "keyToken or keyVersion error!");
        throw new JVQException("keyToken or keyVersion error!", 510);
      }

      // Uses the same 128 key length argument that aesEncryptBinary passes when encrypting.
      srcText = SecurityCryptor.nativeAesDecrypt(cipherText, 128);
    }
    catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "aesDecryptBinary", e);
      if ((e instanceof JVQException)) {
        throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
      }
      throw new JVQException(520);
    }
    long end = System.currentTimeMillis();
    VLog.d(MobileAgentManager.TAG, new StringBuilder().append("aesDecryptBinary consume time: ").append(end - start).toString());

    return srcText;
  }
}
