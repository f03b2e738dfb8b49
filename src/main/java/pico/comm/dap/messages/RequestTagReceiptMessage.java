/*
 * Requests a tag receipt. The payload is three unsigned 32-bit values, in the order person,
 * language and text id, and their order on the wire is fixed by writeData.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestTagReceiptMessage extends Message {
    /**
     * All three fields are ints but are written as unsigned 32-bit values; how negative values
     * come out depends on TypeWriter.
     */
    private final int personId;
    private final int language;
    private final int textId;

    public RequestTagReceiptMessage( int person, int language, int textid) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 54);
        this.personId = person;
        this.language = language;
        this.textId = textid;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeUnsignedInt(personId, b);
        TypeWriter.writeUnsignedInt(language, b);
        TypeWriter.writeUnsignedInt(textId, b);
    }

}
