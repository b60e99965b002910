/*
 * Builds the same kind of signature as SecuritySignature from a URL query, post parameters or
 * cookies: the sorted, ':'-joined values go through the native SecurityCryptor transform, and '2|'
 * plus the result is URL-encoded. Unlike SecuritySignature, the public methods take a Context and
 * never throw on bad input; they log and return "". URL and cookie values are decoded before
 * duplicate checks. A malformed '%' escape makes parsing return null, and each caller turns that
 * into an empty signature.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.Contants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wave
{
  private static final String TAG = Contants.PRE_AG + "Account.Wave";
  private static final int VERSION = 2;

  public static String getValueForPostRequest(Context context, String url, HashMap<String, String> postParams)
  {
    String m_value = "";
    // A null context is rejected here, and getSign would reject it anyway.
    if ((TextUtils.isEmpty(url)) || (context == null)) {
      VLog.e(TAG, "url or context is empty ", new Throwable());
    } else if (postParams == null) {
      VLog.e(TAG, "postParams is null", new Throwable());
    } else {
      ArrayList<String> parseValue = parseUrl(url);
      ArrayList<String> pValue = getPValue(postParams, false);
      if ((parseValue != null) && (!parseValue.isEmpty())) {
        pValue.addAll(parseValue);
      }
      // A null parseValue means a bad escape in the URL, so the whole signature is "" even though
      // post values were collected.
      m_value = parseValue == null ? "" : getMValue(context, pValue);
    }
    return m_value;
  }

  public static String getValueForGetRequest(Context context, String url) {
    String m_value = "";
    if ((TextUtils.isEmpty(url)) || (context == null)) {
      VLog.e(TAG, "url is empty ", new Throwable());
    } else {
      ArrayList<String> parseValue = parseUrl(url);
      // A null list from a bad escape makes getMValue return "".
      m_value = getMValue(context, parseValue);
    }
    return m_value;
  }

  public static String getValueForCookies(Context context, HashMap<String, String> cookiesParams)
  {
    String m_value = "";
    if (cookiesParams == null) {
      VLog.e(TAG, "cookiesParams is null", new Throwable());
    } else {
      // getPValue returns null on a malformed cookie escape, and getMValue turns that into "". A
      // null context is caught only later, in getSign.
      ArrayList<String> pValue = getPValue(cookiesParams, true);
      m_value = getMValue(context, pValue);
    }
    return m_value;
  }

  /**
   * Decodes each value before the duplicate check. The map and list therefore hold the same
   * decoded strings, so removal of a repeated key's earlier value matches by value. Returns null
   * when a value holds a '%' that starts no valid escape.
   */
  private static ArrayList<String> parseUrl(String url)
  {
    ArrayList<String> m_list = new ArrayList<>();
    String keyUrl = url;
    if (keyUrl.contains("?"))
      try {
        // Takes only the text between the first and second '?'; a URL ending in '?' throws here
        // and is treated as having no query.
        keyUrl = keyUrl.split("\\?")[1];
      } catch (Exception e) {
        e.printStackTrace();
        keyUrl = "";
      }
    if ((!TextUtils.isEmpty(keyUrl)) && (keyUrl.contains("="))) {
      String[] sp = keyUrl.split("&");
      HashMap<String, String> map = new HashMap<>();
      for (int i = 0; i < sp.length; i++) {
        String[] fenge = sp[i].split("=");
        if (fenge.length > 1) {
          if (TextUtils.isEmpty(fenge[1])) {
            fenge[1] = "";
          }
          String value = fenge[1];
          try {
            value = URLDecoder.decode(value, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          } catch (IllegalArgumentException e) {
            VLog.e(TAG, "bad escape in url", e);
            // One bad value discards every value already collected and ends the parse.
            return null;
          }
          // A repeated key removes one list entry equal to its earlier decoded value and adds
          // nothing, so "a=1&a=2" yields an empty list.
          if (map.containsKey(fenge[0]))
            m_list.remove(map.get(fenge[0]));
          else {
            m_list.add(value);
          }
          map.put(fenge[0], value);
        } else if (fenge.length == 1) {
          // A bare key such as "flag" counts as an empty value, with the same duplicate handling.
          if (map.containsKey(fenge[0])) {
            m_list.remove(map.get(fenge[0]));
          }
          else m_list.add("");
          map.put(fenge[0], "");
        }
      }
      map.clear();
    } else {
      VLog.e(TAG, "keyUrl is empty");
    }
    return m_list;
  }

  /**
   * Uses only map values, with null becoming "". Cookie values are URL-decoded and post values are
   * kept as given. Returns null when a cookie value holds a '%' that starts no valid escape.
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
          }
          catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          catch (IllegalArgumentException e) {
            VLog.e(TAG, "bad escape in cookies", e);
            return null;
          }
        list.add(value);
      }
    }
    return list;
  }

  /**
   * Sorting in place changes the order of the caller's list; a null or empty list skips signing
   * and returns "".
   */
  private static String getMValue(Context context, ArrayList<String> in)
  {
    String mValue = "";
    if ((in != null) && (in.size() > 0)) {
      Collections.sort(in);
      String[] params = new String[in.size()];
      for (int i = 0; i < in.size(); i++) {
        params[i] = in.get(i);
      }
      mValue = getSign(context, params);
    }
    return mValue;
  }

  /**
   * Returns a copy in which empty or null entries become "" and, if isHex, other entries are
   * URL-decoded. An entry that hits UnsupportedEncodingException is dropped, so the result can be
   * shorter than the input. An IllegalArgumentException from a bad escape is not caught here.
   */
  private static ArrayList<String> checkList(ArrayList<String> in, boolean isHex) {
    ArrayList<String> list = new ArrayList<>();
    for (int i = 0; i < in.size(); i++) {
      try {
        String value = in.get(i);
        if (TextUtils.isEmpty(value))
          list.add("");
        else if (isHex)
          list.add(URLDecoder.decode(value, "UTF-8"));
        else
          list.add(value);
      } catch (UnsupportedEncodingException e) {
        VLog.e(TAG, "UnsupportedEncodingException while getM2");
      }
    }
    return list;
  }

  /**
   * Context is only checked for null. Values "1" and "x" are joined as ":1:x", then stripped and
   * passed to the native call; "2|" plus its output is then URL-encoded.
   */
  private static String getSign(Context context, Object... signatureParams)
  {
    String value = "";
    if ((context == null) || (signatureParams == null)) {
      VLog.e(TAG, "getSign  params contains null!");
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
      }
      catch (Throwable t) {
        // Any Throwable, including one from the native call, yields "" instead of propagating.
        t.printStackTrace();
        value = "";
      }
    }
    return value;
  }

  /**
   * Strips text the same way as SecuritySignature.getUtf8StringOnly: 4-byte UTF-8 sequences are
   * removed, and a null input gives "".
   */
  private static String getUtf8StringOnly(String input)
  {
    String output = "";
    try {
      List<Byte> bytelist = new ArrayList<>();
      byte[] originalbytes = input.getBytes("utf-8");
      int strlen = originalbytes.length;
      for (int i = 0; i < strlen; i++) {
        byte c = originalbytes[i];
        // Masking with 0xF8 leaves 0xF0 only for 4-byte lead bytes; if fewer than 4 bytes remain,
        // the byte is kept.
        int highSixBit = c & 0xF8;
        // drop 4-byte UTF-8 sequences
        if ((highSixBit == 240) && (strlen - i >= 4)) {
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
      VLog.e(TAG, e.getMessage(), new Throwable());
    }
    return output;
  }
}
