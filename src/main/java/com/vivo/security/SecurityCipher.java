/*
 * Exposes the native SecurityCryptor routines as a public API for Base64 coding, AES-128 with the
 * native key, AES plus RSA wrapping of request parameters, and a binary CryptoEntry container.
 * Most methods reject empty input with code 501 and then require MobileAgentManager to report
 * itself initialized (503), so SecurityInit.initialize must run before them. A native failure is
 * logged and rethrown as code 520, or, in some URL and parameter methods, answered with the
 * caller's unmodified input. Request-style methods join the parameters into a query string, tag it
 * with a jvq_type code, Base64 the result into one "param" value, and add "jvq" carrying
 * SDK_VAERSION. aesEncryptBinary writes a CryptoEntry whose header carries key version 2, encrypt
 * type 5 and a key token, and aesDecryptBinary checks those header fields before decrypting.
 */
package com.vivo.security;

import static com.vivo.security.MobileAgentManager.TAG;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.AESUtils;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.RSAUtils;
import com.vivo.security.utils.VersionComparator;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全密钥盒子加解密工具主类
 */
public class SecurityCipher {

	/**
	 * Fallback shape "base?query" that encodeUrl(url, map) returns when the encoded URL would be
	 * too long.
	 */
	private static final String URL_FORMAT = "%s?%s";
	/**
	 * Upper bound on the whole encoded URL string. With Base64 growing 3 bytes into 4 chars, the
	 * joined query can be only about 1.5 KB before the fallback or error path is taken.
	 */
	private static final int URL_MAX_LEN = 2048;

	private static final String ENCODE_URL_FORMAT = "%s?param=%s&jvq=%s";

	/**
	 * Codes written after jvq_type inside the encoded payload: the Base64-only URL and param
	 * methods write 0, the AES-128 paths write 1, and the RSA-wrapped POST paths write 4.
	 */
	private static final int SECURITY_CIPHER_BASE64 = 0;
	private static final int SECURITY_CIPHER_AES_128 = 1;
	private static final int SECURITY_CIPHER_AES_192 = 2;
	private static final int SECURITY_CIPHER_AES_256 = 3;
	private static final int SECURITY_CIPHER_RSA = 4;

	/**
	 * Inner payload of the AES paths, e.g. "encrypt=<base64 ciphertext>&jvq_type=1", which is then
	 * Base64-encoded once more.
	 */
	private static final String ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s";
	/**
	 * RSA variant adds jvq_key, the Base64 of the RSA-encrypted AES key, e.g.
	 * "encrypt=<data>&jvq_type=4&jvq_key=<key>".
	 */
	private static final String RSA_ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s&jvq_key=%s";
	private static final String ENCRYPT_TYPE_FORMAT = "&jvq_type=%s";

	/**
	 * Sent as the "jvq" value or query parameter in every encoded request, and compared against
	 * "1.1.0" to choose how joinMapString joins parameters.
	 */
	public static final String SDK_VAERSION = "1.0.9";

	public static final String RSA_PUBLIC_KEY = "public_key";
	public static final String RSA_PRIVATE_KEY = "private_key";

	public static final int AES_KEY_LENGTH_128 = 128;
	public static final int AES_KEY_LENGTH_192 = 192;
	public static final int AES_KEY_LENGTH_256 = 256;

	/**
	 * Used only by aesEncryptBinary, for the package name in the key token.
	 */
	private Context mContext;

	/**
	 * With a null context mContext stays null, and a later aesEncryptBinary call then throws
	 * inside its try on getPackageName, which surfaces as code 520.
	 */
	public SecurityCipher(Context context) {
		if (context != null){
			mContext = context.getApplicationContext();
		}
	}

