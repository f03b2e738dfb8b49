package pico.comm.dap;

/**
 * Message class identifiers.
 * 
 * Messages are organized into classes (based on functionality) and types (for easier identification).
 */
public class MessageClass 
{

    /** Communication class identifier. */
    public static final short COMMUNICATION = 64;

    /** Database function/message identifier. */
    public static final short DB = 66;

    /** Event identifier. */
    public static final short EVENT = 96;

    /** System function/message identifier. */
    public static final short SYSTEM = 97;

    /** Security function/message identifier. */
    public static final short SECURITY = 98;

    /** Door control function/message identifier. */
    public static final short DOOR_CONTROL = 99;

    /** DCIP communication class identifier. */
    public static final short DCIP_COMMUNICATION = 1;

    /** Message class for test purpose messages */
    public static final short TEST = 100;
}
