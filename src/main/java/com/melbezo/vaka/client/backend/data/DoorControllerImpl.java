/*
 * Adapts a backend Door record, and the DbModule list found for it, to the DoorController API.
 * Most getters and setters read or write the Door immediately, converting between enum types and
 * raw backend values. Schedules and door terminals work differently. The constructor copies them
 * out of the Door into TimeControl objects and DoorTerminalImpl instances, and callers then change
 * those objects. The changes reach the Door only when syncWithDoorBackend runs, which
 * getDoorBackend and equals trigger. Code that reads the Door without going through getDoorBackend
 * therefore sees schedule and terminal settings as they were at construction or at the last sync.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.AudioModule;
import com.melbezo.vaka.client.api.data.DoorController;
import com.melbezo.vaka.client.api.data.DoorTerminal;
import com.melbezo.vaka.client.api.data.RelayModule;
import com.melbezo.vaka.client.api.data.RfModule;
import com.melbezo.vaka.client.api.data.SecurityLevel;
import com.melbezo.vaka.client.api.data.TimeControl;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.services.AccessControllerServiceImpl;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.Arrays;

import pico.db.DbModule;
import pico.db.Door;
import pico.db.SubTerminal;
import pico.services.hardware.HardwareConfiguration;
import pico.types.Capabilities;
import pico.utils.BitHelper;
import pico.utils.FlagsHelper;

public class DoorControllerImpl extends ACObject implements DoorController {

    private VakaLogger logger;
    /**
     * Indexed by DoorTerminalAddress value; a slot stays null when the Door reports no
     * sub-terminal installed at that address.
     */
    private final DoorTerminal[] doorTerminals;
    /**
     * Each schedule field is a working copy of one Door time-zone mask, built in the constructor
     * and written back only by syncWithDoorBackend. The getters hand out these same objects, so
     * callers edit them in place.
     */
    private final TimeControl scheduleEgressActivateDoorOpener;
    private final TimeControl scheduleEgressEnabled;
    private final TimeControl scheduleEgressProlongedUnlockTime;
    /**
     * One TimeControl per IR channel, indexed by IRChannel value; all of them are packed into a
     * single byte mask on the Door.
     */
    private final TimeControl[] scheduleIRCodeEnabled;
    private final TimeControl scheduleMotorlockLocked;
    private final TimeControl scheduleRegistrationEnabled;
    private final TimeControl scheduleTerminalBacklightEnabled;
    /**
     * The backing record that every non-schedule setter modifies directly.
     */
    Door door;
    /**
     * Modules indexed by ModuleSlot value; a null entry is an empty slot, which getModuleType
     * reports as ModuleType.None.
     */
    DbModule[] moduleList;

    private final AccessControllerServiceImpl accessController;

    /**
     * Creates a new DoorController object from the backend
     */
    public DoorControllerImpl(Door door, AccessControllerServiceImpl acs) {
        super(door.getRecordNumber(), 32, acs.getSession());
        this.door = door;
        this.accessController = acs;
        // The module list is fetched once, at construction.
        moduleList = HardwareConfiguration.getModulesForDoor(acs.getDataServices(), door);

        // create and initialize schedules
        scheduleEgressEnabled = timeZoneMaskToTimeControl(door.getEgressTZMask());
        scheduleEgressActivateDoorOpener = timeZoneMaskToTimeControl(door.getEgressExDoorOpenerTZMask());
        scheduleEgressProlongedUnlockTime = timeZoneMaskToTimeControl(door.getEgressExTimeTZMask());

        // Sizing by the largest IRChannel value rather than by the number of channels lets
        // getValue index the array directly even if the values have gaps. For example, if the
        // largest value were 3, the array would hold indices 0 to 3.
        int maxIRChannel = 0;
        for (IRChannel channel : IRChannel.values()) {
            maxIRChannel = Math.max(maxIRChannel, channel.getValue());
        }
        scheduleIRCodeEnabled = new TimeControl[maxIRChannel + 1];
        for (IRChannel channel : IRChannel.values()) {
            scheduleIRCodeEnabled[channel.getValue()] = new TimeControlImpl();
            // The IR mask keeps one bit per channel in each of three groups: bit channel for time
            // group 1, bit 8 + channel for time group 2 and bit 16 + channel for other times.
            // Channel 2, for example, reads bits 2, 10 and 18.
            scheduleIRCodeEnabled[channel.getValue()].setEnabledAtTimegroup1(BitHelper.getBitInBitMask(door.getIRChannelTZMask(), 0 + channel.getValue()));
            scheduleIRCodeEnabled[channel.getValue()].setEnabledAtTimegroup2(BitHelper.getBitInBitMask(door.getIRChannelTZMask(), 8 + channel.getValue()));
            scheduleIRCodeEnabled[channel.getValue()].setEnabledAtOtherTime(BitHelper.getBitInBitMask(door.getIRChannelTZMask(), 16 + channel.getValue()));
        }
        scheduleMotorlockLocked = timeZoneMaskToTimeControl(door.getMotorLockTimeZoneMask());
        scheduleRegistrationEnabled = timeZoneMaskToTimeControl(door.getRegistrationTimeZoneMask());
        scheduleTerminalBacklightEnabled = timeZoneMaskToTimeControl(door.getTerminalBacklightTimeZoneMask());

        // create and initialize terminals
        doorTerminals = new DoorTerminal[2];
        // Only installed addresses get a DoorTerminalImpl and the rest stay null, so getTerminal
        // throws for them and syncWithDoorBackend skips them.
        for (DoorTerminalAddress address : DoorTerminalAddress.values()) {
            // Reports each address check and its result on standard output.
            System.out.println("Checking door " + door.getName() + ",  terminal address: " + address.toString());
            if (door.isSubTerminalInstalled(address.getValue())) {
                System.out.println("is installed = true");
                DoorTerminalImpl dt = new DoorTerminalImpl(getSession());
                SubTerminal st = door.getSubTerminal(address.getValue());

                /// set name
                if (st.getName() != null) {
                    dt.setName(st.getName());
                }

                /// set security level
                byte[] backendSecurityLevel = st.getSecurityLevel();
                for (TimeSchedule.TimeType type : TimeSchedule.TimeType.values()) {
                    int timeTypeValue = type.getValue();
                    // The backend byte array is read at each TimeType's value, so it must be
                    // longer than the largest of those values.
                    SecurityLevel secLevel = SecurityLevel.create(backendSecurityLevel[timeTypeValue]);
                    dt.setSecurityLevel(type, secLevel);
                }

                //terminal created, add to container
                doorTerminals[address.getValue()] = dt;
            } else {
                System.out.println("is installed = false");
            }
        }
    }

