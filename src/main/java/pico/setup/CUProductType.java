package pico.setup;

import java.util.Arrays;
import java.util.List;

/**
 * List of product type designators.
 */
public class CUProductType
{
    /**
     * Return a list of CCU product name designators.
     *
     * @return list of CCU designators
     */
    public static List<String> getCCUProductNameList()
    {
        // Arrays.asList gives a fixed-size list, so add or remove throws
        // UnsupportedOperationException. The same designator is tested for B60 in
        // Capabilities.getCapabilitiesByProductType.
        return Arrays.asList("B60");
    }

    /**
     * Return a list of DCU product name designators.
     *
     * @return list of DCU product name designators
     */
    public static List<String> getDCUProductNameList()
    {
        // These are the ten designators that Capabilities.getCapabilitiesByProductType treats as
        // DCUs. Changes here must be repeated there.
        return Arrays.asList("B05", "B06", "B15", "B16", "B17", "B18", "B25", "B26", "B27", "B28");
    }
}
