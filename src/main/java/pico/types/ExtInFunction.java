package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.TranslationEnum;

/**
 * ids and texts of the external input functions
*/

public class ExtInFunction
{
	
	public static final int NO_FUNCTION = 0;
	public static final int DISABLE_READER = 1;
	public static final int EMERGENCY_OPEN = 2;
	public static final int LOCK_DOWN = 3;
	public static final int UPS_STATUS = 4;
	public static final int LEAVE_UNLOCKED = 5; // unlocking abort time

	/**
	 * Indexed by function id, so the constants must stay 0..5 in this order.
	 */
	private static final String[] texts = new String[] {
		I18NStrings.STR_NO_FUNCTION.toString(),
		I18NStrings.STR_DISABLE_READER.toString(),
		I18NStrings.STR_EMERGENCY_OPEN.toString(),
		I18NStrings.STR_LOCK_DOWN.toString(),
		I18NStrings.STR_UPS_STATUS.toString(),
		I18NStrings.STR_LEAVE_UNLOCKED.toString()
	};	

	private static enum I18NStrings implements TranslationEnum {
		STR_NO_FUNCTION("Not Used"),
		STR_DISABLE_READER("Inhibit reading"),
		STR_EMERGENCY_OPEN("Free access"),
		STR_LOCK_DOWN("Increased security"), 
		STR_UPS_STATUS("UPS status"),
		STR_LEAVE_UNLOCKED("Abort unlocked time");
		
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

	/**
	 * returns a list of all possible ExtIn function types  
	 * @param inclincrsec whether the increased security (lock down) function is included
	 * @return list of the function ids with their texts
	 */	
	public static List<IdObject> getObjects(boolean inclincrsec)
	{
		
		// Ids stay in ascending order. LOCK_DOWN is inserted between EMERGENCY_OPEN and UPS_STATUS
		// only when requested.
		List<Integer> tmp = new ArrayList<Integer>(Arrays.asList(NO_FUNCTION
				, DISABLE_READER, EMERGENCY_OPEN));
		
		if (inclincrsec)
		{
			tmp.add(LOCK_DOWN);
		}
		
		tmp.add(UPS_STATUS);
		tmp.add(LEAVE_UNLOCKED);
		
		return (tmp.stream()
				.map(i -> new IdObject(i,texts[i]))
				.collect(Collectors.toList()));
		
	}

}
