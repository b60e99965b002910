/*
 * Keeps one device's identity record and upload record in memory and mirrors them, encoded with
 * SecurityCipher, to the app's SettingSp store and to one external location chosen by
 * configuration.isSaveSDCard: a file on the SD card or a system settings entry. synInfo is the
 * entry point: it loads the internal records once, reads the external upload record, and uses
 * UploadInfo.compareTo to decide which copy wins and which store to rewrite. updateInfo and
 * modifyIdentityInfo then replace the cached records and write them back, and the getters hand out
 * the cached objects themselves. Each stored value is the record's toString text, UTF-8 encoded,
 * passed through encodeBinary and saved as a US-ASCII string or raw bytes; reads reverse these
 * steps and parse the text with parseRequestParams.
 */
package com.vivo.security.identity;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.vivo.security.Configuration;
import com.vivo.security.JVQException;
import com.vivo.security.MobileAgentManager;
import com.vivo.security.Reporter;
import com.vivo.security.SecurityCipher;
import com.vivo.security.ic.VLog;
import com.vivo.security.identity.utils.CommonUtils;
import com.vivo.security.identity.utils.SystemSettingUtils;
import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * IdentityInfo and UploadInfo manager.
 * 
 * @see IdentityInfo
 * @see UploadInfo
 * @see Configuration
 */
public class IdentityAndUploadInfoManager {
    /**
     * Callback whose arguments match those of updateInfo: the request outcome, an ssoid and an
     * identity record.
     */
    public interface IListener {
        void onUpdateInfo(boolean success, String ssoid, IdentityInfo identityInfo);
    }

    /**
     * Reads pass these to SDCardUtils joined by File.separator as Identity/identity_new.bin, while
     * writes pass the directory and file name separately.
     */
    private static final String SDCARD_DIR = "Identity";
    private static final String SDCARD_FILE = "identity_new.bin";

    /**
     * Keys in the app's SettingSp store; SYS_UPLOAD_INFO is the system settings key, used only
     * when SD card storage is off.
     */
    private static final String IDENTITY_INFO = "param_new_1";
    private static final String UPLOAD_INFO = "param_new_2";
    private static final String SYS_UPLOAD_INFO = "security_info";
    /**
     * Codes sent to Reporter when an internal or an SD card upload record fails to decode.
     */
    private static final int READ_INTERNAL_ERR_CODE = -5;
    private static final int READ_EXTERNAL_ERR_CODE = -6;

    /**
     * Cached records; null until loaded, generated or set, and set back to null by clearInfo.
     */
    private IdentityInfo mIdentityInfo;
    private UploadInfo mUploadInfo;

    /**
     * Used for every encode and decode in this class, built from the configuration's context.
     */
    private SecurityCipher mSecurityCipher;
    private Configuration configuration;

    public IdentityAndUploadInfoManager(Configuration conf) {
        configuration = conf;
        mSecurityCipher = new SecurityCipher(configuration.context);
    }

