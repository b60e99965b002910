/*
 * Asks the server whether this device is supported and turns the JSON reply into a result code for
 * the listener. The codes are 13 when retcode is 210, 3 when the model is unsupported, 2 when both
 * model and IMEI are supported, and 4 when only the model is. An empty or malformed reply, or any
 * retcode other than 200 or 210, is reported as progress code 1. Before the request starts, the
 * task reports progress 10 and records in preferences that a check has run, whatever the outcome.
 */
package com.vivo.osupdater.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.osupdater.bean.CheckResultInfo;
import com.vivo.osupdater.utils.HttpUtils;
import com.vivo.osupdater.utils.LogUtils;
import com.vivo.osupdater.utils.PreferencesUtils;

public class CheckTask extends BaseTask {

    private static final String TAG = "OsUpdater/CheckTask";

    public CheckTask(Context ctx, HttpUtils.REQUESTTYPE type) {
        super(ctx, type);

    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the request, so listener must be set before execute or
        // this call throws. The flag is stored even if the request later fails.
        listener.onProgress(10);
        markChecked();

        super.onPreExecute();
    }

    /**
     * 设置已查询过一次的标记
     */
    private void markChecked() {
        PreferencesUtils.setBoolean(mContext, PreferencesUtils.ALREADY_CHECKED_KEY, true,
                PreferencesUtils.PREFS_FILE_NAME);
    }

    @Override
    protected void handleResponse(String response) {
        super.handleResponse(response);

        //处理返回结果
        if (null != response) {

            CheckResultInfo result = parseCheckResult(response);

            // && binds before ||, so this reads: no result, or a retcode that is neither 200 nor
            // 210. Retcode 500, for example, gives code 1.
            if (null == result ||
                    result.getRetcode() != 200 && result.getRetcode() != 210) {
                publishProgress(new Integer[]{1});
            } else if (result != null) {
                if (result.getRetcode() == 210) {
                    listener.onResult(result.getMsg(), 13);
                } else {
                    //升级设备信息是否支持（设备型号）
                    if (!result.isModelSupport()) {
                        listener.onResult(result.getMsg(), 3);
                    } else {// 升级设备信息是否支持（IMEI）
                        if (result.isImeiSupport()) {
                            listener.onResult(result.getMsg(), 2);
                        } else {
                            listener.onResult(result.getMsg(), 4);
                        }
                    }
                }

            }
        }
    }

    //解析json为javabean
    private CheckResultInfo parseCheckResult(String response) {
        //返回结果json如果为空或为不合规json,返回null
        CheckResultInfo result = null;
        if (TextUtils.isEmpty(response)) {
            return result;
        } else {
            try {
                result = new Gson().fromJson(response, CheckResultInfo.class);
            } catch (JsonSyntaxException e) {
                LogUtils.error(TAG, "push parseJSONObject exception!");
                e.printStackTrace();
            }
            return result;
        }
    }
}
