package com.vivo.security.ic;

import com.vivo.security.identity.utils.PhoneUtils;

/**
 * Separate from the osupdater SystemUtils; this one only forwards to PhoneUtils.
 */
public class SystemUtils {
    /**
     * The system's own version (its build number), not the Android release.
     */
    public static String getSysVersion() {
        return PhoneUtils.getBuildNumber();
    }
}
