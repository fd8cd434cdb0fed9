/*
 * Only the interface name is checked: any interface that is up and whose name starts with wlan
 * counts as Wi-Fi.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * true when a wireless interface (wlan*) is up.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isOnWifi() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && ni.getName().startsWith("wlan")) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // If the interfaces cannot be listed, the answer is false.
            e.printStackTrace();
        }
        return false;
    }
}
