/*
 * Holds one event record and converts it between three forms: an EventPico copied in by the third
 * constructor, a fixed-layout binary record read and written by readPersistentData and
 * writePersistentData, and an object stream that readObject and writeObject extend with trailing
 * fields. The record layout depends on the SystemContext's clevel and isPico flag, so every
 * constructor runs initSystemContextedData before any read. Several values are packed: primaryData
 * carries user above bit 15 and operationSpecial in its low 15 bits, and timeStamp is stored apart
 * from the hour offset in localTimeOffset, which the time getters add back.
 */
package pico.types;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.db.DBObject;
import pico.io.DateTypeConverter;
import pico.services.Session;

public class Event100 extends DBObject implements DbEvent, CustomEvent {

  private long sequenceId;
  private long timeStamp; // Note: this is not the _local_ SecondsPart of the TimeStamp! It must be interpreted together with localTimeOffs.
  private byte subSecondId;
  private int sourceAddress;
  private int subSourceAddress;
  private int eventType;
  private int method;
  private int operationSpecial;
  private int operationShow;
  private int organisationUnit;
  private String origin;
  private String originator;

  private SecurityToken token;

  private long dataPart1;
  /**
   * Packs user into bits 15 and up and operationSpecial's 15-bit two's-complement form into bits 0
   * to 14; getPrimaryDataUser, getAckedId and readPersistentData take it apart again.
   */
  private long primaryData;
  /**
   * After readPersistentData this holds a 4-byte encoding of dataPart1, so it mirrors dataPart1
   * rather than carrying separate data.
   */
  private byte[] dataPart; // 4bytes

  private boolean definedAsAlarm;

  private boolean alarmNotYetRestored;
  private boolean alarmAcknowledged;
  /**
   * Counted in hours: getTimeStamp and getLocalTime add localTimeOffset * 3600 to the stored
   * seconds value, and the EventPico constructor subtracts it in milliseconds before storing.
   */
  private int localTimeOffset;
  private boolean realTimeEvent;

  private String subSourceName;

  private String text;
  // not persisted
  int user;

  private final Session mSession;

  /**
   * Stays -1 until setRecordPointer assigns a position.
   */
  private long recordPointer = -1;

  /**
   * Filled only by readObject at clevel 35 or higher; otherwise it stays 0 and appears only in
   * toString and print.
   */
  private long genericFileRecordId;

  public Event100(Session s) {
    mSession = s;
    initSystemContextedData(s.getSystemContext());
  }

  /**
   * Reads with readPersistentData, not readObject, so genericFileRecordId and realTimeEvent keep
   * their defaults.
   */
  public Event100(Session s, ByteBuffer serialized) throws java.io.IOException {
    mSession = s;
    initSystemContextedData(s.getSystemContext());
    initFromBuffer(serialized);
  }

  /**
   * Copies an EventPico, moving its timestamp back by its hour offset before storing, e.g. an
   * offset of 2 turns a local 12:00 into a stored 10:00 that getTimeStamp shifts forward again.
   */
  public Event100(EventPico e, Session s) {
    initSystemContextedData(s.getSystemContext());

    setSequenceId(e.getSequenceId());
    setTimeStamp(new DateTime(e.getTimeStamp().asMilliSeconds() - e.getLocalTimeOffset() * 3600000L));
    setLocalTimeOffset(e.getLocalTimeOffset());
    setSourceAddress(e.getSourceAddress());
    setSubSecondId(e.getSubSecondId());
    setSubSourceAddress(e.getSubSourceAddress());
    setEventType(e.getEventType());
    setMethod(e.getMethod());
    setDataPart1(e.getDataPart1());
    dataPart = e.getDataPart();

    setUser(e.getUser());
    operationSpecial = e.getOperationSpecial();
    // operationSpecial is a signed 15-bit value
    if (operationSpecial >= 0x4000) {
      // Folds 0x4000..0x7FFF onto -0x4000..-1, e.g. 0x7FFF becomes -1 and 0x4000 becomes -0x4000.
      operationSpecial -= 0x8000;
    }
    // Example: user 2 and operationSpecial -1 give 0x10000 | 0x7FFF = 0x17FFF, from which
    // readPersistentData recovers both values.
    primaryData = (user << 15) | (operationSpecial & 0x7FFF);

    int op = e.getOperationShow();
    // Both 0xFFFF and -1 are treated as the all-ones value and stored as 0x7FFF, the widest value
    // the code keeps here.
    if ((op == 0xFFFF) || (op == -1)) {
      setOperationShow(0x7FFF);
    } else {
      setOperationShow(op);
    }

    setUserName(e.getUserName());
    // origin takes the full source name, so getSourceName and getFullSourceName return the same
    // string.
    origin = e.getFullSourceName();
    setText(e.getText());
    setDefinedAsAlarm(e.getDefinedAsAlarm());
    setAlarmAcknowledged(false);
    setToken(e.getToken());
    mSession = s;
  }

