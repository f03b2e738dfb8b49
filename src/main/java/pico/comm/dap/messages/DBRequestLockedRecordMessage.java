/*
 * Reuses the record request payload of DBRequestRecordMessage but replaces the header with class
 * 66 and type 39 (0x42 and 0x27), after the superclass constructor has set type 0x23.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;

public class DBRequestLockedRecordMessage extends DBRequestRecordMessage {


    public DBRequestLockedRecordMessage(final SystemContext systemContext, final short filetype, final int recnbr) {
        super(systemContext, filetype, recnbr);
        getHeader().setMessageClassAndType((short) 66, (short) 39);
    }

}
