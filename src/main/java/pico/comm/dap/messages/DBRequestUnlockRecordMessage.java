/*
 * Sends the same payload as DBRequestRecordMessage; only the header is changed afterwards, to
 * class 66 and type 40, which is 0x42 and 0x28.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;

public class DBRequestUnlockRecordMessage extends DBRequestRecordMessage {
	

    public DBRequestUnlockRecordMessage(final SystemContext c, final short filetype, final int recnbr) {
		super(c, filetype, recnbr);
        getHeader().setMessageClassAndType((short) 66, (short) 40);
	}
}
