/*
 * Reads and writes record numbers, whose wire width depends on the context's clevel: below 30 they
 * take two unsigned bytes, otherwise a four-byte int.
 */
package pico.comm.io;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;

public class DataTypeIOHelper {

    
    public static int readRecordNumber(SystemContext context, ByteBuffer buffer) {
	if (context.getClevel() < 30) {
	    return TypeReader.readUnsignedShort(buffer);
	} else {
	    return buffer.getInt();
	}
    }

    
    public static void writeRecordNumber(SystemContext context, ByteBuffer buffer, int recnbr) {
	if (context.getClevel() < 30) {
	    TypeWriter.writeUnsignedShort(recnbr, buffer);
	} else {
	    buffer.putInt(recnbr);
	}
    }
}