// <editor-fold defaultstate="collapsed" desc="private helper methods">
    private void setScheduleEgressActivateDoorOpener(TimeControl schedule) {
        // Each single-mask setter here packs one TimeControl into the three-bit int form made by
        // timeControlToTimeZoneMask and replaces the whole Door mask.
        door.setEgressExDoorOpenerTZMask(timeControlToTimeZoneMask(schedule));
    }

    private void setScheduleEgressEnabled(TimeControl schedule) {
        door.setEgressTZMask(timeControlToTimeZoneMask(schedule));
    }

    private void setScheduleEgressProlongedUnlockTime(TimeControl schedule) {
        door.setEgressExTimeTZMask(timeControlToTimeZoneMask(schedule));
    }

    private void setScheduleIRCodeEnabled(IRChannel channel, TimeControl schedule) {
        // Reads the current shared mask and changes only this channel's three bits before writing
        // it back, so the other channels' settings survive. syncWithDoorBackend calls this once
        // per channel.
        byte[] mask = door.getIRChannelTZMask();

        BitHelper.setBitInBitMask(mask, 0 + channel.getValue(), schedule.isEnabledAtTimegroup1());
        BitHelper.setBitInBitMask(mask, 8 + channel.getValue(), schedule.isEnabledAtTimegroup2());
        BitHelper.setBitInBitMask(mask, 16 + channel.getValue(), schedule.isEnabledAtOtherTime());

        door.setIRChannelTZMask(mask);
    }

    private void setScheduleMotorlockLocked(TimeControl schedule) {
        door.setMotorLockTimeZoneMask(timeControlToTimeZoneMask(schedule));
    }

    private void setScheduleRegistrationEnabled(TimeControl schedule) {
        door.setRegistrationTimeZoneMask(timeControlToTimeZoneMask(schedule));
    }

    private void setScheduleTerminalBacklightEnabled(TimeControl schedule) {
        door.setTerminalBacklightTimeZoneMask(timeControlToTimeZoneMask(schedule));
    }

    private void setTerminal(DoorTerminalAddress address, DoorTerminal terminal) {
        // Copies the name, and the security level for every TimeType, from the entry cached in
        // doorTerminals into the Door's sub-terminal record. The caller must first check that the
        // sub-terminal is installed, because uninstalled addresses have no cached entry.
        SubTerminal st = door.getSubTerminal(address.getValue());
        DoorTerminal dt = doorTerminals[address.getValue()];
        st.setName(dt.getName());
        for (TimeSchedule.TimeType type : TimeSchedule.TimeType.values()) {
            st.setSecurityLevel(type.getValue(), dt.getSecurityLevel(type).getValue());
        }
    }

    /**
     * Ensures that the backend is set equal to this object's state.
     */
    private void syncWithDoorBackend() {
        // set schedules
        setScheduleEgressEnabled(scheduleEgressEnabled);
        setScheduleEgressActivateDoorOpener(scheduleEgressActivateDoorOpener);
        setScheduleEgressProlongedUnlockTime(scheduleEgressProlongedUnlockTime);
        // Each channel rewrites only its own bits of the one shared IR mask, so after the loop the
        // mask matches every channel object.
        for (IRChannel channel : IRChannel.values()) {
            setScheduleIRCodeEnabled(channel, scheduleIRCodeEnabled[channel.getValue()]);
        }
        setScheduleMotorlockLocked(scheduleMotorlockLocked);
        setScheduleRegistrationEnabled(scheduleRegistrationEnabled);
        setScheduleTerminalBacklightEnabled(scheduleTerminalBacklightEnabled);

        // set terminals
        for (DoorTerminalAddress address : DoorTerminalAddress.values()) {
            // Uninstalled addresses have null entries in doorTerminals, so they are skipped here.
            if (door.isSubTerminalInstalled(address.getValue())) {
                setTerminal(address, doorTerminals[address.getValue()]);
            }
        }
    }

    /**
     * Packs a TimeControl into bit 0 for time group 1, bit 1 for time group 2 and bit 2 for other
     * time. For example, enabled for group 1 and for other time gives 1 + 4 = 5.
     */
    private int timeControlToTimeZoneMask(TimeControl tc) {
        int mask = 0;
        mask = FlagsHelper.setFlag(mask, 1 << 0, tc.isEnabledAtTimegroup1());
        mask = FlagsHelper.setFlag(mask, 1 << 1, tc.isEnabledAtTimegroup2());
        mask = FlagsHelper.setFlag(mask, 1 << 2, tc.isEnabledAtOtherTime());
        return mask;
    }

    /**
     * The inverse of timeControlToTimeZoneMask. It reads only bits 0 to 2, so mask 5 yields group
     * 1 and other time enabled, and any higher bits are ignored.
     */
    private TimeControl timeZoneMaskToTimeControl(int mask) {
        TimeControl tc = new TimeControlImpl();
        tc.setEnabledAtTimegroup1(FlagsHelper.isFlagSet(mask, 1 << 0));
        tc.setEnabledAtTimegroup2(FlagsHelper.isFlagSet(mask, 1 << 1));
        tc.setEnabledAtOtherTime(FlagsHelper.isFlagSet(mask, 1 << 2));
        return tc;
    }

    /**
     * Accepts exactly the integers 0 through 16 inclusive; for example, 16 returns true while 17
     * and -1 return false.
     */
    private boolean validateTamperSensitivityLevel(int level) {
        switch (level) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            case 11:
                return true;
            case 12:
                return true;
            case 13:
                return true;
            case 14:
                return true;
            case 15:
                return true;
            case 16:
                return true;
            default:
                return false;
        }
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="comparison and equality methods">
    @Override
    public boolean equals(Object o) {
        // The comparison goes through getDoorBackend, so both objects first write their schedules
        // and terminals into their Door records. Equality is then that of the two Door objects.
        if (!(o instanceof DoorControllerImpl)) {
            return false;
        } else {
            return this.getDoorBackend().equals(((DoorControllerImpl) o).getDoorBackend());
        }
    }

    @Override
    public int hashCode() {
        // Combines the seven schedule fields by repeated multiply-by-73 accumulation starting from
        // 7. The IR array uses Arrays.deepHashCode, so each channel's TimeControl contributes its
        // own hash.
        int hash = 7;
        hash = 73 * hash + (this.scheduleEgressActivateDoorOpener != null ? this.scheduleEgressActivateDoorOpener.hashCode() : 0);
        hash = 73 * hash + (this.scheduleEgressEnabled != null ? this.scheduleEgressEnabled.hashCode() : 0);
        hash = 73 * hash + (this.scheduleEgressProlongedUnlockTime != null ? this.scheduleEgressProlongedUnlockTime.hashCode() : 0);
        hash = 73 * hash + Arrays.deepHashCode(this.scheduleIRCodeEnabled);
        hash = 73 * hash + (this.scheduleMotorlockLocked != null ? this.scheduleMotorlockLocked.hashCode() : 0);
        hash = 73 * hash + (this.scheduleRegistrationEnabled != null ? this.scheduleRegistrationEnabled.hashCode() : 0);
        hash = 73 * hash + (this.scheduleTerminalBacklightEnabled != null ? this.scheduleTerminalBacklightEnabled.hashCode() : 0);
        return hash;
    }
    //</editor-fold>

