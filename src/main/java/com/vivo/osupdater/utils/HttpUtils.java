/*
 * Builds update-server request URLs and performs blocking GET requests against them.
 * buildRequestUrl joins the server base, one of two paths and a query string built from
 * SystemUtils device facts; the join-in and step-out requests also add an action parameter.
 * getResponse opens the URL through openConnection and reads the body line by line. On every
 * failure it catches, it returns the encrypted form of NO_CONNECTED_KEY instead of throwing or
 * returning null, so failure shows up only as that ciphertext.
 */
package com.vivo.osupdater.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class HttpUtils {
    /**
     * Path for join-in and step-out requests; CHECK uses CHECK_PATH instead. Both end in "?" so
     * the joined parameters follow directly.
     */
    private static final String ACTION_PATH = "w/api1.do?";
    /**
     * Plaintext of the marker that getResponse returns, encrypted, when no response body was read.
     */
    public static final String NO_CONNECTED_KEY = "no_connected";
    private static final String ENCODING_UTF8 = "UTF-8";
    private static final String PROTOCOL_VERSION = "2.0";
    private static final String OS_UPDATE_VERSION = "1.2";
    private static final String TAG = "OsUpdater/HttpUtils";
    private static final String DEFAULT_SERVER_URL = "https://update-server.example/";

    /**
     * Resolved once at class load. PropertyUtils honours the server-address property only while
     * the debug property is "true", so changing either later has no effect until the process
     * restarts.
     */
    private static final String SERVER_URL = PropertyUtils.getPropertyOrDefault(PropertyUtils.PROP_SERVER_ADDR,
            DEFAULT_SERVER_URL);
    private static final String CHECK_PATH = "api7.do?";

    /**
     * Sent as the action parameter: 1 for join-in and 0 for step-out.
     */
    private static final int ACTION_STEP_OUT = 0;
    private static final int ACTION_JOIN_IN = 1;

    /**
     * Chooses both the path and whether an action parameter is added in buildRequestUrl.
     */
    public static enum REQUESTTYPE {
        CHECK,
        JOIN_IN,
        STEP_OUT,
    }

    /**
     * For example, JOIN_IN yields SERVER_URL, then "w/api1.do?", then the common parameters, then
     * "&action=1". A null requestType throws NullPointerException from the switch.
     */
    public static String buildRequestUrl(Context context, REQUESTTYPE requestType) {
        String requestUrl = null;
        switch (requestType) {
            case CHECK:
                requestUrl = SERVER_URL + CHECK_PATH + buildCommonParams(context);
                break;
            case JOIN_IN:
                requestUrl = SERVER_URL + ACTION_PATH + buildCommonParams(context)
                        + appendParam("action", String.valueOf(ACTION_JOIN_IN));
                break;
            case STEP_OUT:
                requestUrl = SERVER_URL + ACTION_PATH + buildCommonParams(context)
                        + appendParam("action", String.valueOf(ACTION_STEP_OUT));
                break;
            default:
                break;
        }

        return requestUrl;
    }

    /**
     * Gathers device facts into a HashMap and joins them as key=value pairs. HashMap iteration
     * order is unspecified, so parameter order in the URL is not fixed. Values are URL-encoded as
     * UTF-8; keys are not encoded.
     */
    private static String buildCommonParams(Context context) {
        HashMap<String, Object> paras = new HashMap<>();
        paras.put("model", SystemUtils.getModel());
        paras.put("imei", SystemUtils.getImei(context));
        paras.put("version", SystemUtils.getVersion());
        paras.put("public_model", SystemUtils.getPublicModel());
        paras.put("elapsedtime", SystemUtils.getElapsedTime());
        paras.put("st1", SystemUtils.getSt1(context));
        paras.put("st2", SystemUtils.getSt2(context));
        paras.put("sf", SystemUtils.getSf(context));
        paras.put("sn1", SystemUtils.getSn1(context));
        paras.put("sn2", SystemUtils.getSn2(context));
        paras.put("nt", SystemUtils.getNt(context));
        paras.put("sm1", SystemUtils.getSm1(context));
        paras.put("sm2", SystemUtils.getSm2(context));
        paras.put("srm1", SystemUtils.getSrm1(context));
        paras.put("srm2", SystemUtils.getSrm2(context));
        paras.put("emmcid", SystemUtils.getEmmcId());
        paras.put("oem", SystemUtils.getOem());
        paras.put("sdkVersion", Build.VERSION.SDK_INT);
        paras.put("romVersion", SystemUtils.getRomVersion());
        paras.put("customize", SystemUtils.getCustomize());
        paras.put("gn", SystemUtils.getGn());
        paras.put("oemProjects", SystemUtils.getOemProjects());
        paras.put("occurTime", CommonUtils.getCurrentTime());
        paras.put("mtype", SystemUtils.getMtype());
        paras.put("radiotype", SystemUtils.getRadioType());
        paras.put("swVer", SystemUtils.getSoftVersion());
        paras.put("hwVer", SystemUtils.getHardwareVersion());
        paras.put("protocalversion", PROTOCOL_VERSION);
        paras.put("osUpdateVer", OS_UPDATE_VERSION);
        String reValue = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (Iterator<String> it = paras.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                Object value = paras.get(key);
                // A null fact is still sent, as the text "null", so every key is always present in
                // the query.
                if (value == null) {
                    value = "null";
                }
                // Every pair gets a leading "&", and substring(1) below drops the first one. For
                // example, model=X and oem=Y join to model=X&oem=Y, in whatever order the map
                // yields them.
                sb.append("&").append(key).append("=").append(URLEncoder.encode(
                        String.valueOf(value), ENCODING_UTF8));
            }

            // Logged encrypted unless this is an eng build or plain logging is enabled
            LogUtils.logEncryptedStr(context, TAG, "reValue", sb.substring(1, sb.length()));

            reValue = sb.substring(1, sb.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return reValue;
    }

    /**
     * Returns "&name=value" with the value encoded, ready to append after an existing query. A
     * null value becomes the text "null" through String.valueOf.
     */
    public static String appendParam(String name, Object value) {
        return appendEncodedParam("", name, value);
    }

    /**
     * If encoding fails, params comes back unchanged and the parameter is silently dropped.
     */
    public static String appendEncodedParam(String params, String name, Object value) {
        try {
            params = params + "&" + name + "=" + URLEncoder.encode(String.valueOf(value), ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * params is a complete URL, such as one from buildRequestUrl.
     */
    public static String getResponse(Context context, String params) {
        try {
            // Probes UTF-8 support before any network work; a failure short-circuits to the
            // marker.
            URLEncoder.encode("", ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getResponse error: " + e.toString());
            return SecurityUtils.encryptString(context, NO_CONNECTED_KEY);
        }

        InputStreamReader isr = null;
        StringBuffer respBuf = new StringBuffer();
        HttpURLConnection conn = openConnection(params);
        if (conn == null) {
            return SecurityUtils.encryptString(context, NO_CONNECTED_KEY);
        }
        conn.setRequestProperty("accept", "Application/*");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getResponse error: " + e.toString());
            return SecurityUtils.encryptString(context, NO_CONNECTED_KEY);
        }

        // The connect attempt waits up to 5 s and each read up to 20 s. A timeout surfaces as an
        // IOException and returns the marker.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);

        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = conn.getInputStream();
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String str = "";
            // readLine strips line terminators, so a multi-line body is concatenated without
            // separators; lines "a" and "b" give "ab".
            while ((str = reader.readLine()) != null) {
                respBuf.append(str);
            }
            // A successful body is returned as received and is not encrypted, unlike the failure
            // marker.
            return respBuf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getResponse error: " + e.toString());
            return SecurityUtils.encryptString(context, NO_CONNECTED_KEY);
        } finally {
            // Each close is quiet, so a close failure cannot replace the body or marker being
            // returned.
            CommonUtils.closeQuietly(is);
            conn.disconnect();
            CommonUtils.closeQuietly(isr);
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Returns null for a malformed URL or when opening fails. No request is sent until
     * getInputStream is called in getResponse.
     */
    private static HttpURLConnection openConnection(String params) {
        URL url = null;
        try {
            url = new URL(params);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getResponse error: " + e.toString());
            return null;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "getResponse error: " + e.toString());
        }
        return conn;
    }
}
