package com.melbezo.vaka.client.api.data;

import java.util.List;

/**
 * Setters return this interface for chaining, but the remove methods return void. A location id of
 * 0 means no location.
 */
public interface OrganisationGroup extends NameAndId {
	
	/**
	 * The codes match the 0, 1 and 2 documented on Person.setDialRoute, which takes the raw int.
	 */
	public enum DialRoute {

        LocalSip(0),
        AnalogLine(1),
        ExternalSip(2);
        private final int value;

        /**
         * Inverse of getValue. Only 0, 1 and 2 are accepted; anything else, e.g. create(3), throws
         * IllegalArgumentException.
         */
        public static DialRoute create(int value) {
            DialRoute ret;
            switch (value) {
                case 0:
                    ret = DialRoute.LocalSip;
                    break;
                case 1:
                    ret = DialRoute.AnalogLine;
                    break;
                case 2:
                    ret = DialRoute.ExternalSip;
                    break;
                default:
                    throw new IllegalArgumentException("Parameter is not a legal DialRoute");
            }
            return ret;
        }

        DialRoute(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

	/**
	 * Adds control over a DoorController to this OrganisationGroup object.
	 * @param doorControllerId the DoorController id of the DoorController.
	 */
	public OrganisationGroup addControlOverDoorController(int doorControllerId);
	
	/**
	 * Adds control over a relay to this OrganisationGroup object.
	 * @param ioModuleId the IO Module id of the relay.
	 */
	public OrganisationGroup addControlOverRelay(int ioModuleId);

	/**
	 * Returns the phone number of the entry phone for this object. 
	 */
	public String getEntryPhonePhoneNumber();

	/**
	 * Returns the entry phone short number, i.e. the entry phone
	 * number within the ENEO-system.
	 */
	public int getEntryPhoneShortNumber();
	
	/**
	 * Gets the dial route.
	 */
	public DialRoute getDialRoute();

	/**
	 * Gets all the DoorControllers under control by this OrganisationGroup.
	 * @return A list with all the door controller id's.
	 */
	public List<Integer> getListOfControllableDoorControllers();
	
	/**
	 * Gets all the relays under control by this OrganisationGroup.
	 * @return A list with all the relay id's.
	 */
	public List<Integer> getListOfControllableRelays();

	/**
	 * Removes control over a DoorController to this OrganisationGroup object.
	 * @param doorControllerId the DoorController id of the DoorController.
	 */
	public void removeControlOverDoorController(int doorControllerId);
	
	/**
	 * Removes control over a relay to this OrganisationGroup object.
	 * @param ioModuleId the IO Module id of the relay.
	 */
	public void removeControlOverRelay(int ioModuleId);
	
	/**
	 * Sets the phone number of the entry phone for this organisation group.
	 */
	public OrganisationGroup setEntryPhonePhoneNumber(String entryPhonePhoneNumber);

	/**
	 * Sets the entry phone short number of this organisation group.
	 * @param entryPhoneShortNumber 
	 */
	public OrganisationGroup setEntryPhoneShortNumber(int entryPhoneShortNumber);

        /**
	 * Sets the dial route.
	 * @param dialRoute
	 * @return 
	 */
	public OrganisationGroup setDialRoute(DialRoute dialRoute);
	
	/**
	 * Returns the id of the currently sub location of this organisation group.
	 * Set to 0 if no location.
	 * @return 
	 */
	public int getLocationId();

	/**
	 * Sets the id of the current location of this organisation group.
	 * "0" means no location.
	 * @param locationId 
	 */
	public OrganisationGroup setLocationId(int locationId);
	
	/**
	 * Get the floor of this organisation group member.
	 */
	public String getFloor();
	
	/**
	 * Set the floor of this organisation group member.
	 */
	public OrganisationGroup setFloor(String floor);
	
	/**
	 * Get the apartment number of this organisation group member.
	 */
	public String getApartmentNumber();
	
	/**
	 * Set the apartment number of this organisation group member.
	 */
	public OrganisationGroup setApartmentNumber(String apartmentNumber);
}
