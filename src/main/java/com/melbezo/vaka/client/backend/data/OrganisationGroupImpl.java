/*
 * Adapts a stored organisation-group record (DbOrganisationGroup) to the API's OrganisationGroup
 * interface. The relay and door-controller bitmaps are unpacked at construction into sets of bit
 * indexes, which the add and remove methods edit; those edits reach the record only when
 * getOrganisationGroupBackend packs the sets back into fresh bitmaps and copies the name in. All
 * other setters write through to the record at once. Equality and the hash are based on the id and
 * the two sets, with equals also comparing the name.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.OrganisationGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pico.db.DbOrganisationGroup;
import pico.services.Session;
import pico.utils.BitHelper;

/**
 * <p>
 * Concrete implementation of {@link OrganisationGroup}.</p>
 */
public class OrganisationGroupImpl extends ACObject implements OrganisationGroup {

    private HashSet<Integer> doorControllerSet;
    private DbOrganisationGroup orgGrp;
    private HashSet<Integer> relaySet;

    public OrganisationGroupImpl(final Session s) {
        this(new DbOrganisationGroup(s.getSystemContext()), s);
    }

    public OrganisationGroupImpl(final DbOrganisationGroup g, final Session s) {
        // The id passed here is -1 and is replaced just below by the record number through setId.
        super(-1, 32, s);
        orgGrp = g;

        if (g.getName() != null) {
            super.setName(g.getName());
        }

        super.setId(g.getRecordNumber());

        // Convert onetime relays
        relaySet = new HashSet<>();

        // getRelayBitmap must not return null, since its length is read; every bit of every byte
        // is tested, so a 4-byte bitmap yields candidate ids 0 to 31.
        final byte[] relayBitmap = g.getRelayBitmap();

        for (int relayid = 0; relayid < (relayBitmap.length * 8); relayid++) {
            if (BitHelper.getBitInBitMask(relayBitmap, relayid)) {
                relaySet.add(relayid);
            }
        }

        // Convert door controllers
        doorControllerSet = new HashSet<>();

        final byte[] doorControllerBitmap = g.getDoorControlBitmap();

        for (int dcId = 0; dcId < (doorControllerBitmap.length * 8); dcId++) {
            if (BitHelper.getBitInBitMask(doorControllerBitmap, dcId)) {
                doorControllerSet.add(dcId);
            }
        }
    }

    @Override
    public OrganisationGroup addControlOverDoorController(final int id) {
        // Adding an id the group already controls throws rather than being ignored, and only the
        // in-memory set changes.
        if (!doorControllerSet.contains(id)) {
            doorControllerSet.add(id);
            return this;
        }

        throw new IllegalArgumentException("OrganisationGroup already controls DoorController with id " + id);
    }

    @Override
    public OrganisationGroup addControlOverRelay(final int id) {
        if (!relaySet.contains(id)) {
            relaySet.add(id);
            return this;
        }

        throw new IllegalArgumentException("OrganisationGroup already controls Relay with id " + id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof OrganisationGroupImpl)) {
            return false;
        }

        final OrganisationGroupImpl other = (OrganisationGroupImpl) obj;

        if (getId() != other.getId()) {
            return false;
        }

        // Compares the names held by the base class, not the names in the two records.
        if (!(super.getName().equals(other.getName()))) {
            return false;
        }

        if (!(doorControllerSet.equals(other.doorControllerSet))) {
            return false;
        }

        if (!(relaySet.equals(other.relaySet))) {
            return false;
        }