	/**
	 * 对普通字符串进行base64加密
	 * @param data 需要加密的字符串
	 * @return 加密后的字符串
	 * @throws JVQException SecurityException
	 */
	public String encodeString(String data) throws JVQException {
		if (TextUtils.isEmpty(data)) {
			throw new JVQException("invalid input params!", 501);
		}
		// Initialization is checked after argument validation, so empty input reports 501 even
		// before init.
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String encrypted = null;
		try {
			// Any native or charset exception in the try is logged and replaced by code 520, so
			// callers never see the original exception type.
			encrypted = new String(SecurityCryptor.nativeBase64Encrypt(data.getBytes("utf-8")));
		} catch (Exception e) {
			VLog.e(TAG, "encodeString", e);
			throw new JVQException(520);
		}
		return encrypted;
	}

	/**
	 * 对二进制数据进行base64加密
	 * @param data 需要加密的二进制数据
	 * @return 加密后的二进制数据
	 * @throws JVQException SecurityException
	 */
	public byte[] encodeBinary(byte[] data) throws JVQException {
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		byte[] encrypted = null;
		try {
			encrypted = SecurityCryptor.nativeBase64Encrypt(data);
		} catch (Exception e) {
			VLog.e(TAG, "encodeBinary", e);
			throw new JVQException(520);
		}
		return encrypted;
	}

	/**
	 * 对base64加密的字符串进行base64解密
	 * @param data 需要解密的字符串
	 * @return 解密后的字符串
	 * @throws JVQException SecurityException
	 */
	public String decodeString(String data) throws JVQException {
		if (TextUtils.isEmpty(data)) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String decrypted = null;
		try {
			decrypted = new String(SecurityCryptor.nativeBase64Decrypt(data.getBytes()), "utf-8");
		} catch (Exception e) {
			VLog.e(TAG, "decodeString", e);
			throw new JVQException(520);
		}
		return decrypted;
	}

	/**
	 * 对的base64加密二进制数据进行base64解密
	 * @param data 需要解密的二进制数据
	 * @return 解密后的二进制数据
	 * @throws JVQException SecurityException
	 */
	public byte[] decodeBinary(byte[] data) throws JVQException {
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		byte[] decrypted = null;
		try {
			decrypted = SecurityCryptor.nativeBase64Decrypt(data);
		} catch (Exception e) {
			VLog.e(TAG, "decodeBinary", e);
			throw new JVQException(520);
		}
		return decrypted;
	}

