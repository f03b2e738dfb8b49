package pico.types;

import java.util.Arrays;
import java.util.BitSet;

import pico.db.DbModule;
import pico.db.Door;
import pico.db.SubTerminal;
import pico.utils.BitHelper;

/**
 * Specification of capabilities available.
 */
public class Capabilities
{
    /**
     * Size of capabilities array.
     */
    public static final int CAPABILITIES_BYTE_SIZE = 8;
    /**
     * Capabilities of a controller.
     */
    public class Controller
    {
        /**
         * The Controller, Module and Terminal values are bit indices into one shared eight-byte
         * mask, 0 to 63. They must not collide unless the same feature is meant.
         */
        public static final int HAS_LOCK_RELAY = 0;
        public static final int HAS_MOTOR_LOCK_RELAY = 1;
        public static final int HAS_DOOR_WARNING_RELAY = 2;
        public static final int HAS_DOOR_ALERT_RELAY = 3;
        public static final int HAS_ALARM_RELAY = 4;
        public static final int HAS_ALARM_PRE_WARNING_RELAY = 5;
        public static final int HAS_AUX_RELAY = 6;
        public static final int HAS_CAN_BUS_COMMS = 7;
        public static final int HAS_NEW_ARCH = 8;
        public static final int HAS_USB_PORT = 9;
        public static final int HAS_EGRESS_INPUT = 10;
        public static final int HAS_DOOR_CONTACT_INPUT = 11;
        public static final int HAS_LOCK_CONTACT_INPUT = 12;
        public static final int HAS_ASF_INPUT = 13;
        public static final int HAS_ALARM_RED_LED_INPUT = 14;
        public static final int HAS_MODULE_SLOTS = 15;
        public static final int HAS_POE = 16;
        public static final int HAS_POE_12_24_SWITCH = 17;
        public static final int HAS_CLUSTER_MANAGEMENT = 18;
        public static final int HAS_BISTABLE_AUX_RELAY = 19;
    }
    /**
     * Capabilities of a module.
     */
    public class Module
    {
        /**
         * The same bit as Terminal.HAS_SPEAKER.
         */
        public static final int HAS_SPEAKER = 23;
        public static final int HAS_ENTRY_PHONE_MASTER_FUNCTIONALITY = 40;
        public static final int HAS_ENTRY_PHONE_SLAVE_FUNCTIONALITY = 41;
        public static final int HAS_MODEM = 42;
        public static final int HAS_RF_READER = 43;
        public static final int HAS_MOTOR_LOCK_CONTROL = 44;
        public static final int HAS_SEVEN_OUTPUT_RELAYS = 45;
        public static final int HAS_EXTENDED_PERSONS = 46;
        public static final int HAS_HIO_BUS = 47;
    }
    /**
     * Capabilities of a terminal.
     */
    public class Terminal
    {
        public static final int HAS_0_9AB_KEYBOARD = 20;
        public static final int HAS_LCD_DISPLAY = 21;
        public static final int HAS_4_LCD_DISPLAY_BUTTONS = 22;
        /**
         * The same bit as Module.HAS_SPEAKER, so a mask with bit 23 set passes both checks.
         */
        public static final int HAS_SPEAKER = 23;
        public static final int HAS_SOUNDER = 24;
        public static final int HAS_MICROPHONE = 25;
        public static final int HAS_PROX_READER_EM = 26;
        public static final int HAS_PROX_READER_MF = 27;
        public static final int HAS_ALARM_LED = 28;
        public static final int HAS_PIN_LED = 29;
        public static final int HAS_LOCKED_LED = 30;
        public static final int HAS_UNLOCKED_LED = 31;
        public static final int HAS_PROX_LED = 32;
        public static final int HAS_BACKGROUND_LED = 33;
        public static final int HAS_ACCELEROMETER = 34;
        public static final int HAS_IR_READER = 35;
        /**
         * Equal to HAS_IR_READER (35). It does not cover bits 36 and above.
         */
        public static final int HIGHEST_DOOR_TERMINAL_CAPABILITY = 35;
        public static final int HAS_EXT_IN_A = 38;
        public static final int HAS_EXT_IN_B = 39;
        public static final int HAS_TOUCHSCREEN = 48;
    }

    /**
     * Intended for checkCapability, which needs every listed bit set, so here bits 26 and 48 must
     * both be set.
     */
    public static final int[] INFOTERMINALCAPABILITY = new int[]
        {
            Capabilities.Terminal.HAS_PROX_READER_EM,
            Capabilities.Terminal.HAS_TOUCHSCREEN,
        };

    /**
     * Check if capability mask has given desired capability.
     *
     * @param caps mask of capabilities
     * @param desiredcapability requested capability
     * @return true if desired capability is set in capability
     * mask, false otherwise
     */
    public static boolean checkCapability(final byte[] caps,
                                          final int[] desiredcapability)
    {
        // A bit index past the end of the BitSet reads as false. A negative index throws
        // IndexOutOfBoundsException.
        final BitSet cs = BitHelper.getBitSetFromArray(caps);
        for (int i = 0; i < desiredcapability.length; i++)
        {
            // return false, when desired capability at index position
            // is not set
            if (!cs.get(desiredcapability[i]))
            {
                return false;
            }
        }
        // An empty desiredcapability array returns true.
        return true;
    }