        return true;
    }

    @Override
    public String getEntryPhonePhoneNumber() {
        return orgGrp.getEntryPhonePhoneNumber();
    }

    @Override
    public int getEntryPhoneShortNumber() {
        return orgGrp.getEntryPhoneShortNumber();
    }

    @Override
    public OrganisationGroup.DialRoute getDialRoute() {
        return OrganisationGroup.DialRoute.create(orgGrp.getDialRoute());
    }

    @Override
    public List<Integer> getListOfControllableDoorControllers() {
        // Returns a copy, so changes to the list do not affect the group; the order follows
        // HashSet iteration and is not sorted.
        return new ArrayList<Integer>(this.doorControllerSet);
    }

    @Override
    public List<Integer> getListOfControllableRelays() {
        return new ArrayList<Integer>(this.relaySet);
    }

    public DbOrganisationGroup getOrganisationGroupBackend() {

        // Convert onetime relay
        final byte[] relayBitmap = new byte[orgGrp.getMetrics().RELAY_BITMAP_BYTE_SIZE];

        for (final Integer relayid : relaySet) {
            BitHelper.setBitInBitMask(relayBitmap, relayid);
        }

        orgGrp.setRelayBitmap(relayBitmap);

        // Convert door controller
        final byte[] doorControllerBitmap = new byte[orgGrp.getMetrics().DOORCONTROL_BITMAP_BYTE_SIZE];

        for (final Integer dcId : doorControllerSet) {
            BitHelper.setBitInBitMask(doorControllerBitmap, dcId);
        }

        orgGrp.setDoorControlBitmap(doorControllerBitmap);
        // The record's name is set only here in this class, copied from the base-class name.
        orgGrp.setName(super.getName());
        return orgGrp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((doorControllerSet == null) ? 0 : doorControllerSet.hashCode());
        // The name is left out of the hash; since equals also requires equal ids and sets, equal
        // objects still hash alike.
        result = prime * result + getId();
        result = prime * result + ((relaySet == null) ? 0 : relaySet.hashCode());
        return result;
    }

    @Override
    public void removeControlOverDoorController(final int id) {
        if (doorControllerSet.contains(id)) {
            doorControllerSet.remove(id);
            return;
        }

        // Removing an id that is not controlled throws, mirroring the duplicate check in the add
        // methods.
        throw new IllegalArgumentException("OrganisationGroup does not control DoorController with id " + id
                + ", so cannot remove it.");
    }

    @Override
    public void removeControlOverRelay(final int id) {
        if (relaySet.contains(id)) {
            relaySet.remove(id);
            return;
        }

        throw new IllegalArgumentException("OrganisationGroup does not control Relay with id " + id
                + ", so cannot remove it.");
    }

    @Override
    public OrganisationGroup setEntryPhonePhoneNumber(final String phoneNumber) {
        orgGrp.setEntryPhonePhoneNumber(phoneNumber);
        return this;
    }

    @Override
    public OrganisationGroup setEntryPhoneShortNumber(final int shortPhoneNumber) {
        orgGrp.setEntryPhoneShortNumber(shortPhoneNumber);
        return this;
    }

    @Override
    public OrganisationGroup setDialRoute(final OrganisationGroup.DialRoute value) {
        orgGrp.setDialRoute(value.getValue());
        return this;
    }

    public void setOrganisationGroupBackend(final DbOrganisationGroup og) {
        // Only the record is swapped; the relay and door-controller sets keep their current
        // contents and will overwrite the new record's bitmaps on the next
        // getOrganisationGroupBackend call.
        this.orgGrp = og;
    }

    @Override
    public int getLocationId() {
        return orgGrp.getLocation();
    }

    @Override
    public OrganisationGroup setLocationId(final int id) {
        orgGrp.setLocation(id);
        return this;
    }

    @Override
    public String getFloor() {
        return orgGrp.getFloor();
    }

    @Override
    public OrganisationGroup setFloor(final String floor) {
        orgGrp.setFloor(floor);
        return this;
    }

    @Override
    public String getApartmentNumber() {
        return orgGrp.getApartmentNumber();
    }

    @Override
    public OrganisationGroup setApartmentNumber(final String aptnumber) {
        orgGrp.setApartmentNumber(aptnumber);
        return this;
    }

}
