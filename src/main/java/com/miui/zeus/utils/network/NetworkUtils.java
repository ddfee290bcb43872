/*
 * Describes the current connection. getActiveNetwork yields the active NetworkInfo only when it is
 * connected, and both type methods start from it; getLocalIpAddress instead scans the network
 * interfaces for an IPv4 address.
 */
package com.miui.zeus.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.miui.zeus.logger.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * Returned by getRawNetworkType when nothing is connected; any other value is a
     * ConnectivityManager type constant.
     */
    private static final int NONE = -1;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network.
        return info != null && info.isConnected() ? info : null;
    }

    public static int getRawNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? NONE : info.getType();
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        // Wi-Fi is decided by type; any other connected type, Ethernet for one, is classed by its
        // telephony subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            // Any unlisted subtype, including unknown (0) and the 3G family, reports "3g".
            default:
                return "3g";
        }
    }

    public static String getLocalIpAddress() {
        try {
            // getNetworkInterfaces may return null, making Collections.list throw; the catch turns
            // that into a null result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface enumeration order is
                    // returned; IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLocalIpAddress exception", e);
        }
        return null;
    }
}
