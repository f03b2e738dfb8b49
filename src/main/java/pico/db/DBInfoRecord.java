/*
 * Holds the shared header of an info-table record: a file type, flags, a name, its own record
 * number and the number of the main record it belongs to. An instance is either built new from a
 * SystemContext or decoded from a ByteBuffer. readObject and writeObject share one layout: the
 * record-id width comes from DBObject, and the flag bytes and main-record field depend on clevel
 * and FLAG_MAIN_RECORD. clone, store and init each handle the two RecordId fields as well as the
 * plain fields, because RecordId objects are changed in place by the setters.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Comparator;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.data.annotation.Published;
import pico.types.IdentityObject;
import pico.utils.FlagsHelper;
import pico.utils.NamedObject;

/**
 * Base class for all infotables (info stores general data shared by all tables)
 *
 */
public class DBInfoRecord extends DBObject implements IdentityObject, NamedObject {

    private short fileType;
    private int flags;

    private String name; // The name
    private RecordId recordNumber; // The number of this record of the table
    private RecordId mainRecordNumber; // Record number of the node to which this record belongs
    /**
     * Bit in the low flag byte; when it is set the record is its own main record and no main
     * record number is serialized.
     */
    public static final int FLAG_MAIN_RECORD = 0x0080;

    /**
     * Records that are null or have a null name sort after all named records, and two such records
     * compare equal, so [null-named, "B", "A"] sorts to ["A", "B", null-named].
     */
    public static class NameComparator implements Comparator<DBInfoRecord> {

        @Override
        public int compare(DBInfoRecord x, DBInfoRecord y) {
            if (x == null || x.getName() == null) {
                return (y == null || y.getName() == null) ? 0 : 1;
            }
            if (y == null || y.getName() == null) {
                return -1;
            }
            return x.getName().compareTo(y.getName());
        }
    }

    public DBInfoRecord(SystemContext c, short filetype, int recnbr) {
        super();
        initSystemContextedData(c);
        initSpecialized();
        // New records start as main records, so writeObject emits no mainRecordNumber until
        // setIsMainRecord(false) clears the bit.
        flags = FLAG_MAIN_RECORD;
        fileType = filetype;
        recordNumber = new RecordId(getRecordIdDataType(), recnbr);
        mainRecordNumber = new RecordId(getRecordIdDataType());
    }

    /**
     * A record number of -1 makes isValid false, so this instance serializes only its id.
     */
    protected DBInfoRecord() {
        name = "";
        recordNumber = new RecordId(RecordIdDataType.SignedInt, -1);
    }

    public DBInfoRecord(SystemContext c, short filetype, ByteBuffer serialized) throws IOException {
        // The context is set first so the record-id data type and clevel are known before the
        // buffer is decoded.
        initSystemContextedData(c);
        initFromBuffer(serialized);
        fileType = filetype;
    }

    public short getFileType() {
        return fileType;
    }

    @Override
    public int getId() {
        return recordNumber.getId();
    }

    public int getRecordNumber() {
        return recordNumber.getId();
    }

    @Published
    public int getFlags() {
        return flags;
    }

    @Published
    public int getMainRecordNumber() {
        return mainRecordNumber.getId();
    }

    @Override
    @Published
    public String getName() {
        return name;
    }

    @Published
    public void setFlags(int value) {
        flags = value;
    }

    @Published
    public void setMainRecordNumber(int value) {
        mainRecordNumber.setId(value);
    }

    @Published
    public void setName(String value) {
        name = value;
    }

    @Override
    public Object clone() {
        try {
            // setMainRecordNumber changes a RecordId in place, so both ids are copied; otherwise
            // the clone's setters would change this record too.
            DBInfoRecord r = (DBInfoRecord) super.clone();
            r.mainRecordNumber = (RecordId) mainRecordNumber.cloneInstance();
            r.recordNumber = (RecordId) recordNumber.cloneInstance();
            return r;
        } catch (CloneNotSupportedException ex) {
        }
        return null;
    }

    @Override
    public void init() {
        // Call super
        super.init();

        // Resets both ids to a default RecordId of the context's data type; any number given to
        // the constructor is dropped.
        mainRecordNumber = new RecordId(getRecordIdDataType());
        recordNumber = new RecordId(getRecordIdDataType());
    }

    public boolean isValid() {
        // -1 marks a record with no body; readObject and writeObject both stop after the id in
        // that case.
        return recordNumber.getId() != -1;
    }

    public boolean isMainRecord() {
        return FlagsHelper.isFlagSet(getFlags(), FLAG_MAIN_RECORD);
    }

    public void setIsMainRecord(boolean value) {
        setFlags(FlagsHelper.setFlag(getFlags(), FLAG_MAIN_RECORD, value));
    }

    @Override
    public void store() {
        super.store();
        mainRecordNumber.store();
        recordNumber.store();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        boolean isEqual = true;

        final DBInfoRecord other = (DBInfoRecord) obj;

        isEqual = isEqual && this.fileType == other.fileType;
        isEqual = isEqual && this.flags == other.flags;

        isEqual = isEqual && (this.name != null ? this.name.equals(other.name) : other.name == null);
        isEqual = isEqual && this.recordNumber.equals(other.recordNumber);
        isEqual = isEqual && this.mainRecordNumber.equals(other.mainRecordNumber);

        isEqual = isEqual && this.getSystemContext().equals(other.getSystemContext());
        isEqual = isEqual && this.getRecordIdDataType().equals(other.getRecordIdDataType());

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Equal records always have equal recordNumber, so hashing on it alone agrees with equals.
        return recordNumber.hashCode();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        recordNumber = new RecordId(getRecordIdDataType(), b);
        // An invalid record carries no more fields and keeps a default main record number.
        mainRecordNumber = new RecordId(getRecordIdDataType());
        if (isValid()) {
            flags = TypeReader.readUnsignedByte(b);
            int tmp;
            // Below clevel 0x1F the high flag byte is not stored and is rebuilt from bits 5 and 6
            // of the low byte. Example: low byte 0xE0 gives tmp = 0x60 >> 5 = 3, so flags = 0xE0 +
            // 0x300 = 0x3E0.
            if (this.getClevel() < 0x1F) {
                tmp = (flags & 0x60);
                tmp >>= 5;
            } else {
                tmp = TypeReader.readUnsignedByte(b);
            }
            flags += tmp << 8;

            boolean ismainitem = isMainRecord();
            // The main-record bit decides whether a main record number follows in the buffer.
            mainRecordNumber = ismainitem ? new RecordId(getRecordIdDataType()) : new RecordId(getRecordIdDataType(), b);
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        recordNumber.writeObject(b);
        if (isValid()) {
            // The flags are written as readObject reads them: the high byte follows from clevel
            // 0x1F on. FLAG_MAIN_RECORD lies in the low byte.
            b.put((byte) flags);
            // Below clevel 0x1F only the low byte is written, so after a round trip the high byte
            // equals bits 5 and 6 of the low byte, whatever it held before.
            if (this.getClevel() >= 0x1F) {
                b.put((byte) (flags >> 8));
            }
            if (!isMainRecord()) {
                mainRecordNumber.writeObject(b);
            }
        }
    }

    public String print() {
        final StringBuilder sb = new StringBuilder();
        // fileType & 0xFFFF prints the short as unsigned, so a fileType of -1 shows as 65535.
        sb.append(name).append(" recNo=").append(recordNumber).append(", mainRecNo=").append(mainRecordNumber).append(", type=").append(fileType & 0xFFFF).append(", flags=").append(flags);
        return sb.toString();
    }
}
