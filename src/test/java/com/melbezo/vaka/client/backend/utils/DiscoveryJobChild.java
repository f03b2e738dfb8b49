package com.melbezo.vaka.client.backend.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import stubs.controller.DiscoveryResponder;

/**
 * Child process of DiscoveryHelperImplTest, run inside the network namespace that the test makes
 * (lo, and the veth pair va 10.213.0.1 / vb 10.213.0.2 + 10.213.0.3). Holds the discovery stand-in
 * and the discovery calls and prints one "key value" line per result.
 */
public class DiscoveryJobChild {
    static final byte[] MAC = {2, 0, 0, 0x13, 0, 1};
    static final byte[] UNKNOWN_MAC = {2, 0, 0, 0x13, 0, 9};

    public static void main(String[] args) throws Exception {
        // Refuse to send anything unless only the namespace's own interfaces exist.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!Set.of("lo", "va", "vb").contains(n.getName())) {
                System.out.println("refused interface " + n.getName());
                System.exit(2);
            }
        }
        try (DiscoveryResponder responder = new DiscoveryResponder(MAC, ip("10.213.0.2"), 4000)) {
            // one round: every interface's request is answered, the list keeps one record per MAC
            System.out.println("units " + SetupServicesVapi.detectControlUnits(false).size() + " " + responder.answers());
            CompletableFuture<String> unknown = CompletableFuture.supplyAsync(() -> DiscoveryHelperImpl.findIPByMAC(UNKNOWN_MAC));
            System.out.println("found " + DiscoveryHelperImpl.findIPByMAC(MAC));
            System.out.println("configured " + DiscoveryHelperImpl.configureController(MAC, "10.213.0.3"));
            System.out.println("found " + DiscoveryHelperImpl.findIPByMAC(MAC));
            System.out.println("unknown " + unknown.get());
        }
        System.exit(0);
    }

    static Inet4Address ip(String s) throws Exception {
        return (Inet4Address) InetAddress.getByName(s);
    }
}
