/*
 * Decides when the device's identity data should be reported and schedules that report on one
 * background thread. Callers use sendAnalysisMsg or getToken, which build an IdentityInfo from the
 * IMEI and phone model. That IdentityInfo is posted to a HandlerThread only when the stored
 * identity is missing or expired and the check interval has passed since the last post. On that
 * thread, handleMessage syncs stored info and applies the daily rules: new day, server permission,
 * daily cap and identity change. It then either starts a delayed UploadInfoTask or only stores the
 * new identity, and the task reports back through onUpdateInfo.
 */
package com.vivo.security.identity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.JVQException;
import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.DateUtils;
import com.vivo.security.identity.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class UploadAnalysisWorker implements IdentityAndUploadInfoManager.IListener {
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully built worker to other threads.
     */
    private static volatile UploadAnalysisWorker mInstance = null;
    private static final int DATA_ANALYSIS = 1;
    private final IdentityAndUploadInfoManager mInfoManager;
    private final Handler mHandler;
    private Configuration configuration;
    /**
     * Wall-clock time of the last posted analysis message. It is zero until the first post, so the
     * first interval check measures from the epoch and passes.
     */
    private long mLastAnalysisTime;

    /**
     * Only the first call's configuration is used; later calls return the existing instance
     * whatever argument they pass.
     */
    public static UploadAnalysisWorker getInstance(Configuration configuration) {
        if (mInstance == null) {
            synchronized (UploadAnalysisWorker.class) {
                if (mInstance == null) {
                    mInstance = new UploadAnalysisWorker(configuration);
                }
            }
        }
        return mInstance;
    }

    private UploadAnalysisWorker(Configuration configuration) {
        this.configuration = configuration;
        // Building the worker starts a dedicated HandlerThread. Its looper runs every
        // DATA_ANALYSIS message and every delayed UploadInfoTask one after another.
        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName(), 1);
        handlerThread.start();
        mHandler = new UploadAnalysisHandler(handlerThread.getLooper());
        mInfoManager = new IdentityAndUploadInfoManager(configuration);
    }

    // check identity info valid or newChanged
    private boolean checkIdentityInfoValid(IdentityInfo newIdentityInfo) {
        boolean identityInfoChanged = false;
        IdentityInfo oldIdentityInfo = mInfoManager.getIdentityInfo();
        long timeInterval = System.currentTimeMillis() - mLastAnalysisTime;
        // Posting needs all of these: no stored identity or one older than
        // checkIdentityInfoMilliseconds, more than that same interval since the last post, and a
        // new identity that reports itself valid. E.g. with an interval of 60000 ms, a call 30000
        // ms after the last post returns false even if the stored identity has expired.
        if ((oldIdentityInfo == null || oldIdentityInfo.isExpired(configuration.checkIdentityInfoMilliseconds))
                && timeInterval > configuration.checkIdentityInfoMilliseconds && newIdentityInfo != null && newIdentityInfo.isValid()) {
            identityInfoChanged = true;
        } else {
            VLog.d(MobileAgentManager.TAG, "check time internal: " + configuration.checkIdentityInfoMilliseconds);
        }

        return identityInfoChanged;
    }

    /**
     * Synchronized so that two callers cannot both pass the interval check and post two messages
     * before mLastAnalysisTime is updated.
     */
    public synchronized void sendAnalysisMsg() {
        String imei = CommonUtils.getImei(configuration.context);
        if (TextUtils.isEmpty(imei)) {
            // An empty IMEI is replaced by a fixed value so that an identity can still be built
            // and checked.
            imei = "123456789012345";
            VLog.w(MobileAgentManager.TAG, "sendAnalysisMsg imei is empty!");
        }
        // With isChangeImei set, the current time in milliseconds is appended, so each call yields
        // a different IMEI string.
        if (configuration.isChangeImei) {
            imei +=  System.currentTimeMillis();
        }
        String model = DeviceUtils.getPhoneModel();
        // Without a phone model no identity is built and nothing is posted.
        if (TextUtils.isEmpty(model)) {
            VLog.w(MobileAgentManager.TAG, "sendAnalysisMsg phoneModel is empty!");
        } else {
            IdentityInfo identityInfo = IdentityInfo.obtainIdentityInfo(imei, model);
            if (checkIdentityInfoValid(identityInfo)) {
                // set new analysis time
                mLastAnalysisTime = System.currentTimeMillis();
                VLog.d(MobileAgentManager.TAG, "sendAnalysisMsg identityInfo：" + identityInfo.toString());
                Message msg = Message.obtain();
                msg.what = DATA_ANALYSIS;
                // The IdentityInfo travels as the message object; the handler thread either
                // releases it, stores it or hands it to an upload task.
                msg.obj = identityInfo;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Triggers an analysis check first, but that check posts asynchronously. The token returned is
     * whatever is already stored, so a token fetched by this check only appears on a later call.
     * Returns null when no upload info exists.
     */
    public String getToken() {
        String tk = null;
        sendAnalysisMsg();
        UploadInfo uploadInfo = mInfoManager.getUploadInfo();
        if (uploadInfo != null) {
            tk = uploadInfo.tokenKey;
        }
        VLog.d(MobileAgentManager.TAG, "getTokenKey: " + (TextUtils.isEmpty(tk) ? "empty" : "present"));
        return  tk;
    }

    public void resetExterStorage() throws JVQException, UnsupportedEncodingException {
        mInfoManager.resetExterUploadInfo();
    }

    class UploadAnalysisHandler extends Handler {

        public UploadAnalysisHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadAnalysisWorker.this.handleMessage(msg);
        }
    }

    /**
     * Runs on the HandlerThread via UploadAnalysisHandler; messages with any other code are
     * ignored.
     */
    public void handleMessage(Message msg) {
        VLog.i(MobileAgentManager.TAG,"UploadAnalysisWorker handleMessage");
        VLog.d(MobileAgentManager.TAG,"UploadAnalysisWorker configuration: " + configuration);
        switch (msg.what) {
            case DATA_ANALYSIS:
                IdentityInfo identityInfo = (IdentityInfo) msg.obj;
                // Stored info must load first; if it fails, the message is dropped without any
                // upload.
                boolean ret = mInfoManager.synInfo();
                if (!ret) {
                    VLog.e(MobileAgentManager.TAG, "synInfo err");
                    return;
                }
                VLog.d(MobileAgentManager.TAG,"handleMessage identityInfo: " + identityInfo);
                UploadInfo uploadInfo = mInfoManager.getUploadInfo();
                // No upload info, or one with no counted upload yet, means a first report.
                if (uploadInfo == null || !uploadInfo.isValid()) {
                    VLog.d(MobileAgentManager.TAG,"Phone first upload!");
                    startUploadTask(identityInfo, uploadInfo);
                } else {
                    // If the last upload was on an earlier day, the daily count is reset to 0
                    // before uploading, so the cap starts over.
                    if (!DateUtils.isToday(uploadInfo.uploadTimestamp)) {
                        VLog.d(MobileAgentManager.TAG,"In today, phone first upload!");
                        uploadInfo.uploadNum = 0;
                        startUploadTask(identityInfo, uploadInfo);
                        return;
                    }

                    // The server's last answer can forbid further reports for the rest of today.
                    if (!uploadInfo.isDayUpload) {
                        VLog.d(MobileAgentManager.TAG,"In today, server not allow upload!");
                        IdentityInfo.releaseIdentityInfo(identityInfo);
                        return;
                    }

                    // Daily cap: e.g. with dayUploadMaxCount 3 and uploadNum 3, nothing is sent
                    // until the date changes.
                    if (uploadInfo.uploadNum >= configuration.dayUploadMaxCount) {
                        VLog.d(MobileAgentManager.TAG,"In today, phone upload num >= " + configuration.dayUploadMaxCount);
                        IdentityInfo.releaseIdentityInfo(identityInfo);
                        return;
                    }

                    IdentityInfo oldIdentityInfo = mInfoManager.getIdentityInfo();
                    // Upload again only when the stored identity is valid, expired and differs
                    // from the new one. Otherwise the new identity replaces the stored one without
                    // a report.
                    if (oldIdentityInfo != null && oldIdentityInfo.isValid() && oldIdentityInfo.isExpired(configuration.checkIdentityInfoMilliseconds) &&
                            !identityInfo.equals(oldIdentityInfo)) {
                        VLog.d(MobileAgentManager.TAG,"identityInfo is expired or changed!");
                        startUploadTask(identityInfo, uploadInfo);
                    } else {
                        mInfoManager.modifyIdentityInfo(identityInfo);
                        IdentityInfo.releaseIdentityInfo(identityInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startUploadTask(IdentityInfo identityInfo, UploadInfo uploadInfo) {
        // Random delay in steps of 100 ms: nextInt(50) yields 0 to 49, so the delay is 0 to 4900
        // ms.
        long delay = 100 * (new SecureRandom().nextInt(50));
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        // The battery receiver is registered before the task is posted, so a battery level may be
        // available when the task reads it; UploadInfoTask unregisters it when run ends.
        configuration.context.registerReceiver(batteryReceiver, filter);
        // The task runs on the same handler thread after the delay and reports back through this
        // worker's onUpdateInfo.
        mHandler.postDelayed(new UploadInfoTask(configuration, identityInfo, uploadInfo, batteryReceiver, this), delay);
    }

    @Override
    public void onUpdateInfo(boolean isDayUpload, String tk, IdentityInfo identityInfo) {
        mInfoManager.updateInfo(isDayUpload, tk, identityInfo);
        mInfoManager.clearInfo();
    }
}
