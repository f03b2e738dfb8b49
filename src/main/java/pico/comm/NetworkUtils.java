/*
 * Static helpers for IPv4 addresses, ports, host URLs and MAC strings. Addresses convert to and
 * from an unsigned 32-bit value held in a long, and subnet and netmask checks work on that value
 * with bit masks. The INETADDR_ALLOW_* bit flags are ORed into an options word that checkIpAddress
 * tests, and isValidIpAddress chains parsing with that check.
 */
package pico.comm;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Network IP address and port number utilities for 
 * validation, conversion and separation operations.
 * 
 */

public class NetworkUtils
{
    // bit flags for IP address block check options
    
    public static final int INETADDR_OPTION_NONE      = 0;
    /**
     * Each allow flag is a separate bit, so they combine with |; with a flag clear, checkIpAddress
     * rejects that category of address.
     */
    public static final int INETADDR_ALLOW_LOOPBACK   = 2;
    public static final int INETADDR_ALLOW_WILDCARD   = 4;
    public static final int INETADDR_ALLOW_MULTICAST  = 8;
    public static final int INETADDR_ALLOW_BROADCAST  = 16;
    public static final int INETADDR_ALLOW_NETWORK    = 32;
    /**
     * 255 sets every flag bit, letting all categories through; NONE (0) rejects all of them.
     */
    public static final int INETADDR_ALLOW_ANY        = 255;
        
    /**
     * Length of the longest dotted form, 255.255.255.255.
     */
    public static final int MAX_IPV4_ADDR_STR_LEN = 15;
    
    public static final int MAC_BYTE_SIZE = 6;
    
    public static Inet4Address getWildcardAddress()
    {
        try
        {
            return (Inet4Address)InetAddress.getByAddress(new byte[] {0x00,0x00,0x00,0x00});
            
        }
        catch (UnknownHostException ex)
        {
        }
        
        return null;
    }

    public static Inet4Address getGlobalBroadcastAddress()
    {
        try
        {
            return (Inet4Address)InetAddress.getByAddress(new byte[] {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff});
        }
        catch (UnknownHostException ex)
        {
        }
        
        return null;
    }

    /**
     * Takes the low 32 bits of ip, most significant byte first; higher bits are masked off, so
     * 3232235786 yields bytes 192, 168, 1, 10.
     */
    public static Inet4Address longToInet4Address(long ip)
    {
        final byte[] data = {
            (byte)((ip & 0xff000000L) >> 24),
            (byte)((ip & 0x00ff0000L) >> 16),
            (byte)((ip & 0x0000ff00L) >> 8),
            (byte)(ip & 0x000000ffL)
        };

        Inet4Address result=null;

        try
        {
            result = (Inet4Address)Inet4Address.getByAddress(data);
        }
        catch(UnknownHostException ex)
        {
            return NetworkUtils.longToInet4Address(0L);
        }

        return result;
    }

    public static long Inet4AddressToLong(Inet4Address address)
    {
        final byte[] asbytes = address.getAddress();
        final long longb[] = new long[asbytes.length];
        
        int i;
        
        for(i=0; i < asbytes.length; i++)
            longb[i] = 0xff & asbytes[i]; 
        
        return 
            (longb[0] << 24) + 
            (longb[1] << 16) + 
            (longb[2] << 8) + 
            longb[3];
    }

    /**
     * True only for addresses in 10.0.0.x; the last octet is not checked.
     */
    public static boolean isDefaultAddr(Inet4Address address)
    {
        final byte addr[] = address.getAddress();
        
        return (addr[0] == 10 && addr[1] == 0 && addr[2] == 0);
    }
    
    public static Inet4Address stringToInet4Address(String text)
    {
        final String[] parts = text.split("\\.");
        if(parts.length != 4)
            return null;
        
        try
        {
            byte[] p = new byte[4];
            for (int i = 0; i < parts.length; i++)
            {
                int value = Integer.parseInt(parts[i]);
                if(value < 0 || value > 0xff) return null;
                p[i] = (byte)value;
            }
            
            final InetAddress addr = InetAddress.getByAddress(p);
            return (Inet4Address)addr;
        }
        catch (NumberFormatException | UnknownHostException numexp)
        {
        }
        
        return null;
    }
    