    /**
     * Check if capability mask has given desired capability.
     *
     * @param caps mask of capabilities
     * @param desiredcapability requested capability
     * @return true if desired capability is set in capability
     * mask, false otherwise
     */
    public static boolean hasCapability(final byte[] caps,
                                        final int desiredcapability)
    {
        final BitSet cs = BitHelper.getBitSetFromArray(caps);

        // One bit, with the same rules as checkCapability.
        return cs.get(desiredcapability);
    }

    /**
     * Create a capability array with specified capability set.
     *
     * @param capability capability to set
     * @return capability bit array
     */
    public static byte[] createCapabilitiesArray(final int capability)
    {
        // Starts from a new zeroed mask, so only the given bit is set.
        return BitHelper.setBitInBitMask(new byte[CAPABILITIES_BYTE_SIZE],
                                         capability);
    }

    /**
     * Create a capability array with specified capabilities set.
     *
     * @param capability capability to set
     * @param capability2 capability to set
     * @return capability bit array
     */
    public static byte[] createCapabilitiesArray(final int capability,
                                                 final int capability2)
    {
        byte[] res = BitHelper.setBitInBitMask(new byte[CAPABILITIES_BYTE_SIZE],
                                               capability);
            // Passing the same capability twice sets just that one bit.
            return BitHelper.setBitInBitMask(res, capability2);
    }

    /**
     * Get capabilities by owner`s product type.
     *
     * @param unit product type designator (eg. B05)
     * @return capabilities bitmask
     */
    public static byte[] getCapabilitiesByProductType(final String unit)
    {
        // An unknown designator returns this all-zero mask. A null unit throws
        // NullPointerException at equals.
        byte[] result = new byte[CAPABILITIES_BYTE_SIZE];
        // B60 gets only module slots (15) and cluster management (18).
        if (unit.equals("B60"))
        {
            result = BitHelper.setBitInBitMask(result, Controller.HAS_MODULE_SLOTS);
            result = BitHelper.setBitInBitMask(result, Controller.HAS_CLUSTER_MANAGEMENT);
        }
        else if (Arrays.asList("B05", "B06", "B15", "B16", "B17", "B18", "B25", "B26", "B27", "B28").contains(unit))
        {
            // every DCU has egress input
            result = BitHelper.setBitInBitMask(result, Controller.HAS_EGRESS_INPUT);
            // every DCU has lock relay
            result = BitHelper.setBitInBitMask(result, Controller.HAS_LOCK_RELAY);

            // B18 is left out here, so it has no door or lock contact input. For example, B05 ends
            // with bits 0, 10, 11 and 12 only.
            if (Arrays.asList(
                    "B05",
                    "B06",
                    "B15",
                    "B16",
                    "B17",
                    "B25",
                    "B26",
                    "B27",
                    "B28")
                              .contains(unit)
            )
            {
                // door and lock sensor
                result = BitHelper.setBitInBitMask(result, Controller.HAS_DOOR_CONTACT_INPUT);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_LOCK_CONTACT_INPUT);
            }

            // Only B25, B26 and B27 get the alarm input, alarm relay and ASF bits. B28 does not.
            if (Arrays.asList(
                    "B25",
                    "B26",
                    "B27")
                              .contains(unit)
            )
            {
                // alarm sensor, alarm relay, ASF
                result = BitHelper.setBitInBitMask(result, Controller.HAS_ALARM_RED_LED_INPUT);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_ALARM_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_ASF_INPUT);
            }