    /**
     * Synchronize internal and external IdentityInfo and
     * UploadInfo.
     * 
     * @return true if success, otherwise false.
     * @see IdentityInfo
     * @see UploadInfo
     */
    boolean synInfo() {
        // Returns false if any step throws; fields and stores changed before the exception stay
        // changed.
        boolean result = false;
        UploadInfo exterUploadInfo = null;

        try {
            VLog.i(MobileAgentManager.TAG, "synInfo");
            // Internal state is read only on the first call or after clearInfo, and readInterInfo
            // fills both cached records, so a cached identity also skips reloading the upload
            // record.
            if (mIdentityInfo == null) {
                // read information from internal
                readInterInfo();
            }

            // The external record is read on every call, even when both cached records already
            // exist.
            exterUploadInfo = readExterUploadInfo();

            if (mUploadInfo == null) {
                if (exterUploadInfo == null) {
                    // no deviceId stored anywhere yet, generate one
                    VLog.i(MobileAgentManager.TAG, "init deviceId");
                    // With no record in either place, a new id comes from
                    // CommonUtils.generateUUID; it is written to external storage below, while the
                    // internal copy is first written by a later updateInfo.
                    mUploadInfo = new UploadInfo(CommonUtils.generateUUID());
                    VLog.d(MobileAgentManager.TAG, "init deviceId: " + mUploadInfo.deviceId);
                } else {
                    // sync external upload info
                    VLog.d(MobileAgentManager.TAG, "sys exterUploadInfo");
                    // The external record is adopted as it is and copied into the app settings.
                    mUploadInfo = exterUploadInfo;
                    // update internal upload info
                    updateInterUploadInfo();
                }
            } else {
                VLog.d(MobileAgentManager.TAG, "mUploadInfo:" + mUploadInfo);
            }

            // save external upload info
            if (exterUploadInfo == null || mUploadInfo.compareTo(exterUploadInfo) > 0) {
                // external upload info is missing or older
                updateExterUploadInfo();
            }

            // Together with the check above, at most one store is rewritten: external storage when
            // it is absent or compareTo ranks the cached record above it, the cached and internal
            // copies when the external record ranks higher, and neither when compareTo returns
            // zero.
            if (exterUploadInfo != null && mUploadInfo.compareTo(exterUploadInfo) < 0) {
                // update internal upload info
                mUploadInfo = exterUploadInfo;
                updateInterUploadInfo();
            }

            result = true;
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "IdentityAndUploadInfoManager synInfo", e);
        }

