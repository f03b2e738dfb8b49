/*
 * Configuration of one relay: a name, a function code from the RELAY_FUNCTION_ constants, a master
 * node bitmap sized by RelayModuleRelayMetrics, a normally-closed flag and a delay in seconds. The
 * name length and bitmap size come from the metrics for the current SystemContext, so readObject,
 * writeObject, init and setMasterNodeBitmap all depend on that context. The wire order is: name,
 * bitmap, function byte, normally-closed flag, delay byte.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

public class ModuleRelay extends DBObject {

  private String name;
  private int function; //relay function
  private byte[] masterNodeBitmap;
  private boolean normallyClosed;
  private int delay; //delay in seconds

  public static final int MIN_DELAY_IN_SECONDS = 0;
  public static final int MAX_DELAY_IN_SECONDS = 60;

  public static final int RELAY_FUNCTION_NONE = 0;
  public static final int RELAY_FUNCTION_GENERIC = 1;
  public static final int RELAY_FUNCTION_ELEVATOR_CONTROL = 2;
  public static final int RELAY_FUNCTION_RESERVATION = 4;

  public static final boolean DEFAULT_NORMALLY_CLOSED = false;
  public static final int DEFAULT_DELAY = 0;

  public ModuleRelay(final SystemContext c) {
    initSystemContextedData(c);
    initSpecialized();

  }

  public ModuleRelay(final SystemContext c, final ByteBuffer serialized) throws IOException {
    initSystemContextedData(c);
    initFromBuffer(serialized);
  }

  /**
   * The bitmap field is replaced by cloneArray's result instead of the reference that super.clone
   * leaves in place.
   */
  @Override
  public Object clone() {
    try {
      final ModuleRelay obj = (ModuleRelay) super.clone();

      obj.masterNodeBitmap = (byte[]) cloneArray(masterNodeBitmap);

      return obj;
    } catch (final CloneNotSupportedException ex) {
      return null;
    }
  }

  @Published()
  public int getDelay() {
    return delay;
  }

  @Published()
  public int getFunction() {
    return function;
  }

  @Published()
  public byte[] getMasterNodeBitmap() {
    return masterNodeBitmap;
  }

  public RelayModuleRelayMetrics getMetrics() {
    return RelayModuleRelayMetrics.getMetrics(getSystemContext());
  }

  @Published()
  public String getName() {
    return name;
  }

  @Published()
  public boolean getNormallyClosed() {
    return normallyClosed;
  }

  /**
   * The bitmap starts as MASTER_NODE_BITMAP_BYTE_SIZE zero bytes.
   */
  @Override
  public void init() {
    name = "";
    function = RELAY_FUNCTION_NONE;
    masterNodeBitmap = new byte[getMetrics().MASTER_NODE_BITMAP_BYTE_SIZE];
    normallyClosed = DEFAULT_NORMALLY_CLOSED;
    delay = DEFAULT_DELAY;
  }

  /**
   * When the base check finds no change, the bitmap contents are also compared with those in
   * getCopyOfThis.
   */
  @Override
  public boolean isModified() {
    boolean result = super.isModified();
    if (!result) {
      final ModuleRelay copy = (ModuleRelay) getCopyOfThis();
      result = (!ArrayHelper.isEqualArray(masterNodeBitmap, copy.masterNodeBitmap));
    }
    return result;
  }

  /**
   * No check against MIN_DELAY_IN_SECONDS or MAX_DELAY_IN_SECONDS. The value is written as one
   * byte and read back unsigned, so only 0 to 255 round-trip; for example, 300 comes back as 44.
   */
  @Published()
  public void setDelay(int value) {
    delay = value;
  }

  @Published()
  public void setFunction(int value) {

    function = value;

  }

  /**
   * Arrays of the wrong length are truncated or zero-padded to the metrics size. For example, with
   * a size of 8, a 5-byte input gives 8 bytes, the last three zero. An array of the correct length
   * is kept as the same reference.
   */
  @Published()
  public void setMasterNodeBitmap(byte[] value) {
    RelayModuleRelayMetrics m = getMetrics();
    if (value.length != m.MASTER_NODE_BITMAP_BYTE_SIZE) {
      masterNodeBitmap = Arrays.copyOf(value, m.MASTER_NODE_BITMAP_BYTE_SIZE);
    } else {
      masterNodeBitmap = value;
    }
  }

  @Published()
  public void setName(String value) {
    this.name = value;
  }

  @Published()
  public void setNormallyClosed(boolean value) {
    this.normallyClosed = value;
  }

  /**
   * The read order must match writeObject. function and delay are read as unsigned bytes, 0 to
   * 255.
   */
  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    RelayModuleRelayMetrics m = getMetrics();

    this.name = TypeReader.readStr(b, m.MAX_NAME_LEN, true);
    this.masterNodeBitmap = TypeReader.readByteArray(b, m.MASTER_NODE_BITMAP_BYTE_SIZE);
    this.function = TypeReader.readUnsignedByte(b);
    this.normallyClosed = TypeReader.readBoolean(b);
    this.delay = TypeReader.readUnsignedByte(b);

  }

  @Override
  public void writeObject(final ByteBuffer b) {
    TypeWriter.writeStr(name, b, getMetrics().MAX_NAME_LEN);
    TypeWriter.writeByteArray(masterNodeBitmap, b);
    b.put((byte)function);
    
    TypeWriter.writeBoolean(normallyClosed, b);
    b.put((byte)delay);

  }
}
