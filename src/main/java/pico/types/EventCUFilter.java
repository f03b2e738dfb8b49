/*
 * Holds a per-event-type on/off filter as a BitSet decoded from a byte array and encoded back by
 * getFilterData. Bit j of byte i stands for event type i * 8 + j, least significant bit first, and
 * the get and set methods map each bit to the Mode ids DISABLED and ENABLED. isModified adds a
 * comparison of the bits with the stored copy on top of the base check.
 */
package pico.types;

import java.util.BitSet;

import pico.data.DataObject;
import pico.utils.BitHelper;

public class EventCUFilter extends DataObject {

  /**
   * Maps the two mode ids to their display texts for IdObject lookups.
   */
  public static class Mode extends IdObject {

    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final String STR_DISABLED = "Disabled";
    public static final String STR_ENABLED = "Enabled";

    private static int[] ids = new int[]{DISABLED, ENABLED};
    private static String[] texts = new String[]{STR_DISABLED, STR_ENABLED};

    public Mode() {
    }

    public Mode(int id) {
      super(id);
    }

    @Override
    public IdObject[] getObjects() {
      return getObjects(ids, texts);
    }

    @Override
    public String getText(int id) {
      return lookupText(id, ids, texts);
    }
  }
  
  private BitSet bits;
  private int actualBitSize;
  
  public EventCUFilter(byte[] filterdata) {
    // actualBitSize keeps the exact width, since a BitSet's own size can be larger, e.g. two bytes
    // give 16 bits and event types 1 to 15.
    actualBitSize = filterdata.length * 8;
    bits = new BitSet(actualBitSize);
    for (int i = 0; i < filterdata.length; i++) {
      for (int j = 0; j < 8; j++) {
        int bitidx = i * 8 + j;
        int mask = 1 << j;
        // Example: a first byte of 0x06 sets bits 1 and 2, enabling event types 1 and 2.
        bits.set(bitidx, (filterdata[i] & mask) == mask);
      }
    }
    store();
  }
  
  @Override
  public Object clone() {
    try {
      EventCUFilter obj = (EventCUFilter)super.clone();
      // Copies the BitSet so the clone and this object do not share bits.
      obj.bits = (BitSet)bits.clone();
      return obj;
    } catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  public int getEventTypeFilterMode(int eventtype) {
    // Accepted event types run from 1 to 8 × the data length - 1; bit 0 is unused.
    if ((eventtype < 1) || (eventtype >= actualBitSize)) {
      throw new IllegalArgumentException();
    }
    return bits.get(eventtype) ? Mode.ENABLED : Mode.DISABLED;
  }
  
  public byte[] getFilterData() {
    return BitHelper.getBitSetAsArray(bits, actualBitSize);
  }
  
  @Override
  public boolean isModified() {
    boolean result = super.isModified();
    if (!result) {
      EventCUFilter copy = (EventCUFilter)getCopyOfThis();
      result = !bits.equals(copy.bits);
    }
    return result;
  }
  
  public void setEventTypeFilterMode(int eventtype, int mode) {
    if ((eventtype < 1) || (eventtype >= actualBitSize)) {
      throw new IllegalArgumentException();
    }
    // Tests only the ENABLED bit of mode, so any odd value enables and any even value disables.
    bits.set(eventtype, (mode & Mode.ENABLED) == Mode.ENABLED);
  }
}
