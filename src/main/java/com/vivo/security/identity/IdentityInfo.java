/*
 * Holds a device identity as two strings plus a timestamp, with a bounded pool of reusable
 * instances. The obtain methods take the last pooled instance and refill it, or build a new one
 * when the pool is empty, and releaseIdentityInfo clears an instance and returns it to the pool
 * while it holds fewer than POOL_SIZE entries. toString writes the key=value&... form that the
 * Map-based obtain method reads back. Equality ignores the timestamp, while ordering uses only the
 * timestamp.
 */
package com.vivo.security.identity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Identity information of the device.
 * 
 * @see IdentityAndUploadInfoManager
 */
public class IdentityInfo implements Cloneable, Comparable<IdentityInfo> {

    /**
     * Once the pool holds 100 instances, released ones are no longer kept.
     */
    private static final int POOL_SIZE = 100;
    private static final List<IdentityInfo> identityInfoPool = new ArrayList<IdentityInfo>();

    /**
     * The keyword/Device's IMEI code.
     */
    String imei;

    /**
     * The keyword/Device's pattern name of Device.
     */
    String phoneModel;

    /**
     * The keyword/Message timestamp.
     */
    long timeStamp;

    private IdentityInfo(String idString, String akString) {
        imei = idString;
        phoneModel = akString;
        timeStamp = System.currentTimeMillis();
    }

    private IdentityInfo(String idString, String akString, long timeStamp) {
        imei = idString;
        phoneModel = akString;
        this.timeStamp = timeStamp;
    }

    /**
     * The timestamp is set to the current time, whether the instance comes from the pool or is
     * new.
     */
    public static IdentityInfo obtainIdentityInfo(String id, String ak) {
        IdentityInfo info = null;
        synchronized (identityInfoPool) {
            int size = identityInfoPool.size();
            if (size > 0) {
                info = identityInfoPool.remove(size - 1);
                info.imei = id;
                info.phoneModel = ak;
                info.timeStamp = System.currentTimeMillis();
                return info;
            }
        }

        return new IdentityInfo(id, ak);
    }

    /**
     * Reads the keys imei, phoneModel and timeStamp; absent text keys give null fields, while an
     * absent or non-numeric timeStamp throws NumberFormatException.
     */
    public static IdentityInfo obtainIdentityInfo(Map<String, String> pairs) {
        IdentityInfo info = null;
        synchronized (identityInfoPool) {
            int size = identityInfoPool.size();
            if (size > 0) {
                info = identityInfoPool.remove(size - 1);
                info.imei = pairs.get("imei");
                info.phoneModel = pairs.get("phoneModel");
                info.timeStamp = Long.parseLong(pairs.get("timeStamp"));
                return info;
            }
        }

        return new IdentityInfo(pairs.get("imei"), pairs.get("phoneModel"), Long.parseLong(pairs.get("timeStamp")));
    }

    /**
     * Fields are cleared before pooling, so a caller still holding the instance sees null strings
     * and a zero timestamp, and a later obtain may hand it out again.
     */
    static void releaseIdentityInfo(IdentityInfo identityInfo) {
        identityInfo.imei = null;
        identityInfo.phoneModel = null;
        identityInfo.timeStamp = 0;

        synchronized (identityInfoPool) {
            if (identityInfoPool.size() < POOL_SIZE) {
                identityInfoPool.add(identityInfo);
            }
        }
    }

    public boolean isValid() {
        return (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(phoneModel));
    }

    /**
     * Example: timeStamp 1000, current time 5000 and timeout 3000 give 4000 > 3000, so the record
     * is expired; an elapsed time exactly equal to timeout is not.
     */
    public boolean isExpired(long timeout) {
        return (System.currentTimeMillis() - timeStamp) > timeout;
    }

    @Override
    public boolean equals(Object another) {
        boolean result = true;
        if (this != another) {
            if (another != null && another.getClass() == IdentityInfo.class) {
                IdentityInfo other = (IdentityInfo) another;
                // NOTE:Don't compare timestamp
                if (!TextUtils.equals(other.imei, imei) || !TextUtils.equals(other.phoneModel, phoneModel)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Like equals, leaves the timestamp out.
     */
    @Override
    public int hashCode() {
        // Null fields count as 0, so records that differ only in timestamp hash alike, as equals
        // requires.
        return 31 * (imei == null ? 0 : imei.hashCode()) + (phoneModel == null ? 0 : phoneModel.hashCode());
    }

    @Override
    public String toString() {
        return "imei=" + imei + "&phoneModel=" + phoneModel + "&timeStamp=" + timeStamp;
    }

    @Override
    public int compareTo(IdentityInfo another) {
        // Orders by timestamp alone, so two records with equal timestamps compare as 0 even when
        // equals is false.
        return Long.compare(timeStamp, another.timeStamp);
    }

    @Override
    public IdentityInfo clone() {
        try {
            // Shallow copy; the fields are strings and a long, so the copy shares no mutable
            // state.
            return (IdentityInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