	/**
	 * 对GET url的query部分使用base64加密，并输出加密后的url；
	 * 加密后的url长度超过上限时返回未加密的 baseUrl?params
	 * @param url 原始的GET url
	 * @param queryParams GET的参数
	 * @return 编码后的url
	 * @throws JVQException SecurityException
	 */
	public String encodeUrl(String url, Map<String, String> queryParams) throws JVQException {
		// A map with no entries counts as invalid, like a null map.
		if (TextUtils.isEmpty(url) || queryParams == null || queryParams.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String encryptUrl = null;
		try {
			// The query of the incoming URL is not used; only its base is kept, and the query
			// comes entirely from queryParams.
			String baseUrl = CommonUtils.getBaseUrl(url);
			// The same comparison is repeated in every map-joining method; its result only selects
			// a joinMapString option and does not depend on the input.
			boolean compareResult = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
			String requestParams = CommonUtils.joinMapString(queryParams, false, compareResult);
			String paramStr = String.format(ENCRYPT_TYPE_FORMAT, SECURITY_CIPHER_BASE64);
			// The type marker is appended to the plain query before encoding, e.g. "a=1&b=2"
			// becomes "a=1&b=2&jvq_type=0".
			byte[] paramBytes = (requestParams + paramStr).getBytes("utf-8");
			byte[] uploadEncrypt = SecurityCryptor.nativeBase64Encrypt(paramBytes);
			encryptUrl = String.format(ENCODE_URL_FORMAT, baseUrl , new String(uploadEncrypt), SDK_VAERSION);
			// An over-long result is not an error here: the caller gets the plain "base?query"
			// form, with the parameters unencoded.
			if (encryptUrl.length() > URL_MAX_LEN) {
				VLog.w(TAG, "encodeUrl(): url is invalid or encodeUrl > "+URL_MAX_LEN+"!");
				encryptUrl = String.format(URL_FORMAT, baseUrl, requestParams);
			}
		}catch(Exception e) {
			VLog.e(TAG, "encodeUrl", e);
			throw new JVQException(520);
		}
		return encryptUrl;
	}

	/**
	 * 对GET url中使用base64加密的query部分进行加密，并输出加密后的url
	 * @param url GET的URL（URL中已经包含URL的GET参数）
	 * @return 编码后的URL
	 * @throws JVQException SecurityException
	 */
	public String encodeUrl(String url) throws JVQException {
		VLog.d(TAG, "encodeUrl url:" + url);
		if (TextUtils.isEmpty(url)) {
			throw new JVQException("invalid input params!", 501);
		}
		// Unlike the map overload, an uninitialized SDK is not an error here; the URL is passed
		// through untouched.
		if (!MobileAgentManager.getInstance().checkInited()) {
			return url;
		}

		String encryptUrl = null;
		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			// The query is taken from the URL itself, so a URL without parameters lands in the
			// else branch and is returned as is.
			String requestParams = CommonUtils.encodeParameters(url, null);
			//0为base64加密
			String paramStr = String.format(ENCRYPT_TYPE_FORMAT, SECURITY_CIPHER_BASE64);
			if (!TextUtils.isEmpty(requestParams) && !TextUtils.isEmpty(baseUrl)) {
				byte[] paramBytes = (requestParams + paramStr).getBytes("utf-8");
				byte[] base64Str = SecurityCryptor.nativeBase64Encrypt(paramBytes);
				encryptUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(base64Str), SDK_VAERSION);
				// Length overflow falls back to the original URL rather than the plain base?query
				// form used by the map overload.
				if (TextUtils.isEmpty(encryptUrl) || encryptUrl.length() > URL_MAX_LEN) {
					VLog.w(TAG, "encodeUrl(): url is invalid or encodeUrl > "+URL_MAX_LEN+"!");
					//encryptUrl is invalid or length > URL_MAX_LEN, return url
					encryptUrl = url;
				}
			}else{
				VLog.w(TAG, "request params(or baseUrl) of url is empty, return url!");
				encryptUrl = url;
			}
		}catch(Exception e) {
			VLog.e(TAG, "encodeUrl", e);
			// Every failure in this overload yields the input URL, so only an empty URL can make
			// it throw.
			encryptUrl = url;
		}
		return encryptUrl;
	}


	/**
	 * 对GET url中使用base64加密的query部分进行加密，并返回新的请求params参数
	 * @param httpParams POST方式使用的http参数原始的params（Map<String, String>）
	 * @return 返回新的C端请求所需参数
	 * @throws JVQException SecurityException
	 */
	public Map<String, String> encodeUrlParams(Map<String, String> httpParams) throws JVQException {
		if (httpParams == null || httpParams.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		// Returns the caller's own map, not a copy, when the SDK is not initialized.
		if (!MobileAgentManager.getInstance().checkInited()) {
			return httpParams;
		}
		Map<String, String> newParams = null;
		try {
			boolean compareResult = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
			String requestParams = CommonUtils.joinMapString(httpParams, false, compareResult);
			newParams = new HashMap<String, String>();
			String paramStr = String.format(ENCRYPT_TYPE_FORMAT, SECURITY_CIPHER_BASE64);
			byte[] paramBytes = (requestParams + paramStr).getBytes("utf-8");
			byte[] uploadEncrypt = SecurityCryptor.nativeBase64Encrypt(paramBytes);
			// The result holds exactly two entries, "param" and "jvq"; the original keys are
			// present only inside the encoded payload.
			newParams.put("param", new String(uploadEncrypt));
			newParams.put("jvq", SDK_VAERSION);
		}catch(Exception e) {
			VLog.e(TAG, "encodeUrlParams", e);
			newParams = null;
		}
		// On any exception the original map is returned, so callers cannot tell an encoded result
		// from a fallback except by its keys.
		return (null!=newParams) ?  newParams : httpParams;
	}

	/**
	 * 对普通字符串进行AES加密后再使用base64算法加密，不做URLEncoder
	 * @param data 需要加密的字符串
	 * @return 加密后的字符串
	 * @throws JVQException SecurityException
	 */
	public String encryptString(String data) throws JVQException {
		if (TextUtils.isEmpty(data)) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String encrypted = null;
		try {
			byte[] dataBytes = data.getBytes("UTF-8");
			// Uses the key held by the native layer, selected by the 128 length argument; only
			// decryptString or decryptBinary on the same setup can reverse it.
			byte[] aes = SecurityCryptor.nativeAesEncrypt(dataBytes, 128);
			byte[] base64Code = SecurityCryptor.nativeBase64Encrypt(aes);
			encrypted = new String(base64Code);
		} catch (Exception e) {
			VLog.e(TAG, "encryptString", e);
			throw new JVQException(520);
		}
		return encrypted;
	}

	/**
	 * 对二进制数据进行AES加密后再使用base64算法加密
	 * @param data 需要加密的二进制数据
	 * @return 加密后的二进制数据
	 * @throws JVQException SecurityException
	 */
	public byte[] encryptBinary(byte[] data) throws JVQException {
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		byte[] encrypted = null;
		try {
			// Same AES-then-Base64 pipeline as encryptString, returned as bytes without a String
			// conversion.
			byte[] aesByte = SecurityCryptor.nativeAesEncrypt(data,128);
			encrypted = SecurityCryptor.nativeBase64Encrypt(aesByte);
		} catch (Exception e) {
			VLog.e(TAG, "encryptBinary", e);
			throw new JVQException(520);
		}
		return encrypted;
	}

	/**
	 * 对bytes进行aes加密.<p>注意，较高频进行调用时，请放在线程中处理，以免阻塞住其他线程</p> like http upload or download
	 * @param data 需要加密的bytes
	 * @return 加密后的字符数组
	 * @throws JVQException
	 */
	public byte[] aesEncryptBinary(byte[] data) throws JVQException {
		VLog.d(TAG, "start aesEncryptBinary");
		long startTime = System.currentTimeMillis();
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		// Cap is 1024*1024*10 = 10,485,760 bytes; aesDecryptBinary allows 16 bytes more for the
		// encrypted body.
		if (data.length > 1024*1024*10) {
			throw new JVQException("input length > 10M", 507);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		// The entry is created outside the try, so a failure in getEntry propagates as thrown,
		// without the 520 wrapping.
		CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
		try {
			String packageName = mContext.getPackageName();
			byte[] aesByte = SecurityCryptor.nativeAesEncrypt(data,128);
			// Key token stored in the header; aesDecryptBinary accepts a token containing this
			// prefix, or key version 2.
			String aesKeyStr = "jnisgmain@" + packageName;
			// Header values 2 and 5 written here are the only combination aesDecryptBinary
			// decrypts: type 5 is required, plus version 2 or the token prefix.
			entry.setKeyVersion(2);
			entry.setBody(aesByte);
			entry.setEncryptType(5);
			entry.setKeyToken(aesKeyStr);
			// render must follow all the setters, since getEntryBytes below returns the rendered
			// form.
			entry.render();
		} catch (Exception e) {
			VLog.e(TAG, "aesEncryptBinary", e);
			// A JVQException raised by render or the setters keeps its own message and code;
			// anything else becomes 520.
			if (e instanceof JVQException) {
				throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
			}
			throw new JVQException(520);
		}
		VLog.d(TAG, "aesEncryptBinary consume time: " + (System.currentTimeMillis()-startTime));
		return entry.getEntryBytes();
	}

	/**
	 * 对base64加密后的字符串，使用base64算法先解密，再使用AES算法解密
	 * @param data 需要解密的字符串
	 * @return 解密后的字符串
	 * @throws JVQException SecurityException
	 */
	public String decryptString(String data) throws JVQException {
		if (TextUtils.isEmpty(data)) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String decrypted = null;
		try {
			// Reverses encryptString step by step: Base64 first, then AES-128 with the native key,
			// then UTF-8 text.
			byte[] base64Code = SecurityCryptor.nativeBase64Decrypt(data.getBytes());
			byte[] aes = SecurityCryptor.nativeAesDecrypt(base64Code, 128);
			decrypted = new String(aes, "utf-8");
		} catch (Exception e) {
			VLog.e(TAG, "decryptString", e);
			throw new JVQException(520);
		}
		return decrypted;
	}

	/**
	 * 使用base64算法先解密，再使用AES算法解密
	 * @param  data 需要解密的数据byte[]
	 * @return 解密后的数据byte[]
	 * @throws JVQException SecurityException
	 */
	public byte[] decryptBinary(byte[] data) throws JVQException {
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		byte[] decrypted = null;
		try {
			byte[] base64Code = SecurityCryptor.nativeBase64Decrypt(data);
			decrypted = SecurityCryptor.nativeAesDecrypt(base64Code,128);
		} catch (Exception e) {
			VLog.e(TAG, "decryptBinary", e);
			throw new JVQException(520);
		}
		return decrypted;
	}

	/**
	 * 对 aesEncryptBinary 生成的数据进行aes解密
	 * @param  data 需要解密的数据byte[]
	 * @return 解密后的数据byte[]
	 * @throws JVQException SecurityException
	 */
	public byte[] aesDecryptBinary(byte[] data) throws JVQException {
		VLog.d(TAG, "start aesDecryptBinary");
		long startTime = System.currentTimeMillis();
		byte[] resultBytes = null;
		if (data == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		// Parses the container written by aesEncryptBinary; a parse failure here is not wrapped by
		// the catch below.
		CryptoEntry entry = CryptoEntryFactory.getEntry(data, false);
		CryptoHeader header = entry.getHeader();
		byte[] body = null;
		String packageName = null;
		if (null != header) {
			packageName = header.getKeyToken();
			// The key token read from the header is checked for emptiness here and tested for the
			// "jnisgmain@" prefix further down.
			if (TextUtils.isEmpty(packageName)) {
				VLog.w(TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
				throw new JVQException("crypto header problem", 505);
			}
			VLog.d(TAG, "aesDecryptBinary packageName="+packageName);
			body = entry.getBody();
		}else {
			VLog.w(TAG, "aesDecryptBinary CryptoHeader is null!");
			throw new JVQException("crypto header problem", 505);
		}
		// A header without a body is reported separately, with code 506, from header problems
		// (505).
		if (null == body) {
			VLog.w(TAG, "aesDecryptBinary CryptoEntry body is null!");
			throw new JVQException("crypto body problem", 506);
		}
		try {
			int keyVersion = header.getKeyVersion();
			VLog.d(TAG, "aesDecryptBinary keyVersion=" + keyVersion);
			int encryptType = header.getEncryptType();
			VLog.d(TAG, "aesDecryptBinary encryptType=" + encryptType);
			// Only encrypt type 5, the value aesEncryptBinary writes, is accepted; any other type
			// gives code 509.
			if (5 == encryptType) {
				// check resp body max length
				if (body.length > 1024*1024*10 + 16) {
					throw new JVQException("input length > 10M + 16", 508);
				}
				// Either marker is enough: an entry with key version 2 passes even if its token
				// lacks the prefix, and vice versa.
				if (packageName.contains("jnisgmain@") || 2 == keyVersion){
					resultBytes = SecurityCryptor.nativeAesDecrypt(body, 128);
				} else {
					VLog.w(TAG, "keyToken or keyVersion error!");
					throw new JVQException("keyToken or keyVersion error!", 510);
				}
			} else {
				VLog.w(TAG, "encrypt type error!");
				throw new JVQException("encrypt type error!", 509);
			}
		} catch (Exception e) {
			VLog.e(TAG, "aesDecryptBinary", e);
			if (e instanceof JVQException) {
				// Rethrows as a new JVQException so the 505 to 510 codes raised in the try reach
				// the caller instead of becoming 520.
				throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
			}
			throw new JVQException(520);
		}
		VLog.d(TAG, "aesDecryptBinary consume time: " + (System.currentTimeMillis()-startTime));
		return resultBytes;
	}

	/**
	 * 对GET url的query部分进行AES加密并base64编码，再对整体使用base64编码，最后输出加密后的url
	 * @param url 原始的GET url
	 * @return 加密后的url；query部分或baseUrl为空时返回原url
	 * @throws JVQException SecurityException
	 */
	public String aesEncryptUrl(String url) throws JVQException {
		if (TextUtils.isEmpty(url)) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		String encryptUrl = null;
		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			String requestParams = CommonUtils.encodeParameters(url, null);
			VLog.d(TAG, "baseUrl:" + baseUrl + " requestParams:" + requestParams);
			if (!TextUtils.isEmpty(requestParams) && !TextUtils.isEmpty(baseUrl)) {
				// Only the query is AES-encrypted; the base URL stays readable in the result.
				byte[] aesByte = SecurityCryptor.nativeAesEncrypt(requestParams.getBytes("utf-8"),128);
				byte[] base64Code = SecurityCryptor.nativeBase64Encrypt(aesByte);
				// Builds "encrypt=<base64>&jvq_type=1", which is Base64-encoded again on the next
				// line, so the server sees two Base64 layers around the ciphertext.
				String encodeStr = String.format(ENCRYPT_PARAM_FORMAT, new String(base64Code, "US-ASCII"), SECURITY_CIPHER_AES_128);
				byte[] strAesByte = SecurityCryptor.nativeBase64Encrypt(encodeStr.getBytes());
				encryptUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(strAesByte, "US-ASCII"), SDK_VAERSION);
				// Unlike encodeUrl, an over-long result is an error rather than a fallback.
				if (TextUtils.isEmpty(encryptUrl) || encryptUrl.length() > URL_MAX_LEN) {
					VLog.w(TAG, "url is invalid or encodeUrl > "+URL_MAX_LEN+"!");
					// This code 504 is caught by the catch below and replaced with 520, so callers
					// receive 520 for an over-long URL.
					throw new JVQException("encrypt url length > "+URL_MAX_LEN+"!", 504);
				}
			}else{
				VLog.w(TAG, "request params(or baseUrl) of url is empty, return url!");
				// A URL with no query, or no base, is returned unchanged without encryption.
				encryptUrl = url;
			}
		}catch(Exception e) {
			VLog.e(TAG, "aesEncryptUrl", e);
			throw new JVQException(520);
		}
		return encryptUrl;
	}
	
	/**
	 * 使用AES算法对POST请求参数进行加密则需要使用该接口
	 * @param params POST请求的Params
	 * @return POST请求的加密后的Params，可直接用于访问C端服务器
	 * @throws JVQException SecurityException
	 */
	public Map<String, String> aesEncryptPostParams(Map<String, String> params) throws JVQException {
		if (params == null || params.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		Map<String, String> newParams = null;
		try {
			boolean compareResult = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
			String requestParams = CommonUtils.joinMapString(params, false, compareResult);
			newParams = new HashMap<String, String>();
			// Same layering as aesEncryptUrl, but applied to joined map parameters, and the result
			// goes into a two-entry map instead of a URL.
			byte[] aesByte = SecurityCryptor.nativeAesEncrypt(requestParams.getBytes("utf-8"),128);
			byte [] base64Code = SecurityCryptor.nativeBase64Encrypt(aesByte);
			requestParams = String.format(ENCRYPT_PARAM_FORMAT, new String(base64Code, "US-ASCII"), SECURITY_CIPHER_AES_128);
			// The final "param" value is Base64 of "encrypt=<base64 AES>&jvq_type=1".
			newParams.put("param", new String(SecurityCryptor.nativeBase64Encrypt(requestParams.getBytes()), "US-ASCII"));
			newParams.put("jvq", SDK_VAERSION);
		}catch(Exception e) {
			VLog.e(TAG, "aesEncryptPostParams", e);
			throw new JVQException(520);
		}
		return newParams;
	}

	/**
	 * 使用随机AES密钥加密POST请求参数，并用RSA公钥加密该密钥；失败时返回原参数
	 * @param params POST请求的Params
	 * @return POST请求的加密后的Params，可直接用于访问C端服务器
	 * @throws JVQException SecurityException
	 */
	public Map<String, String> encryptPostParams(Map<String, String> params) throws JVQException {
		if (params == null || params.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		Map<String, String> newParams = null;
		try{
			boolean compareResult = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
			String requestParams = CommonUtils.joinMapString(params, false, compareResult);
			// A fresh key for every call; generateKey returns Base64 text, which is decoded to raw
			// key bytes on the next line.
			String aesKey = AESUtils.generateKey(128);
			byte[] aesKeyMix = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(requestParams.getBytes("utf-8"), aesKeyMix, AES_KEY_LENGTH_128);
			byte[] rsaPublicKey = SecurityCryptor.nativeGetRsaPublicKey();
			// The raw AES key is wrapped with the RSA public key from the native layer, so the
			// receiver needs the matching private key to recover it and read the data.
			byte[] encryptKey = RSAUtils.encryptByPublicKey(aesKeyMix, rsaPublicKey);
			String dataStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData));
			String keyStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptKey), "US-ASCII");
			// Data and wrapped key both travel inside one Base64 "param" value, tagged jvq_type=4.
			requestParams = String.format(RSA_ENCRYPT_PARAM_FORMAT, dataStr, SECURITY_CIPHER_RSA, keyStr);
			newParams = new HashMap<String, String>();
			newParams.put("param", new String(SecurityCryptor.nativeBase64Encrypt(requestParams.getBytes()), "US-ASCII"));
			newParams.put("jvq", SDK_VAERSION);
		}catch(Throwable e) {
			// The log tag here is "encodeUrlParams". The catch takes any Throwable, so even an
			// Error falls back to the original map.
			VLog.e(TAG, "encodeUrlParams", e);
			newParams = null;
		}
		return (null!=newParams) ?  newParams : params;
	}

	/**
	 * 使用用户自定的AES密钥加密POST请求参数，并用RSA公钥加密该密钥；失败时返回原参数
	 * @param httpParams C端请求的Params
	 * @param userKey    base64编码的自定义密钥
	 * @return 加密后的Params，可直接用于与C端业务服务器进行网络request
	 * @throws JVQException SecurityException
	 */
	public Map<String, String> encryptPostParams(Map<String, String> httpParams, String userKey) throws JVQException {
		// This overload performs no initialization check and reaches the native calls directly.
		if (httpParams == null || httpParams.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		Map<String, String> newParams = null;
		try{
			boolean compareResult = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
			String requestParams = CommonUtils.joinMapString(httpParams, false, compareResult);
			// userKey must be Base64 text; a null key throws here, and the catch then returns the
			// original map.
			byte[] userKeyMix = SecurityCryptor.nativeBase64Decrypt(userKey.getBytes("US-ASCII"));
			// The key length is fixed at 256, so userKey should decode to 32 raw bytes.
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(requestParams.getBytes("utf-8"), userKeyMix, AES_KEY_LENGTH_256);
			byte[] rsaPublicKey = SecurityCryptor.nativeGetRsaPublicKey();
			byte[] encryptKey = RSAUtils.encryptByPublicKey(userKeyMix, rsaPublicKey);
			String dataStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
			String keyStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptKey), "US-ASCII");
			requestParams = String.format(RSA_ENCRYPT_PARAM_FORMAT, dataStr, SECURITY_CIPHER_RSA, keyStr);
			newParams = new HashMap<String, String>();
			newParams.put("param", new String(SecurityCryptor.nativeBase64Encrypt(requestParams.getBytes()), "US-ASCII"));
			newParams.put("jvq", SDK_VAERSION);
		}catch(Exception e) {
			VLog.e(TAG, "encodeUrlParams", e);
			newParams = null;
		}
		// Returns the caller's own map on any failure, as the single-argument overload does.
		return (null!=newParams) ?  newParams : httpParams;
	}

	/**
	 * 对C端服务器返回的加密数据进行解密
	 * @param response C端服务器返回的加密response
	 * @return 解密后的Response
	 * @throws JVQException SecurityException
	 */
	public String decryptResponse(String response) throws JVQException {
		if (TextUtils.isEmpty(response)) {
			throw new JVQException("invalid input params!", 501);
		}
		String decryptJson = null;
		try{
			// Expects Base64 of a query string such as "encrypt=<base64 ciphertext>&...".
			byte[] base64Code = SecurityCryptor.nativeBase64Decrypt(response.getBytes("US-ASCII"));
			Map<String, String> respMaps = CommonUtils.parseRequestParams(new String(base64Code, "US-ASCII"));
			// When the response has no "encrypt" field, get returns null and the getBytes call
			// throws, which is reported as code 520.
			byte[] decryptKeyBase64 = SecurityCryptor.nativeBase64Decrypt(respMaps.get("encrypt").getBytes("US-ASCII"));
			// Decrypted with the native AES-128 key, the same key used by aesEncryptPostParams and
			// encryptString.
			byte[] decryptKey = SecurityCryptor.nativeAesDecrypt(decryptKeyBase64, 128);
			decryptJson = new String(decryptKey, "utf-8");
		}catch(Exception e) {
			VLog.e(TAG, "decryptResponse", e);
			throw new JVQException(520);
		}
		return decryptJson;
	}

	/**
	 * 生成AES随机密钥
	 * @param length 密钥长度( aes length is 128、192、256)
	 * @return 基于length的随机密钥，参数无效或生成失败时为null
	 */
	public String generateAESKey(int length) {
		String aesKey = null;
		// Only the three AES sizes are accepted; any other length, such as 64, logs a warning and
		// yields null.
		if(AES_KEY_LENGTH_128 == length || AES_KEY_LENGTH_192 == length || AES_KEY_LENGTH_256 == length) {
			try {
				aesKey = AESUtils.generateKey(length);
			} catch (Throwable e) {
				VLog.e(TAG, "generateAesKey", e);
			}
		} else {
			VLog.w(TAG, "generateAesKey invalid params(aesLen is 128, 192 or 256)!");
		}
		return aesKey;
	}

	/**
	 * 返回RSA密钥对
	 * public_key 和 private_key
	 * @return Map<String, String> key为public_key 以及 private_key， value为对应的密钥；应用签名校验失败时为空map
	 */
	public Map<String, String> getRSAKeyPair() {
		Map<String, String> rsaKeyPair = new HashMap<String, String>();
		// The native signature check gates access to both keys; on failure the returned map is
		// empty.
		if (!SecurityCryptor.nativeCheckSignatures()) {
			VLog.w(TAG, "getRSAKeyPair invalid app signatures!");
		} else {
			try {
				byte[] publicKey = SecurityCryptor.nativeGetRsaPublicKey();
				byte[] privateKey = SecurityCryptor.nativeGetRsaPrivateKey();
				// Both keys are returned as Base64 strings under the public_key and private_key
				// names.
				byte[] publicData = SecurityCryptor.nativeBase64Encrypt(publicKey);
				byte[] privateData = SecurityCryptor.nativeBase64Encrypt(privateKey);
				rsaKeyPair.put(RSA_PUBLIC_KEY, new String(publicData));
				rsaKeyPair.put(RSA_PRIVATE_KEY, new String(privateData));
			}catch (Exception e) {
				VLog.e(TAG, "generateRSAKeyPair", e);
			}
		}
		// The map is empty when the signature check fails or a native call throws before the puts.
		return rsaKeyPair;
	}

}
