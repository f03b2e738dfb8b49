/*
 * Maps the sub-addresses within a controller (controller, terminals A and B, module slots A and B
 * and their DTP variants) to single-bit flags and back, and decodes a flag mask into a list of
 * addresses. It also provides predicates and labels, which NodeAddress uses to classify its
 * sub-address field. A DTP address and the proper module address for the same slot share a label
 * and an adjusted value.
 */
package pico.comm.dap;

import java.util.ArrayList;
import java.util.List;

public class SubAddress {
    
    /**
     * Each flag is a single distinct bit, so flags combine into one mask with bitwise OR; the two
     * module flags sit above the low byte.
     */
    public static final int FLAG_CONTROLLER = 0x40;

    public static final int FLAG_TERMINAL_A = 0x01;
    public static final int FLAG_TERMINAL_B = 0x02;

    public static final int FLAG_MODULE_A_DTP = 0x10;
    public static final int FLAG_MODULE_B_DTP = 0x20;

    public static final int FLAG_MODULE_A = 0x100;
    public static final int FLAG_MODULE_B = 0x200;

    public static final int INVALID_SUB_ADDRESS = -1;
    public static final int CONTROLLER = 6;

    public static final int TERMINAL_A = 0;
    public static final int TERMINAL_B = 1;

    public static final int MODULE_A = 8;
    public static final int MODULE_B = 9;

    public static final int MODULE_A_DTP = 4;
    public static final int MODULE_B_DTP = 5;

    public static final int INFOTERM = 10;

    /**
     * Covers exactly seven addresses; INFOTERM, INVALID_SUB_ADDRESS or any other value throws
     * IllegalArgumentException, and flagToAddress is the exact inverse.
     */
    public static int addressToFlag(int address) {
        switch (address) {
            case TERMINAL_A: return FLAG_TERMINAL_A;
            case TERMINAL_B: return FLAG_TERMINAL_B;
            case MODULE_A_DTP: return FLAG_MODULE_A_DTP;
            case MODULE_B_DTP: return FLAG_MODULE_B_DTP;
            case CONTROLLER: return FLAG_CONTROLLER;
            case MODULE_A: return FLAG_MODULE_A;
            case MODULE_B: return FLAG_MODULE_B;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Results come in a fixed order: controller, slot A, slot B, terminal A, terminal B. In each
     * slot the DTP bit wins over the module bit. Mask 0x153 gives [6, 4, 0, 1], and mask 0 gives
     * an empty list; bits outside the seven flags are ignored.
     */
    public static List<Integer> addressesInMask(int mask) {
        
        ArrayList<Integer> result = new ArrayList<>();

        if ((mask & FLAG_CONTROLLER) == FLAG_CONTROLLER) {
            result.add(CONTROLLER);
        }

        if ((mask & FLAG_MODULE_A_DTP) == FLAG_MODULE_A_DTP) {
            result.add(MODULE_A_DTP);
        } else if ((mask & FLAG_MODULE_A) == FLAG_MODULE_A) {
            result.add(MODULE_A);
        }

        if ((mask & FLAG_MODULE_B_DTP) == FLAG_MODULE_B_DTP) {
            result.add(MODULE_B_DTP);
        } else if ((mask & FLAG_MODULE_B) == FLAG_MODULE_B) {
            result.add(MODULE_B);
        }

        if ((mask & FLAG_TERMINAL_A) == FLAG_TERMINAL_A) {
            result.add(TERMINAL_A);
        }
        if ((mask & FLAG_TERMINAL_B) == FLAG_TERMINAL_B) {
            result.add(TERMINAL_B);
        }

        return result;
        
    }
    
    public static int flagToAddress(int flag) {
        switch (flag) {
            case FLAG_TERMINAL_A: return TERMINAL_A;
            case FLAG_TERMINAL_B: return TERMINAL_B;
            case FLAG_MODULE_A_DTP: return MODULE_A_DTP;
            case FLAG_MODULE_B_DTP: return MODULE_B_DTP;
            case FLAG_CONTROLLER: return CONTROLLER;
            case FLAG_MODULE_A: return MODULE_A;
            case FLAG_MODULE_B: return MODULE_B;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both variants of a slot share one label, and any other address, such as CONTROLLER or
     * INFOTERM, falls back to its decimal text, for example "6" or "10".
     */
    public static String getLabel(int address) {
        switch (address) {
            case TERMINAL_A: return "A";
            case TERMINAL_B: return "B";
            case MODULE_A_DTP:
            case MODULE_A: return "Slot A";
            case MODULE_B_DTP:
            case MODULE_B: return "Slot B";
            default:
                break;
        }
        return Integer.toString(address);
    }

    public static boolean isControllerAddress(int address) {
        return (address == CONTROLLER);
    }

    public static boolean isProperModuleAddress(int address) {
        return (address == MODULE_A || address == MODULE_B);
    }

    public static boolean isDoorTerminalAddress(int address) {
        return (address == TERMINAL_A || address == TERMINAL_B);
    }

    /**
     * Maps the DTP value of a slot to its proper module value (4 to 8, 5 to 9) and passes every
     * other value through unchanged.
     */
    public static int getAdjustedSubAddr(int subaddr) {
        if (subaddr == MODULE_A_DTP) {
            return MODULE_A;
        } else if (subaddr == MODULE_B_DTP) {
            return MODULE_B;
        } else {
            return subaddr;
        }
    }

    public static boolean isTerminalDtpAddress(int address) {
        return (address == MODULE_A_DTP || address == MODULE_B_DTP);
    }

    /**
     * The addresses of all (potential) modules
     */
    public static int[] moduleAddresses() {
        return new int[]{MODULE_A, MODULE_B};
    }

    /**
     * Builds a new array on each call, so callers may change the result without affecting later
     * calls.
     */
    public static int[] terminalAddresses() {
        return new int[]{TERMINAL_A, TERMINAL_B};
    }


}
