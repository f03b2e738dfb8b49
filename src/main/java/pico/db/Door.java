/*
 * Keeps the configuration of one door as a database record and moves it to and from a byte buffer.
 * A record gets its values either from init, which fills defaults and creates two SubTerminal
 * parts (and two SubModule parts below clevel 30), or from readObject, which parses the same
 * layout that writeObject produces. The layout depends on two values from the base record.
 * getClevel adds or drops fields at levels 30, 32, 33 and 35, and isFactor100 moves tamper
 * sensitivity and the backlight mask out of this record into the SubTerminal parts. store, clone
 * and isModified pass from this record into its parts and RecordId members, and they use the same
 * clevel 30 test for the SubModule parts, so none of them touches the null entries init leaves at
 * higher levels.
 */
package pico.db;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

public class Door extends DBRecord {

  /**
   * The three network fields hold IPv4 addresses as unsigned 32-bit values in a long. Getters and
   * setters convert them through NetworkUtils, and readObject and writeObject move them as
   * unsigned ints in the order ip, netmask, gateway.
   */
  private long gateway;
  private long ip;
  private long netmask;
  /**
   * Times are moved as unsigned shorts, except prolongedUnlockTime and doorOpenerDelayTime, which
   * take one byte each in the record, so only 0..255 survive a write and a read.
   */
  private int unlockTime;
  private int openTime;
  private int heldOpenWarningTime;
  private int prolongedUnlockTime;
  private int doorOpenerDelayTime;
  private String name;
  /**
   * timeSchedule, organisationUnit, zoneA and zoneB are RecordId objects whose ids the int getters
   * and setters read and change in place. They must be non-null, which init and readObject both
   * ensure.
   */
  private RecordId timeSchedule;
  private int mLocation;
  private RecordId organisationUnit;
  /**
   * Holds two entries after init or readObject. Index 0 backs the A variants and index 1 the B
   * variants of the security level and tamper accessors.
   */
  private SubTerminal[] subTerminal;
  /**
   * Holds two entries, but they are only created, read, written, stored and checked for changes
   * below clevel 30; at higher levels init leaves both entries null.
   */
  private SubModule[] subModule;
  /**
   * These arrays have fixed lengths that the record layout relies on: 8 bytes for capabilities, 6
   * for serialNumber and 4 for terminalClickSound. terminalClickSound has no setter here and gets
   * its content only from init and readObject.
   */
  private byte[] capabilities;
  private byte[] serialNumber;
  private byte[] terminalClickSound;
  /**
   * Each time-zone mask is moved as one unsigned byte. init sets the motor lock, registration,
   * egress and backlight masks to 7, and the remaining masks start at 0.
   */
  private int motorLockTimeZoneMask;
  private int registrationTimeZoneMask;
  private int egressTZMask;
  private int egressExTimeTZMask;
  private int egressExDoorOpenerTZMask;
  private int terminalBacklightTimeZoneMask; // in DB for factor-1 units only
  private RecordId zoneA;
  private RecordId zoneB;
  /**
   * Its length equals DBMetrics.EVENT_FILTER_SIZE after init and after setEventFilter, and
   * readObject reads exactly that many bytes. Positions beyond supplied data hold 0xFF.
   */
  private byte[] eventFilter;
  private int auxRelayFunction;
  private boolean hasMotorLock;
  private boolean hasLockContact;
  private boolean hasDoorContact;
  private int alarmRelayFunction;
  private boolean doorContactNC;
  private boolean lockContactNC;
  private boolean lockOnSecondEdge;
  private boolean egressImpulseTriggered;
  private boolean allowCareTakerControl;
  private boolean motorLockStayUnlockedUntilFirstAccess;
  private boolean allowPCRemoteControl;
  private boolean egressAbortsAAWT;
  private boolean silentMode;
  private boolean explicitSecurityLevels;
  private boolean installed;
  /**
   * Each volume is moved as a single signed byte through b.get and a byte cast, so values in
   * -128..127 survive a write and a read unchanged.
   */
  private int spokenMessagesVolume;
  private int warningVolume;
  private int alertVolume;
  private int keyPressVolume;
  private int alarmPreWarningVolume;
  private int entryphoneVolume;
  private int alarmMessagesVolume;
  private boolean delayedDoorOpenedOnEgress;
  private int micLevel; // in database since database version 33
  /**
   * Always exactly three bytes, which setIRChannelTZMask enforces and readObject reads.
   */
  private byte[] irChannelTZMask;
  private int tamperSensivityA; // in DB for factor-1 units only. For factor-100 units this is a SubTerminal parameter!
  private int tamperSensivityB; // in DB for factor-1 units only. For factor-100 units this is a SubTerminal parameter!
  /**
   * The sound selections are kept as bytes. The int setters keep only the low 8 bits, and the
   * getters return them sign-extended, so setTagSound(200) makes getTagSound return -56.
   */
  private byte tagSound, keySound, accessGrantedSound, rc5Sound, postenIrSound;
  private boolean poeVout24VOperation;
  private boolean motorlockLockOnAAWTStart;
  private boolean spokenMessagesOnEgress;
  private int entryPhoneAllowRemoteOpenTZMask;
  private int entryPhoneShortNumberCallingTZMask;
  private int entryPhoneEnabledTZMask;
  private int entryPhoneAllowRemoteControlTZMask;
  private boolean auxRelayNC;
  private boolean lockContactOpensDayLock;
  /**
   * doorSecurityLevelOverride has no accessor here. It only passes from readObject to writeObject,
   * and only at clevel 30 and above.
   */
  private byte doorSecurityLevelOverride;
  private long doorSecurityLevelOverrideStart, doorSecurityLevelOverrideStop; // in database since database version 30
  /**
   * lldpNegPowerAddon has no accessor here either. It is read and written at every clevel and
   * passes from readObject to writeObject unchanged.
   */
  private byte lldpNegPowerAddon;
  /**
   * The radiotag button values are bytes and enter the record layout only at clevel 32 and above.
   */
  private byte radiotagButtonA, radiotagButtonB, radiotagButtonC, radiotagButtonD;
  /**
   * Only readObject and writeObject use this field. getDomainId does not read it and derives a
   * domain from the record number instead.
   */
  private long domainId; // only serialized for factor-100 units below db_clevel 33
  private boolean lockDownActive, emergencyOpenActive; // since db_clevel 35
  private int extIn2Func, extIn1Func; // since db_clevel 35

  public Door(SystemContext systemContext) {
    super(systemContext, (short) 0, -1);
  }

  public Door(SystemContext systemContext, ByteBuffer serializedObject) throws IOException {
    super(systemContext, (short) 0, -1, serializedObject);
  }

  @Published
  public int getAccessGrantedSound() {
    return accessGrantedSound;
  }

  @Published
  public int getAlarmPreWarningVolume() {
    return alarmPreWarningVolume;
  }

  @Published
  public int getAlertVolume() {
    return alertVolume;
  }

  @Published
  public boolean getAllowCareTakerControl() {
    return allowCareTakerControl;
  }