  /**
   * Re-runs initSystemContextedData with another context, which changes the layout chosen by later
   * reads and writes and the result of getAckedId.
   */
  public void convertSystemContext(SystemContext c) {
    initSystemContextedData(c);
  }

  @Override
  public int getPersistentDataSize() {
    SystemContext c = getSystemContext();
    if ((c.getClevel() >= 33)
            && !c.isPico()) {
      return 107;
    }
    return 103;
  }

  @Override
  @Published
  public int getMethod() {
    return method;
  }

  @Override
  @Published
  public boolean getAlarmNotYetRestored() {
    return alarmNotYetRestored;
  }

  @Published
  public boolean getAlarmAcknowledged() {
    return alarmAcknowledged;
  }

  @Override
  @Published
  public long getDataPart1() {
    return dataPart1;
  }

  @Override
  public byte[] getDataPart() {
    return dataPart;
  }

  @Override
  @Published
  public boolean getDefinedAsAlarm() {
    return definedAsAlarm;
  }

  @Override
  @Published
  public int getEventType() {
    return eventType;
  }

  @Override
  @Published
  public boolean getIsRealTimeEvent() {
    return realTimeEvent;
  }

  @Override
  @Published
  public int getLocalTimeOffset() {
    return localTimeOffset;
  }

  @Override
  @Published
  public int getOperationShow() {
    return operationShow;
  }

  @Override
  @Published
  public int getOperationSpecial() {
    return operationSpecial;
  }

  @Override
  @Published
  public long getSequenceId() {
    return sequenceId;
  }

  @Override
  @Published
  public byte getSubSecondId() {
    return subSecondId;
  }

  @Override
  @Published
  public int getSourceAddress() {
    return sourceAddress;
  }

  @Override
  @Published
  public String getSourceName() {
    return origin;
  }

  @Override
  @Published
  public int getSubSourceAddress() {
    return subSourceAddress;
  }

  @Override
  @Published
  public String getSubSourceName() {
    return subSourceName;
  }

