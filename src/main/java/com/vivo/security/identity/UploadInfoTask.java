/*
 * Runs one device report. It gathers hardware, storage, system, network, locale and battery values
 * into a JSON object, then signs and encrypts it as form parameters and POSTs it to a fixed
 * endpoint. A 200 reply is decrypted and parsed, and the server's permission and token go to the
 * listener; failures are only logged. The battery receiver is unregistered however run ends, and
 * the IdentityInfo is released once the upload step has run.
 */
package com.vivo.security.identity;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.MobileAgentManager;
import com.vivo.security.SecurityCipher;
import com.vivo.security.SecuritySignature;
import com.vivo.security.ic.SystemUtils;
import com.vivo.security.ic.VLog;
import com.vivo.security.ic.imei.ImeiUtil;
import com.vivo.security.identity.utils.CPUUtils;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.DateUtils;
import com.vivo.security.identity.utils.DeviceUtils;
import com.vivo.security.identity.utils.LocationUtils;
import com.vivo.security.identity.utils.MemoryUtils;
import com.vivo.security.identity.utils.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfoTask implements Runnable {

    private static final String UPLOAD_URL = "https://identity-report.example/api/rpv1";
    private static final int BUFFER_SIZE = 8192;
    private static final String UPLOAD_INTERFACE_VERSION = "1.0";

    /**
     * Registered by the caller before posting; read here for the battery level and unregistered at
     * the end of run.
     */
    private BatteryReceiver mBatteryReceiver;
    private IdentityInfo mIdentityInfo;
    private UploadInfo mUploadInfo;
    private IdentityAndUploadInfoManager.IListener mUpdateInfoListener;
    private Configuration configuration;

    public UploadInfoTask(Configuration configuration,
                          IdentityInfo identityInfo, UploadInfo uploadInfo, BatteryReceiver receiver, 
                          IdentityAndUploadInfoManager.IListener listener) {
        this.configuration = configuration;
        this.mIdentityInfo = identityInfo;
        this.mUploadInfo = uploadInfo;
        this.mBatteryReceiver = receiver;
        this.mUpdateInfoListener = listener;
    }

    @Override
    public void run() {
        VLog.i(MobileAgentManager.TAG, "start UploadInfoTask");
        JSONObject deviceData = new JSONObject();
        try {
            // Without upload info or a device id, a fixed negative value is sent under di.
            if (mUploadInfo == null || TextUtils.isEmpty(mUploadInfo.deviceId)) {
                deviceData.put("di", "-123456789012345");
            } else {
                deviceData.put("di", mUploadInfo.deviceId);
            }
            // Any exception from collection or upload ends here and is logged. The finally block
            // still unregisters the receiver.
            getDeviceInfo(configuration.context, deviceData);
            uploadInfo(deviceData);
        } catch (Exception exception) {
            VLog.e(MobileAgentManager.TAG, "UploadInfoTask run", exception);
        } finally {
            if (mBatteryReceiver != null) {
                configuration.context.unregisterReceiver(mBatteryReceiver);
            }
        }
    }

    private void getDeviceInfo(Context context, JSONObject deviceInfo) throws JSONException {
        deviceInfo.put("ca", CPUUtils.getCpuName());//cpu名称
        deviceInfo.put("cmaf", CPUUtils.getMaxCpuFreq());//cpu最大频率
        deviceInfo.put("cmif", CPUUtils.getMinCpuFreq());//cpu最小频率
        deviceInfo.put("ccf", CPUUtils.getCurCpuFreq());//cpu当前频率

        deviceInfo.put("sdcard_total_size", MemoryUtils.getTotalExternalMemorySize());//sd卡总大小
        deviceInfo.put("sdcard_free_size", MemoryUtils.getAvailableExternalMemorySize());//sd卡可用大小

        deviceInfo.put("dts", MemoryUtils.getTotalInternalMemorySize());//手机内存情况，总内存
        deviceInfo.put("dfs", MemoryUtils.getAvailableInternalMemorySize());//手机内存情况，可用内存
        deviceInfo.put("mt", MemoryUtils.getAllMemory(context));//总内存
        deviceInfo.put("mu", MemoryUtils.getAvailMemory(context));//可用内存

        deviceInfo.put("an", DeviceUtils.getAppName(context));//应用包名
        deviceInfo.put("apv", DeviceUtils.getAppVersion(context));//应用版本号
        deviceInfo.put("sdv", SecurityCipher.SDK_VAERSION);//SDK版本号
        deviceInfo.put("syv", SystemUtils.getSysVersion());//操作系统版本，非Android的值
        deviceInfo.put("av", DeviceUtils.getBuildVersion());//Android操作系统版本
        deviceInfo.put("avc", DeviceUtils.getBuildVersionCode());//Android操作系统版本代号
        deviceInfo.put("mf", DeviceUtils.getPhoneBrand());//手机厂商
        deviceInfo.put("mo", DeviceUtils.getPhoneModel());//手机型号
        deviceInfo.put("et", DeviceUtils.getStartupTotalTime());//SystemClock.elapsedRealtime()自开机后运行总时间
        deviceInfo.put("i", CommonUtils.getImei(context));//imei
        deviceInfo.put("ui", ImeiUtil.getUsfid(context));//usfid
        deviceInfo.put("ma", DeviceUtils.getLocalMacAddress(context));//MAC地址

        deviceInfo.put("rl", DeviceUtils.getScreenResolution(context));//屏幕分辨率
        deviceInfo.put("sd", DeviceUtils.getScreenDensity(context));//屏幕DPI
        deviceInfo.put("sb", DeviceUtils.getScreenBrightness(context));//当前屏幕亮度

        deviceInfo.put("nt", NetWorkUtils.getNetWorkType(context));//wifi/gsm/cdma(0-1)/cdma(1-x)/td-scdma/lte
        deviceInfo.put("li", NetWorkUtils.getLocalIpAddress());//本机IP地址
        deviceInfo.put("im", NetWorkUtils.getImsi(context));//代表手机归属地的国家码和运营商
        deviceInfo.put("co", NetWorkUtils.getProvidersName(context));//代表手机归属地的国家码和运营商

        // The battery level is sent only once the receiver has recorded one.
        if (mBatteryReceiver != null && mBatteryReceiver.batteryPercent != null) {
            deviceInfo.put("bl", mBatteryReceiver.batteryPercent);//当前电池电量
        }
        deviceInfo.put("cou", LocationUtils.getCountry());//国家代码
        deviceInfo.put("la", LocationUtils.getLanguage());//语言代码
        deviceInfo.put("tz", LocationUtils.getTimeZone());//时区
        deviceInfo.put("cd", DateUtils.getCurrentTime());//当前时间戳

        VLog.d(MobileAgentManager.TAG, deviceInfo.toString());
    }

    /**
     * sign is computed over the data and ver entries, so it is added after both and before the
     * whole map is encoded by SecurityCipher.
     */
    private void uploadInfo(JSONObject deviceData) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // If URL-encoding throws, data is left out of params and only the stack trace is
            // printed.
            params.put("data", URLEncoder.encode(deviceData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("ver", UPLOAD_INTERFACE_VERSION);
        try {
            params.put("sign", SecuritySignature.getValueForPostRequest(UPLOAD_URL, params));
            byte[] paramsStringBytes;
            SecurityCipher securityCipher = new SecurityCipher(configuration.context);
            Map<String, String> enCodeParams = securityCipher.encodeUrlParams(params);
            // The encoded map is joined into one string and sent as UTF-8 bytes.
            paramsStringBytes = com.vivo.security.utils.CommonUtils.joinMapString(enCodeParams, false, true).getBytes(
                    "utf-8");

            HttpURLConnection connection = openConnection(new URL(UPLOAD_URL));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // Fixed-length streaming declares the exact byte count, so the body is not buffered
            // before sending.
            connection.setFixedLengthStreamingMode(paramsStringBytes.length);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(paramsStringBytes);
            dos.close();

            int responseCode = connection.getResponseCode();
            // A non-200 HTTP code or an empty body skips the listener, so stored upload info is
            // not updated.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream is = connection.getInputStream();
                String response = inputStreamToString(is);
                if (!TextUtils.isEmpty(response)) {
                    String result = new SecurityCipher(configuration.context).decodeString(response);
                    VLog.d(MobileAgentManager.TAG, "uploadInfo onResponse received");
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // The decrypted JSON carries its own status, also compared with 200. On any
                    // other status the listener still records an upload, keeps uploads allowed and
                    // keeps the old token, since the token passed is empty.
                    if (HttpURLConnection.HTTP_OK == status) {
                        final String tk = jsonObject.getString("tk");
                        int ar = jsonObject.getInt("ar");
                        boolean isDayUpload = true;
                        // ar of 0 forbids further uploads today; any other value allows them.
                        if (ar == 0) {
                            isDayUpload = false;
                        }
                        mUpdateInfoListener.onUpdateInfo(isDayUpload, tk, mIdentityInfo);
                    } else {
                        mUpdateInfoListener.onUpdateInfo(true, "", mIdentityInfo);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "getParams", e);
        } finally {
            // Runs whether the upload succeeded or threw, so the IdentityInfo is released exactly
            // once here.
            IdentityInfo.releaseIdentityInfo(mIdentityInfo);
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = createConnection(url);

        // Connect and read each give up after 2500 ms; the resulting exception lands in
        // uploadInfo's catch.
        int timeoutInMillis = 2500;
        conn.setConnectTimeout(timeoutInMillis);
        conn.setReadTimeout(timeoutInMillis);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        return conn;
    }

    private HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Each connection takes over the process-wide redirect setting of HttpURLConnection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    /**
     * Reads until end of stream in 8192-byte chunks and decodes all the bytes at once as UTF-8, so
     * a multi-byte character split across chunks stays intact.
     */
    private static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            bytes.write(buffer, 0, len);
        }
        bytes.flush(); //可以省略
        byte[] byteArray = bytes.toByteArray();
        String resultString = new String(byteArray, "utf-8");
        return resultString;
    }
}
