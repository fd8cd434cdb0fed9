/*
 * Walks the device's network interfaces and returns true at the first one that is up and not
 * loopback, whether or not it reaches the internet.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * true when a network interface other than loopback is up.
 */
public final class NetworkChecker {
    private NetworkChecker() {
    }

    public static boolean isAvailable() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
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
