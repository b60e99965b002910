/*
 * Stores string values in encrypted form, either in SettingSp preferences by key or as files in an
 * "Identity" directory on external storage. Writes encrypt with SecurityCipher before handing data
 * to SettingSp or SDCardUtils, and reads reverse that order. Empty keys, values or file names
 * raise JVQException 501. Any failure while encrypting, storing or loading is logged and rethrown
 * as JVQException 520.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import java.io.File;

public class SecurityStorage
{
  private static final String SDCARD_FILE = "identity.bin";
  private static final String SDCARD_DIR = "Identity";
  /**
   * Application context, or null when the constructor got null; every call passes it on to
   * SecurityCipher and SettingSp.
   */
  private Context mContext;

  public SecurityStorage(Context c)
  {
    // The application context outlives the caller's context, so keeping it does not tie this
    // object to an Activity's lifetime.
    if (c != null)
      this.mContext = c.getApplicationContext();
  }

  public void putString(String key, String value)
    throws JVQException
  {
    // Empty values are rejected, so an empty string can never be stored; removeString is the way
    // to clear a key.
    if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
      throw new JVQException("invalid input params!", 501);
    }
    try {
      String encryText = new SecurityCipher(this.mContext).encryptString(value);
      SettingSp.getInstance(this.mContext).putString(key, encryText);
    } catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "putStringToSettings", e);
      throw new JVQException(520);
    }
  }

  public String getString(String key, String defaultString)
    throws JVQException
  {
    String value = defaultString;
    if (TextUtils.isEmpty(key)) {
      throw new JVQException("invalid input params!", 501);
    }
    try {
      // If nothing, or an empty string, is stored for the key, defaultString is returned and no
      // decryption is attempted.
      String text = SettingSp.getInstance(this.mContext).getString(key, null);
      if (!TextUtils.isEmpty(text))
        value = new SecurityCipher(this.mContext).decryptString(text);
    }
    catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "putStringToSettings", e);
      // A stored value that fails to decrypt raises 520; defaultString is returned only when
      // nothing is stored.
      throw new JVQException(520);
    }
    return value;
  }

  public void removeString(String key)
    throws JVQException
  {
    if (TextUtils.isEmpty(key)) {
      throw new JVQException("invalid input params!", 501);
    }
    try {
      SettingSp.getInstance(this.mContext).remove(key);
    } catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "removeString", e);
      throw new JVQException(520);
    }
  }

  public boolean saveToSDCard(String value, String fileName)
    throws JVQException
  {
    boolean isOK = false;
    if ((TextUtils.isEmpty(value)) || (TextUtils.isEmpty(fileName))) {
      throw new JVQException("invalid input params!", 501);
    }
    try {
      byte[] encryptedValue = new SecurityCipher(this.mContext).encryptBinary(value.getBytes("utf-8"));
      // The boolean from SDCardUtils is returned as is, so false can come back without an
      // exception.
      isOK = SDCardUtils.saveFileIntoSDCard(encryptedValue, "Identity", fileName);
    }
    catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "saveToSDCard", e);
      throw new JVQException(520);
    }
    return isOK;
  }

  public String getFromSDCard(String fileName)
    throws JVQException
  {
    String value = null;
    if (TextUtils.isEmpty(fileName)) {
      throw new JVQException("invalid input params!", 501);
    }
    try {
      // Reads from the same "Identity" subdirectory that saveToSDCard writes to, so fileName must
      // match the name used there.
      byte[] bytes = SDCardUtils.getFileFromSDCard(new StringBuilder().append("Identity").append(File.separator).append(fileName).toString());
      // Missing file data returns null, which differs from the 520 raised when decryption fails.
      if (bytes != null) {
        byte[] decryptedValue = new SecurityCipher(this.mContext).decryptBinary(bytes);
        value = new String(decryptedValue, "utf-8");
      }
    }
    catch (Exception e) {
      VLog.e(MobileAgentManager.TAG, "getFromSDCard", e);
      throw new JVQException(520);
    }
    return value;
  }
}
