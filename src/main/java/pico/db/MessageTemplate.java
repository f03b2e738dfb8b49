/*
 * A database record of type 22 holding a message template: a name, a subject, a body and a
 * one-byte message type, one of the TYPE_ constants. After the base record fields, it is
 * serialized as three fixed-length strings followed by the type byte. convertToInfoRecord produces
 * the matching MessageTemplateInfo, putting the type into its flags so that
 * MessageTemplateInfo.getType can recover it.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class MessageTemplate extends DBRecord {
  private String name;
  private String subject;
  private String body;
  byte messageType;

  public static final int SUBJECT_LEN = 256;
  public static final int HEADER_LEN = 20;
  public static final int BODY_LEN = 2048;

  public final static int TYPE_CONFIRMATION = 0;
  public final static int TYPE_REMINDER = 1;
  public final static int TYPE_CANCELLATION = 2;
  public final static int TYPE_TAG_RECEIPT = 3;

  public final static int TAG_RECEIPT_TEMPLATE_ID = 3; 

  public MessageTemplate(final SystemContext c) {
    super(c, (short) 22, -1);
  }

  public MessageTemplate(final SystemContext c, final ByteBuffer b) throws IOException {
    super(c, (short) 22, -1, b);
  }

  /**
   * Packs the type into bits 8 and up of the info record's flags. For example, TYPE_REMINDER (1)
   * gives flags 0x100, which MessageTemplateInfo.getType shifts back to 1. The info record is
   * stored before it is returned.
   */
  @Override
  public DBInfoRecord convertToInfoRecord() {
    MessageTemplateInfo r = new MessageTemplateInfo(getSystemContext(), getRecordNumber());
    r.setFlags(messageType << 8);
    r.setName(name);
    r.store();
    return r;
  }


  /**
   * Empty strings give writeObject non-null values to write for a fresh template.
   */
  @Override
  public void init() {
    super.init();
    this.name = "";
    this.subject = "";
    this.body = "";
  }

  @Override
  @Published()
  public String getName() {
    return name;
  }


  @Override
  @Published()
  public void setName(String value) {
    name = value;
  }

  @Published()
  public int getType(){return messageType;}

  /**
   * The value is kept as a signed byte, so only -128 to 127 come back unchanged from getType.
   */
  @Published()
  public void setType(int value) {
    messageType = (byte)value;
  }  

  @Published()
  public String getSubject() {
    return subject;
  }

  @Published()
  public void setSubject(String value) {
    subject = value;
  }

  @Published()
  public String getBody() {
    return body;
  }

  @Published()
  public void setBody(String value) {
    this.body = value;
  }

  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    // The field sizes are 33, SUBJECT_LEN + 1 and BODY_LEN + 1, and writeObject must use the same
    // sizes in the same order.
    this.name = TypeReader.readStr(b, 33, true);
    this.subject = TypeReader.readStr(b, SUBJECT_LEN + 1, true);
    this.body = TypeReader.readStr(b, BODY_LEN + 1, true);
    this.messageType = b.get();
  }

  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    TypeWriter.writeStr(name, b, 33);
    TypeWriter.writeStr(subject, b, SUBJECT_LEN + 1);
    TypeWriter.writeStr(body, b, BODY_LEN + 1);
    b.put(messageType);
  }

}
