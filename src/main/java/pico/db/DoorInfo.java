/*
 * Door record of type 0 whose payload, after the base fields, is only a name. The node address and
 * domain id are not stored: each call derives them from the record number. Below protocol level
 * 33, readObject skips an extra record id and byte when isFactor100() holds. writeObject never
 * emits those fields.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class DoorInfo extends DBInfoRecord {

	public DoorInfo(SystemContext c, int recnbr) {
        super(c, (short) 0, recnbr);
	}

	public DoorInfo(SystemContext c, ByteBuffer serialized) throws IOException {
		super(c, (short) 0, serialized);
	}

	private DoorInfo() {
	}

	public static final DoorInfo NullRecord = new DoorInfo();

	@Override
	public Object clone() {

		DoorInfo obj = (DoorInfo)super.clone();

		return obj;
	}

    /**
     * Recomputed from the record number on every call, so it follows any change to that number.
     */
    public NodeAddress getNodeAddress() {
       return NodeAddress.dcuAddrFromRecnbr(getRecordNumber());
    }

    /**
     * Integer division groups consecutive record numbers into domains; if MAX_DOORS_PER_DOMAIN
     * were 16, records 0 to 15 give domain 0 and record 35 gives domain 2.
     */
    public int getDomainId() {
       return (getRecordNumber() / getDBMetrics().MAX_DOORS_PER_DOMAIN);
    }

	@Override
    public void init() {
        super.init();
        // Do nothing else
     }

	@Override
    public void store() {
        super.store();
        // Do nothing else
     }

	@Override
    public void readObject(ByteBuffer b) throws IOException {

		super.readObject(b);
		if (isValid()) {

            setName(TypeReader.readStr(b, 33, false));

			if (getSystemContext().getClevel() < 33) {
				// older protocol levels carry an extra record id and byte, which are skipped
				if (isFactor100()) {
				    // The RecordId is built from the buffer and discarded, so that its bytes are
				    // consumed before the trailing byte.
				    new RecordId(getRecordIdDataType(), b);
			        TypeReader.readUnsignedByte(b);
				}
			}

		}
	}

	@Override
    public void writeObject(ByteBuffer b) {

		super.writeObject(b);
		if (isValid()) {

			TypeWriter.writeStr(getName(), b, 0);
		}
	}
}
