/*
 * Builds a message of class 0x62 and type 0x22 addressed to one controller, with a payload of a
 * single boolean. The constructor always sets commit to true, so every instance sends true.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class CommitNewEncryptionKeyMessage extends Message {
    private final boolean commit;

    public CommitNewEncryptionKeyMessage(final ControllerAddress a) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 0x62, (short) 0x22);
        getHeader().setDestControllerAddress(a);
        commit = true;
    }

    @Override
    protected void writeData(final ByteBuffer data) {
        TypeWriter.writeBoolean(commit, data);
    }

}
