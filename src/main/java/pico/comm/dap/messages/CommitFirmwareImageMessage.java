/*
 * Builds a request of class 0x61 and type 0x27 to commit a firmware image on one node. The node
 * address is split in two: the controller part goes into the header as the destination, and the
 * raw subaddress goes first in the payload. A delay byte and the filename follow, with the
 * filename written using MAX_FILENAME_LEN as its limit. print appends these fields to the base
 * description.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeWriter;

public class CommitFirmwareImageMessage extends Message {

    private final int subAddress;
    private final short delay;
    private final String filename;

    public CommitFirmwareImageMessage(final NodeAddress a,
                                      final int delay, final String filename) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 0x61, (short) 0x27);
        getHeader().setDestControllerAddress(a.asControllerAddress());
        subAddress = a.getRawSubAddr();
        // The delay is narrowed to a short here and to one byte when written, so only 0 to 255
        // pass unchanged; for example, 300 is sent as 44.
        this.delay = (short) delay;
        this.filename = filename;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        b.put((byte) subAddress);
        b.put((byte) delay);
        TypeWriter.writeStr(filename, b, MAX_FILENAME_LEN);
    }

    @Override
    public String print() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.print())
          .append(", subAddress: ")
          .append("0x")
          .append(String.format("%02x", subAddress))
          .append(", delay: " + delay)
          .append(", filename: ")
          .append(filename);
        return sb.toString();
    }

    public static final int MAX_FILENAME_LEN = 16;

}