  @Override
  @Published
  public DateTime getTimeStamp() {
    // Adds the hour offset to the stored seconds value before converting, so this yields the same
    // time as getLocalTime.
    return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(timeStamp
            + (localTimeOffset * 3600)));
  }

  @Override
  @Published
  public SecurityToken getToken() {
    // Returns a clone so callers cannot change the stored token; setToken clones on the way in as
    // well.
    return (token != null) ? ((SecurityToken) token.clone()) : null;
  }

  @Override
  @Published
  public int getUser() {
    return user;
  }

  @Override
  public int getPrimaryDataUser() {
    // Drops the 15 operationSpecial bits, e.g. 0x17FFF gives user 2.
    return (int) (primaryData >> 15);
  }

  @Override
  public long getPrimaryData() {
    return primaryData;
  }

  @Override
  @Published
  public String getUserName() {
    return originator;
  }

  @Override
  @Published
  public String getText() {
    return text;
  }

  @Override
  @Published
  public void setDataPart1(long value) {
    dataPart1 = value;
  }

  @Override
  @Published
  public void setMethod(int value) {
    method = value;
  }

  @Override
  @Published
  public void setAlarmNotYetRestored(boolean value) {
    alarmNotYetRestored = value;
  }

  @Published
  public void setAlarmAcknowledged(boolean value) {
    alarmAcknowledged = value;
  }

  @Override
  @Published
  public void setDefinedAsAlarm(boolean value) {
    definedAsAlarm = value;
  }

  @Override
  @Published
  public void setEventType(int value) {
    eventType = value;
  }

  @Override
  @Published
  public void setIsRealTimeEvent(boolean value) {
    realTimeEvent = value;
  }

  @Override
  @Published
  public void setLocalTimeOffset(int value) {
    localTimeOffset = value;
  }

  @Override
  @Published
  public void setOperationSpecial(int value) {
    operationSpecial = value;
  }

  @Published
  public void setOperationShow(int value) {
    operationShow = value;
  }

  @Override
  @Published
  public void setSequenceId(long value) {
    sequenceId = value;
  }

  @Override
  @Published
  public void setSourceAddress(int value) {
    sourceAddress = value;
  }

  @Override
  @Published
  public void setSourceName(String value) {
    origin = value;
  }

  @Override
  @Published
  public void setSubSecondId(byte value) {
    subSecondId = value;
  }

  @Override
  @Published
  public void setSubSourceAddress(int value) {
    subSourceAddress = value;
  }

  @Override
  @Published
  public void setSubSourceName(String value) {
    subSourceName = value;
  }

  @Override
  @Published
  public void setTimeStamp(DateTime value) {
    // Stores the converted value without applying localTimeOffset, so callers pass a time already
    // shifted back as the EventPico constructor does.
    timeStamp = DateTypeConverter.JavaTimeStampToACSTimeStamp(value.
            asMilliSeconds());
  }

  @Override
  @Published
  public void setToken(SecurityToken value) {
    token = (value != null) ? ((SecurityToken) value.clone()) : null;
  }

  @Override
  @Published
  public void setUser(int value) {
    user = value;
  }

  @Override
  @Published
  public void setUserName(String value) {
    originator = value;
  }

  @Override
  @Published
  public void setText(String value) {
    text = value;
  }

  @Override
  public DateTime getLocalTime() {
    return new DateTime(
            DateTypeConverter.
            ACSTimeStampToJavaTimeStamp(timeStamp + (localTimeOffset * 3600)));
  }

  @Override
  public long getRecordPointer() {
    return recordPointer;
  }

  @Override
  public void setRecordPointer(long value) {
    recordPointer = value;
  }

  @Override
  public void setOriginator(String value) {
    originator = value;
  }

  @Override
  public String getFullSourceName() {
    return origin;
  }

  @Override
  public boolean hasText() {
    return (text != null) && !text.isEmpty();
  }

  public int getOrganisationUnit() {
    return organisationUnit;
  }

  @Override
  public int getCcnode() {
    return 2;
  }

  @Override
  public long getAckedId() {
    // Below clevel 33 the id is just dataPart1; from 33 on it adds operationSpecial's 15 bits at
    // bit 32 and organisationUnit from bit 47, e.g. dataPart1 0x10, low bits 3 and unit 1 give
    // 0x10 + (3L << 32) + (1L << 47).
    if (getSystemContext().getClevel() < 33) {
      return dataPart1;
    } else {
      long p2 = ((primaryData & 0x7FFFL) << 32);
      // Casting to long before shifting matters: an int shift by 47 would use only the low 5 bits
      // of the count and shift by 15.
      long p3 = (long)organisationUnit << (15 + 32);
      return dataPart1 + p2 + p3;
    }
  }

  @Override
  public void readPersistentData(ByteBuffer b) {
    // Fields must be read in exactly the order and widths writePersistentData writes them; the
    // sequenceId width follows the same clevel and isPico test as getPersistentDataSize.
    SystemContext c = getSystemContext();
    if ((c.getClevel() >= 33)
            && !c.isPico()) {
      sequenceId = TypeReader.readUnsignedLong(b);
    } else {
      sequenceId = TypeReader.readUnsignedInt(b);
    }
    timeStamp = TypeReader.readUnsignedInt(b);
    localTimeOffset = TypeReader.readUnsignedShort(b);
    sourceAddress = TypeReader.readUnsignedShort(b);
    subSecondId = b.get();
    subSourceAddress = TypeReader.readUnsignedByte(b);
    eventType = TypeReader.readUnsignedByte(b);
    method = TypeReader.readUnsignedByte(b);
    dataPart1 = TypeReader.readUnsignedInt(b);
    // dataPart is rebuilt from dataPart1 instead of being read from the buffer.
    dataPart = new byte[4];
    ByteBuffer datapartbuf = ByteBuffer.wrap(dataPart);
    TypeWriter.writeUnsignedInt(dataPart1, datapartbuf);
    primaryData = TypeReader.readUnsignedInt(b);
    // Recovers operationSpecial from the low 15 bits with the same sign folding as the EventPico
    // constructor.
    operationSpecial = (int) (primaryData & 0x7FFF);
    if (operationSpecial >= 0x4000) {
      operationSpecial -= 0x8000;
    }
    operationShow = TypeReader.readUnsignedShort(b);
    organisationUnit = TypeReader.readUnsignedShort(b);
    // The two strings occupy fixed 41- and 32-byte fields, matching writePersistentData.
    origin = TypeReader.readStr(b, 41, true);
    originator = TypeReader.readStr(b, 32, true);
    definedAsAlarm = TypeReader.readBoolean(b);
    alarmAcknowledged = TypeReader.readBoolean(b);

    // For event types with an explicit token, the token id puts dataPart1 above primaryData, and
    // method picks the type: 7 gives Rf, 8 gives Mifare, anything else CodeKey; mSession must be
    // set for the token settings.
    if (EventType.hasExplicitSecurityToken(eventType, true)) {
      long rawtokenid = (dataPart1 << 32) + primaryData;
      SecurityToken.SecurityTokenType tokentype;
      if (method == 7) {
        tokentype = SecurityToken.SecurityTokenType.Rf;
      } else if (method == 8) {
        tokentype = SecurityToken.SecurityTokenType.Mifare;
      } else {
        tokentype = SecurityToken.SecurityTokenType.CodeKey;
      }
      token = new SecurityToken(tokentype, BigInteger.valueOf(rawtokenid),
              mSession.getSystemServices().getSecurityTokenSettings());
      token.setPreSelected();
    }

    // user is not stored on its own in the record; here it is taken from primaryData's bits above
    // 15.
    user = (int) (primaryData >> 15);
  }

  @Override
  public String toString() {
    // Lists the raw stored fields; print adds the decoded date and user.
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName());
    sb.append("[");
    sb.append("sequenceId=").append(sequenceId);
    sb.append(", timeStamp=").append(timeStamp);
    sb.append(", localTimeOffs=").append(localTimeOffset);
    sb.append(", subSecondId=").append(subSecondId);
    sb.append(", sourceAddr=").append(sourceAddress);
    sb.append(", subSourceAddr=").append(subSourceAddress);
    sb.append(", eventType=").append(eventType);
    sb.append(", method=").append(method);
    sb.append(", operation=").append(operationShow);
    sb.append(", organisationUnit=").append(organisationUnit);
    sb.append(", fileRecordId=").append(genericFileRecordId);
    sb.append(", origin=").append(origin);
    sb.append(", originator=").append(originator);
    sb.append(", defAsAlarm=").append(definedAsAlarm);
    sb.append(", alarmAck=").append(alarmAcknowledged);
    sb.append("]");
    return sb.toString();
  }

  @Override
  public void writePersistentData(ByteBuffer b) {
    SystemContext c = getSystemContext();
    if ((c.getClevel() >= 33)
            && !c.isPico()) {
      TypeWriter.writeUnsignedLong(sequenceId, b);
    } else {
      TypeWriter.writeUnsignedInt(sequenceId, b);
    }
    TypeWriter.writeUnsignedInt(timeStamp, b);
    TypeWriter.writeUnsignedShort(localTimeOffset, b);
    TypeWriter.writeUnsignedShort(sourceAddress, b);
    b.put(subSecondId);
    b.put((byte) subSourceAddress);
    b.put((byte) eventType);
    b.put((byte) method);
    TypeWriter.writeUnsignedInt(dataPart1, b);
    TypeWriter.writeUnsignedInt(primaryData, b);
    TypeWriter.writeUnsignedShort(operationShow, b);
    TypeWriter.writeUnsignedShort(organisationUnit, b);
    TypeWriter.writeStr(origin, b, 41);
    TypeWriter.writeStr(originator, b, 32);
    TypeWriter.writeBoolean(definedAsAlarm, b);
    TypeWriter.writeBoolean(alarmAcknowledged, b);
  }

  @Override
  public void readObject(ByteBuffer b) throws IOException {
    // Reads the persistent record, then at clevel 35 and up skips one byte and reads
    // genericFileRecordId, and finally the realTimeEvent flag.
    readPersistentData(b);
    if (getClevel() >= 35) {
      b.get(); // skip one byte
      genericFileRecordId = TypeReader.readUnsignedInt(b);
    }
    realTimeEvent = TypeReader.readBoolean(b);
    if (realTimeEvent) {
      realTimeEvent = true;
    }
  }

  @Override
  public void writeObject(ByteBuffer b) {
    // Writes the persistent record followed by the realTimeEvent flag only.
    writePersistentData(b);
    TypeWriter.writeBoolean(realTimeEvent, b);
  }

  public String print() {
    // Converts the raw timeStamp without the hour offset, so the date shown is the stored,
    // unshifted time.
    long vakaTime
            = DateTypeConverter.ACSTimeStampToJavaTimeStamp(timeStamp);
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName()).append("[");
    sb.append("sequenceId=").append(sequenceId);
    sb.append(", timeStamp=").append(timeStamp).append("L/");
    sb.append(new DateTime(vakaTime).toAnsiDateString());
    sb.append(", localTimeOffs=").append(localTimeOffset);
    sb.append(", subSecondId=").append(subSecondId);
    sb.append(", sourceAddr=").append(sourceAddress);
    sb.append(", subSourceAddr=").append(subSourceAddress);
    sb.append(", eventType=").append(eventType);
    sb.append(", method=").append(method);
    sb.append(", operation=").append(operationShow);
    sb.append(", organisationUnit=").append(organisationUnit);
    sb.append(", genericfileId=").append(genericFileRecordId);
    sb.append(", origin=").append(origin);
    sb.append(", originator=").append(originator);
    sb.append(", defAsAlarm=").append(definedAsAlarm);
    sb.append(", alarmAck=").append(alarmAcknowledged);
    sb.append(", user=").append(user);
    sb.append("]");
    return sb.toString();
  }

}
