/*
 * Runs one network request off the main thread and hands the outcome back to the main thread.
 * doInBackground calls fetchResponse to build, encrypt and send the URL and to decrypt the reply.
 * onPostExecute then passes that string to handleResponse, which subclasses override after calling
 * super. Failures are reported as progress code 1 through publishProgress, which AsyncTask
 * delivers to onProgressUpdate and on to updateProgress, which forwards the first value to the
 * listener. The context, request type and listener are protected fields shared with subclasses.
 */
package com.vivo.osupdater.task;

import android.content.Context;
import android.os.AsyncTask;

import com.vivo.osupdater.utils.HttpUtils;
import com.vivo.osupdater.utils.LogUtils;
import com.vivo.osupdater.utils.SecurityUtils;

public class BaseTask extends AsyncTask {
    private static final String TAG = "OsUpdater/BaseTask";
    protected UpdateListener listener = null;

    protected Context mContext;
    protected HttpUtils.REQUESTTYPE requestType;

    /**
     * Callbacks carry integer codes. Progress code 1 means the request could not be built or sent,
     * and subclasses define the other codes.
     */
    public interface UpdateListener {

        public void onResult(String info, Integer... table);

        public void onProgress(Integer... table);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchResponse();
    }

    @Override
    protected void onPostExecute(Object o) {
        String s = (String) o;
        handleResponse(s);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        Integer[] progress = (Integer[]) objects;
        updateProgress(progress);
    }

    public BaseTask(Context ctx, HttpUtils.REQUESTTYPE type) {
        super();
        mContext = ctx;
        requestType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 生成url
     * 发送请求
     * 处理响应
     */
    protected String fetchResponse(Void... params) {
        //生成url
        String url = HttpUtils.buildRequestUrl(mContext, requestType);
        if (url == null) {
            LogUtils.error(TAG, "url build wrong !");
            // Code 1 here and below marks a failure before any reply exists. Returning null makes
            // subclass handlers skip parsing.
            publishProgress(new Integer[]{1});
            return null;
        }
        String updaterUrl = SecurityUtils.encryptUrl(mContext, url);
        LogUtils.debug(TAG, "UpdaterUrl after encrypt = " + updaterUrl);

        // The reply is decrypted before any check, so the no_connected marker is compared against
        // the decrypted text.
        String response = SecurityUtils.decryptString(mContext, HttpUtils.getResponse(mContext, updaterUrl));
        LogUtils.logEncryptedStr(mContext, TAG, "response = ", response);
        if ("no_connected".equals(response)) {
            LogUtils.error(TAG, "can not connect to internet!");
            publishProgress(new Integer[]{1});
            return null;
        }
        return response;
    }

    protected void handleResponse(String response) {
        super.onPostExecute(response);
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, so an empty array would throw here.
        int progress = values[0];
        if (null != listener) {
            listener.onProgress(progress);
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

}
