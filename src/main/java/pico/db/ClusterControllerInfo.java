package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**
 * Info record of the ClusterController holding its name.
 * 
 * 
 */
public class ClusterControllerInfo extends DBInfoRecord {

    public ClusterControllerInfo(SystemContext c, int recnbr) {
        super(c, (short) 19, recnbr);
    }

    public ClusterControllerInfo(SystemContext c, ByteBuffer data) throws IOException  {
        super(c, (short) 19, data);
    }

    @Override
    public void init() {
        super.init();
    }

	/**
	 * The name is present only for valid records, and the node address byte only up to clevel 32.
	 */
	@Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);
        if (isValid()) {
            setName(TypeReader.readStr(b, 33, false));
            // This condition must stay identical to the one in writeObject, or the stream goes out
            // of step.
            if (getClevel() <= 32){ // node address obsolete at clevel < 33
            	TypeReader.readUnsignedByte(b); // The node addr ignore.
            }
        }
    }

	@Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        if (isValid()) {
            TypeWriter.writeStr(getName(), b, 0);
            if (getClevel() <= 32){ // node address obsolete at clevel < 33
            	// The low byte of the record number fills the old node address slot.
            	b.put((byte)getRecordNumber()); // The node addr is replaced by record number written back  as is
            }
        }
    }

}
