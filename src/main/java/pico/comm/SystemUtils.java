package pico.comm;

/**
 * Class contains operations useful for resolving system specific
 * issues/behavior.
 *
 */

public class SystemUtils
{
    private static final String SYSTEM_PROPERTY_OS_NAME = "os.name";
    private static final String OS_ID_MAC_OS_X = "mac os x";

    /**
     * Exact case-insensitive match on os.name. Throws NullPointerException if the property is
     * unset.
     */
    public static boolean isMacOSX()
    {
        String os = System.getProperty(SYSTEM_PROPERTY_OS_NAME).toLowerCase();
        return os.equals(OS_ID_MAC_OS_X);
    }
}
