/*
 * Summary record of file type 27 that holds only a name, read from a 65-byte field, the same width
 * DbUriFile uses for its display name; the constructors' filetype argument is not used.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class DbUriFileInfo extends DBInfoRecord {

	public DbUriFileInfo(SystemContext c,short filetype, int recnbr) {
		super(c, (short) 27, recnbr);
	}

	public DbUriFileInfo(SystemContext c, short filetype, ByteBuffer b) throws IOException {
		super(c, (short) 27, b);
	}

	public DbUriFileInfo(SystemContext systemContext, ByteBuffer b) throws IOException {
        super(systemContext, (short) 27, b);
    }

    @Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);
		TypeWriter.writeStr(getName(), b, 0);
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		setName(TypeReader.readStr(b, 65, false));
	}
}