        return result;
    }

    /**
     * Clear the cached IdentityInfo and UploadInfo.
     */
    void clearInfo() {
        // The next synInfo then reloads both records from storage, because it reads internal state
        // only when mIdentityInfo is null.
        mUploadInfo = null;
        mIdentityInfo = null;
    }

    /**
     * Update IdentityInfo and UploadInfo after an upload request.
     */
    void updateInfo(boolean success, String ssoid, IdentityInfo identityInfo) {
        // A null or invalid identity leaves the cached one untouched; the upload record changes
        // only if synInfo has already loaded or created it, and then both its internal and
        // external copies are rewritten.
        VLog.i(MobileAgentManager.TAG, "update info after upload request");
        VLog.d(MobileAgentManager.TAG, "updateInfo: " + identityInfo);
        try {
            if (isIdentityValid(identityInfo)) {
                // A clone is cached so later changes to the caller's object do not reach the
                // stored record; its fields are strings and a long, so the shallow copy is
                // independent.
                mIdentityInfo = identityInfo.clone();
                updateIdentityInfo();
            }

            if (mUploadInfo != null) {
                mUploadInfo.updateInfo(success, ssoid);
                updateInterUploadInfo();
                updateExterUploadInfo();
            }
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "IdentityAndUploadInfoManager updateInfo", e);
        }
    }

    /**
     * Same identity handling as updateInfo, without touching the upload record.
     */
    void modifyIdentityInfo(IdentityInfo identityInfo) {
        VLog.i(MobileAgentManager.TAG, "modifyIdentityInfo");
        try {
            if (isIdentityValid(identityInfo)) {
                VLog.d(MobileAgentManager.TAG, "modifyIdentityInfo: " + identityInfo);
                mIdentityInfo = identityInfo.clone();
                updateIdentityInfo();
            }
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "IdentityAndUploadInfoManager modifyIdentityInfo", e);
        }
    }

    /**
     * Read internal IdentityInfo and UploadInfo from Application
     * SharedPrefrences and store in {@link #mIdentityInfo} and
     * {@link #mUploadInfo}.
     * 
     * @throws JVQException
     *             if decoding fails.
     */
    private void readInterInfo() throws JVQException, UnsupportedEncodingException {
        // The upload and identity records are read independently; a failed identity decode returns
        // early but keeps any upload record already set.
        VLog.i(MobileAgentManager.TAG, "read info from app settings");
        // The empty default means nothing is stored; the branch below is then skipped and
        // mUploadInfo is left as it was.
        String uploadInfoStr = SettingSp.getInstance(configuration.context).getString(UPLOAD_INFO, "");
        String identityStr = null;

        // read upload info
        if (!TextUtils.isEmpty(uploadInfoStr)) {
            VLog.d(MobileAgentManager.TAG, "read upload info from app settings: " + uploadInfoStr);
            // The stored string is the US-ASCII text of encoded bytes, so it is turned back into
            // those bytes before decoding.
            byte[] uploadByte = mSecurityCipher.decodeBinary(uploadInfoStr.getBytes("US-ASCII"));
            // A failed decode is reported and the record is treated as missing.
            if(uploadByte == null){
                Reporter.getInstance().reportError(configuration.context, "readInterInfo err"+":"+CommonUtils.bytesToHexString(uploadByte)
                        ,-1, READ_INTERNAL_ERR_CODE);
            } else {
                uploadInfoStr = new String(uploadByte, "utf-8");
                VLog.d(MobileAgentManager.TAG, "read upload info from app settings: " + uploadInfoStr);
                // The decoded text has the key=value&key=value form written by toString, which
                // parseRequestParams turns into a map.
                HashMap<String, String> pairs = com.vivo.security.utils.CommonUtils.parseRequestParams(uploadInfoStr);
                mUploadInfo = new UploadInfo(pairs);
                // A parsed record that fails isValid is dropped, so synInfo treats the internal
                // store as empty.
                if (mUploadInfo != null && !mUploadInfo.isValid()) {
                    mUploadInfo = null;
                }
            }
        }

        // read identity info
        identityStr = SettingSp.getInstance(configuration.context).getString(IDENTITY_INFO, "");
        if (!TextUtils.isEmpty(identityStr)) {
            VLog.d(MobileAgentManager.TAG, "read identity info from app settings: " + identityStr);
            byte[] identityByte = mSecurityCipher.decodeBinary(identityStr.getBytes("US-ASCII"));
            // A record that fails to decode is discarded, as if none were stored.
            if (identityByte == null) {
                return;
            }
            identityStr = new String(identityByte, "utf-8");
            HashMap<String, String> pairs = com.vivo.security.utils.CommonUtils.parseRequestParams(identityStr);
            // A missing or non-numeric timeStamp entry makes Long.parseLong throw, which the
            // caller's catch turns into a failed call. Example: imei=A&phoneModel=B&timeStamp=5
            // yields a record with imei A, phoneModel B and timeStamp 5.
            mIdentityInfo = IdentityInfo.obtainIdentityInfo(pairs);
            if (mIdentityInfo != null && !mIdentityInfo.isValid()) {
                VLog.d(MobileAgentManager.TAG, "read identity info from app settings: " + mIdentityInfo);
                mIdentityInfo = null;
            }
        }
    }

    /**
     * Read external UploadInfo from SD card or system settings.
     * 
     * @return a UploadInfo object of UploadInfo reads from external
     *         storage.
     * @throws JVQException
     *             if decoding fails.
     */
    private UploadInfo readExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        // Returns null when nothing is stored, when decoding fails, or when the parsed record
        // fails isValid.
        UploadInfo exterUploadInfo = null;
        String exterInfo = null;

        // Only the location that isSaveSDCard selects is read; the other one is ignored even if it
        // holds a record.
        if (configuration.isSaveSDCard) {
            // read from sd card
            String path = SDCARD_DIR + File.separator + SDCARD_FILE;

            byte[] buffer = SDCardUtils.getFileFromSDCard(path);

            // A null buffer means no file was read, and null is returned.
            if (buffer != null) {
                VLog.d(MobileAgentManager.TAG, "read upload info from sd card: " + new String(buffer, "US-ASCII"));

                // decode
                byte[] exterInfoByte = mSecurityCipher.decodeBinary(buffer);
                // As with the internal read, a failed decode is reported and the record is treated
                // as missing, so it gets rewritten.
                if(exterInfoByte == null){
                    Reporter.getInstance().reportError(configuration.context,"READ_EXTERNAL_ERR_CODE err:"+CommonUtils.bytesToHexString(exterInfoByte)
                            ,-1, READ_EXTERNAL_ERR_CODE);
                    return null;
                }

                exterInfo = new String(exterInfoByte, "utf-8");
                VLog.d(MobileAgentManager.TAG, "read upload info from After decode: " + exterInfo);
                HashMap<String, String> pairs = com.vivo.security.utils.CommonUtils.parseRequestParams(exterInfo);
                exterUploadInfo = new UploadInfo(pairs);
                if (exterUploadInfo != null && !exterUploadInfo.isValid()) {
                    VLog.w(MobileAgentManager.TAG, "uploadinfo from sd card is valid!");
                    exterUploadInfo = null;
                }
            }
        } else {
            // read from system settings
            exterInfo = SystemSettingUtils.getString(configuration.context.getContentResolver(), SYS_UPLOAD_INFO);

            // An empty or missing setting means there is no external record.
            if (!TextUtils.isEmpty(exterInfo)) {
                VLog.d(MobileAgentManager.TAG, "read upload info from system settings: " + exterInfo);

                // decode
                byte[] exterInfoByte = mSecurityCipher.decodeBinary(exterInfo.getBytes("US-ASCII"));
                // Unlike the SD card branch, a failed decode here returns null without a report.
                if (exterInfoByte == null) {
                    return null;
                }
                exterInfo = new String(exterInfoByte, "utf-8");
                VLog.d(MobileAgentManager.TAG, "read upload info from After decode: " + exterInfo);
                HashMap<String, String> pairs = com.vivo.security.utils.CommonUtils.parseRequestParams(exterInfo);
                exterUploadInfo = new UploadInfo(pairs);
                if (exterUploadInfo != null && !exterUploadInfo.isValid()) {
                    VLog.w(MobileAgentManager.TAG, "uploadinfo from system settings is valid!");
                    exterUploadInfo = null;
                }
            }
        }

        return exterUploadInfo;
    }

    /**
     * Update internal IdentityInfo in SharedPreferences file.
     * 
     * @throws JVQException
     *             if encoding fails.
     */
    private void updateIdentityInfo() throws JVQException, UnsupportedEncodingException {
        // Only a non-null identity that passes isValid is written, so an invalid one never
        // replaces a stored record.
        VLog.i(MobileAgentManager.TAG, "updateIdentityInfo");
        if (isIdentityValid(mIdentityInfo)) {
            VLog.d(MobileAgentManager.TAG, "updateIdentityInfo: " + mIdentityInfo);
            // encode info
            byte[] strInfo = mSecurityCipher.encodeBinary(mIdentityInfo.toString().getBytes("utf-8"));

            SettingSp.getInstance(configuration.context).putString(IDENTITY_INFO, new String(strInfo, "US-ASCII"));
        }
    }

    /**
     * Update internal UploadInfo in SharedPreferences file.
     * 
     * @throws JVQException
     *             if encoding fails.
     */
    private void updateInterUploadInfo() throws JVQException, UnsupportedEncodingException {
        VLog.i(MobileAgentManager.TAG, "updateInterUploadInfo");
        // As with the identity, a null or invalid upload record is not written and the stored one
        // stays in place.
        if (isUploadValid(mUploadInfo)) {
            VLog.d(MobileAgentManager.TAG, "updateInterUploadInfo: " + mUploadInfo);
            // encode info
            byte[] info = mSecurityCipher.encodeBinary(mUploadInfo.toString().getBytes("utf-8"));

            SettingSp.getInstance(configuration.context).putString(UPLOAD_INFO, new String(info, "US-ASCII"));
        }
    }

    /**
     * Update external UploadInfo in SD card or system settings.
     * 
     * @throws JVQException
     *             if encoding fails.
     */
    private void updateExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        // Writes to the same location that readExterUploadInfo reads, chosen by isSaveSDCard;
        // nothing is written for a null or invalid record.
        if (isUploadValid(mUploadInfo)) {
            if (configuration.isSaveSDCard) {
                // write to sd card
                VLog.d(MobileAgentManager.TAG, "updateExterUploadInfo(SDCard): " + mUploadInfo);
                // encode info
                byte[] info = mSecurityCipher.encodeBinary(mUploadInfo.toString().getBytes("utf-8"));

                // The save result is only logged, so a failed write does not make synInfo or
                // updateInfo return or report a failure.
                boolean result = SDCardUtils.saveFileIntoSDCard(info, SDCARD_DIR, SDCARD_FILE);
                VLog.i(MobileAgentManager.TAG, "updateExterUploadInfo(SDCard) result: " + result);
            } else {
                // write to system settings
                VLog.d(MobileAgentManager.TAG, "updateExterUploadInfo(system settings): " + mUploadInfo);
                // encode info
                ContentResolver contentResolver = configuration.context.getContentResolver();
                byte[] strInfo = mSecurityCipher.encodeBinary(mUploadInfo.toString().getBytes("utf-8"));
                SystemSettingUtils.putString(contentResolver, SYS_UPLOAD_INFO, new String(strInfo, "US-ASCII"));
            }
        }
    }

    /**
     * Expects this.mUploadInfo to be set, since it is cloned without a null check; reset runs on
     * the clone, the cached field is not reassigned, and the result goes to the external location
     * without an isValid check.
     */
    void resetExterUploadInfo() throws JVQException, UnsupportedEncodingException {
        UploadInfo mUploadInfo = this.mUploadInfo.clone();
        mUploadInfo.reset();
        if (configuration.isSaveSDCard) {
            // write to sd card
            VLog.d(MobileAgentManager.TAG, "resetExterUploadInfo(SDCard): " + mUploadInfo);
            // encode info
            byte[] info = mSecurityCipher.encodeBinary(mUploadInfo.toString().getBytes("utf-8"));

            boolean result = SDCardUtils.saveFileIntoSDCard(info, SDCARD_DIR, SDCARD_FILE);
            VLog.i(MobileAgentManager.TAG, "resetExterUploadInfo(SDCard) result: " + result);
        } else {
            // write to system settings
            VLog.d(MobileAgentManager.TAG, "resetExterUploadInfo(system settings): " + mUploadInfo);
            // encode info
            byte[] strInfo = mSecurityCipher.encodeBinary(mUploadInfo.toString().getBytes("utf-8"));

            SystemSettingUtils.putString(configuration.context.getContentResolver(), SYS_UPLOAD_INFO, new String(
                    strInfo, "US-ASCII"));
        }
    }

    /**
     * Get current IdentityInfo.
     * 
     * @return current IdentityInfo.
     * @see IdentityInfo
     * @see #synInfo()
     * @see #updateInfo(boolean, String, IdentityInfo)
     */
    public IdentityInfo getIdentityInfo() {
        if (mIdentityInfo != null) {
            VLog.d(MobileAgentManager.TAG, "getIdentityInfo: " + mIdentityInfo);
        }
        return mIdentityInfo;
    }

    /**
     * Get current UploadInfo.
     * 
     * @return current UploadInfo.
     * @see UploadInfo
     * @see #synInfo()
     * @see #updateInfo(boolean, String, IdentityInfo)
     */
    public UploadInfo getUploadInfo() {
        return mUploadInfo;
    }

    /**
     * Guard used by every write and by both identity setters: it rejects null as well as records
     * that fail isValid.
     */
    private boolean isIdentityValid(IdentityInfo identityInfo) {
        return identityInfo != null && identityInfo.isValid();
    }

    private boolean isUploadValid(UploadInfo uploadInfo) {
        return uploadInfo != null && uploadInfo.isValid();
    }
}
