/*
 * Reads and writes the fixed header that begins every DAP message, and holds its fields for
 * callers to get and set. readObject and writeObject walk the same byte order: two marker bytes of
 * value 1, the message size, the source and then the destination controller address, four one-byte
 * routing fields, 16 random bytes, 16 checksum bytes, then class, type, owner and item count. Both
 * controller addresses are created once and filled in place by readObject. updateMessageSize
 * patches the size inside a buffer that already holds a serialized header.
 */
package pico.comm.dap;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.io.Streamable;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeUtils;

public class MessageHeader implements Streamable {

    private short destConnectionId;
    private ControllerAddress destControllerAddr;
    private short flags;
    private short items;
    private short messageClass;
    private short messageType;
    private short messageOwnerId;
    private int messageSize;
    private short priority;
    private short sourceConnectionId;
    private ControllerAddress sourceControllerAddr;

    /**
     * Fixed at 16 bytes and final, so only readObject changes its contents and writeObject sends
     * them back out; a header built with the constructor writes 16 zero bytes here.
     */
    private final byte[] cryptRandom = new byte[16];
    /**
     * Unlike cryptRandom, the setter can swap this array, and both readObject and writeObject loop
     * over its current length, so any array that is not 16 bytes long shifts every field after it.
     */
    private byte[] md5Checksum = new byte[16];

    /**
     * A bit within the flags byte; test it with getFlags() & FLAG_ENCRYPTED.
     */
    public static final short FLAG_ENCRYPTED = 0x01;

    /**
     * The offsets fit together: 12 plus 16 random bytes gives 28, 28 plus 16 checksum bytes gives
     * 44, and 44 plus the four trailing one-byte fields (class, type, owner, items) gives the
     * 48-byte total.
     */
    public static final int TRANSPORT_DATA_SIZE = 48;
    public static final int OFFSET_CRYPT_RANDOM = 12;
    public static final int OFFSET_MD5_CHECKSUM = 28;
    public static final int OFFSET_CHECKED_DATA = 44;

    /**
     * Both addresses must exist before readObject runs, because it reads into them rather than
     * creating new ones.
     */
    public MessageHeader() {
        destControllerAddr = new ControllerAddress();
        sourceControllerAddr = new ControllerAddress();
    }

    public short getDestConnectionId() {
        return destConnectionId;
    }

    public int getDestControllerId() {
        return destControllerAddr.getLocalControllerId();
    }