  @Published
  public boolean getAllowPCRemoteControl() {
    return allowPCRemoteControl;
  }

  @Published
  public int getAlarmRelayFunction() {
    return alarmRelayFunction;
  }

  @Published
  public int getAuxRelayFunction() {
    return auxRelayFunction;
  }

  @Published
  public boolean getAuxRelayNC() {
    return auxRelayNC;
  }

  @Published
  public byte[] getCapabilities() {
    return capabilities;
  }

  @Published
  public boolean getDelayedDoorOpenerOnEgress() {
    return delayedDoorOpenedOnEgress;
  }

  /**
   * Divides the record number by MAX_DOORS_PER_DOMAIN in integer arithmetic, so each block of
   * consecutive record numbers maps to one domain. With a limit of 100, record 250 gives domain 2
   * and record 99 gives domain 0.
   */
  public int getDomainId() {
    return getRecordNumber() / getDBMetrics().MAX_DOORS_PER_DOMAIN;
  }

  @Published
  public boolean getDoorContactNormallyClosed() {
    return doorContactNC;
  }

  @Published
  public int getDoorOpenerDelayTime() {
    return doorOpenerDelayTime;
  }

  @Published
  public boolean getEgressAbortsAAWT() {
    return egressAbortsAAWT;
  }

  @Published
  public int getEgressExDoorOpenerTZMask() {
    return egressExDoorOpenerTZMask;
  }

  @Published
  public int getEgressExTimeTZMask() {
    return egressExTimeTZMask;
  }

  @Published
  public boolean getEgressImpulseTriggered() {
    return egressImpulseTriggered;
  }

  @Published
  public int getEgressTZMask() {
    return egressTZMask;
  }

  @Published
  public int getEntryPhoneAllowRemoteControlTZMask() {
    return entryPhoneAllowRemoteControlTZMask;
  }

  @Published
  public int getEntryPhoneAllowRemoteOpenTZMask() {
    return entryPhoneAllowRemoteOpenTZMask;
  }

  @Published
  public int getEntryPhoneAllowShortNumberCallingTZMask() {
    return entryPhoneShortNumberCallingTZMask;
  }

  @Published
  public int getEntryPhoneEnabledTZMask() {
    return entryPhoneEnabledTZMask;
  }

  @Published
  public byte[] getEventFilter() {
    return eventFilter;
  }

  @Published
  public boolean getExplicitSecurityLevels() {
    return explicitSecurityLevels;
  }

  @Published
  public Inet4Address getGateway() {
    return NetworkUtils.longToInet4Address(gateway);
  }

  @Published
  public boolean getHasDoorContact() {
    return hasDoorContact;
  }

  @Published
  public boolean getHasLockContact() {
    return hasLockContact;
  }

  @Published
  public boolean getHasMotorLock() {
    return hasMotorLock;
  }

  @Published
  public int getHeldOpenWarningTime() {
    return heldOpenWarningTime;
  }

  @Published
  public boolean getInstalled() {
    return installed;
  }

  @Published
  public Inet4Address getIp() {
    return NetworkUtils.longToInet4Address(ip);
  }

  @Published
  public byte[] getIRChannelTZMask() {
    return irChannelTZMask;
  }

  @Published
  public int getKeyPressVolume() {
    return keyPressVolume;
  }

  @Published
  public int getKeySound() {
    return keySound;
  }

  @Published
  public boolean getLockContactNormallyClosed() {
    return lockContactNC;
  }

  @Published
  public boolean getLockContactOpensDayLock() {
    return lockContactOpensDayLock;
  }

  @Published
  public boolean getLockOnSecondEdge() {
    return lockOnSecondEdge;
  }

  @Published
  public boolean getMotorlockLockOnAAWTStart() {
    return motorlockLockOnAAWTStart;
  }

  @Published
  public int getMotorLockTimeZoneMask() {
    return motorLockTimeZoneMask;
  }

  @Published
  public boolean getMotorLockStayLockedUntilFirstAccess() {
    return motorLockStayUnlockedUntilFirstAccess;
  }

  @Override
  @Published
  public String getName() {
    return name;
  }

  @Published
  public Inet4Address getNetmask() {
    return NetworkUtils.longToInet4Address(netmask);
  }

  /**
   * The node address is not stored but derived from the record number. setNodeAddress works the
   * other way, by changing the record number.
   */
  public NodeAddress getNodeAddress() {
    return NodeAddress.dcuAddrFromRecnbr(getRecordNumber());
  }

  @Published
  public int getOpenTime() {
    return openTime;
  }

  /**
   * Returns the id held by the RecordId. For factor-1 records readObject creates that RecordId
   * without reading any bytes, so its id is whatever the RecordId default gives.
   */
  @Published(context = 3)
  public int getOrganisationUnit() {
    return organisationUnit.getId();
  }

  @Published
  public int getLocation() {
    return mLocation;
  }

  @Published
  public boolean getPoeVout24VOperation() {
    return poeVout24VOperation;
  }

  @Published
  public int getPostenIrSound() {
    return postenIrSound;
  }

  @Published
  public int getProlongedUnlockTime() {
    return prolongedUnlockTime;
  }

  @Published
  public int getRc5Sound() {
    return rc5Sound;
  }

  @Published
  public int getRegistrationTimeZoneMask() {
    return registrationTimeZoneMask;
  }

  /**
   * Reads the security levels kept by the first SubTerminal. setSecurityLevelA writes to the same
   * part, so these values live in the SubTerminal part rather than in a field of this record.
   */
  @Published
  public byte[] getSecurityLevelA() {
    return subTerminal[0].getSecurityLevel();
  }

  @Published
  public byte[] getSecurityLevelB() {
    return subTerminal[1].getSecurityLevel();
  }

  @Published
  public byte[] getSerialNumber() {
    return serialNumber;
  }

  @Published
  public boolean getSilentMode() {
    return silentMode;
  }

  @Published
  public boolean getSpokenMessagesOnEgress() {
    return spokenMessagesOnEgress;
  }

  @Published
  public int getSpokenMessagesVolume() {
    return spokenMessagesVolume;
  }
  
  @Published
  public int getEntryphoneVolume() {
    return entryphoneVolume;
  }

  @Published
  public int getAlarmMessagesVolume() {
    return alarmMessagesVolume;
  }

  @Published
  public SubModule[] getSubModule() {
    return subModule;
  }

  @Published
  public SubTerminal[] getSubTerminal() {
    return subTerminal;
  }

  @Published
  public int getTagSound() {
    return tagSound;
  }

  /**
   * For factor-1 records the field is returned, and readObject fills the field only for those
   * records. For factor-100 records the value comes from the SubTerminal instead.
   */
  @Published
  public int getTamperSensivityA() {
    // SubTerminal parameter for factor-100 units:
    if (isFactor100())
      return subTerminal[0].getTamperSensitivity();
    else
      return tamperSensivityA;
  }

  @Published
  public int getTamperSensivityB() {
    // SubTerminal parameter for factor-100 units:
    if (isFactor100())
      return subTerminal[1].getTamperSensitivity();
    else
      return tamperSensivityB;
  }

