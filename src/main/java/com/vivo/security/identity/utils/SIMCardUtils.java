/*
 * Maps the SIM's IMSI, taken from NetWorkUtils.getImsi, to one of three fixed carrier name strings
 * by its leading five digits.
 */
package com.vivo.security.identity.utils;

import android.content.Context;

public class SIMCardUtils {
    public SIMCardUtils() {
    }

    /**
     * The name is chosen by IMSI prefix; an unmatched or unknown IMSI returns null.
     */
    public static String getProvidersName(Context context) {
        String imsi = getImsi(context);
        String name = null;
        if (imsi == null) {
            return name;
        }
        // Prefixes 46000 and 46002 share the same name; the empty IMSI returned when the
        // phone-state permission is missing matches no prefix and so yields null.
        if (!imsi.startsWith("46000") && !imsi.startsWith("46002")) {
            if (imsi.startsWith("46001")) {
                name = "中国联通";
            } else if (imsi.startsWith("46003")) {
                name = "中国电信";
            }
        } else {
            name = "中国移动";
        }

        return name;
    }

    public static String getImsi(Context context) {
        return NetWorkUtils.getImsi(context);
    }
}
