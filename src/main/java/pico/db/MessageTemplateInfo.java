/*
 * Summary record for type-22 message templates. When the record is valid, it carries the name
 * after the base fields, and the template type sits in the flags above bit 7.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class MessageTemplateInfo extends DBInfoRecord {

  public MessageTemplateInfo(final SystemContext c, int recnbr) {
    super(c, (short) 22, recnbr);
  }

  public MessageTemplateInfo(final SystemContext c, ByteBuffer serialized) throws IOException {
    super(c, (short) 22, serialized);
  }

  /**
   * Undoes MessageTemplate.convertToInfoRecord's shift; for example, flags 0x200 give 2
   * (TYPE_CANCELLATION).
   */
  public int getType() {
    return getFlags() >> 8;
  }

  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    if (isValid()) {
      setName(TypeReader.readStr(b, 33, false));
    }
  }

  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    if (isValid()) {
      TypeWriter.writeStr(getName(), b, 0);
    }
  }
}
