/*
 * Sets a new IPv4 address on a discovered control unit, found by its MAC, and then confirms the
 * change. configureController parses the dotted address into four bytes and passes it to
 * findAndSetControllerIp. That method scans the discovery results for up to ten rounds and sets
 * the target address on the matching unit's record. It passes the record to verifyControlUnits and
 * then polls waitUntilIPAddressContains. The polling calls findIPByMAC, which repeats discovery up
 * to five times per call.
 */
package com.melbezo.vaka.client.backend.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.discovery.DiscoveryInfo;

public class DiscoveryHelperImpl {

    public static boolean configureController(byte[] mac, String address) {
        //convert string ip to byte array.
        byte[] byteAddress = new byte[4];
        int i = 0;
        for (String part : address.split("\\.")) {
            // Each part becomes one byte, and parts above 127 wrap negative (192 becomes -64),
            // which getByAddress reads as the same unsigned octet.
            byteAddress[i] = (byte) Integer.parseInt(part);
            i++;
        }

        Inet4Address targetAddress;
        try {
            targetAddress = (Inet4Address) InetAddress.getByAddress(byteAddress);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            return false;
        }
        return findAndSetControllerIp(mac, targetAddress);
    }

    public static String findIPByMAC(byte[] mac) {
        String resultAddress = null;
        int i = 0;
        // Stops after the first round that finds the MAC or after five rounds; if several units
        // share the MAC, the last match wins.
        while (resultAddress == null && i < 5) {
            //list of devices.
            List<DiscoveryInfo> cuInfoList = SetupServicesVapi.detectControlUnits(false);
            for (DiscoveryInfo unit : cuInfoList) {
                if (Arrays.equals(unit.mac, mac)) {
                    resultAddress = unit.getIp().getHostAddress();
                }
            }
            i++;
        }
        return resultAddress;
    }

    private static boolean waitUntilIPAddressContains(byte[] mac, String address) {
        for (int i = 0; i < 5; i++) {
            //device detection
            String foundIp = findIPByMAC(mac);
            if (foundIp != null && foundIp.equals(address)) {
                return true;
            }
            try {
                // Each of the five checks may run up to five discovery rounds, so a miss can cost
                // 25 rounds plus four or five two-second sleeps.
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getLogger(DiscoveryHelperImpl.class.getName()).log(Level.SEVERE, null, ex);
                // Restores the interrupt flag so findAndSetControllerIp can see it and stop
                // instead of rediscovering.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;

    }

    private static boolean findAndSetControllerIp(byte[] mac, Inet4Address targetAddress) {
        for (int i = 0; i < 10; i++) {
            //list of devices.
            List<DiscoveryInfo> cuInfoList = SetupServicesVapi.detectControlUnits(false);
            for (DiscoveryInfo unit : cuInfoList) {
                if (Arrays.equals(unit.mac, mac)) {
                    //set new IP if it possible:
                    unit.setIp(targetAddress);
                    ArrayList<DiscoveryInfo> list = new ArrayList<DiscoveryInfo>();
                    list.add(unit);
                    if (!SetupServicesVapi.verifyControlUnits(list, true, null)) {
                    }

                    //device detection
                    if (waitUntilIPAddressContains(mac, targetAddress.getHostAddress())) {
                        return true;
                    }
                    // Picks up the flag restored by the wait, so an interrupted wait ends all ten
                    // outer rounds at once.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                }

            }
        }
        return false;
    }
}
