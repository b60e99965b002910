/*
 * Holds one device's reporting state: last upload time, today's upload count, whether the server
 * still allows uploads today, and the last token. It can be built fresh or from a string map,
 * reset, cloned and ordered. updateInfo records each server reply by stamping the time and
 * incrementing the count.
 */
package com.vivo.security.identity;

import android.text.TextUtils;

import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.DateUtils;

import java.io.Serializable;
import java.util.Map;

public class UploadInfo implements Serializable, Cloneable, Comparable<UploadInfo> {

    private static final long serialVersionUID = 1L;
    String deviceId;
    long uploadTimestamp;//最新一次上报的时间
    int uploadNum;//当日上报总数量
    boolean isDayUpload;//服务端当日是否允许上报
    String tokenKey;

    /**
     * Fresh state allows uploads, counts none and has an empty token, so isValid stays false until
     * updateInfo runs once.
     */
    public UploadInfo(String deviceId) {
        this.deviceId = deviceId;
        this.uploadTimestamp = 0L;
        this.uploadNum = 0;
        this.isDayUpload = true;
        this.tokenKey = "";
    }

    /**
     * uploadTimestamp and uploadNum must hold numbers; a missing or non-numeric value makes
     * parsing throw NumberFormatException. Only the exact string false disables daily upload; any
     * other value, or none, leaves it allowed.
     */
    public UploadInfo(Map<String, String> map) {
        this.deviceId = map.get("deviceId");
        this.uploadTimestamp = Long.parseLong(map.get("uploadTimestamp"));
        this.uploadNum = Integer.parseInt(map.get("uploadNum"));
        this.isDayUpload = true;
        if ("false".equals(map.get("isDayUpload")))
            this.isDayUpload = false;
        this.tokenKey = map.get("tokenKey");
    }

    @Override
    public int compareTo(UploadInfo info) {
        // When both uploads happened today, records are ordered by today's count; otherwise by
        // last upload time. E.g. yesterday's record with 5 uploads sorts before today's record
        // with 1.
        if (DateUtils.isToday(this.uploadTimestamp) && DateUtils.isToday(info.uploadTimestamp)) {
            long num = (this.uploadNum - info.uploadNum);
            if (num > 0) {
                return 1;
            } else if (num < 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            long time = (this.uploadTimestamp - info.uploadTimestamp);
            if (time > 0) {
                return 1;
            } else if (time < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(deviceId)) {
            VLog.i(MobileAgentManager.TAG, "deviceId null");
            return false;
        }
        VLog.i(MobileAgentManager.TAG, "uploadNum is " + uploadNum + "," + uploadTimestamp);
        // Valid means at least one upload is counted with a nonzero timestamp, which is why a new
        // or reset record is treated as a first upload.
        if (uploadNum > 0 && uploadTimestamp > 0) {
            return true;
        }
        return false;
    }

    /**
     * An empty token from the server keeps the previous one, as happens when the reply status is
     * not 200.
     */
    public void updateInfo(boolean newIsDayUpload, String tk) {
        this.uploadTimestamp = System.currentTimeMillis();
        this.uploadNum += 1;
        this.isDayUpload = newIsDayUpload;
        if (!TextUtils.isEmpty(tk)) {
            this.tokenKey = tk;
        }
    }

    @Override
    public String toString() {
        return "deviceId=" + deviceId + "&uploadTimestamp=" + uploadTimestamp
                + "&uploadNum=" + uploadNum + "&isDayUpload=" + isDayUpload
                + "&tokenKey=" + tokenKey;
    }

    /**
     * Clears only the count and time; deviceId, permission and token are kept.
     */
    public void reset() {
        this.uploadTimestamp = 0L;
        this.uploadNum = 0;
    }

    @Override
    public UploadInfo clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return (UploadInfo) o;
    }
}
