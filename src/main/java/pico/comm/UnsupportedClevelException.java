package pico.comm;

public class UnsupportedClevelException extends ConnectionException {
    private final int cLevel;
    
    /**
     * Constructor.
     * @param clevel The unsupported C-Level.
     */
    public UnsupportedClevelException(int clevel) {
        super("Unsupported compatibility level.");
        cLevel = clevel;
    }
    
    /**
     * The unsupported C-Level.
     * @return The C-Level.
     */
    public int getCLevel() {
        return cLevel;
    }
}
