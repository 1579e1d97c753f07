/*
 * Finds this host's IPv4 address once, when the class is initialized, and keeps it in a constant.
 */
package org.zenritec.sdk.toolkit.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkUtil {

    /** This host's first non-loopback IPv4 address, else 127.0.0.1. */
    public static final String LOCAL_ADDRESS_IP = localAddressIp();

    private NetworkUtil() {
    }

    private static String localAddressIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, and the first match in interface
                    // order wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // falls back to the loopback address
        }
        // Reached when no interface has a non-loopback IPv4 address, or when listing them throws
        // SocketException.
        return "127.0.0.1";
    }
}
