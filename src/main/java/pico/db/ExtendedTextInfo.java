/*
 * Carries the summary form of an extended text: the base info record plus its owner's file type
 * and record number, serialised only for valid records.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class ExtendedTextInfo extends DBInfoRecord {

    private short ownerFileType;
    private int ownerRecordId;

    public ExtendedTextInfo(SystemContext c, int recnbr) {
        super(c, FileType.EXTENDEDTEXT_FILE, recnbr);
    }

    public ExtendedTextInfo(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, FileType.EXTENDEDTEXT_FILE, serialized);
    }

    @Published
    public short getOwnerFileType() {
        return ownerFileType;
    }

    @Published
    public int getOwnerRecordNumber() {
        return ownerRecordId;
    }

    @Published
    public void setOwnerFileType(short ownerFileType) {
        this.ownerFileType = ownerFileType;
    }

    @Published
    public void setOwnerRecordNumber(int ownerRecordId) {
        this.ownerRecordId = ownerRecordId;
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);
        // Invalid info records stop after the base fields, so owner values are neither read nor
        // written for them.
        if (isValid()) {
            // A string field of width 1 precedes the owner data; it is read and discarded here,
            // and filled from getName() on write.
            TypeReader.readStr(b, 1, true);
            ownerFileType = TypeReader.readUnsignedByte(b);
            ownerRecordId = b.getInt();
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        if (isValid()) {
            TypeWriter.writeStr(getName(), b, 1);
            b.put((byte) ownerFileType);
            b.putInt(ownerRecordId);
        }
    }
}
