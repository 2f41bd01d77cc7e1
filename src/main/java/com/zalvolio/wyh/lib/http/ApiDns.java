/*
 * Resolves host names for OkHttp through the system resolver and reorders the results so that IPv4
 * addresses come before IPv6.
 */
package com.zalvolio.wyh.lib.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class ApiDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            List<InetAddress> sortedAddresses = new ArrayList<>();
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    // Inserting at index 0 also reverses the IPv4 order: [v4a, v6, v4b] becomes
                    // [v4b, v4a, v6].
                    sortedAddresses.add(0, address);
                } else {
                    sortedAddresses.add(address);
                }
            }
            return sortedAddresses;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