            // Setting a bit that is already set changes nothing, so the overlap with the CAN bus
            // block below is harmless.
            if (Arrays.asList(
                    "B25",
                    "B26",
                    "B27",
                    "B28")
                              .contains(unit)
            )
            {
                result = BitHelper.setBitInBitMask(result, Controller.HAS_CAN_BUS_COMMS);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_ALARM_PRE_WARNING_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_AUX_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_DOOR_ALERT_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_DOOR_WARNING_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_MOTOR_LOCK_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_MODULE_SLOTS);
            }

            if (Arrays.asList(
                    "B15",
                    "B16",
                    "B17",
                    "B18",
                    "B25",
                    "B26",
                    "B27",
                    "B28")
                              .contains(unit)
            )
            {
                result = BitHelper.setBitInBitMask(result, Controller.HAS_CAN_BUS_COMMS);
            }

            // Only B18 and B28 get HAS_NEW_ARCH.
            if (Arrays.asList(
                    "B18",
                    "B28")
                              .contains(unit)
            )
            {
                result = BitHelper.setBitInBitMask(result, Controller.HAS_NEW_ARCH);
            }

            // This must come after the common lock relay bit is set, because B18 clears it again
            // here.
            if (unit.equals("B18"))
            {
                result = BitHelper.clearBitInBitMask(result, Controller.HAS_LOCK_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_AUX_RELAY);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_BISTABLE_AUX_RELAY);
            }

            // Terminal bits 38 and 39 are stored in this controller mask. This is only possible
            // because all the constants share one bit space.
            if (unit.equals("B28"))
            {
                result = BitHelper.setBitInBitMask(result, Terminal.HAS_EXT_IN_A);
                result = BitHelper.setBitInBitMask(result, Terminal.HAS_EXT_IN_B);
            }

            // These checks run only inside the DCU branch, so B60 never reaches this block.
            if (Arrays.asList(
                    "B06",
                    "B16",
                    "B17",
                    "B18",
                    "B26",
                    "B27",
                    "B28",
                    "B60")
                              .contains(unit)
            )
            {
                result = BitHelper.setBitInBitMask(result, Controller.HAS_POE);
                result = BitHelper.setBitInBitMask(result, Controller.HAS_POE_12_24_SWITCH);
            }
        }
        return result;
    }

    /**
     * Return true if door has given capability.
     * 
     * @param d door to check
     * @param capability capability to check
     * @return true if door has capability otherwise false
     */
    public static boolean hasCapability(Door d, int capability)
    {
        // Relies on getCapabilities() returning a mask in the same bit layout.
        return Capabilities.hasCapability(d.getCapabilities(), capability);
    }

    /**
     * Return true if module has given capability.
     * 
     * @param m module to check
     * @param capability capability to check
     * @return true if module has capability otherwise false
     */
    public static boolean hasCapability(DbModule m, int capability)
    {
        return Capabilities.hasCapability(m.getCapabilities(), capability);
    }

    /**
     * Return true if subterminal has given capability.
     * 
     * @param t subterminal to check
     * @param capability capability to check
     * @return true if subterminal has capability otherwise false
     */
    public static boolean hasCapability(SubTerminal t, int capability)
    {
        return Capabilities.hasCapability(t.getCapabilities(), capability);
    }

    /**
     * Return true if list of modules contain at least one module where
     * capability is set.
     * 
     * @param ms modules to check
     * @param capability capability to check
     * @return true if module has capability otherwise false
     */
    public static boolean hasCapability(DbModule[] ms, int capability)
    {
        // Null elements are skipped. An empty array returns false.
        return Arrays.stream(ms)
                .anyMatch(m-> m != null && Capabilities.hasCapability(m.getCapabilities(), capability));
    }

    /**
     * Return readable string for capabilities.
     *
     * @param caps capabilities to check
     * @return string describing unit
     */
    public static String capsToTypeString(byte[] caps)
    {
        String result;

        // The first matching bit wins, so the order of these checks sets the priority. Module
        // slots come first, and the controller alarm relay bit comes last.
        if (hasCapability(caps, Capabilities.Controller.HAS_MODULE_SLOTS))
        {
            result = "B2x";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_ENTRY_PHONE_SLAVE_FUNCTIONALITY))
        {
            result = "Entry Phone Slave";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_ENTRY_PHONE_MASTER_FUNCTIONALITY))
        {
            result = "Entry Phone Master";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_RF_READER))
        {
            result = "Rf Reader";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_MOTOR_LOCK_CONTROL))
        {
            result = "Motor Lock Control";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_SEVEN_OUTPUT_RELAYS))
        {
            result = "Relay";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_SPEAKER))
        {
            result = "Speaker";
        }
        else
        if (hasCapability(caps, Controller.HAS_ALARM_RELAY))
        {
            result = "Alarm relay";
        }
        else
        {
            result = "Unknown type";
        }

        return result;
    }

    /**
     * Return readable string for capabilities.
     *
     * @param caps capabilities to check
     * @return short string describing unit
     */
    public static String capsToShortTypeString(byte[] caps)
    {
        String result;

        // The same precedence as capsToTypeString, except the two entry phone checks are in the
        // opposite order.
        if (hasCapability(caps, Capabilities.Controller.HAS_MODULE_SLOTS))
        {
            result = "B2x";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_ENTRY_PHONE_MASTER_FUNCTIONALITY))
        {
            result = "C10";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_ENTRY_PHONE_SLAVE_FUNCTIONALITY))
        {
            result = "C11";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_RF_READER))
        {
            result = "C18";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_MOTOR_LOCK_CONTROL))
        {
            result = "C15";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_SEVEN_OUTPUT_RELAYS))
        {
            result = "C17";
        }
        else
        if (hasCapability(caps, Capabilities.Module.HAS_SPEAKER))
        {
            result = "C12";
        }
        else
        if (hasCapability(caps, Controller.HAS_ALARM_RELAY))
        {
            result = "C20";
        }
        else
        {
            // Returned when none of the checked bits is set, including an all-zero mask.
            result = "n/a";
        }

        return result;
    }
}
