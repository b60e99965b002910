/*
 * Sends a join request and reports progress 11 when it starts. After a reply it reports progress 5
 * on success, once the current time has been stored in preferences. Retcode 210 yields result code
 * 13 with the server message, and any other reply, including one that cannot be parsed, yields
 * progress 6. A null response has already produced code 1 in fetchResponse and is not parsed.
 */
package com.vivo.osupdater.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.osupdater.bean.JoinOrWithdrawalBean;
import com.vivo.osupdater.utils.HttpUtils;
import com.vivo.osupdater.utils.LogUtils;
import com.vivo.osupdater.utils.PreferencesUtils;

public class RequestJoinTask extends BaseTask {
    public static final String TAG = "OsUpdater/RequestJoinTask";

    public RequestJoinTask(Context ctx, HttpUtils.REQUESTTYPE type) {
        super(ctx, type);

    }

    @Override
    protected void onPreExecute() {
        // Called on the main thread before the request, so listener must be set before execute.
        listener.onProgress(11);

        super.onPreExecute();
    }

    /**
     * 记录申请加入时间
     */
    private void saveJoinTime() {
        // Stores wall-clock milliseconds, so the saved value shifts if the device clock is
        // changed.
        PreferencesUtils.setLong(mContext, PreferencesUtils.LAST_REQUEST_JOIN_TIME_KEY,
                System.currentTimeMillis(), PreferencesUtils.PREFS_FILE_NAME);
    }

    @Override
    protected void handleResponse(String response) {
        super.handleResponse(response);

        //申请加入返回结果处理
        if (null != response) {
            JoinOrWithdrawalBean joinResult = parseJoinResult(response);
            // The bean's success test comes first; the 210 branch applies only when that test
            // fails.
            if (joinResult != null && joinResult.isJoinOrWithDrawalSucceed()) {
                //申请加入成功
                //记录申请加入时间
                saveJoinTime();

                publishProgress(new Integer[]{5});
            } else if (null != joinResult && joinResult.getRetcode() == 210) {
                listener.onResult(joinResult.getMsg(), 13);
            } else {
                //申请加入失败
                publishProgress(new Integer[]{6});
            }

        }
    }

    //解析json为javabean
    private JoinOrWithdrawalBean parseJoinResult(String response) {
        //返回结果json如果为空或为不合规json,返回null
        JoinOrWithdrawalBean result = null;
        if (TextUtils.isEmpty(response)) {
            return result;
        } else {
            try {
                result = new Gson().fromJson(response, JoinOrWithdrawalBean.class);
            } catch (JsonSyntaxException e) {
                LogUtils.error(TAG, "push parseJSONObject exception!");
                e.printStackTrace();
            }
            return result;

        }
    }

}
