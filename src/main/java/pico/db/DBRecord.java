/*
 * Holds the common header of a table record: timestamp, CRC, record number, the invalid, deleted
 * and main-item flags, and the number of the main item. A record is either created empty from a
 * SystemContext or decoded from a ByteBuffer. In both cases the file type and chained record
 * number come from constructor arguments and are never serialized. readObject and writeObject use
 * one fixed field order, with record-id widths set by clevel through DBObject.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.NamedObject;

/**
 * DBRecord is the base class for all table records. It provides a common
 * interface to the basic DB structure.
 *
 */
public class DBRecord extends DBObject implements NamedObject {

    /**
     * Link to a following record; INVALID_RECORD_NUMBER (-1) means there is none, as
     * hasChainedRecord checks.
     */
    private final RecordId chainedRecordNumber;
    private final short fileType;
    private RecordId recordNumber; // Is the recordNumber of objects saved in the DB
    private long timeStamp;// Unsigned int
    private long mCrc;// Unsigned int

    private boolean mInvalid;
    private boolean mDeleted; // Flag for marking objects as deleted before removing them
    private boolean mainItem;
    private RecordId mainItemRecordNumber;

    private boolean mLocked; // Indicates if the object is manipulated by some server job
    public static final int INVALID_RECORD_NUMBER = -1;

    public DBRecord(SystemContext c, short filetype, int chainedrecnbr) {
        super();
        initSystemContextedData(c);
        initSpecialized();

        int clevel = getClevel();
        chainedRecordNumber = new RecordId(getRecordIdDataType(clevel), chainedrecnbr);
        fileType = filetype;
        recordNumber = new RecordId(getRecordIdDataType(clevel));

        // A new record counts as its own main item and has a default main item record number.
        mainItem = true;
        mainItemRecordNumber = new RecordId(getRecordIdDataType(clevel));
    }

    public DBRecord(SystemContext c, short filetype, int chainedrecnbr, ByteBuffer b) throws IOException {
        super();
        // The context must be set before initFromBuffer so that clevel and the record-id type are
        // available while decoding.
        initSystemContextedData(c);
        initFromBuffer(b);
        // Assigned after decoding because it is final and is not part of the serialized data.
        chainedRecordNumber = new RecordId(getRecordIdDataType(getClevel()), chainedrecnbr);
        fileType = filetype;
    }

    @Published
    public boolean getMarkedAsDeleted() {
        return mDeleted;
    }

    @Published
    public boolean getLocked() {
        return mLocked;
    }

    @Published
    public int getRecordNumber() {
        return recordNumber.getId();
    }

    @Published
    public boolean getIsMainItem() {
        return mainItem;
    }

    @Published
    public int getMainItemRecordNumber() {
        return mainItemRecordNumber.getId();
    }

    @Published
    public long getTimeStamp() {
        return timeStamp;
    }

    @Published
    public boolean getInvalid() {
        return mInvalid;
    }

    @Published
    public void setMarkedAsDeleted(boolean value) {
        mDeleted = value;
    }

    @Published
    public void setIsMainItem(boolean value) {
        mainItem = value;
    }

    @Published
    public void setLocked(boolean value) {
        mLocked = value;
    }

    @Published
    public void setMainItemRecordNumber(int value) {
        mainItemRecordNumber.setId(value);
    }

    @Published
    public void setRecordNumber(int value) {
        recordNumber.setId(value);
    }

    @Published
    public void setTimeStamp(long value) {
        timeStamp = value;
    }

    @Published
    public void setInvalid(boolean value) {
        mInvalid = value;
    }

    @Override
    public Object clone() {
        try {
            // chainedRecordNumber stays shared with the original because it is final and this
            // class never changes it. The other two ids are copied because their setters change
            // them in place.
            DBRecord obj = (DBRecord) super.clone();
            obj.mainItemRecordNumber = (RecordId) mainItemRecordNumber.cloneInstance();
            obj.recordNumber = (RecordId) recordNumber.cloneInstance();
            return obj;
        } catch (CloneNotSupportedException ex) {
        }
        return null;
    }

    public int getChainedRecordNumber() {
        return chainedRecordNumber.getId();
    }

    public short getFileType() {
        return fileType;
    }

    @Override
    public String getName() {
        return null; // TODO this makes no sense
    }

    public DBInfoRecord convertToInfoRecord() {
        return null;
    }

    public boolean hasChainedRecord() {
        return chainedRecordNumber.getId() != INVALID_RECORD_NUMBER;
    }

    public boolean isMainItem() {
        return mainItem;
    }

    public void setName(String value) {
    } // TODO this makes no sense

    @Override
    public void store() {
        super.store();
        mainItemRecordNumber.store();
        recordNumber.store();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        // Layout: unsigned 32-bit timestamp, unsigned 32-bit CRC, record number, then the invalid,
        // deleted and main-item booleans, one reserved byte and the main item record number.
        // writeObject must follow the same order.
        timeStamp = TypeReader.readUnsignedInt(b);
        mCrc = TypeReader.readUnsignedInt(b);
        int clevel = getClevel();
        recordNumber = new RecordId(getRecordIdDataType(clevel), b);
        mInvalid = TypeReader.readBoolean(b);
        mDeleted = TypeReader.readBoolean(b);
        mainItem = TypeReader.readBoolean(b);
        // Reserved byte
        TypeReader.readUnsignedByte(b);
        mainItemRecordNumber = new RecordId(getRecordIdDataType(clevel), b);
    }

    @Override
    public void writeObject(ByteBuffer b) {
        TypeWriter.writeUnsignedInt(timeStamp, b);
        // mCrc has no setter here, so it is written back as read, or as 0 for a record built from
        // scratch.
        TypeWriter.writeUnsignedInt(mCrc, b);
        recordNumber.writeObject(b);
        TypeWriter.writeBoolean(mInvalid, b);
        TypeWriter.writeBoolean(mDeleted, b);
        TypeWriter.writeBoolean(mainItem, b);
        // Reserved byte
        b.put((byte) 0);

        mainItemRecordNumber.writeObject(b);
    }

    public String print() {
        final StringBuilder sb = new StringBuilder();
        sb.append("fileType:").append(fileType).append(", timeStamp: ").append(timeStamp).append(", mCrc:").append(mCrc).
                append(", recordNumber:").append(recordNumber).append(", invalid:").append(mInvalid).
                append(", deleted:").append(mDeleted).append(", mainItem:").append(mainItem).append(", mainItemRecord:").append(mainItemRecordNumber);
        return sb.toString();
    }

}