// <editor-fold defaultstate="collapsed" desc="getters">
    @Override
    public AlarmRelayFunction getAlarmRelayFunction() {
        // Converts the stored raw value to the enum through AlarmRelayFunction.create; the
        // matching setter stores getValue.
        return AlarmRelayFunction.create(door.getAlarmRelayFunction());
    }

    @Override
    public AuxRelayFunction getAuxRelayFunction() {
        return AuxRelayFunction.create(door.getAuxRelayFunction());
    }

    @Override
    public boolean getDelayedDoorOpenerOnEgress() {
        return door.getDelayedDoorOpenerOnEgress();
    }

    /**
     * Syncs and returns the door controller backend object.
     *
     * @return The receiver's backend door controller
     */
    public Door getDoorBackend() {
        // Syncing before returning makes the returned Door carry the current schedule and terminal
        // edits, which are otherwise held only in this object.
        syncWithDoorBackend();
        return door;
    }

    public DbModule[] getModuleList() {
        // Returns the array itself, so changes to its entries are seen by getModuleType and
        // getAudioModule.
        return moduleList;
    }

    @Override
    public boolean getDoorContactNC() {
        return door.getDoorContactNormallyClosed();
    }

    @Override
    public int getDoorOpenerDelayTime() {
        return door.getDoorOpenerDelayTime();
    }

    @Override
    public boolean getEgressAbortsAAWT() {
        return door.getEgressAbortsAAWT();
    }

    @Override
    public boolean getEgressImpulseTriggered() {
        return door.getEgressImpulseTriggered();
    }

    @Override
    public boolean getExplicitSecurityLevels() {
        return door.getExplicitSecurityLevels();
    }

    @Override
    public int getHeldOpenWarningTime() {
        return door.getHeldOpenWarningTime();
    }

    @Override
    public int getId() {
        // The controller's id is the Door's record number, the same value passed to the superclass
        // constructor.
        return door.getRecordNumber();
    }

    @Override
    public boolean getLockContactNC() {
        return door.getLockContactNormallyClosed();
    }

    @Override
    public boolean getLockOnSecondsEdge() {
        return door.getLockOnSecondEdge();
    }

    @Override
    public boolean getMotorlockLockOnAAWTStart() {
        return door.getMotorlockLockOnAAWTStart();
    }

    @Override
    public boolean getMotorlockStaysLockedUntilFirstAccess() {
        return door.getMotorLockStayLockedUntilFirstAccess();
    }

    @Override
    public String getName() {
        return door.getName();
    }

    @Override
    public int getOpenTime() {
        return door.getOpenTime();
    }

    @Override
    public PoEOutputVoltage getPoEOutputVoltage() {
        // The Door keeps only a 24 V flag, so a false flag is reported as 12 V.
        if (door.getPoeVout24VOperation()) {
            return PoEOutputVoltage.Voltage_24;
        } else {
            return PoEOutputVoltage.Voltage_12;
        }
    }

    @Override
    public int getProlongedUnlockTime() {
        return door.getProlongedUnlockTime();
    }

    @Override
    public TimeControl getScheduleEgressActivateDoorOpener() {
        // Returns the live schedule object; edits to it reach the Door at the next sync.
        return scheduleEgressActivateDoorOpener;
    }

    @Override
    public TimeControl getScheduleEgressEnabled() {
        return scheduleEgressEnabled;
    }

    @Override
    public TimeControl getScheduleEgressProlongedUnlockTime() {
        return scheduleEgressProlongedUnlockTime;
    }

    @Override
    public TimeControl getScheduleIRCodeEnabled(IRChannel channel) {
        // Indexes by channel value into the array sized in the constructor.
        return scheduleIRCodeEnabled[channel.getValue()];
    }

    @Override
    public TimeControl getScheduleMotorlockLocked() {
        return scheduleMotorlockLocked;
    }

    @Override
    public TimeControl getScheduleRegistrationEnabled() {
        return scheduleRegistrationEnabled;
    }

    @Override
    public TimeControl getScheduleTerminalBacklightEnabled() {
        return scheduleTerminalBacklightEnabled;
    }

    @Override
    public boolean getSpokenMessagesOnEgress() {
        return this.door.getSpokenMessagesOnEgress();
    }

    @Override
    public int getTamperSensivityA() {
        return door.getTamperSensivityA();
    }

    @Override
    public int getTamperSensivityB() {
        return door.getTamperSensivityB();
    }

    @Override
    public DoorTerminal getTerminal(DoorTerminalAddress address) {
        // A null entry marks an address without an installed sub-terminal, and asking for one
        // throws instead of returning null.
        if (doorTerminals[address.getValue()] != null) {
            return doorTerminals[address.getValue()];
        } else {
            throw new IllegalArgumentException("No existing Door Terminal at that adress.");
        }
    }

    @Override
    public ModuleType getModuleType(ModuleSlot slot) {
        // A slot value past the end of moduleList throws ArrayIndexOutOfBoundsException.
        DbModule module = moduleList[slot.getValue()];
        if (module != null) {
            // The type is derived from the module's capabilities each time rather than stored.
            return ModuleType.create(DbModule.determineModuleStructType(module.getCapabilities()));
        } else {
            return ModuleType.None;
        }
    }

    @Override
    public AudioModule getAudioModule(ModuleSlot slot) {
        DbModule module = moduleList[slot.getValue()];

        // Throws IllegalArgumentException both for an empty slot and for a module lacking
        // capability 23. The new audio module also receives the Door's zone A and zone B.
        if (module != null && Capabilities.hasCapability(module, 23)) {
            return new AudioModuleImpl(moduleList[slot.getValue()], this.door.getZoneA(), door.getZoneB());
        } else {
            throw new IllegalArgumentException("No Audio module on slot " + slot);
        }
    }

    @Override
    public RelayModule getRelayModule(ModuleSlot slot) {
        //TODO implement
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public RfModule getRfModule(ModuleSlot slot) {
        //TODO implement
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int getTimeSchedule() {
        return door.getTimeSchedule();
    }

    @Override
    public int getUnlockTime() {
        return door.getUnlockTime();
    }

    @Override
    public Volume getVolumeAlarmPreWarning() {
        // Each volume getter wraps the stored raw value with Volume.create, and each volume setter
        // stores Volume.getValue, so the raw value round-trips.
        return Volume.create(door.getAlarmPreWarningVolume());
    }

    @Override
    public Volume getVolumeAlert() {
        return Volume.create(door.getAlertVolume());
    }

    @Override
    public Volume getVolumeKeyPress() {
        return Volume.create(door.getKeyPressVolume());
    }

    @Override
    public Volume getVolumeSpeech() {
        return Volume.create(door.getSpokenMessagesVolume());
    }

    @Override
    public Volume getVolumeWarning() {
        return Volume.create(door.getWarningVolume());
    }

    @Override
    public Volume getEntryPhoneVolume() {
        return Volume.create(door.getEntryphoneVolume());
    }

    @Override
    public Volume getAlarmMessagesVolume() {
        return Volume.create(door.getAlarmMessagesVolume());
    }

    @Override
    public int getLocationId() {
        return door.getLocation();
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="boolean methods">
    @Override
    public boolean hasTerminal(DoorTerminalAddress address) {
        // Reads the Door directly, unlike getTerminal, which uses the terminals cached at
        // construction.
        return door.isSubTerminalInstalled(address.getValue());
    }

    @Override
    public boolean isDoorContactConnected() {
        return door.getHasDoorContact();
    }

    @Override
    public boolean isLockContactConnected() {
        return door.getHasLockContact();
    }

    @Override
    public boolean isMotorlockConnected() {
        return door.getHasMotorLock();
    }
//</editor-fold>

// <editor-fold defaultstate="collapsed" desc="setters">
    @Override
    public void setAlarmRelayFunction(AlarmRelayFunction function) {
        // Stores the enum's raw value; a null function throws NullPointerException.
        door.setAlarmRelayFunction(function.getValue());
    }

    @Override
    public void setAllowCaretakerControl(boolean allow) {
        door.setAllowCareTakerControl(allow);
    }

    @Override
    public void setAllowRemoteControl(boolean allow) {
        door.setAllowPCRemoteControl(allow);
    }

    @Override
    public void setAuxRelayFunction(AuxRelayFunction function) {
        door.setAuxRelayFunction(function.getValue());
    }

    @Override
    public void setDelayedDoorOpenerOnEgress(boolean delayed) {
        door.setDelayedDoorOpenerOnEgress(delayed);
    }

    @Override
    public void setDoorContactConnected(boolean connected) {
        door.setHasDoorContact(connected);
    }

    @Override
    public void setDoorContactNC(boolean on) {
        door.setDoorContactNormallyClosed(on);
    }

    @Override
    public void setDoorOpenerDelayTime(int timeInSeconds) {
        door.setDoorOpenerDelayTime(timeInSeconds);
    }

    @Override
    public void setEgressAbortsAAWT(boolean abort) {
        door.setEgressAbortsAAWT(abort);
    }

    @Override
    public void setEgressImpulseTriggered(boolean value) {
        door.setEgressImpulseTriggered(value);
    }

    @Override
    public void setExplicitSecurityLevels(boolean enabled) {
        door.setExplicitSecurityLevels(enabled);
    }

    @Override
    public void setHeldOpenWarningTime(int timeInSeconds) {
        door.setHeldOpenWarningTime(timeInSeconds);
    }

    @Override
    public void setLockContactConnected(boolean connected) {
        door.setHasLockContact(connected);
    }

    @Override
    public void setLockContactNC(boolean on) {
        door.setLockContactNormallyClosed(on);
    }

    @Override
    public void setLockOnSecondsEdge(boolean lockOnSecondEdge) {
        door.setLockOnSecondEdge(lockOnSecondEdge);
    }

    @Override
    public void setMotorlockConnected(boolean connected) {
        door.setHasMotorLock(connected);
    }

    @Override
    public void setMotorlockLockOnAAWTStart(boolean lock) {
        door.setMotorlockLockOnAAWTStart(lock);
    }

    @Override
    public void setMotorlockStaysLockedUntilFirstAccess(boolean stayLocked) {
        door.setMotorLockStayLockedUntilFirstAccess(stayLocked);
    }

    @Override
    public void setName(String name) {
        // A null or empty name leaves the current name unchanged without error. A name of 33 or
        // more characters throws with a ValidationException as the cause, while exactly 32
        // characters is accepted.
        if (name != null && !name.equals("")) {
            if (name.length() > 32) {
                throw new IllegalArgumentException("Name too long, maximum length is 32", new ValidationException(ValidationException.Reason.INVALID_LENGTH, "Name", "Name too long"));
            } else {
                door.setName(name);
            }
        }
    }

    @Override
    public void setOpenTime(int timeInSeconds) {
        door.setOpenTime(timeInSeconds);
    }

    @Override
    public void setPoEOutputVoltage(PoEOutputVoltage value) {
        // Any value other than Voltage_24 clears the 24 V flag, which the getter reports as 12 V;
        // a null value throws NullPointerException.
        if (value.equals(PoEOutputVoltage.Voltage_24)) {
            door.setPoeVout24VOperation(true);
        } else {
            door.setPoeVout24VOperation(false);
        }
    }

    @Override
    public void setProlongedUnlockTime(int timeInSeconds) {
        door.setProlongedUnlockTime(timeInSeconds);
    }

    @Override
    public void setSpokenMessagesOnEgress(boolean enabled) {
        door.setSpokenMessagesOnEgress(enabled);
    }

    @Override
    public void setTamperSensivityA(int value) {
        // An out-of-range level throws and leaves the Door's value unchanged.
        if (validateTamperSensitivityLevel(value)) {
            door.setTamperSensivityA(value);
        } else {
            throw new IllegalArgumentException(value + " is not between 0 and 16, not a legal tamper sensitivity level.");
        }
    }

    @Override
    public void setTamperSensivityB(int value) {
        // Uses the same 0 to 16 check as setTamperSensivityA.
        if (validateTamperSensitivityLevel(value)) {
            door.setTamperSensivityB(value);
        } else {
            throw new IllegalArgumentException(value + " is not between 0 and 16, not a legal tamper sensitivity level.");
        }
    }

    @Override
    public void setTimeSchedule(int timeScheduleId) {
        door.setTimeSchedule(timeScheduleId);
    }

    @Override
    public void setUnlockTime(int timeInSeconds) {
        door.setUnlockTime(timeInSeconds);
    }

    @Override
    public void setVolumeAlarmPreWarning(Volume volume) {
        door.setAlarmPreWarningVolume(volume.getValue());
    }

    @Override
    public void setVolumeAlert(Volume volume) {
        door.setAlertVolume(volume.getValue());
    }

    @Override
    public void setVolumeKeyPress(Volume volume) {
        door.setKeyPressVolume(volume.getValue());
    }

    @Override
    public void setVolumeSpeech(Volume volume) {
        door.setSpokenMessagesVolume(volume.getValue());
    }

    @Override
    public void setVolumeWarning(Volume volume) {
        door.setWarningVolume(volume.getValue());
    }

    @Override
    public void setEntryPhoneVolume(Volume volume) {
        door.setEntryphoneVolume(volume.getValue());
    }

    @Override
    public void setAlarmMessagesVolume(Volume volume) {
        door.setAlarmMessagesVolume(volume.getValue());
    }

    @Override
    public DoorController setLocationId(int id) {
        // Returns this so that calls can be chained.
        door.setLocation(id);
        return this;
    }
// </editor-fold>
}