  /**
   * For factor-100 records only the first SubTerminal is read, although the setter writes the mask
   * into both. The field itself is serialized only for factor-1 records.
   */
  @Published
  public int getTerminalBacklightTimeZoneMask() {
    // SubTerminal parameter for factor-100 units:
    if (isFactor100())
      return subTerminal[0].getBacklight();
    else
      return terminalBacklightTimeZoneMask;
  }

  @Published
  public int getTimeSchedule() {
    return timeSchedule.getId();
  }

  @Published
  public int getUnlockTime() {
    return unlockTime;
  }

  @Published
  public int getWarningVolume() {
    return warningVolume;
  }

  @Published
  public int getZoneA() {
    return zoneA.getId();
  }

  @Published
  public int getZoneB() {
    return zoneB.getId();
  }

  @Published
  public int getRadiotagButtonA() {
    return radiotagButtonA;
  }

  @Published
  public int getRadiotagButtonB() {
    return radiotagButtonB;
  }

  @Published
  public int getRadiotagButtonC() {
    return radiotagButtonC;
  }

  @Published
  public int getMicLevel() {
    return micLevel;
  }

  /**
   * Unlike the other setters, these return the stored value after the byte cast. For example,
   * setRadiotagButtonA(300) stores and returns 44.
   */
  @Published
  public int setRadiotagButtonA(int value) {
    return radiotagButtonA = (byte) value;
  }

  @Published
  public int setRadiotagButtonB(int value) {
    return radiotagButtonB = (byte) value;
  }

  @Published
  public int setRadiotagButtonC(int value) {
    return radiotagButtonC = (byte) value;
  }

  @Published
  public int setRadiotagButtonD(int value) {
    return radiotagButtonD = (byte) value;
  }

  @Published
  public int getRadiotagButtonD() {
    return radiotagButtonD;
  }

  @Published
  public void setAccessGrantedSound(int value) {
    accessGrantedSound = (byte) value;
  }

  @Published
  public void setAlarmPreWarningVolume(int value) {
    this.alarmPreWarningVolume = value;
  }

  @Published
  public void setAlarmRelayFunction(int value) {
    this.alarmRelayFunction = value;
  }

  @Published
  public void setAlertVolume(int value) {
    this.alertVolume = value;
  }
  
  @Published
  public void setAlarmMessagesVolume(int value) {
    this.alarmMessagesVolume = value;
  }

  @Published
  public void setEntryphoneVolume(int value) {
    this.entryphoneVolume = value;
  }

  @Published
  public void setAllowCareTakerControl(boolean value) {
    this.allowCareTakerControl = value;
  }

  @Published
  public void setAllowPCRemoteControl(boolean value) {
    this.allowPCRemoteControl = value;
  }

  @Published
  public void setAuxRelayFunction(int value) {
    this.auxRelayFunction = value;
  }

  @Published
  public void setAuxRelayNC(boolean value) {
    this.auxRelayNC = value;
  }

  /**
   * The length must be exactly 8, the count readObject reads, or IllegalArgumentException is
   * thrown. A null array fails with NullPointerException at the length check. The array is kept as
   * given, so later changes by the caller show up in this record.
   */
  @Published
  public void setCapabilities(byte[] value) {
    if (value.length != 8)
      throw new IllegalArgumentException();
    this.capabilities = value;
  }

  @Published
  public void setDelayedDoorOpenerOnEgress(boolean value) {
    this.delayedDoorOpenedOnEgress = value;
  }

  @Published
  public void setDoorContactNormallyClosed(boolean value) {
    this.doorContactNC = value;
  }

  @Published
  public void setDoorOpenerDelayTime(int value) {
    this.doorOpenerDelayTime = value;
  }

  @Published
  public void setEntryPhoneAllowRemoteControlTZMask(int value) {
    this.entryPhoneAllowRemoteControlTZMask = value;
  }

  @Published
  public void setEntryPhoneAllowRemoteOpenTZMask(int value) {
    this.entryPhoneAllowRemoteOpenTZMask = value;
  }

  @Published
  public void setEntryPhoneAllowShortNumberCallingTZMask(int value) {
    this.entryPhoneShortNumberCallingTZMask = value;
  }

  @Published
  public void setEntryPhoneEnabledTZMask(int value) {
    this.entryPhoneEnabledTZMask = value;
  }

  @Published
  public void setExplicitSecurityLevels(boolean value) {
    this.explicitSecurityLevels = value;
  }

  @Published
  public void setEgressAbortsAAWT(boolean value) {
    this.egressAbortsAAWT = value;
  }

  @Published
  public void setEgressExDoorOpenerTZMask(int value) {
    this.egressExDoorOpenerTZMask = value;
  }

  @Published
  public void setEgressExTimeTZMask(int value) {
    this.egressExTimeTZMask = value;
  }

  @Published
  public void setEgressImpulseTriggered(boolean value) {
    this.egressImpulseTriggered = value;
  }

  @Published
  public void setEgressTZMask(int value) {
    this.egressTZMask = value;
  }

  @Published
  public void setEventFilter(byte[] value) {
    // A short filter is copied and padded with 0xFF up to EVENT_FILTER_SIZE. For example, 10 bytes
    // with a size of 16 leaves bytes 10..15 as 0xFF. An array of equal or greater length is copied
    // and cut to EVENT_FILTER_SIZE.
    if (value.length < getDBMetrics().EVENT_FILTER_SIZE) {
      // Arrays.copyOf pads with zeros, so the loop then overwrites every slot from the caller's
      // length onward with 0xFF.
      this.eventFilter = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
      for (int i = value.length; i < this.eventFilter.length; i++)
        this.eventFilter[i] = (byte) 0xFF;
    } else {
      this.eventFilter = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
    }
  }

  @Published
  public void setGateway(Inet4Address value) {
    this.gateway = NetworkUtils.Inet4AddressToLong(value);
  }

  @Published
  public void setHasDoorContact(boolean value) {
    this.hasDoorContact = value;
  }

  @Published
  public void setHasLockContact(boolean value) {
    this.hasLockContact = value;
  }

  @Published
  public void setHasMotorLock(boolean value) {
    this.hasMotorLock = value;
  }

  @Published
  public void setHeldOpenWarningTime(int value) {
    this.heldOpenWarningTime = value;
  }

  @Published
  public void setInstalled(boolean value) {
    this.installed = value;
  }

  @Published
  public void setIp(Inet4Address value) {
    this.ip = NetworkUtils.Inet4AddressToLong(value);
  }

  /**
   * Requires exactly three bytes, the count readObject reads. The array is kept as given.
   */
  @Published
  public void setIRChannelTZMask(byte[] value) {
    if (value.length != 3)
      throw new IllegalArgumentException();
    this.irChannelTZMask = value;
  }

  @Published
  public void setKeyPressVolume(int value) {
    this.keyPressVolume = value;
  }

  @Published
  public void setKeySound(int value) {
    this.keySound = (byte) value;
  }

  @Published
  public void setLockContactNormallyClosed(boolean value) {
    this.lockContactNC = value;
  }

