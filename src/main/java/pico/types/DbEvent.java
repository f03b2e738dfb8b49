/*
 * Declares the accessors of an event record: sequence and record identifiers, source and
 * sub-source addresses and names, user, alarm flags, data parts, time values and a security token,
 * with setters for many of them. Some members carry the Published annotation and others do not.
 * Two ByteBuffer pairs move an event to and from binary form: writeObject with readObject, and
 * writePersistentData with readPersistentData.
 */
package pico.types;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.data.annotation.Published;

public interface DbEvent {
    boolean hasText();

    @Published
    String getText();

    @Published
    long getSequenceId();

    long getRecordPointer();

    @Published
    byte getSubSecondId();

    @Published
    boolean getIsRealTimeEvent();

    @Published
    int getLocalTimeOffset();

    /**
     * Unlike getLocalTimeOffset and getTimeStamp, this accessor carries no Published annotation.
     */
    DateTime getLocalTime();

    int getPersistentDataSize();

    @Published
    int getSourceAddress();

    @Published
    String getSourceName();

    @Published
    int getSubSourceAddress();

    @Published
    String getSubSourceName();

    String getFullSourceName();

    @Published
    boolean getDefinedAsAlarm();

    @Published
    boolean getAlarmNotYetRestored();

    @Published
    long getDataPart1();

    byte[] getDataPart();

    @Published
    int getOperationShow();

    @Published
    int getOperationSpecial();

    @Published
    int getEventType();

    @Published
    int getMethod();

    @Published
    int getUser();

    @Published
    int getPrimaryDataUser();

    long getPrimaryData();

    @Published
    DateTime getTimeStamp();

    @Published
    String getUserName();

    @Published
    SecurityToken getToken();

    long getAckedId();

    /**
     * Only readObject declares IOException; readPersistentData does not, so its implementations
     * cannot throw that checked exception.
     */
    void writeObject(ByteBuffer output);

    void readObject(ByteBuffer input) throws IOException;

    void writePersistentData(ByteBuffer output);

    void readPersistentData(ByteBuffer input);

    @Published
    void setAlarmNotYetRestored(boolean alarmNotYetRestored);

    @Published
    void setDataPart1(long dataPart1);

    @Published
    void setDefinedAsAlarm(boolean definedAsAlarm);

    @Published
    void setEventType(int eventType);

    @Published
    void setIsRealTimeEvent(boolean isRealTimeEvent);

    @Published
    void setLocalTimeOffset(int localTimeOffset);

    @Published
    void setMethod(int method);

    @Published
    void setOperationSpecial(int operationSpecial);

    void setRecordPointer(long recordPointer);

    @Published
    void setSequenceId(long sequenceId);

    @Published
    void setSourceAddress(int sourceAddress);

    /**
     * This interface has no matching getter for the originator.
     */
    @Published
    void setOriginator(String originator);

    @Published
    void setSourceName(String sourceName);

    @Published
    void setSubSecondId(byte subSecondId);

    @Published
    void setSubSourceAddress(int subSourceAddress);

    @Published
    void setSubSourceName(String subSourceName);

    @Published
    void setText(String text);

    @Published
    void setTimeStamp(DateTime timeStamp);

    @Published
    void setToken(SecurityToken token);

    @Published
    void setUser(int user);

    @Published
    void setUserName(String userName);
}
