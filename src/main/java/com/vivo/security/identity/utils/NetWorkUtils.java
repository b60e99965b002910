/*
 * Describes the device's connectivity and carrier: network generation from the active connection,
 * the first usable IP address, the operator name and the IMSI. Each connectivity or telephony
 * query is preceded by a CommonUtils.checkPermission call. A missing permission yields a fixed
 * fallback ("UNKNOWN" or "") instead of an exception.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkUtils {
    // TD-SCDMA network type
    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    private static final int NETWORK_TYPE_IWLAN = 18;
    private static final int NETWORK_TYPE_GSM = 16;

    public NetWorkUtils() {
    }

    /**
     * Results are "UNKNOWN" without ACCESS_NETWORK_STATE, "NO" without an available active
     * network, and otherwise "Wi-Fi", "2G", "3G" or "4G"; other connection types and unrecognised
     * mobile subtypes give "UNKNOWN".
     */
    public static String getNetWorkType(Context context) {
        String type = "UNKNOWN";
        if (!CommonUtils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            type = "UNKNOWN";
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                type = "NO";
            }

            if (networkInfo != null && networkInfo.isAvailable()) {
                // Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; other types keep
                // the initial "UNKNOWN".
                if (networkInfo.getType() == 1) {
                    type = "Wi-Fi";
                } else if (networkInfo.getType() == 0) {
                    // Subtype codes are TelephonyManager network types: for example 2 (EDGE) maps
                    // to "2G", 8 (HSDPA) to "3G" and 13 (LTE) to "4G"; 16, 17 and 18 match the
                    // GSM, TD-SCDMA and IWLAN constants above.
                    switch(networkInfo.getSubtype()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            type = "2G";
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            type = "3G";
                            break;
                        case 13:
                        case 18:
                            type = "4G";
                            break;
                        default:
                            // For subtypes not listed, the subtype name decides: any of the three
                            // names, compared case-insensitively, gives "3G".
                            String subtypeName = networkInfo.getSubtypeName();
                            if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA") && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                                type = "UNKNOWN";
                            } else {
                                type = "3G";
                            }
                    }
                }
            }
        }

        return type;
    }

    /**
     * Walks every interface in enumeration order and returns the first address that is neither
     * loopback nor link-local, which may be IPv4 or IPv6; returns null when none qualifies or
     * enumeration throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while(networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface)networkInterfaces.nextElement();
                Enumeration addresses = networkInterface.getInetAddresses();

                while(addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress)addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }

        return null;
    }

    public static String getProvidersName(Context context) {
        String name = "UNKNOWN";
        // The operator name is read only when ACCESS_WIFI_STATE is granted; otherwise, or when no
        // TelephonyManager is available, the result stays "UNKNOWN".
        if (CommonUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            if (telephonyManager != null) {
                name = telephonyManager.getNetworkOperatorName();
            }
        }

        return name;
    }

    /**
     * Returns "" without asking telephony when the phone-state permission has not been granted.
     */
    public static String getImsi(Context context) {
        if (!CommonUtils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        // Can still be null when telephony reports no subscriber ID.
        String imsi = telephonyManager.getSubscriberId();
        return imsi;
    }
}