  @Published
  public void setLockContactOpensDayLock(boolean value) {
    this.lockContactOpensDayLock = value;
  }

  @Published
  public void setLockOnSecondEdge(boolean value) {
    this.lockOnSecondEdge = value;
  }

  @Published
  public void setMotorlockLockOnAAWTStart(boolean value) {
    this.motorlockLockOnAAWTStart = value;
  }

  @Published
  public void setMotorLockTimeZoneMask(int value) {
    this.motorLockTimeZoneMask = value;
  }

  @Published
  public void setMotorLockStayLockedUntilFirstAccess(boolean value) {
    this.motorLockStayUnlockedUntilFirstAccess = value;
  }

  @Override
  @Published
  public void setName(String value) {
    this.name = value;
  }

  @Published
  public void setNetmask(Inet4Address value) {
    this.netmask = NetworkUtils.Inet4AddressToLong(value);
  }

  /**
   * Changes the record number, on which getNodeAddress, getDomainId and, for factor-1 records, the
   * location written by writeObject all depend.
   */
  public void setNodeAddress(NodeAddress value) {
    setRecordNumber(value.getDcuAddr());
  }

  @Published
  public void setOpenTime(int value) {
    this.openTime = value;
  }

  /**
   * Changes the id of the existing RecordId rather than replacing the object, as setTimeSchedule,
   * setZoneA and setZoneB also do.
   */
  @Published(context = 3)
  public void setOrganisationUnit(int value) {
    this.organisationUnit.setId(value);
  }

  @Published
  public void setLocation(int value) {
    this.mLocation = value;
  }

  @Published
  public void setPoeVout24VOperation(boolean value) {
    this.poeVout24VOperation = value;
  }

  @Published
  public void setPostenIrSound(int value) {
    this.postenIrSound = (byte) value;
  }

  @Published
  public void setProlongedUnlockTime(int value) {
    this.prolongedUnlockTime = value;
  }

  @Published
  public void setRc5Sound(int value) {
    this.rc5Sound = (byte) value;
  }

  @Published
  public void setRegistrationTimeZoneMask(int value) {
    this.registrationTimeZoneMask = value;
  }

  @Published
  public void setSecurityLevelA(byte[] value) {
    this.subTerminal[0].setSecurityLevel(value);
  }

  @Published
  public void setSecurityLevelB(byte[] value) {
    this.subTerminal[1].setSecurityLevel(value);
  }

  /**
   * Requires exactly six bytes, the count readObject reads for the serial number.
   */
  @Published
  public void setSerialNumber(byte[] value) {
    if (value.length != 6)
      throw new IllegalArgumentException();
    this.serialNumber = value;
  }

  @Published
  public void setSilentMode(boolean value) {
    this.silentMode = value;
  }

  @Published
  public void setSpokenMessagesOnEgress(boolean value) {
    this.spokenMessagesOnEgress = value;
  }

  @Published
  public void setSpokenMessagesVolume(int value) {
    this.spokenMessagesVolume = value;
  }

  /**
   * Both part arrays must hold exactly two entries, the count that init and readObject create and
   * that the accessors index with 0 and 1. The given array is kept, not copied.
   */
  @Published
  public void setSubModule(SubModule[] value) {
    if (value.length != 2)
      throw new IllegalArgumentException();
    this.subModule = value;
  }

  @Published
  public void setSubTerminal(SubTerminal[] value) {
    if (value.length != 2)
      throw new IllegalArgumentException();
    this.subTerminal = value;
  }

  @Published
  public void setTagSound(int value) {
    this.tagSound = (byte) value;
  }

  /**
   * Writes both the SubTerminal and the field, so getTamperSensivityA has a value to return
   * whichever kind of unit this record is. The field keeps only the low byte, which matches the
   * single byte writeObject emits for factor-1 records.
   */
  @Published
  public void setTamperSensivityA(int value) {
    this.subTerminal[0].setTamperSensitivity(value); // This parameter is moved to subTerminal in DB for factor-100 units.
    this.tamperSensivityA = (byte) value;
  }

  @Published
  public void setTamperSensivityB(int value) {
    this.subTerminal[1].setTamperSensitivity(value); // This parameter is moved to subTerminal in DB for factor-100 units.
    this.tamperSensivityB = (byte) value;
  }

  /**
   * Uses the same double write as the tamper setters: both SubTerminals get the mask, and the
   * field is still set because factor-1 records serialize it from this class.
   */
  @Published
  public void setTerminalBacklightTimeZoneMask(int value) {
    // Set SubTerminal parameters in DB for factor-100 units:
    this.subTerminal[0].setBacklight(value);   // This parameter is moved to subTerminal in DB for factor-100 units.
    this.subTerminal[1].setBacklight(value);   // This parameter is moved to subTerminal in DB for factor-100 units.

    this.terminalBacklightTimeZoneMask = value;
  }

  @Published
  public void setTimeSchedule(int value) {
    this.timeSchedule.setId(value);
  }

  @Published
  public void setUnlockTime(int value) {
    this.unlockTime = value;
  }

  @Published
  public void setWarningVolume(int value) {
    this.warningVolume = value;
  }

  @Published
  public void setZoneA(int value) {
    this.zoneA.setId(value);
  }

  @Published
  public void setZoneB(int value) {
    this.zoneB.setId(value);
  }

  @Published
  public void setMicLevel(int value) {
    this.micLevel = value;
  }

  /**
   * init sets both start and stop to -1, and they are written as unsigned ints at clevel 30 and
   * above.
   */
  public long getDoorSecurityLevelOverrideStart() {
    return doorSecurityLevelOverrideStart;
  }

  public void setDoorSecurityLevelOverrideStart(long doorSecurityLevelOverrideStart) {
    this.doorSecurityLevelOverrideStart = doorSecurityLevelOverrideStart;
  }

  public long getDoorSecurityLevelOverrideStop() {
    return doorSecurityLevelOverrideStop;
  }

  public void setDoorSecurityLevelOverrideStop(long doorSecurityLevelOverrideStop) {
    this.doorSecurityLevelOverrideStop = doorSecurityLevelOverrideStop;
  }

  /**
   * The copy's array fields and its four RecordId members are replaced by the results of
   * cloneArray and cloneInstance. subModule is replaced only below clevel 30, where its entries
   * exist.
   */
  @Override
  public Object clone() {
    Door obj = (Door) super.clone();
    obj.eventFilter = (byte[]) cloneArray(this.eventFilter);
    obj.irChannelTZMask = (byte[]) cloneArray(this.irChannelTZMask);
    obj.subTerminal = (SubTerminal[]) cloneArray(this.subTerminal);
    if (getClevel() < 30) {
      obj.subModule = (SubModule[]) cloneArray(this.subModule);
    }
    obj.capabilities = (byte[]) cloneArray(this.capabilities);
    obj.serialNumber = (byte[]) cloneArray(this.serialNumber);
    obj.terminalClickSound = (byte[]) cloneArray(this.terminalClickSound);
    obj.timeSchedule = (RecordId) this.timeSchedule.cloneInstance();
    obj.organisationUnit = (RecordId) this.organisationUnit.cloneInstance();
    obj.zoneA = (RecordId) this.zoneA.cloneInstance();
    obj.zoneB = (RecordId) this.zoneB.cloneInstance();
    return obj;
  }

