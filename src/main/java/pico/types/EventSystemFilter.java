/*
 * Stores a two-bit filter mode per event type across two bit sets, the high set worth 2 and the
 * low set worth 1, so each type maps to one of the four Mode values. The constructor unpacks
 * parallel high and low byte arrays, and getFilterDataHi and getFilterDataLo pack them back.
 * isModified also compares both bit sets against the copy the base class returns.
 */
package pico.types;

import java.util.BitSet;

import pico.i18n.TranslationEnum;
import pico.utils.BitHelper;

public class EventSystemFilter extends pico.data.DataObject
{

	public static class Mode extends IdObject 
	{
		public static final int REGISTRATION_DISABLED = 0;
		public static final int REGISTRATION_ONLY = 1;
		public static final int REGISTRATION_AND_SHOW = 2;
		public static final int ALERT = 3;
		
		/**
		 * ids and texts are parallel arrays; the texts are translated once, when the class is
		 * initialized.
		 */
		private static final int[] ids = new int[] {Mode.REGISTRATION_DISABLED,
				Mode.REGISTRATION_ONLY, Mode.REGISTRATION_AND_SHOW, Mode.ALERT};

		private static final String[] texts = new String[] {
				I18NStrings.STR_REGISTRATION_DISABLED.toString(), 
				I18NStrings.STR_REGISTRATION_ONLY.toString(), 
				I18NStrings.STR_REGISTRATION_AND_SHOW.toString(),
				I18NStrings.STR_ALERT.toString(),
		};
		
		private static enum I18NStrings implements TranslationEnum {
			STR_REGISTRATION_DISABLED("Disabled"),
			STR_REGISTRATION_ONLY("Hidden - Do not show in log"),
			STR_REGISTRATION_AND_SHOW("Visible"),
			STR_ALERT("Alert");
			
			private final String value;			
			private I18NStrings(String value) {
				this.value = value;
			}
			
			@Override
			public String toString() {
				return pico.i18n.Localizer.translate(this.name(), this);
			}

			@Override
			public String getNative() {
				return this.value;
			}
		} 

		public Mode()
		{
			super();
		}
		
		public Mode(int id)
		{
			super(id);
		}
		
		@Override
		public IdObject[] getObjects()
		{
			return getObjects(ids, texts);
		}

		@Override
		public String getText(int id)
		{
			return IdObject.lookupText(id, ids, texts);
		}
	}

	private BitSet bitsLo;
	private BitSet bitsHi;
	private int actualBitSize;
	
	
	public EventSystemFilter(byte[] filterdatahi, byte[] filterdatalo)
	{
		// Both arrays must be the same length, since each event type needs one bit in each.
		if (filterdatahi.length != filterdatalo.length)
		{
			throw new IllegalArgumentException();
		}
		
		actualBitSize = filterdatahi.length * 8;
		
		bitsHi = new BitSet(actualBitSize);
		bitsLo = new BitSet(actualBitSize);
		
		for (int i = 0; i < filterdatahi.length; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// Bit j of byte i becomes index i*8+j, least significant bit first, so byte 0x05
				// at i=1 sets indexes 8 and 10.
				int bitindex = i * 8 + j;
				int mask = 1 << j;
				bitsHi.set(bitindex, (filterdatahi[i] & mask) == mask);
				bitsLo.set(bitindex, (filterdatalo[i] & mask) == mask);
			}
		}
		
		// store() runs only after both bit sets are filled, so it sees the loaded data.
		store();
	}
	
	@Override
	public Object clone()
	{
		try
		{
			EventSystemFilter obj = (EventSystemFilter)super.clone();
			// The bit sets are copied so the clone and the original do not share them.
			obj.bitsHi = (BitSet)bitsHi.clone();
			obj.bitsLo = (BitSet)bitsLo.clone();
			
			return obj;
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}
	
	
	
	public int getEventTypeFilterMode(int eventtype)
	{
		// Valid types run from 1 to actualBitSize - 1; with 4-byte arrays that is 1 to 31, and
		// type 0 is always rejected.
		if (eventtype < 1 || eventtype >= actualBitSize)
		{
			throw new IllegalArgumentException();
		}
		
		int result = Mode.REGISTRATION_DISABLED;
		
		// For example, a set high bit with a clear low bit gives 2, REGISTRATION_AND_SHOW, and
		// both bits set give 3, ALERT.
		if (bitsHi.get(eventtype))
		{
			result += 2;
		}
		
		if (bitsLo.get(eventtype))
		{
			result++;
		}
		
		return result;
	}
	
	public byte[] getFilterDataHi()
	{
		return BitHelper.getBitSetAsArray(bitsHi, actualBitSize);
	}
	
	public byte[] getFilterDataLo()
	{
		return BitHelper.getBitSetAsArray(bitsLo, actualBitSize);
	}
	
	@Override
	public boolean isModified()
	{
		boolean result = super.isModified();
		
		if (!result)
		{
			EventSystemFilter copy = (EventSystemFilter)getCopyOfThis();
			
			result = !bitsHi.equals(copy.bitsHi) || !bitsLo.equals(copy.bitsLo);
		}
		
		return result;
	}
	
	public void setEventTypeFilterMode(int eventtype, int mode)
	{
		if (eventtype < 1 || eventtype >= actualBitSize)
		{
			throw new IllegalArgumentException();
		}
		
		// Only the low two bits of mode count: 5 clears the high bit and sets the low one, giving
		// REGISTRATION_ONLY.
		bitsHi.set(eventtype, (mode & 0x2) == 0x2);
		bitsLo.set(eventtype, (mode & 0x1) == 0x1);
	}
}