    public ControllerAddress getDestControllerAddress() {
        return destControllerAddr;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * When the marker bytes do not match, the IOException propagates and the buffer keeps whatever
     * bytes were already consumed.
     */
    public static MessageHeader getFromBuffer(ByteBuffer b) throws IOException {
        MessageHeader header = new MessageHeader();
        header.readObject(b);
        return header;
    }

    public short getItems() {
        return items;
    }

    /**
     * Returns the live array, so changes made by the caller show up in the next writeObject.
     */
    public byte[] getMD5Checksum() {
        return md5Checksum;
    }

    public short getMessageClass() {
        return messageClass;
    }

    public short getMessageOwnerId() {
        return messageOwnerId;
    }

    public int getMessageSize() {
        return messageSize;
    }

    public short getMessageType() {
        return messageType;
    }

    public short getPriority() {
        return priority;
    }

    public short getSourceConnectionId() {
        return sourceConnectionId;
    }

    public ControllerAddress getSourceControllerAddress() {
        return sourceControllerAddr;
    }

    public int getLocalSourceControllerId() {
        return sourceControllerAddr.getLocalControllerId();
    }

    /**
     * Comes from getDcuAddress, unlike getDestControllerId, which uses the local id;
     * getLocalSourceControllerId gives the local form for the source.
     */
    public int getSourceControllerId() {
        return sourceControllerAddr.getDcuAddress();
    }

    public void setDestConnectionId(short value) {
        destConnectionId = value;
    }

    /**
     * Stores the caller's object itself, so a later readObject on this header overwrites that
     * object's contents.
     */
    public void setDestControllerAddress(ControllerAddress value) {
        destControllerAddr = value;
    }

    /**
     * Narrowed to short here and widened back to int by getFlags.
     */
    public void setFlags(int value) {
        flags = (short) value;
    }

    public void setItems(short value) {
        items = value;
    }

    public void setMD5Checksum(byte[] value) {
        md5Checksum = value;
    }

    public void setMessageClass(short value) {
        messageClass = value;
    }

    public void setMessageClassAndType(short msgclass, short msgtype) {
        messageClass = msgclass;
        messageType = msgtype;
    }

    public void setMessageOwnerId(short value) {
        messageOwnerId = value;
    }

    public void setMessageSize(int value) {
        messageSize = value;
    }

    public void setMessageType(short value) {
        messageType = value;
    }

    public void setPriority(short value) {
        priority = value;
    }

    public void setSourceControllerAddress(ControllerAddress value) {
        sourceControllerAddr = value;
    }

    public void setSourceConnectionId(short value) {
        sourceConnectionId = value;
    }

    /**
     * Assumes the header starts at position 0 of the buffer: the size sits right after the two
     * marker bytes, at position 2. The buffer is always left at position 0, whatever its position
     * was before the call.
     */
    public void updateMessageSize(int newsize, ByteBuffer b) {
        setMessageSize(newsize);
        b.position(2);
        b.put(TypeUtils.unsignedShortToBytes(messageSize));
        b.position(0);
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {

        // The && short-circuits, so a wrong first byte consumes one byte and a wrong second byte
        // consumes two before the exception.
        if (b.get() == (byte)0x01 && b.get() == (byte)0x01) {
            messageSize = TypeReader.readUnsignedShort(b);
            sourceControllerAddr.readObject(b);
            destControllerAddr.readObject(b);
            priority = (short) b.get();
            destConnectionId = (short) b.get();
            sourceConnectionId = (short) b.get();
            flags = (short) b.get();
            // Both arrays are filled in place, so a reference taken earlier from getMD5Checksum
            // sees the new bytes.
            for (int i = 0; i < cryptRandom.length; i++) {
                cryptRandom[i] = b.get();
            }
            for (int i = 0; i < md5Checksum.length; i++) {
                md5Checksum[i] = b.get();
            }
            messageClass = (short) b.get();
            messageType = (short) b.get();
            messageOwnerId = (short) b.get();
            // The only trailing field read through TypeReader's unsigned helper; the others are
            // raw byte casts.
            items = TypeReader.readUnsignedByte(b);
        } else {
            throw new IOException("Invalid DAP header.");
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        // Must stay in step with readObject, field for field, or a header written here will not
        // read back.
        b.put((byte)0x01);
        b.put((byte)0x01);
        b.put(TypeUtils.unsignedShortToBytes(messageSize));
        sourceControllerAddr.writeObject(b);
        destControllerAddr.writeObject(b);
        b.put(TypeUtils.unsignedByteToByte(priority));
        b.put(TypeUtils.unsignedByteToByte(destConnectionId));
        b.put(TypeUtils.unsignedByteToByte(sourceConnectionId));
        b.put(TypeUtils.unsignedByteToByte(flags));
        for (byte b1 : cryptRandom) {
            // The byte is widened to short with sign extension before it goes through the same
            // helper used for the other one-byte fields.
            short s = b1;
            b.put(TypeUtils.unsignedByteToByte(s));
        }
        for (byte b1 : md5Checksum) {
            short s = b1;
            b.put(TypeUtils.unsignedByteToByte(s));
        }
        b.put(TypeUtils.unsignedByteToByte(messageClass));
        b.put(TypeUtils.unsignedByteToByte(messageType));
        b.put(TypeUtils.unsignedByteToByte(messageOwnerId));
        // Written with a plain narrowing cast, matching the unsigned read in readObject.
        b.put((byte) items);
    }

    /**
     * Debug text only; the random bytes and the checksum are left out.
     */
    public String print(){

        StringBuilder sb = new StringBuilder();
        sb.append("destConnectionId=").append(destConnectionId).
                append(", destControllerAddr=").append(destControllerAddr).
                append(", flags=").append(flags).
                append(", items=").append(items).
                append(", messageClass=").append(messageClass).
                append(", messageType=").append(messageType).
                append(", messageOwnerId=").append(messageOwnerId).
                append(", messageSize=").append(messageSize).
                append(", priority=").append(priority).
                append(", sourceConnectionId=").append(sourceConnectionId).
                append(", sourceControllerAddress=").append(sourceControllerAddr);
        return sb.toString();
    }
}