  /**
   * Builds a DoorInfo with the same record number and name, and calls store on it before returning
   * it.
   */
  @Override
  public DBInfoRecord convertToInfoRecord() {
    DoorInfo d = new DoorInfo(getSystemContext(), getRecordNumber());
    d.setName(getName());
    d.store();
    return d;
  }

  /**
   * The adjusted sub address picks the name. 0 and 1 index the SubTerminal array directly, 6
   * returns this door's own name, and any other value returns an empty string. For example, sub
   * address 1 yields subTerminal[1].getName().
   */
  public String getNameBySubNodeAddress(NodeAddress a) {
    int subaddr = a.getAdjustedSubAddr();
    switch (subaddr) {
      case 0:
      case 1:
        return subTerminal[subaddr].getName();
      case 6:
        return this.name;
      default:
        return "";
    }
  }

  /**
   * The address must pass SubAddress.isDoorTerminalAddress and is then used directly as the array
   * index, so that check must admit only indexes of the two-entry array.
   */
  public SubTerminal getSubTerminal(int subaddr) {
    if (!SubAddress.isDoorTerminalAddress(subaddr))
      throw new IllegalArgumentException();
    return subTerminal[subaddr];
  }

  public void setSubTerminal(int subaddr, SubTerminal t) {
    if (!SubAddress.isDoorTerminalAddress(subaddr))
      throw new IllegalArgumentException();
    subTerminal[subaddr] = t;
  }

  @Published
  public int getExtIn1Func() {
    return extIn1Func;
  }

  @Published
  public void setExtIn1Func(int value) {
    extIn1Func = value;
  }

  @Published
  public int getExtIn2Func() {
    return extIn2Func;
  }

  @Published
  public void setExtIn2Func(int value) {
    extIn2Func = value;
  }

  @Published
  public boolean getLockDownActive() {
    return lockDownActive;
  }

  @Published
  public void setLockDownActive(boolean value) {
    lockDownActive = value;
  }

  @Published
  public boolean getEmergencyOpenActive() {
    return emergencyOpenActive;
  }

  @Published
  public void setEmergencyOpenActive(boolean value) {
    emergencyOpenActive = value;
  }

  /**
   * Resets the fields to defaults for a new record. It creates new SubTerminal parts, RecordId
   * members, and arrays sized to the lengths that readObject and the setters expect.
   */
  @Override
  public void init(int recnbr) {
    super.init();
    this.gateway = 0;
    this.ip = 0;
    this.netmask = 0;
    this.heldOpenWarningTime = 120;
    this.openTime = 30;
    this.prolongedUnlockTime = 60;
    this.unlockTime = 10;
    this.doorOpenerDelayTime = 0;
    this.timeSchedule = new RecordId(getRecordIdDataType());
    this.organisationUnit = new RecordId(getRecordIdDataType(), 0);
    // The array always gets two slots, but they are filled only below clevel 30. store, clone and
    // isModified skip the null slots using the same test.
    this.subModule = new SubModule[2];
    if (getClevel() < 30) {
      for (int i = 0; i < this.subModule.length; i++) {
        this.subModule[i] = new SubModule(getSystemContext());
        this.subModule[i].store();
        this.subModule[i].init();
      }
    }
    this.subTerminal = new SubTerminal[2];
    for (int i = 0; i < this.subTerminal.length; i++) {
      this.subTerminal[i] = new SubTerminal(getSystemContext());
      this.subTerminal[i].store();
      this.subTerminal[i].init();
    }
    this.capabilities = new byte[8];
    this.serialNumber = new byte[6];
    this.terminalClickSound = new byte[4];
    this.motorLockTimeZoneMask = 7;
    this.registrationTimeZoneMask = 7;
    this.egressTZMask = 7;
    this.egressExTimeTZMask = 0;
    this.egressExDoorOpenerTZMask = 0;
    this.egressImpulseTriggered = true;
    this.egressAbortsAAWT = false;
    this.terminalBacklightTimeZoneMask = 7;
    this.zoneA = new RecordId(getRecordIdDataType());
    this.zoneB = new RecordId(getRecordIdDataType());
    DBMetrics dbm = getDBMetrics();
    // The filter starts out entirely 0xFF, the same value setEventFilter pads with.
    eventFilter = new byte[dbm.EVENT_FILTER_SIZE];
    for (int i = 0; i < eventFilter.length; i++)
      this.eventFilter[i] = (byte) 0xFF;
    this.auxRelayFunction = 0;
    this.hasMotorLock = false;
    this.hasLockContact = false;
    this.hasDoorContact = false;
    this.alarmRelayFunction = 0;
    this.doorContactNC = false;
    this.lockContactNC = false;
    this.lockOnSecondEdge = false;
    this.allowCareTakerControl = false;
    this.motorLockStayUnlockedUntilFirstAccess = true;
    this.allowPCRemoteControl = false;
    this.silentMode = false;
    this.explicitSecurityLevels = false;
    this.installed = false;
    this.spokenMessagesVolume = 1;
    this.warningVolume = 1;
    this.alertVolume = 1;
    this.keyPressVolume = 1;
    this.alarmPreWarningVolume = 3;
    this.entryphoneVolume = 4;
    this.alarmMessagesVolume = 4;
    this.delayedDoorOpenedOnEgress = true;
    irChannelTZMask = new byte[3];
    this.tamperSensivityA = 0x10;
    this.tamperSensivityB = 0x10;
    this.tagSound = 0;
    this.keySound = 0;
    this.accessGrantedSound = 0;
    this.rc5Sound = 0;
    this.postenIrSound = 0;
    this.micLevel = 10;

    poeVout24VOperation = false;
    motorlockLockOnAAWTStart = false;
    spokenMessagesOnEgress = false;
    auxRelayNC = false;
    lockContactOpensDayLock = false;

    doorSecurityLevelOverrideStart = -1;
    doorSecurityLevelOverrideStop = -1;

    // Factor-1 units use the record number as location; factor-100 units start without a location:
    mLocation = isFactor100() ? -1 : getRecordNumber();
  }

  /**
   * Checks in this order: the base record, then the array fields against the snapshot from
   * getCopyOfThis, then three RecordIds, then each SubTerminal and, below clevel 30, each
   * SubModule. It returns true at the first change it finds.
   */
  @Override
  public boolean isModified() {

    boolean result = super.isModified();

    if (result)
      return true;

    Door copy = (Door) getCopyOfThis();

    result = !ArrayHelper.isEqualArray(eventFilter, copy.eventFilter)
      || !ArrayHelper.isEqualArray(irChannelTZMask, copy.irChannelTZMask)
      || !ArrayHelper.isEqualArray(capabilities, copy.capabilities)
      || !ArrayHelper.isEqualArray(serialNumber, copy.serialNumber)
      || !ArrayHelper.isEqualArray(terminalClickSound, copy.terminalClickSound)
      || timeSchedule.isModified()
      || zoneA.isModified()
      || zoneB.isModified();
    if (result)
      return true;

    for (SubTerminal t : subTerminal) {
      if (t.isModified())
        return true;
    }

    // Runs below clevel 30 only, because at higher levels the SubModule entries from init are null
    // and calling isModified on them would throw.
    if (getClevel() < 30) {
      for (SubModule m : subModule) {
        if (m.isModified())
          return true;
      }
    }

    return false;
  }

