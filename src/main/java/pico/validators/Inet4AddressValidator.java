/*
 * Rejects IPv4 addresses by category unless the matching option was given at construction:
 * loopback, wildcard, multicast, last octet 255 and last octet 0. Checks run in that order and the
 * first hit throws code 4; a null address throws code 0.
 */
package pico.validators;

import java.net.Inet4Address;

import pico.data.ValidationException;
import pico.data.Validator;
import pico.utils.FlagsHelper;

public class Inet4AddressValidator extends Validator<Inet4Address> {

    private int options;
    
    /**
     * The option values are distinct powers of two, so they combine with bitwise OR: 1 | 8 = 9
     * allows loopback and last-octet-255 addresses, and 255 sets all five.
     */
    public static final int OPTION_NONE = 0;
    public static final int OPTION_ALLOW_LOOPBACK = 1;
    public static final int OPTION_ALLOW_WILDCARD = 2;
    public static final int OPTION_ALLOW_MULTICAST = 4;
    public static final int OPTION_ALLOW_BROADCAST = 8;
    public static final int OPTION_ALLOW_NETWORK = 16;
    public static final int OPTION_ALLOW_ANY = 255;

    public Inet4AddressValidator(int options) {
        this.options = options;
    }

    @Override
    public void validate(Inet4Address object) throws ValidationException
    {
        if(object==null) {
            throw new ValidationException(0, null);
        }

        if(FlagsHelper.isFlagSet(options,OPTION_ALLOW_LOOPBACK) == false && object.isLoopbackAddress()==true) {
            throw new ValidationException(4, null);
        }

        if(FlagsHelper.isFlagSet(options,OPTION_ALLOW_WILDCARD) == false && object.isAnyLocalAddress()==true) {
            throw new ValidationException(4, null);
        }

        if(FlagsHelper.isFlagSet(options,OPTION_ALLOW_MULTICAST) == false && object.isMulticastAddress()==true) {
            throw new ValidationException(4, null);
        }

        // getAddress returns signed bytes, so a last octet of 255 reads as -1.
        if(FlagsHelper.isFlagSet(options,OPTION_ALLOW_BROADCAST) == false && object.getAddress()[3] == -1) {
            throw new ValidationException(4, null);
        }

        if(FlagsHelper.isFlagSet(options,OPTION_ALLOW_NETWORK) == false && object.getAddress()[3] == 0) {
            throw new ValidationException(4, null);
        }
    }

}
