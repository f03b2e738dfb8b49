/*
 * Contract for objects that can read themselves from, and write themselves to, a ByteBuffer.
 */
package pico.comm.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Streamable {

    public void readObject(ByteBuffer buffer) throws IOException;

    public void writeObject(ByteBuffer buffer);
}