  /**
   * Validates the address the same way getSubTerminal does, then asks that part whether it is
   * installed.
   */
  public boolean isSubTerminalInstalled(int subaddr) {
    if (!SubAddress.isDoorTerminalAddress(subaddr))
      throw new IllegalArgumentException();
    return subTerminal[subaddr].isInstalled();
  }

  /**
   * Sets the level for one time zone in the first SubTerminal; the B variant below targets the
   * second one.
   */
  public void setSecurityLevelA(int timezone, int securitylevel) {
    subTerminal[0].setSecurityLevel(timezone, securitylevel);
  }

  public void setSecurityLevelB(int timezone, int securitylevel) {
    subTerminal[1].setSecurityLevel(timezone, securitylevel);
  }

  /**
   * Stores the base record first, then each part and RecordId member. From clevel 30 on, the
   * SubModules are skipped, because init leaves their entries null there and m.store() would throw
   * NullPointerException.
   */
  @Override
  public void store() {
    super.store();
    if (getClevel() < 30) {
      for (SubModule m : subModule) {
        m.store();
      }
    }
    for (SubTerminal t : subTerminal) {
      t.store();
    }
    timeSchedule.store();
    organisationUnit.store();
    zoneA.store();
    zoneB.store();
  }

  /**
   * Shows the name, printed as "null" when unset, together with the IP in dotted form from
   * getHostAddress.
   */
  @Override
  public String toString() {
    return "[" + name + ", " + getIp().getHostAddress() + "]";
  }

