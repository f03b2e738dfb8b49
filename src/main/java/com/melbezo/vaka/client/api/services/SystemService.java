package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.global.FreeFieldType;

import pico.db.DBException;

/**
 * System-wide controller settings are read from and written to the database. Times are seconds
 * since the epoch, not milliseconds: System.currentTimeMillis() of 1,700,000,000,000 becomes
 * 1,700,000,000.
 */
public interface SystemService {
    
    /**
     * A getInvalidationTime result of 0 means cards never expire after their last granted access.
     */
    static final int INVALIDATION_TIME_DISABLED = 0;
    /**
     * getPersonalCodeLength reports 0 when personal codes are disabled. A positive length comes
     * from enablePersonalCode.
     */
    static final int PERSONAL_CODE_DISABLED = 0;
    
    /**
     * IDs run 0 to 7 in declaration order, so getId() equals ordinal() for every constant.
     */
    public static enum Timezone_ID {

        Local_UTC0(0), Europe_UTC0_G1(1), Europe_UTC1_G0(2),
        Europe_UTC1_G1(3), Europe_UTC1_G2(4), Europe_UTC1_G3(5),
        Europe_UTC2_G0(6), Europe_UTC2_G1(7);

        int id;

        private Timezone_ID(int id) {
            this.id = id;
        }
        
        /**
         * This is the int form taken by setTimezone. For example, Europe_UTC1_G0.getId() is 2.
         */
        public int getId(){
            return this.id;
        }
    };
    
    public static enum PIN_Mode{

        /**
         * Codes 0 and 1 follow declaration order.
         */
        Managed(0), Private(1);
        
        int id;
        
        private PIN_Mode(int id){
            this.id = id;
        }
        
        public int getId(){
            return this.id;
        }
    };
    
    
    /**
     * Turns personalcode for users off.
     *
     * @throws DBException if an error with database  occurs.
     */
    void disablePersonalCode() throws DBException;

    /**
     * Enables personalcode for users.
     * 
     * @param length lengt of the personalcode
     * @throws DBException if an error with database  occurs.
     */
    void enablePersonalCode(int length) throws DBException;

    /**
     * Gets the name of a free field.
     *
     * @param id The id of the free field we wish to recieve name from.
     * @return the name of the free field.
     */
    String getFreeFieldName(FreeFieldId id) throws DBException;

    /**
     * Gets the type of a field. Check the FreeFieldTypes enumerator for
     * possible values.
     *
     * @param id The id of the free field.
     * @return the type of the free field.
     */
    FreeFieldType getFreeFieldType(FreeFieldId id) throws DBException;

    /**
     * Returns the invalidation time.
     *
     * @return time, in hours, that each accesscard remains valid after the last
     *         granted access. If this value is 0 then invalidation time is
     *         disabled.
     * @throws DBException if an error with database  occurs.
     */
    int getInvalidationTime() throws DBException;

    /**
     * Returns the system time.
     *
     * @return The system time as time in seconds since the epoch date
     *         January 1st, 1970, 00:00:00 hours GMT.
     * @throws DBException if an error with database  occurs.
     */
    long getTime() throws DBException;

    /**
     * Returns the time zone ID of the controller.
     *
     * @return the time zone ID of the controller.
     */
    int getTimezone() throws DBException;
    

    /**
     * @return Personal code length, returns 0 if personal codes are disabled.
     * @throws DBException if an error with database  occurs.
     */
    int getPersonalCodeLength() throws DBException;
    

    /**
     * @return the current PIN mode.
     */
    PIN_Mode getPINMode() throws DBException;
    
    /**
     * Sets the invalidation time.
     *
     * @param invalidationTimeInHours Time, in hours, that each accesscard
     *            remains valid after the last granted access.
     * @throws DBException if an error with database  occurs.
     */
    void setInvalidationTime(int invalidationTimeInHours) throws DBException;

    /**
     * Sets the PIN mode.
     *
     * @param mode The PIN mode to use.
     */
    void setPINMode(PIN_Mode mode) throws DBException;

    /**
     * Sets the system time manually.
     *
     * @param time Time in number of the seconds since the epoch which is
     *            defined by January 1st, 1970, 00:00:00 hours GMT.
     * @throws DBException if an error with database  occurs.
     */
    void setTime(long time) throws DBException;

    /**
     * Sets time zone of the Controller.
     *
     * @param timeZone Time zone ID.
     * @throws DBException if an error with database  occurs.
     */
    void setTimezone(int timeZone) throws DBException;

    /**
     * Sets a free field.
     *
     * @param id The id of the free field we wish to set.
     * @param type The Free field type as defined by
     *            {@link com.melbezo.vaka.client.api.global.FreeFieldType
     *            FreeFieldType}.
     * @param freeFieldName How we wish to change the free field name.
     * @throws IllegalArgumentException if arguments are not acceptable
     */
    void setFreeField(FreeFieldId id, FreeFieldType type, String freeFieldName) throws DBException;
}
