/*
 * Reads device identifiers for the rest of the app: an IPv4 address, the IMEI and ANDROID_ID. Each
 * method is static, takes a Context and returns a string, falling back to "" when the value is
 * absent or cannot be read.
 */
package com.evtalio.ziru.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers. Each getter gives "" when the value cannot be read.
 */
public class DeviceInfo {

    /**
     * The first IPv4 address that is not a loopback address.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them and
            // the first match wins; a null interface list makes Collections.list throw, which the
            // catch turns into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs READ_PHONE_STATE; a refused permission gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