  /**
   * Compares field by field, using Arrays.equals for arrays, so the subTerminal entries are
   * compared with SubTerminal.equals. Tamper sensitivity is read through the getters, so
   * factor-100 records compare the SubTerminal values, and the name comparison treats two nulls as
   * equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof Door)) return false;
    Door other = (Door) obj;
    if (this.accessGrantedSound != other.accessGrantedSound) return false;
    if (this.alarmPreWarningVolume != other.alarmPreWarningVolume) return false;
    if (this.alarmRelayFunction != other.alarmRelayFunction) return false;
    if (this.alertVolume != other.alertVolume) return false;
    if (this.allowCareTakerControl != other.allowCareTakerControl) return false;
    if (this.allowPCRemoteControl != other.allowPCRemoteControl) return false;
    if (this.auxRelayFunction != other.auxRelayFunction) return false;
    if (this.auxRelayNC != other.auxRelayNC) return false;
    if (!Arrays.equals(this.capabilities, other.capabilities)) return false;
    if (this.delayedDoorOpenedOnEgress != other.delayedDoorOpenedOnEgress) return false;
    if (this.doorContactNC != other.doorContactNC) return false;
    if (this.doorOpenerDelayTime != other.doorOpenerDelayTime) return false;
    if (this.egressAbortsAAWT != other.egressAbortsAAWT) return false;
    if (this.egressExDoorOpenerTZMask != other.egressExDoorOpenerTZMask) return false;
    if (this.egressExTimeTZMask != other.egressExTimeTZMask) return false;
    if (this.egressImpulseTriggered != other.egressImpulseTriggered) return false;
    if (this.egressTZMask != other.egressTZMask) return false;
    if (this.entryPhoneAllowRemoteControlTZMask != other.entryPhoneAllowRemoteControlTZMask) return false;
    if (this.entryPhoneAllowRemoteOpenTZMask != other.entryPhoneAllowRemoteOpenTZMask) return false;
    if (this.entryPhoneEnabledTZMask != other.entryPhoneEnabledTZMask) return false;
    if (this.entryPhoneShortNumberCallingTZMask != other.entryPhoneShortNumberCallingTZMask) return false;
    if (!Arrays.equals(this.eventFilter, other.eventFilter)) return false;
    if (this.explicitSecurityLevels != other.explicitSecurityLevels) return false;
    if (this.hasDoorContact != other.hasDoorContact) return false;
    if (this.hasLockContact != other.hasLockContact) return false;
    if (this.hasMotorLock != other.hasMotorLock) return false;
    if (this.heldOpenWarningTime != other.heldOpenWarningTime) return false;
    if (this.installed != other.installed) return false;
    if (!Arrays.equals(this.irChannelTZMask, other.irChannelTZMask)) return false;
    if (this.keyPressVolume != other.keyPressVolume) return false;
    if (this.keySound != other.keySound) return false;
    if (this.lockContactNC != other.lockContactNC) return false;
    if (this.lockContactOpensDayLock != other.lockContactOpensDayLock) return false;
    if (this.lockOnSecondEdge != other.lockOnSecondEdge) return false;
    if (this.motorLockStayUnlockedUntilFirstAccess != other.motorLockStayUnlockedUntilFirstAccess) return false;
    if (this.motorLockTimeZoneMask != other.motorLockTimeZoneMask) return false;
    if (this.motorlockLockOnAAWTStart != other.motorlockLockOnAAWTStart) return false;
    if (this.name == null) {
      if (other.name != null) return false;
    } else if (!this.name.equals(other.name)) return false;
    if (this.openTime != other.openTime) return false;
    if (this.poeVout24VOperation != other.poeVout24VOperation) return false;
    if (this.postenIrSound != other.postenIrSound) return false;
    if (this.prolongedUnlockTime != other.prolongedUnlockTime) return false;
    if (this.rc5Sound != other.rc5Sound) return false;
    if (this.registrationTimeZoneMask != other.registrationTimeZoneMask) return false;
    if (!Arrays.equals(this.serialNumber, other.serialNumber)) return false;
    if (this.silentMode != other.silentMode) return false;
    if (this.spokenMessagesOnEgress != other.spokenMessagesOnEgress) return false;
    if (this.spokenMessagesVolume != other.spokenMessagesVolume) return false;
    if (!Arrays.equals(this.subTerminal, other.subTerminal)) return false;
    if (this.tagSound != other.tagSound) return false;
    if (this.getTamperSensivityA() != other.getTamperSensivityA()) return false;
    if (this.getTamperSensivityB() != other.getTamperSensivityB()) return false;
    if (this.terminalBacklightTimeZoneMask != other.terminalBacklightTimeZoneMask) return false;
    if (!Arrays.equals(this.terminalClickSound, other.terminalClickSound)) return false;
    if (!this.timeSchedule.equals(other.timeSchedule)) return false;
    if (this.unlockTime != other.unlockTime) return false;
    if (this.warningVolume != other.warningVolume) return false;
    if (!this.zoneA.equals(other.zoneA)) return false;
    if (!this.zoneB.equals(other.zoneB)) return false;
    if (this.entryphoneVolume != other.entryphoneVolume) return false;
    if (this.alarmMessagesVolume != other.alarmMessagesVolume) return false;
    return true;
  }

  /**
   * Parses the fields after the base record, in exactly the order writeObject emits them. Any
   * field added, removed or moved on one side must change on the other under the same clevel and
   * isFactor100 conditions, or every later field is read from the wrong offset.
   */
  @Override
  public void readObject(ByteBuffer b)  throws IOException {
    super.readObject(b);
    int clevel = getClevel();
    boolean isf100 = isFactor100();

    // A factor-100 record below clevel 33 carries one extra byte here. It is read and dropped, and
    // writeObject puts a zero byte in its place.
    if (clevel < 33 && isf100) {
      TypeReader.readUnsignedByte(b); // Was removed from the Node since db_clevel 33.
    }

    ip = TypeReader.readUnsignedInt(b);
    netmask = TypeReader.readUnsignedInt(b);
    gateway = TypeReader.readUnsignedInt(b);
    unlockTime = TypeReader.readUnsignedShort(b);
    openTime = TypeReader.readUnsignedShort(b);
    heldOpenWarningTime = TypeReader.readUnsignedShort(b);
    prolongedUnlockTime = TypeReader.readUnsignedByte(b);
    // Uses the same width, 33, that writeObject uses for the name.
    name = TypeReader.readStr(b, 33, true);
    timeSchedule = new RecordId(getRecordIdDataType(), b);

    // Below clevel 35 no location is read, and mLocation keeps whatever value it held before this
    // call.
    if (clevel >= 35)
      mLocation = b.getInt();

    // Only factor-100 records carry an organisation unit. Factor-1 records get a RecordId with the
    // default id, so getOrganisationUnit and store still have an object to work on.
    if (isf100) {
      organisationUnit = new RecordId(getRecordIdDataType(), b);
      if (clevel < 33)
        domainId = TypeReader.readUnsignedInt(b);
    } else {
      organisationUnit = new RecordId(getRecordIdDataType());
    }

    // Two SubTerminal parts always follow, and each one parses its own bytes from the same buffer.
    subTerminal = new SubTerminal[2];
    for (int i = 0; i < subTerminal.length; i++) {
      subTerminal[i] = new SubTerminal(getSystemContext(), b);
    }


    // Records below clevel 30 carry two SubModule parts; at higher levels subModule is not
    // assigned here.
    if (clevel < 30) {
      subModule = new SubModule[2];
      for (int i = 0; i < subModule.length; i++) {
        subModule[i] = new SubModule(getSystemContext(), b);
      }
    }

    capabilities = TypeReader.readByteArray(b, 8);
    serialNumber = TypeReader.readByteArray(b, 6);
    terminalClickSound = TypeReader.readByteArray(b, 4);
    motorLockTimeZoneMask = TypeReader.readUnsignedByte(b);
    registrationTimeZoneMask = TypeReader.readUnsignedByte(b);
    egressTZMask = TypeReader.readUnsignedByte(b);
    egressExTimeTZMask = TypeReader.readUnsignedByte(b);
    egressExDoorOpenerTZMask = TypeReader.readUnsignedByte(b);
    // Factor-1 records carry the backlight mask here. For factor-100 records,
    // getTerminalBacklightTimeZoneMask reads it from the SubTerminal instead.
    if (!isf100) {
      terminalBacklightTimeZoneMask = TypeReader.readUnsignedByte(b);
    }

    zoneA = new RecordId(getRecordIdDataType(), b);
    zoneB = new RecordId(getRecordIdDataType(), b);

    DBMetrics dbm = getDBMetrics();

    // The filter length comes from DBMetrics, so reader and writer must use the same metrics for
    // the layout to line up.
    eventFilter = TypeReader.readByteArray(b, dbm.EVENT_FILTER_SIZE);
    auxRelayFunction = TypeReader.readUnsignedByte(b);
    hasMotorLock = TypeReader.readBoolean(b);
    hasLockContact = TypeReader.readBoolean(b);
    hasDoorContact = TypeReader.readBoolean(b);
    // b.get sign-extends, so a stored 0xFF reads as -1 here, while fields read with
    // readUnsignedByte give 0..255. The byte cast in writeObject lets either form round-trip.
    alarmRelayFunction = b.get();
    doorContactNC = TypeReader.readBoolean(b);
    lockContactNC = TypeReader.readBoolean(b);
    lockOnSecondEdge = TypeReader.readBoolean(b);
    egressImpulseTriggered = TypeReader.readBoolean(b);
    allowCareTakerControl = TypeReader.readBoolean(b);
    motorLockStayUnlockedUntilFirstAccess = TypeReader.readBoolean(b);
    allowPCRemoteControl = TypeReader.readBoolean(b);
    egressAbortsAAWT = TypeReader.readBoolean(b);
    silentMode = TypeReader.readBoolean(b);
    explicitSecurityLevels = TypeReader.readBoolean(b);
    installed = TypeReader.readBoolean(b);
    spokenMessagesVolume = b.get();
    warningVolume = b.get();
    alertVolume = b.get();
    keyPressVolume = b.get();
    alarmPreWarningVolume = b.get();
    delayedDoorOpenedOnEgress = TypeReader.readBoolean(b);
    irChannelTZMask = TypeReader.readByteArray(b, 3);
    // This block is for factor-1 records only, like the backlight mask. Factor-100 records keep
    // tamper sensitivity in the SubTerminal parts.
    if (!isf100) {
      tamperSensivityA = b.get();
      tamperSensivityB = b.get();
    }
    tagSound = b.get();
    keySound = b.get();
    accessGrantedSound = b.get();
    rc5Sound = b.get();
    postenIrSound = b.get();
    poeVout24VOperation = TypeReader.readBoolean(b);
    motorlockLockOnAAWTStart = TypeReader.readBoolean(b);
    spokenMessagesOnEgress = TypeReader.readBoolean(b);
    entryPhoneAllowRemoteOpenTZMask = TypeReader.readUnsignedByte(b);
    entryPhoneShortNumberCallingTZMask = TypeReader.readUnsignedByte(b);
    entryPhoneEnabledTZMask = TypeReader.readUnsignedByte(b);
    doorOpenerDelayTime = TypeReader.readUnsignedByte(b);
    auxRelayNC = TypeReader.readBoolean(b);
    entryPhoneAllowRemoteControlTZMask = TypeReader.readUnsignedByte(b);
    lockContactOpensDayLock = TypeReader.readBoolean(b);
    // The security level override fields exist from clevel 30 on; below that they keep their prior
    // values.
    if (clevel >= 30) {
      doorSecurityLevelOverride = b.get();
      doorSecurityLevelOverrideStart = TypeReader.readUnsignedInt(b);
      doorSecurityLevelOverrideStop = TypeReader.readUnsignedInt(b);
    }
    lldpNegPowerAddon = b.get();
    entryphoneVolume = b.get();
    alarmMessagesVolume = b.get();
    // The tail is nested because each level includes everything from the lower ones. clevel 32
    // adds the radiotag buttons, 33 adds the mic level, and 35 adds the lockdown and emergency
    // flags plus the two input functions. For example, a clevel 33 record ends right after
    // micLevel.
    if (clevel >= 32) {
      radiotagButtonA = b.get();
      radiotagButtonB = b.get();
      radiotagButtonC = b.get();
      radiotagButtonD = b.get();

      if (clevel >= 33) {
        micLevel = b.get();

        if (clevel >= 35) {
          lockDownActive = TypeReader.readBoolean(b);
          emergencyOpenActive = TypeReader.readBoolean(b);

          extIn2Func = b.get();
          extIn1Func = b.get();
        }
      }
    }
  }

