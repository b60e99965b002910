/*
 * Builds a signature string from the values of a URL query, a post parameter map or a cookie map.
 * Each public entry point validates its input and collects values, never keys, into a list. It
 * hands that list to getMValue, which sorts the values, joins them as ':'-prefixed text, strips
 * 4-byte UTF-8 characters, runs the native SecurityCryptor transform and URL-encodes '2|' plus
 * that output. Invalid input raises JVQException 501, while failures during signing yield an empty
 * string instead of an exception. All state is local to each call.
 */
package com.vivo.security;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecuritySignature
{
  private static final int VERSION = 2;

  public static String getValueForPostRequest(String url, HashMap<String, String> postParams)
    throws JVQException
  {
    // Only the URL is checked for emptiness; an empty postParams map passes and simply contributes
    // no values.
    if ((TextUtils.isEmpty(url)) || (postParams == null)) {
      throw new JVQException("invalid input params!", 501);
    }
    ArrayList<String> parseValue = parseUrl(url);
    ArrayList<String> pValue = getPValue(postParams, false);
    if ((parseValue != null) && (!parseValue.isEmpty())) {
      // Post values and query values go into one list; their order does not matter because
      // getMValue sorts it.
      pValue.addAll(parseValue);
    }
    return getMValue(pValue);
  }

  public static String getValueForGetRequest(String url)
    throws JVQException
  {
    if (TextUtils.isEmpty(url)) {
      throw new JVQException("invalid input params!", 501);
    }
    ArrayList<String> parseValue = parseUrl(url);
    return getMValue(parseValue);
  }

  public static String getValueForCookies(HashMap<String, String> cookiesParams)
    throws JVQException
  {
    if (cookiesParams == null) {
      throw new JVQException("invalid input params!", 501);
    }
    // The true flag makes getPValue URL-decode every cookie value before signing.
    ArrayList<String> pValue = getPValue(cookiesParams, true);
    return getMValue(pValue);
  }

  /**
   * Returns the decoded query values in first-seen order, with keys used only for duplicate
   * handling. It never returns null: a URL without '=' yields an empty list.
   */
  private static ArrayList<String> parseUrl(String url)
  {
    ArrayList<String> m_list = new ArrayList<>();
    String keyUrl = url;
    if (keyUrl.contains("?"))
      try {
        keyUrl = keyUrl.split("\\?")[1];
      } catch (Exception e) {
        e.printStackTrace();
        keyUrl = "";
      }
    if ((!TextUtils.isEmpty(keyUrl)) && (keyUrl.contains("="))) {
      String[] sp = keyUrl.split("&");
      HashMap<String, String> map = new HashMap<>();
      for (int i = 0; i < sp.length; i++) {
        // Only the first two pieces matter: "a=b=c" gives value "b". "a=" splits to one piece and
        // is handled below as an empty value.
        String[] fenge = sp[i].split("=");
        if (fenge.length > 1) {
          if (TextUtils.isEmpty(fenge[1])) {
            fenge[1] = "";
          }
          // A repeated key removes one list entry equal to the raw value stored for it earlier and
          // adds nothing for this occurrence.
          if (map.containsKey(fenge[0])) {
            m_list.remove(map.get(fenge[0]));
          }
          else
            try {
              m_list.add(URLDecoder.decode(fenge[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          // The map keeps the raw, undecoded value for later duplicate checks.
          map.put(fenge[0], fenge[1]);
        } else if (fenge.length == 1) {
          if (map.containsKey(fenge[0])) {
            m_list.remove(map.get(fenge[0]));
          }
          else
            try {
              m_list.add(URLDecoder.decode("", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          map.put(fenge[0], "");
        }
      }
      map.clear();
    } else {
      VLog.e(MobileAgentManager.TAG, "keyUrl is empty");
    }
    return m_list;
  }

  /**
   * Collects only the map values; HashMap iteration order is irrelevant because the caller sorts.
   * Null values become "", and with isCookies each value is URL-decoded first.
   */
  private static ArrayList<String> getPValue(HashMap<String, String> postParams, boolean isCookies)
  {
    ArrayList<String> list = new ArrayList<>();
    if ((postParams != null) && (!postParams.isEmpty())) {
      for (Map.Entry<String, String> entry : postParams.entrySet()) {
        String value = entry.getValue();
        if (value == null) {
          value = "";
        }
        if (isCookies)
          try {
            value = URLDecoder.decode(value, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        list.add(value);
      }
    }
    return list;
  }

  /**
   * Sorts the caller's list in place in String natural order, so the signature does not depend on
   * parameter order. A null or empty list returns "" without calling native code.
   */
  private static String getMValue(ArrayList<String> in)
  {
    String mValue = "";
    if ((in != null) && (in.size() > 0)) {
      Collections.sort(in);
      String[] params = new String[in.size()];
      for (int i = 0; i < in.size(); i++) {
        params[i] = in.get(i);
      }
      // The String[] is passed as the varargs array itself, so each value becomes one parameter.
      mValue = getSign(params);
    }
    return mValue;
  }

  /**
   * For values "a" and "b" the joined text is ":a:b". The result is the URL-encoded form of "2|"
   * plus the native output, so it begins with "2%7C". Any Throwable, including one from native
   * code, gives "".
   */
  private static String getSign(Object... signatureParams)
  {
    String value = "";
    if (signatureParams == null) {
      Log.e(MobileAgentManager.TAG, "getSign  params contains null!");
    } else {
      try {
        StringBuffer paramStringBuffer = new StringBuffer();
        if (signatureParams != null) {
          for (Object param : signatureParams)
          {
            if (param == null)
            {
              param = "";
            }
            paramStringBuffer.append(":").append(param.toString());
          }
        }
        String result = paramStringBuffer.toString();
        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(VERSION);
        sbtemp.append("|");
        sbtemp.append(SecurityCryptor.nativeWaveStringNet(getUtf8StringOnly(result)));
        value = URLEncoder.encode(sbtemp.toString(), "utf-8");
      } catch (Throwable t) {
        t.printStackTrace();
        value = "";
      }
    }
    return value;
  }

  /**
   * Re-encodes input as UTF-8 without 4-byte sequences, e.g. "a😀b" (bytes 61 F0 9F 98 80 62)
   * becomes "ab". A null input throws inside the try, so the method returns "".
   */
  public static String getUtf8StringOnly(String input)
  {
    String output = "";
    try {
      List<Byte> bytelist = new ArrayList<>();
      byte[] originalbytes = input.getBytes("utf-8");
      int strlen = originalbytes.length;
      for (int i = 0; i < strlen; i++) {
        byte c = originalbytes[i];
        // Masking with 0xF8 leaves 0xF0 only for lead bytes of 4-byte sequences, which encode
        // supplementary characters such as emoji.
        int highSixBit = c & 0xF8;
        // drop 4-byte UTF-8 sequences
        if ((highSixBit == 240) && (strlen - i >= 4)) {
          // Together with the loop's i++, this skips the lead byte and its three continuation
          // bytes; a lead byte with fewer than 4 bytes left is kept.
          i += 3;
        }
        else bytelist.add(c);
      }
      byte[] abyte = new byte[bytelist.size()];
      for (int i = 0; i < abyte.length; i++) {
        abyte[i] = bytelist.get(i);
      }
      output = new String(abyte, "utf-8");
    } catch (Exception e) {
      Log.e(MobileAgentManager.TAG, e.getMessage(), new Throwable());
    }
    return output;
  }
}