    public static boolean sameSubnet(Inet4Address first,
                                     Inet4Address second,
                                     Inet4Address netmask)
    {
        final long addr1 = Inet4AddressToLong(first);
        final long mask = Inet4AddressToLong(netmask);
        final long addr2 = Inet4AddressToLong(second);
        
        return ((addr1 & mask) == (addr2 & mask));        
    }
        
    public static Inet4Address networkPrefixLengthToNetmask(short prefixlen)
    {
        if(prefixlen > 32) throw new IllegalArgumentException();
        
        long mask = 0;
        
        for(int i=0; i<prefixlen; i++)
            mask += 1 << (31-i);
        
        return NetworkUtils.longToInet4Address(mask);
    }
                
    public static boolean checkIpAddress(Inet4Address address, int options)
    {
        if( ((options & INETADDR_ALLOW_LOOPBACK) != INETADDR_ALLOW_LOOPBACK)
            && address.isLoopbackAddress() )
            return false;

        if( ((options & INETADDR_ALLOW_WILDCARD) != INETADDR_ALLOW_WILDCARD)
            && address.isAnyLocalAddress() )
            return false;

        if( ((options & INETADDR_ALLOW_MULTICAST) != INETADDR_ALLOW_MULTICAST)
            && address.isMulticastAddress() )
            return false;
        
        if( ((options & INETADDR_ALLOW_BROADCAST) != INETADDR_ALLOW_BROADCAST)
            && (address.getAddress()[3] == (byte)255) )
            return false;

        if( ((options & INETADDR_ALLOW_NETWORK) != INETADDR_ALLOW_NETWORK)
            && (address.getAddress()[3] == (byte)0) )
            return false;

        return true;
    }
        
    public static boolean isValidIpAddress(String str, int options)
    {
        final Inet4Address ip = NetworkUtils.stringToInet4Address(str);
        if(ip != null && checkIpAddress(ip, options))
                return true;

        return false;
    }
    
    public static boolean isValidNetmask(Inet4Address address)
    {
        final long netmask = Inet4AddressToLong(address);
        if(netmask == 0 && netmask == -1)
            return true;
        
        boolean hadbitnotset = false;
        
        for(int i=31; i >= 0; i--)
        {
            final boolean bitset = ((netmask & (1L << i)) == (1L << i));
            if(bitset)
            {
                if(hadbitnotset) return false;
            }
            else
            {
                hadbitnotset = true;
            }
        }
        
        // Assert: netmask has no "holes" and is either all zeros (/0) or has
        // all bits set (/32) or has some number of bits set beginning (from
        // left position) and none thereafter (i.e. pattern like 1,1,1,0,0,0).
        
        return true;
    }
    
    /**
     * Accepts 1 to 65535; port 0 is rejected.
     */
    public static boolean isValidPortNumber(int value)
    {
        if(value > 0 && value <= 65535)
            return true;
        return false;
    }

    public static URL httpHostToUrl(String hostaddr)
    {
        try
        {
            // add http:// scheme if it is not present
            String urlstr = hostaddr;
            if (!urlstr.contains("://") && !urlstr.toLowerCase().startsWith("http://"))
                urlstr = "http://" + urlstr;

            final URL url = new URL(urlstr);
            if (url.getFile().length() != 0
                || url.getPath().length() != 0
                || (!url.getProtocol().equalsIgnoreCase("http")) 
                || url.getQuery() != null
                || url.getRef() != null
                || url.getUserInfo() != null)
            {
                return null;
                
            }
            return url;
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }
    
    /**
     * Returns mac address byte array coverted to standard string format.
     *
     * @param macaddress -- MAC address
     * @return String representation of MAC address (uppercase)
     */
    
    public static String macToString(byte[] macaddress)
    {
        if(macaddress.length != MAC_BYTE_SIZE)
            throw new IllegalArgumentException();
        
        String result = "";
        
        // Each byte becomes two hex digits with no separator; negative bytes format as unsigned,
        // so 0x0A and 0xFF give 0aff, uppercased at the end to 0AFF.
        for(byte b : macaddress)
        {
            result = result.concat(String.format("%02x", b));
        }
        
        return result.toUpperCase();
    }
    
    /**
     * True only when value contains no colon, slash or backslash; the split limit of 2 makes any
     * such character yield a second element, even at the end of the string.
     */
    public static boolean validatePunycode(String value)
    {
        final String[] arr = value.split("[:/\\\\]", 2); // split on : / or \
        
        if(arr.length <= 1) return true;
        return false;
    }    
}