  /**
   * Emits the layout that readObject parses, field by field in the same order and under the same
   * clevel and isFactor100 tests. readObject shows what each condition adds.
   */
  @Override
  public void writeObject(ByteBuffer b) {
    super.writeObject(b);
    int clevel = getClevel();
    boolean isf100 = isFactor100();

    // Keeps the byte that the older factor-100 layout expects, always as zero, so the following
    // fields stay at their offsets.
    if (clevel < 33 && isf100) {
      byte ieeeMulticastFilter = 0;
      b.put(ieeeMulticastFilter); // Was removed from the Node since db_clevel 33.
    }

    TypeWriter.writeUnsignedInt(ip, b);
    TypeWriter.writeUnsignedInt(netmask, b);
    TypeWriter.writeUnsignedInt(gateway, b);
    TypeWriter.writeUnsignedShort(unlockTime, b);
    TypeWriter.writeUnsignedShort(openTime, b);
    TypeWriter.writeUnsignedShort(heldOpenWarningTime, b);
    // This is a one-byte slot, so values above 255 lose their high bits. For example, 300 becomes
    // 44 when read back as an unsigned byte.
    b.put((byte) prolongedUnlockTime);
    TypeWriter.writeStr(name, b, 33);
    timeSchedule.writeObject(b);

    // Factor-1 records write their record number as the location instead of mLocation, which
    // matches the init default. Factor-100 records write the field, which init sets to -1.
    if (clevel >= 35)
      b.putInt(isf100 ? mLocation : getRecordNumber());

    // The organisation unit and, below clevel 33, domainId are written only for factor-100
    // records, which matches the branch in readObject.
    if (isf100) {
      organisationUnit.writeObject(b);
      if (clevel < 33)
        TypeWriter.writeUnsignedInt(domainId, b);
    }

    for (SubTerminal t : subTerminal) {
      t.writeObject(b);
    }
    // Uses the same clevel 30 test as readObject; the subModule entries are only present below
    // that level.
    if (clevel < 30) {
      for (SubModule m : subModule) {
        m.writeObject(b);
      }
    }
    // readObject reads back fixed counts of 8, 6 and 4 bytes here, and init and the setters'
    // length checks keep the arrays at those sizes.
    TypeWriter.writeByteArray(capabilities, b);
    TypeWriter.writeByteArray(serialNumber, b);
    TypeWriter.writeByteArray(terminalClickSound, b);
    b.put((byte) motorLockTimeZoneMask);
    b.put((byte) registrationTimeZoneMask);
    b.put((byte) egressTZMask);
    b.put((byte) egressExTimeTZMask);
    b.put((byte) egressExDoorOpenerTZMask);
    if (!isf100) {
      b.put((byte) terminalBacklightTimeZoneMask);
    }

    zoneA.writeObject(b);
    zoneB.writeObject(b);
    TypeWriter.writeByteArray(eventFilter, b);
    b.put((byte) auxRelayFunction);
    TypeWriter.writeBoolean(hasMotorLock, b);
    TypeWriter.writeBoolean(hasLockContact, b);
    TypeWriter.writeBoolean(hasDoorContact, b);
    b.put((byte) alarmRelayFunction);
    TypeWriter.writeBoolean(doorContactNC, b);
    TypeWriter.writeBoolean(lockContactNC, b);
    TypeWriter.writeBoolean(lockOnSecondEdge, b);
    TypeWriter.writeBoolean(egressImpulseTriggered, b);
    TypeWriter.writeBoolean(allowCareTakerControl, b);
    TypeWriter.writeBoolean(motorLockStayUnlockedUntilFirstAccess, b);
    TypeWriter.writeBoolean(allowPCRemoteControl, b);
    TypeWriter.writeBoolean(egressAbortsAAWT, b);
    TypeWriter.writeBoolean(silentMode, b);
    TypeWriter.writeBoolean(explicitSecurityLevels, b);
    TypeWriter.writeBoolean(installed, b);
    b.put((byte) spokenMessagesVolume);
    b.put((byte) warningVolume);
    b.put((byte) alertVolume);
    b.put((byte) keyPressVolume);
    b.put((byte) alarmPreWarningVolume);
    TypeWriter.writeBoolean(delayedDoorOpenedOnEgress, b);
    TypeWriter.writeByteArray(irChannelTZMask, b);
    // The tamper bytes follow the same factor-1-only rule as the backlight mask above.
    if (!isf100) {
      b.put((byte) tamperSensivityA);
      b.put((byte) tamperSensivityB);
    }
    // The sound fields are already bytes, so they go out without a cast.
    b.put(tagSound);
    b.put(keySound);
    b.put(accessGrantedSound);
    b.put(rc5Sound);
    b.put(postenIrSound);
    TypeWriter.writeBoolean(poeVout24VOperation, b);
    TypeWriter.writeBoolean(motorlockLockOnAAWTStart, b);
    TypeWriter.writeBoolean(spokenMessagesOnEgress, b);
    b.put((byte) entryPhoneAllowRemoteOpenTZMask);
    b.put((byte) entryPhoneShortNumberCallingTZMask);
    b.put((byte) entryPhoneEnabledTZMask);
    b.put((byte) doorOpenerDelayTime);
    TypeWriter.writeBoolean(auxRelayNC, b);
    b.put((byte) entryPhoneAllowRemoteControlTZMask);
    TypeWriter.writeBoolean(lockContactOpensDayLock, b);

    if (clevel >= 30) {
      b.put(doorSecurityLevelOverride);
      TypeWriter.writeUnsignedInt(doorSecurityLevelOverrideStart, b);
      TypeWriter.writeUnsignedInt(doorSecurityLevelOverrideStop, b);
    }
    b.put(lldpNegPowerAddon);
    b.put((byte) entryphoneVolume);
    b.put((byte) alarmMessagesVolume);
    // Each nested block must match the corresponding nested block in readObject. A record written
    // at clevel 32 stops after radiotagButtonD.
    if (clevel >= 32) {
      b.put(radiotagButtonA);
      b.put(radiotagButtonB);
      b.put(radiotagButtonC);
      b.put(radiotagButtonD);

      if (clevel >= 33) {
        b.put((byte) micLevel);

        if (clevel >= 35) {
          TypeWriter.writeBoolean(lockDownActive, b);
          TypeWriter.writeBoolean(emergencyOpenActive, b);
          b.put((byte) extIn2Func);
          b.put((byte) extIn1Func);
        }
      }
    }
  }
}
