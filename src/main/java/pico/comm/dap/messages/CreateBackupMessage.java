/*
 * Builds a backup request of class 0x61 and type 0x48. The payload is the flags as an unsigned
 * int, followed by the notes string written with a limit of BACKUP_NOTES_SIZE+1, which is 1025.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class CreateBackupMessage extends Message {
	
	public static final int BACKUP_NOTES_SIZE = 1024;
	
	public static final int FLAG_EXCLUDE_EVENTS = 1;
	
	/**
	 * The constructor does not set flags, so it stays 0 unless code in the package assigns it.
	 * FLAG_EXCLUDE_EVENTS is the bit value defined for it.
	 */
	int flags;
	/**
	 * Notes/description to attach to this backup
	 */
	String notes;

	public CreateBackupMessage(String notes) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 0x61, (short) 0x48);
        this.notes = notes;
	}

	@Override
	protected void writeData(ByteBuffer b) {
		TypeWriter.writeUnsignedInt(flags, b);
		TypeWriter.writeStr(notes, b, BACKUP_NOTES_SIZE+1);
	}
	
}
