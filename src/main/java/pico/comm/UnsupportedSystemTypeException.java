package pico.comm;

/**
 * Exception indicating an unsupported system.
 */
class UnsupportedSystemTypeException extends ConnectionException {

    /** The system type. */
    private int systemType;
    
    /**
     * Constructor.
     * @param systemType The system type id.
     */
    public UnsupportedSystemTypeException(int systemType) {
        super("Unsupported system type.");
        this.systemType = systemType;
    }
    
    /**
     * The type-id of the unsupported system.
     * @return The system type
     */
    public int getSystemType() {

        return systemType;
    }
}
