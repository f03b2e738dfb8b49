package com.melbezo.vaka.client.backend.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class NetworkUtils {
    
    /*
     * Constants for IP Address checking.
     */
    
    public static final int INETADDR_OPTION_NONE = 0;
    /**
     * Bit 0 is unused. OPTION_NONE rejects all five categories, and ALLOW_ANY sets every flag bit.
     */
    public static final int INETADDR_ALLOW_LOOPBACK = (1 << 1);
    public static final int INETADDR_ALLOW_WILDCARD = (1 << 2);
    public static final int INETADDR_ALLOW_MULTICAST = (1 << 3);
    public static final int INETADDR_ALLOW_BROADCAST = (1 << 4);
    public static final int INETADDR_ALLOW_NETWORK = (1 << 5);
    public static final int INETADDR_ALLOW_ANY = 0xFF;
    
    
    /**
     * Maximum possible length of IPv4 address string representation
     */
    public static final int MAX_IPV4_ADDR_STR_LENGTH = 15;
    
    /**
     * Six bytes, which macToString renders as 12 hex digits with no separators.
     */
    public static final int MAC_BYTE_SIZE = 6;
    
    
    /**
     * Gets "wildcard" address
     * @return Wildcard address as Inet4Address object
     */
    public static Inet4Address getWildcardAddress() {
        try {
            return (Inet4Address) InetAddress.getByAddress(new byte[]{0x00, 0x00, 0x00, 0x00});
            
        } catch (UnknownHostException ex) {
            return null;
        }
    }
    
    /**
     * Gets broadcast address 255.255.255.255
     * @return Broadcast address
     */
    public static Inet4Address getGlobalBroadcastAddress() {
        try {
            return (Inet4Address) InetAddress.getByAddress(new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff});
            
        } catch (UnknownHostException ex) {
            return null;
        }
    }
    
    /**
     * Converts long addresses to Inet4Address format
     * @param ipAddr
     * @return Inet4Address address
     */
    public static Inet4Address longToInet4Address(long ipAddr) {
        
        // Keeps only the low 32 bits of ipAddr, highest byte first. For example, 3232235786 gives
        // 192.168.1.10.
        byte[] addr = new byte[] {
            (byte)((ipAddr & 0xff000000) >> 24),
            (byte)((ipAddr & 0x00ff0000) >> 16),
            (byte)((ipAddr & 0x0000ff00) >> 8),
            (byte)(ipAddr & 0x000000ff)
        };
        try {
            return (Inet4Address) Inet4Address.getByAddress(addr);
        } catch (UnknownHostException ex) {
            return longToInet4Address(0);
        }
    }

    
    /**
     * Converts from Inet4Address represantation to long
     * @param addr address
     * @return address as long
     */
    public static long Inet4AddressToLong(Inet4Address addr) {

        byte[] asBytes = addr.getAddress();
        long[] longB = new long[asBytes.length];
        long result = 0;
        //mask bytes to unsigned values
        for (int i = 0; i < asBytes.length; i++) {
            longB[i] = (0x00000000000000FFL & ((long) asBytes[i]));
        }
        //big endian
        result = (longB[0] << 24) + (longB[1] << 16) + (longB[2] << 8) + (longB[3] << 0);
        return result;
    }
    
    /**
     *  Converts string representation of IP address ("X.X.X.X") to Inet4Address object.
     * @param addrString string representation of IP address
     * @return Inet4Address object
     */
    public static Inet4Address stringToInet4Address(String addrString) {
        // Exactly four parts are required, each in 0..255. Non-numeric parts give null instead of
        // throwing.
        String[] strNumbers = addrString.split("\\.");
        if (strNumbers.length != 4) {
            return null;
        }
        try {
            byte[] p = new byte[4];
            for (int i = 0; i < strNumbers.length; i++) {
                int value = Integer.parseInt(strNumbers[i]);
                // Need to be 0 <= value <= 255
                if (value < 0 || value > 255) {
                    return null;
                }
                p[i] = (byte) value;
            }
            InetAddress addr = InetAddress.getByAddress(p);
            return (Inet4Address) addr;
        } catch (NumberFormatException ex) {
            return null;
        } catch (UnknownHostException ex) {
            return null;
        }
    }
    
    /**
     *  Checks if two IP addresses are in the same subnet
     * @param address1 
     * @param address2
     * @param netmask
     * @return true if two IP addresses are in the same subnet, otherwise false
     */
    public static boolean sameSubnet(Inet4Address address1, Inet4Address address2, Inet4Address netmask) {

        long addr1 = Inet4AddressToLong(address1);
        long mask = Inet4AddressToLong(netmask);
        long addr2 = Inet4AddressToLong(address2);

        long subnetAddr1 = addr1 & mask;
        long subsetAddr2 = addr2 & mask;

        return subnetAddr1 == subsetAddr2;
    }
    
    /**
     * Converts network prefix length to netmask (for example, 24 to 255.255.255.0 )
     * @param networkPrefixLength network prefix length from 0 to 32
     * @return Inet4Address netmask address
     */
    public static Inet4Address networkPrefixLengthToNetmask(short networkPrefixLength) {
       
        // A negative length skips the loop and gives 0.0.0.0. For example, 24 sets the top 24 bits
        // and gives 255.255.255.0.
        if (networkPrefixLength > 32)
            throw new IllegalArgumentException();
        
        long netMask = 0;
        
        for(int i=0; i<networkPrefixLength; i++)
            netMask += (1 << 31-i);

        return longToInet4Address(netMask);
        
    }

    /**
     * Checks validity of IPv4 address with options
     * @param addr IPv4 address for check
     * @param options options of validity check
     * @return true if check passed, false in other case
     */
    public static boolean checkIPAddress(Inet4Address addr, int options)
    {
        if((options & INETADDR_ALLOW_LOOPBACK) != INETADDR_ALLOW_LOOPBACK) {
            if (addr.isLoopbackAddress())
                return false;
        }

        if((options & INETADDR_ALLOW_WILDCARD) != INETADDR_ALLOW_WILDCARD) {
            if(addr.isAnyLocalAddress())
                return false;
        }

        if((options & INETADDR_ALLOW_MULTICAST) != INETADDR_ALLOW_MULTICAST) {
            if(addr.isMulticastAddress())
                    return false; 
        }

        // Broadcast and network checks look only at the last octet, whatever the netmask. A last
        // octet of 255 reads as -1 because Java bytes are signed.
        if((options & INETADDR_ALLOW_BROADCAST) != INETADDR_ALLOW_BROADCAST) {
            if(addr.getAddress()[3] == -1)
                    return false; 
        }

        if((options & INETADDR_ALLOW_NETWORK) != INETADDR_ALLOW_NETWORK) {
            if(addr.getAddress()[3] == 0)
                    return false; 
        }


            return true;
    }

    /**
     * Checks validity of IPv4 address with options
     * @param strAddress IPv4 address string
     * @param options options of validity check
     * @return true if this address is valid, false in other case
     */
    public static boolean isValidIPAddress(String strAddress, int options) {

        Inet4Address addr = NetworkUtils.stringToInet4Address(strAddress);
        if (addr == null)
            return false;
        if (checkIPAddress(addr, options))
            return true;

        return false;
    }

    /**
     * Checks if IP address is valid netmask
     * @param address address to validate
     * @return true if this address is valid, false in other case
     */
    public static boolean isValidNetmask(Inet4Address address) {
        long addr = Inet4AddressToLong(address);

        if ((addr == 0) && (addr == 0xFFFFFFFF))
            return true;

        boolean wasZeroBit = false;
        for (int i = 31; i >= 0; i--) {
            boolean bit = ((1L << i) & addr) == (1L << i);
            if (bit) {
                if (wasZeroBit)
                    return false;
            } else {
                wasZeroBit = true;
            }
        }
        return true;
    }
    
    /**
     * Validates port numbers
     * @param portnumber number to be validated
     * @return true if portnumber is valid, otherwise false
     */
    public static boolean isValidPortNumber(int portnumber) {
        // Port 0 is rejected, so only 1..65535 pass.
        if( (portnumber > 0) && (portnumber <= 65535) )
            return true;
        
        return false;
    }
    
    /**
     * Creates URL object from the host address 
     * @param httpHost HTTP host address
     * @return URL object
     */
    public static java.net.URL httpHostToUrl(String httpHost) {
        
        try {
            String httpStr = httpHost;
            if(!(httpStr.contains("://")) && !(httpStr.regionMatches(true, 0, "http://", 0, 7)))
                httpStr = "http://" + httpStr;

            java.net.URL httpUrl = new java.net.URL(httpStr);
            // Only a bare http host with an optional port passes. "host/" fails because its path
            // is "/", and so does anything with a query, fragment, user info or another scheme.
            if ( (httpUrl.getFile().length() != 0) ||
                 (httpUrl.getPath().length() != 0) ||
                 !(httpUrl.getProtocol().equalsIgnoreCase("http")) ||
                 (httpUrl.getQuery() != null) ||
                 (httpUrl.getRef() != null) ||
                 (httpUrl.getUserInfo() != null) )
                return null;
            return httpUrl;
            
        } catch (MalformedURLException ex) {
            return null;
        }
    }
    
    public static String macToString(byte[] macAddress) {
        if (macAddress.length != MAC_BYTE_SIZE)
            throw new IllegalArgumentException();
        
        String result = "";
        for (byte b : macAddress) {
            // Formatter prints a byte as its unsigned value, so (byte)0xAB gives "ab", which is
            // uppercased below.
            result = result.concat(String.format("%02x", b));
        }
        return result.toUpperCase();
    } 
}
