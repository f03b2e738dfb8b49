/*
 * Models a text record that belongs to another database record, identified by that owner's file
 * type and record number. It serialises owner and text after the base record fields, and converts
 * itself into an ExtendedTextInfo carrying only the owner link.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class ExtendedText extends DBRecord {

    private short ownerFileType;
    private int ownerRecordId;
    private String data;

    @Override
    public void init() {
        super.init();
    }

    // Construction:
    public ExtendedText(SystemContext c) {
        // New texts start with record number -1, no owner and empty data.
        super(c, FileType.EXTENDEDTEXT_FILE, -1);
        ownerFileType = 0;
        ownerRecordId = 0;
        data = "";
    }

    public ExtendedText(SystemContext c, DBRecord r) {
        super(c, FileType.EXTENDEDTEXT_FILE, -1);
        ownerFileType = r.getFileType();
        ownerRecordId = r.getRecordNumber();
        data = "";
    }

    // Deserialise:
    public ExtendedText(SystemContext c, ByteBuffer b) throws IOException {
        super(c, FileType.EXTENDEDTEXT_FILE, -1, b);
    }

    @Override
    public DBInfoRecord convertToInfoRecord() {
        // The info record gets the owner fields but not the text, and is stored before it is
        // returned.
        ExtendedTextInfo r = new ExtendedTextInfo(getSystemContext(), getRecordNumber());

        r.setOwnerFileType(ownerFileType);
        r.setOwnerRecordNumber(ownerRecordId);
        r.store();

        return r;
    }

    @Published
    public int getOwnerFileType() {
        return ownerFileType;
    }

    @Published
    public int getOwnerRecordNumber() {
        return ownerRecordId;
    }

    @Published
    public String getData() {
        return data;
    }

    @Published
    public void setData(String data) {
        this.data = data;
    }

    @Published
    public void setOwnerFileType(int ownerFileType) {
        // Narrowed to short here and later written as one byte, so only 0..255 survive a round
        // trip; 300 reads back as 44.
        this.ownerFileType = (short) ownerFileType;
    }

    @Published
    public void setOwnerRecordNumber(int ownerRecordId) {
        this.ownerRecordId = ownerRecordId;
    }

    // Data handling:
    @Override
    public boolean isModified() {
        // Only the text is compared with the saved copy; owner changes do not count as
        // modifications.
        return !((ExtendedText) this.getCopyOfThis()).data.equals(data);
    }

    // Serialisation
    @Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);
        ownerFileType = TypeReader.readUnsignedByte(b);
        ownerRecordId = b.getInt();
        int length = TypeReader.readUnsignedShort(b);

        // A zero length prefix means no text bytes follow, so data becomes empty.
        if (length > 0) {
            data = TypeReader.readStr(b, length, true);
        } else {
            data = "";
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        b.put((byte) ownerFileType);
        b.putInt(ownerRecordId);
        // Write order is base fields, owner type byte, owner record int, text length, then text,
        // which readObject reads back in the same order.
        TypeWriter.writeUnsignedShort(data.length(), b);

        if (data.length() > 0) {
            TypeWriter.writeStr(data, b, data.length());
        }
    }
}
