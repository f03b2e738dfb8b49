package com.melbezo.vaka.client.api.data;

import pico.db.DbInformationTerminal;

/**
 * Setters return this interface so calls can be chained. The name and id come from NameAndId.
 */
public interface InformationTerminal extends NameAndId {

    /**
     * Client-side mirror of DbInformationTerminal.PageOrientation. Each constant carries the
     * numeric code of the matching database constant.
     */
    public enum PageOrientation {

        LANDSCAPE(DbInformationTerminal.PageOrientation.LANDSCAPE.getNumValue()),
        PORTRAIT(DbInformationTerminal.PageOrientation.PORTRAIT.getNumValue());
        private final int value;

        PageOrientation(int value) {
            this.value = value;
        }

        /**
         * Maps the database enum onto this one. A null argument throws NullPointerException from
         * the switch, and an unlisted constant throws IllegalArgumentException.
         */
        public static PageOrientation get(DbInformationTerminal.PageOrientation orientation) {
            PageOrientation ret;
            switch (orientation) {
                case LANDSCAPE:
                    ret = PageOrientation.LANDSCAPE;
                    break;
                case PORTRAIT:
                    ret = PageOrientation.PORTRAIT;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return ret;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Mirror of DbInformationTerminal.SortOrderType. APARTMENT_NUM_ASC and APARTMENT_NUM_DESC
     * match APARTMENT_ASC and APARTMENT_DESC on the database side, so the names differ between the
     * two enums.
     */
    public enum SortOrderType {

        NAME_ASC(DbInformationTerminal.SortOrderType.NAME_ASC.getNumValue()),
        NAME_DESC(DbInformationTerminal.SortOrderType.NAME_DESC.getNumValue()),
        FLOOR_ASC(DbInformationTerminal.SortOrderType.FLOOR_ASC.getNumValue()),
        FLOOR_DESC(DbInformationTerminal.SortOrderType.FLOOR_DESC.getNumValue()),
        APARTMENT_NUM_ASC(DbInformationTerminal.SortOrderType.APARTMENT_ASC.getNumValue()),
        APARTMENT_NUM_DESC(DbInformationTerminal.SortOrderType.APARTMENT_DESC.getNumValue());

        /**
         * Same rules as PageOrientation.get: null gives NullPointerException and an unlisted
         * constant gives IllegalArgumentException. A database constant added later needs its own
         * case here.
         */
        public static SortOrderType get(DbInformationTerminal.SortOrderType sortOrder) {
            switch (sortOrder) {
                case NAME_ASC:
                    return NAME_ASC;
                case NAME_DESC:
                    return NAME_DESC;
                case FLOOR_ASC:
                    return FLOOR_ASC;
                case FLOOR_DESC:
                    return FLOOR_DESC;
                case APARTMENT_ASC:
                    return APARTMENT_NUM_ASC;
                case APARTMENT_DESC:
                    return APARTMENT_NUM_DESC;
                default:
                    throw new IllegalArgumentException("Parameter is not a legal SortOrderType.");
            }
        }
        private final int value;

        SortOrderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };
    public static final int DISPLAY_DATA_SIZE = 10;

    /**
     * Returns the id of the currently sub location of this information
     * terminal. Set to 0 if no location.
     *
     * @return
     */
    public int getLocationId();

    /*
     * Sets the id of the current location of this information terminal. "0" 
     * means no location.
     * 
     * @param locationId
     */
    public InformationTerminal setLocationId(int locationId);

    /**
     * Gets the type of the primary sort order.
     *
     * @return The type of the primary sort order.
     */
    public SortOrderType getPrimarySortOrder();

    /**
     * Sets the type of the primary sort order.
     *
     * @param sortOrderType
     */
    public InformationTerminal setPrimarySortOrder(SortOrderType sortOrderType);

    /**
     * Gets the type of the secondary sort order.
     *
     * @return The type of the secondary sort order.
     */
    public SortOrderType getSecondarySortOrder();

    /**
     * Sets the type of the secondary sort order.
     *
     * @param sortOrderType
     */
    public InformationTerminal setSecondarySortOrder(SortOrderType sortOrderType);

    /**
     * Returns the name of the DeviceType of this information terminal.
     *
     * @return
     */
    public String getDeviceTypeName();

    /**
     * Returns a boolean on whether the site should display apartment numbers or
     * not.
     *
     * @return
     */
    public boolean getShowApartmentNumber();

    public InformationTerminal setShowApartmentNumber(boolean showApartmentNumbers);

    public PageOrientation getPageOrientation();

    /*
     * Returns a copy of all the InfoTermDisplayData in this Information
     * Terminal.
     *
     * @return
     */
    public InfoTermDisplayData[] getAllDisplayData();

    /*
     * Returns a deep copy of the InfoTermDisplayData for the specified button.
     *
     * @param buttonNumber
     * @return
     */
    public InfoTermDisplayData getDisplayData(int buttonNumber);

    /**
     * Sets the InfoTermDisplayData for a specific button number. The set
     * method does a copy of all data.
     *
     * @param idd
     * @param buttonNumber
     */
    public InformationTerminal setDisplayData(InfoTermDisplayData idd, int buttonNumber);
}
