/*
 * Returns the first non-loopback IPv4 address, in the order the interfaces and their addresses are
 * listed. It returns null when there is none or listing fails, and IPv6 addresses are skipped.
 */
package net.selbetec.suiyidai.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机的 IPv4 地址（不是回环地址）。
 */
public class GetHostIP {

    public static String getHostIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
