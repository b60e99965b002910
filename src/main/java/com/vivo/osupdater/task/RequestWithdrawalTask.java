/*
 * Sends a withdrawal request and reports progress 12 when it starts. It then reports 7 if the
 * parsed reply signals success, and 8 for every other non-null reply, including empty or malformed
 * JSON. Unlike the join task, it stores nothing and has no separate branch for retcode 210.
 */
package com.vivo.osupdater.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.osupdater.bean.JoinOrWithdrawalBean;
import com.vivo.osupdater.utils.HttpUtils;
import com.vivo.osupdater.utils.LogUtils;

public class RequestWithdrawalTask extends BaseTask {

    public static final String TAG = "OsUpdater/RequestWithdrawalTask";

    public RequestWithdrawalTask(Context ctx, HttpUtils.REQUESTTYPE type) {
        super(ctx, type);

    }

    @Override
    protected void onPreExecute() {
        // Called on the main thread before the request, so listener must be set before execute.
        listener.onProgress(12);

        super.onPreExecute();
    }

    @Override
    protected void handleResponse(String response) {
        super.handleResponse(response);

        //取消加入返回结果处理
        if (null != response) {

            JoinOrWithdrawalBean withdrawResult = parseWithdrawalResult(response);
            // A null bean from failed parsing falls through to code 8.
            if (withdrawResult != null && withdrawResult.isJoinOrWithDrawalSucceed()) {
                //取消加入成功
                publishProgress(new Integer[]{7});

            } else {
                //取消加入失败
                publishProgress(new Integer[]{8});
            }

        }
    }

    //解析json为javabean
    private JoinOrWithdrawalBean parseWithdrawalResult(String response) {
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
