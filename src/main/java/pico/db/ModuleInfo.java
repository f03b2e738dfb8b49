/*
 * Info record of type 11 describing a module. It holds an 8-byte capabilities array and a relay
 * bitmap index taken from the low flag bits. Only reading is implemented beyond the base fields;
 * writeObject adds nothing.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;

public class ModuleInfo extends DBInfoRecord {

  private byte[] capabilities;
  private int relayBitmapIndex;

  public byte[] getCapabilities() {
    return capabilities;
  }

  /**
   * Integer division by twice MAX_DOORS_PER_DOMAIN. For example, with 16 doors per domain the
   * divisor is 32, so record 70 is in domain 2.
   */
  public int getDomainId() {
    return this.getRecordNumber() / (2 * getDBMetrics().MAX_DOORS_PER_DOMAIN);
  }
  
  
  
  public void setRelayBitmapIndex(int value){
    relayBitmapIndex = value;
  }
  
  /**
   * When isFactor100 is false, the record number is returned and the stored index is ignored.
   */
  public int getRelayBitmapIndex(){
    //for old modules return just recordnbr
    return isFactor100() ? relayBitmapIndex : getRecordNumber();
  }

  /**
   * Exactly 8 bytes are required, otherwise IllegalArgumentException. The array reference is kept
   * as given.
   */
  public void setCapabilities(byte[] value) {
    if (value.length != 1 * 8) {
      throw new IllegalArgumentException();
    }
    this.capabilities = value;
  }

  public ModuleInfo(final SystemContext c, int recnbr) {
    super(c, (short) 11, recnbr);
  }

  public ModuleInfo(final SystemContext c, ByteBuffer serialized) throws IOException {
    super(c, (short) 11, serialized);
  }

  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    
    int flags = getFlags();
    // Only the low 7 bits are used; for example, flags 0x185 give index 5.
    relayBitmapIndex = flags & 0x7F;
    
    if (isValid()) {
      // At clevel 30 or higher, one reserved byte precedes the 8 capability bytes; below that,
      // capabilities are all zero. Invalid records leave capabilities as they were.
      if (getClevel() >= 30) {
        b.get();//reserved
        this.capabilities = TypeReader.readByteArray(b, 8);
      } else {
        this.capabilities = new byte[8];
      }
    }
  }

  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    if (isValid()) {
      //notsupported
    }
  }
}
