/*
 * Holds one module record: capability and serial bytes, a relay bitmap index, and per-kind
 * settings for relays, audio amplifiers, RF sensitivity with generic outputs, an entry phone
 * record id and motor-lock termination. determineModuleStructType maps the capability bytes to a
 * struct type. That type, with isFactor100 and getClevel, decides which sections readObject and
 * writeObject handle. For factor-100 records with clevel at least 35, every section is on the wire
 * whatever the type, and arrays that do not match the type are dropped afterwards. Otherwise only
 * the type's own section is present. store and isModified also reach into the relay and generic
 * output children.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.types.Capabilities;
import pico.utils.ArrayHelper;

//Multi-purpose module
public class DbModule extends DBRecord {
    //Types
    public static final short STRUCT_RELAY = 0;
    public static final short STRUCT_AUDIO = 1;
    public static final short STRUCT_RF = 2;
    public static final short STRUCT_ENTRYPHONE = 3;
    public static final short STRUCT_MOTORLOCK = 4;
    public static final short STRUCT_NONE = 15;

    /**
     * Null until init or readObject runs; after either it holds CAPABILITIES_BYTE_SIZE bytes,
     * which determineModuleStructType reads.
     */
    private byte[] capabilities;
    private byte[] serialNumber;
    /**
     * Only used by factor-100 records; it is written as a single byte, so values above 255 keep
     * only their low eight bits on the wire.
     */
    int relayBitmapIndex;
    //Audio
    // true - amplifier enabled, false - amplifier disabled.
    private boolean amplifySideA;
    // true - amplifier enabled, false - amplifier disabled.
    private boolean amplifySideB;
    /**
     * Tells writeObject whether the amplifier flags were set by init or readObject; if not,
     * writeObject calls initAudio first so both flags go out as true.
     */
    private boolean isAudioInit;
    //RF
    // timezone number
    private int timezone;
    // range: 0 to MAX_RF_SENSITIVITY
    private int sensitivity;
    //RF
    private GenericOutput[] genericOuts;
    //Motor lock
    boolean termination;
    //RELAY
    public static final int MAX_RELAYS_PER_MODULE = 7;
    public static final int GENERIC_OUTPUTS_PER_MODULE = 4;
    //RF
    public static final int MAX_RF_SENSITIVITY = 4;
    public static final int SERIAL_PC_BYTE_SIZE = 6;
    public static final int SERIAL_CONTROLLER_BYTE_SIZE = 4;
    static final int CAPABILITIES_BYTE_SIZE = 8;
    private ModuleRelay[] mRelays;
    private RecordId entryPhoneRecId;

    public DbModule(SystemContext ctx) {
        super(ctx, (short) 11, -1);
    }

    public DbModule(SystemContext ctx, ByteBuffer bb) throws IOException {
        super(ctx, (short) 11, -1, bb);
    }

    @Published
    public byte[] getCapabilities() {
        return capabilities;
    }

    @Published
    public byte[] getSerialNumber() {
        return serialNumber;
    }

    @Published
    public int getRelayBitmapIndex() {
        // Non-factor-100 records have no stored index, so the record number is returned instead.
        return isFactor100() ? relayBitmapIndex : getRecordNumber();
    }

    /**
     * Gives the position of this module's first relay in a flat numbering with
     * MAX_RELAYS_PER_MODULE slots per module, e.g. with 8 relay modules per domain, domain 2 and
     * index 3: (2 * 8 + 3) * 7 = 133.
     */
    public int getDomainAdjustedBitmapIndex() {
        int tmp;
        if(isFactor100()) {
            int domainId = getDomainId();
            tmp = domainId * getDBMetrics().MAX_RELAYMODULES_PER_DOMAIN + relayBitmapIndex;
        } else {
            tmp = getRecordNumber();
        }
        return tmp * MAX_RELAYS_PER_MODULE;
    }

    public int getDomainId() {
        // Integer division, e.g. with 16 doors per domain, record 70 gives 70 / 32 = 2.
        return getRecordNumber() / (2 * getDBMetrics().MAX_DOORS_PER_DOMAIN);
    }

    @Published
    public boolean getTermination() {
        return termination;
    }

    @Published
    public boolean setTermination(boolean val) {
        // Returns the value just assigned.
        return termination = val;
    }

    @Published
    public void setRelayBitmapIndex(int val) {
        this.relayBitmapIndex = val;
    }

    @Published
    public void setCapabilities(byte[] val) {
        // Copies into the existing array, so init or readObject must have allocated it; input of
        // any length other than 8 is rejected.
        if (val.length != CAPABILITIES_BYTE_SIZE)
            throw new IllegalArgumentException();
        System.arraycopy(val, 0, capabilities, 0, val.length);
    }

    @Published
    public void setSerialNumber(byte[] val) {
        // The check is made on the current array, and val is copied into it, so val must fit
        // within SERIAL_PC_BYTE_SIZE bytes or System.arraycopy throws.
        if (serialNumber.length != SERIAL_PC_BYTE_SIZE)
            throw new IllegalArgumentException();
        System.arraycopy(val, 0, serialNumber, 0, val.length);
    }

    @Override
    public Object clone() {
        // super.clone shares array references; these lines give the clone its own arrays through
        // cloneArray, and the child arrays only when present.
        DbModule obj = (DbModule) super.clone();
        obj.capabilities = (byte[])cloneArray(this.capabilities);
        obj.serialNumber = (byte[])cloneArray(this.serialNumber);
        if(mRelays != null)
            obj.mRelays = (ModuleRelay[])cloneArray(this.mRelays);
        if(genericOuts != null)
            obj.genericOuts = (GenericOutput[])cloneArray(this.genericOuts);
        return obj;
    }

    @Override
    public DBInfoRecord convertToInfoRecord() {
        // The info record carries only the capabilities and the raw relay bitmap index, not the
        // value getRelayBitmapIndex would give for a non-factor-100 record.
        ModuleInfo info = new ModuleInfo(getSystemContext(), getRecordNumber());
		info.setCapabilities(capabilities);
		info.setRelayBitmapIndex(relayBitmapIndex);
		info.store();
		return info;
	}

    /**
     * Replaces any existing relays with seven new child records, calling store then init on each
     * one.
     */
    private void initRelay() {
        mRelays = new ModuleRelay[MAX_RELAYS_PER_MODULE];
        for(int i = 0; i < mRelays.length; i++) {
            mRelays[i] = new ModuleRelay(getSystemContext());
            mRelays[i].store();
            mRelays[i].init();
        }
    }

    private void initAudio() {
        amplifySideA = true;
        amplifySideB = true;
        isAudioInit = true;
    }

    private void initRf() {
        // Defaults to 3, one below the top of the 0 to MAX_RF_SENSITIVITY range.
        sensitivity = MAX_RF_SENSITIVITY - 1;
        genericOuts = new GenericOutput[GENERIC_OUTPUTS_PER_MODULE];
        for(int i = 0; i < genericOuts.length; i++) {
            genericOuts[i] = new GenericOutput(getSystemContext());
            genericOuts[i].store();
            genericOuts[i].init();
        }
    }

    /**
     * The capability bytes are still all zero here, so defaults for relay, audio and RF are all
     * created, whatever type the module later takes.
     */
    @Override
    public void init() {
        capabilities = new byte[CAPABILITIES_BYTE_SIZE];
        serialNumber = new byte[SERIAL_PC_BYTE_SIZE];
        initRelay();
        initAudio();
        initRf();
        int cLevel = getClevel();
        if(cLevel < 34)
            entryPhoneRecId = new RecordId(getRecordIdDataType(), 0);
    }

    @Override
    public boolean isModified() {
        if(super.isModified())
            return true;

        // Compares the arrays against the snapshot from getCopyOfThis, then asks each child relay
        // and output whether it changed; the first difference found returns true.
        DbModule copy = (DbModule) getCopyOfThis();
        if(!ArrayHelper.isEqualArray(capabilities, copy.capabilities))
            return true;
        if(!ArrayHelper.isEqualArray(serialNumber, copy.serialNumber))
            return true;

        if(mRelays != null)
            for(ModuleRelay r : mRelays)
                if(r.isModified())
                    return true;
        if(genericOuts != null)
            for(GenericOutput out : genericOuts)
                if(out.isModified())
                    return true;
        return false;
    }

    @Published
    public boolean getAmplifySideA() {
        return amplifySideA;
    }

    @Published
    public void setAmplifySideA(boolean amplifySideA) {
        this.amplifySideA = amplifySideA;
    }

    @Published
    public boolean getAmplifySideB() {
        return amplifySideB;
    }

    @Published
    public void setAmplifySideB(boolean amplifySideB) {
        this.amplifySideB = amplifySideB;
    }

    @Published
    public GenericOutput[] getGenericOutput() {
        return genericOuts;
    }

    @Published
    public void setGenericOutput(GenericOutput[] val) {
        this.genericOuts = val;
    }

    @Published
    public ModuleRelay[] getRelay() {
        return mRelays;
    }

    @Published
    public void setRelay(ModuleRelay[] mRelays) {
        if (mRelays.length != MAX_RELAYS_PER_MODULE)
            throw new IllegalArgumentException();
        this.mRelays = mRelays;
    }

    @Published
    public int getTimezone() {
        return timezone;
    }

    @Published
    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    @Published
    public int getSensitivity() {
        return sensitivity;
    }

    @Published
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public void store() {
        // The base record is stored first, then each child relay and generic output when their
        // arrays exist.
        super.store();
        if(mRelays != null)
            for(ModuleRelay r : mRelays)
                r.store();
        if(genericOuts != null)
            for(GenericOutput out : genericOuts)
                out.store();
    }

    /**
     * Checks run in a fixed order and the first match wins, e.g. capabilities with both 45 and 43
     * set give STRUCT_RELAY.
     */
    public static short determineModuleStructType(byte[] caps) {
        final short t;
        if (Capabilities.hasCapability(caps, 45)) {
            t = STRUCT_RELAY;
        } else if(Capabilities.hasCapability(caps, 43)) {
            t = STRUCT_RF;
        } else if(Capabilities.hasCapability(caps, 23)) {
            t = STRUCT_AUDIO;
        } else if(Capabilities.hasCapability(caps, 44)) {
            t = STRUCT_MOTORLOCK;
        } else {
            t = STRUCT_NONE;
        }
        return t;
    }

    @Override
    public void readObject(ByteBuffer bb) throws IOException {
        super.readObject(bb);
        // struct type byte; the type is derived from the capabilities instead
        TypeReader.readUnsignedByte(bb);

        capabilities = TypeReader.readByteArray(bb, CAPABILITIES_BYTE_SIZE);
        // Read with the same extra argument writeObject uses for the serial, so both sides stay in
        // step.
        serialNumber = TypeReader.readByteArray(bb, 2, SERIAL_PC_BYTE_SIZE);
        relayBitmapIndex = TypeReader.readUnsignedByte(bb);
        short type = determineModuleStructType(capabilities);
        boolean isf100 = isFactor100();
        int clevel = getClevel();
        // All sections are read in a fixed order to keep the buffer position right, then the
        // arrays that do not match the type are set to null, e.g. an RF module reads seven relays
        // and keeps none of them.
        if(clevel >= 35 && isf100) {
            mRelays = new ModuleRelay[MAX_RELAYS_PER_MODULE];
            for(int i = 0; i < mRelays.length; i++)
                mRelays[i] = new ModuleRelay(getSystemContext(), bb);
            if(type != STRUCT_RELAY)
                mRelays = null;
            amplifySideA = TypeReader.readBoolean(bb);
            amplifySideB = TypeReader.readBoolean(bb);
            isAudioInit = true;
            timezone = TypeReader.readUnsignedByte(bb);
            sensitivity = TypeReader.readUnsignedByte(bb);
            genericOuts = new GenericOutput[GENERIC_OUTPUTS_PER_MODULE];
            for(int i = 0; i < genericOuts.length; i++)
                genericOuts[i] = new GenericOutput(getSystemContext(), bb);
            if(type != STRUCT_RF)
                genericOuts = null;
            termination = TypeReader.readBoolean(bb);
        } else if(type == STRUCT_RELAY) {
            mRelays = new ModuleRelay[7];
            for(int i = 0; i < mRelays.length; i++)
                mRelays[i] = new ModuleRelay(getSystemContext(), bb);
        } else if(type == STRUCT_AUDIO) {
            amplifySideA = TypeReader.readBoolean(bb);
            amplifySideB = TypeReader.readBoolean(bb);
            isAudioInit = true;
        } else if(type == STRUCT_RF) {
            timezone = TypeReader.readUnsignedByte(bb);
            sensitivity = TypeReader.readUnsignedByte(bb);
            genericOuts = new GenericOutput[GENERIC_OUTPUTS_PER_MODULE];
            for(int i = 0; i < genericOuts.length; i++)
                genericOuts[i] = new GenericOutput(getSystemContext(), bb);
        } else if(type == STRUCT_ENTRYPHONE) {
            entryPhoneRecId = new RecordId(getRecordIdDataType(), bb);
        } else if (type == STRUCT_MOTORLOCK) {
            termination = TypeReader.readBoolean(bb);
        }
    }

    @Override
    public void writeObject(ByteBuffer bb) {
        super.writeObject(bb);
        // The type byte is recomputed from the capabilities, so it always agrees with the sections
        // written after it.
        short type = determineModuleStructType(capabilities);
        bb.put((byte)type );
        TypeWriter.writeByteArray(capabilities, bb);
        TypeWriter.writeByteArray(serialNumber, 2, bb);
        bb.put((byte)relayBitmapIndex);
        boolean isf100 = isFactor100();
        int clevel = getClevel();
        // The full layout needs every section, so missing parts are first filled with defaults.
        // After writing, arrays that do not match the type are dropped again, which means
        // writeObject changes this object's state.
        if(clevel >= 35 && isf100) {
            if(mRelays == null)
                initRelay();
            for(ModuleRelay r : mRelays)
                r.writeObject(bb);
            if(type != STRUCT_RELAY)
                mRelays = null;
            if(!isAudioInit)
                initAudio();
            TypeWriter.writeBoolean(amplifySideA, bb);
            TypeWriter.writeBoolean(amplifySideB, bb);
            if(genericOuts == null)
                initRf();
            bb.put((byte)timezone);
            bb.put((byte)sensitivity);
            for(GenericOutput out : genericOuts)
                out.writeObject(bb);
            if(type != STRUCT_RF)
                genericOuts = null;
            TypeWriter.writeBoolean(termination, bb);
        } else if(type == STRUCT_RELAY) {
            // Relays, amplifier flags and generic outputs are created with defaults when absent,
            // so each branch always writes its full section.
            if(mRelays == null)
                initRelay();
            for(ModuleRelay r : mRelays)
                r.writeObject(bb);
        } else if(type == STRUCT_AUDIO) {
            if(!isAudioInit)
                initAudio();
            TypeWriter.writeBoolean(amplifySideA, bb);
            TypeWriter.writeBoolean(amplifySideB, bb);
        } else if(type == STRUCT_RF) {
            if(genericOuts == null)
                initRf();
            bb.put((byte)timezone);
            bb.put((byte)sensitivity);
            for(GenericOutput out : genericOuts)
                out.writeObject(bb);
        } else if(type == STRUCT_ENTRYPHONE) {
            entryPhoneRecId.writeObject(bb);
        } else if (type == STRUCT_MOTORLOCK ) {
            TypeWriter.writeBoolean(termination, bb);
        }
    }
}
