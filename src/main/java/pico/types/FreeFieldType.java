/*
 * Lists the data types a free field may take and narrows them by field kind. ids and texts are
 * parallel arrays resolved through IdObject's lookup. getObjects(fieldtype) picks one of three
 * allowed-type arrays and wraps each id in a FreeFieldType whose text is found later by getText.
 */
package pico.types;

import pico.i18n.TranslationEnum;

public class FreeFieldType extends IdObject
{
	public final static int FREEFIELD_DATATYPE_DISABLED = 0;	
	public static final int FREEFIELD_DATATYPE_EMAIL = 2;
	public static final int FREEFIELD_DATATYPE_GENERIC = 3; // beware! gap in ids, 1 is not used
	
	/**
	 * Field kinds use a numbering separate from the data types; FREEFIELD_TYPE_NUMBER and
	 * FREEFIELD_DATATYPE_EMAIL are both 2, so the two sets must not be mixed.
	 */
	public final static int FREEFIELD_TYPE_TEXT_SHORT = 0;
	public final static int FREEFIELD_TYPE_TEXT_LONG = 1;
	public final static int FREEFIELD_TYPE_NUMBER = 2;
	
	private static final int[] ids = new int[] {FREEFIELD_DATATYPE_DISABLED, 
		FREEFIELD_DATATYPE_EMAIL, FREEFIELD_DATATYPE_GENERIC};
	
	private static final String[] texts = new String[] {
		I18NStrings.STR_FREEFIELD_DATATYPE_DISABLED.toString(),
		I18NStrings.STR_FREEFIELD_DATATYPE_EMAIL.toString(),
		I18NStrings.STR_FREEFIELD_DATATYPE_GENERIC.toString()
	};
	
	private static final int[] shortTextDataTypes = new int[] {
		FREEFIELD_DATATYPE_DISABLED, FREEFIELD_DATATYPE_GENERIC
	};
	
	/**
	 * E-mail is offered only for long text fields.
	 */
	private static final int[] longTextDataTypes = new int[] {
		FREEFIELD_DATATYPE_DISABLED, FREEFIELD_DATATYPE_EMAIL, FREEFIELD_DATATYPE_GENERIC
	};
	
	private static final int[] numberDataTypes = new int[] {
		FREEFIELD_DATATYPE_DISABLED, FREEFIELD_DATATYPE_GENERIC
	};
	
	private static enum I18NStrings implements TranslationEnum {
		STR_FREEFIELD_DATATYPE_DISABLED("Not used"),
		STR_FREEFIELD_DATATYPE_EMAIL("E-Mail"),
		STR_FREEFIELD_DATATYPE_GENERIC("Generic");
		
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

	
	public FreeFieldType()
	{
		super();
	}
	
	public FreeFieldType(int id)
	{
		super(id);
	}
	
	@Override
	public IdObject[] getObjects()
	{
		return getObjects(ids, texts);
	}
	
	public IdObject[] getObjects(int fieldtype)
	{
		// Unknown kinds are rejected before the switch, so its default branch is not reached.
		if (fieldtype != FREEFIELD_TYPE_NUMBER && fieldtype != FREEFIELD_TYPE_TEXT_SHORT
				&& fieldtype != FREEFIELD_TYPE_TEXT_LONG)
		{
			throw new IllegalArgumentException();
		}
		
		int[] datatypes = null;
		
		switch (fieldtype)
		{
		case FREEFIELD_TYPE_TEXT_SHORT:
			datatypes = shortTextDataTypes;
			break;
			
		case FREEFIELD_TYPE_TEXT_LONG:
			datatypes = longTextDataTypes;
			break;
			
		case FREEFIELD_TYPE_NUMBER:
			datatypes = numberDataTypes;
			break;
			
		default: throw new IllegalArgumentException();
		
		}
		
		// For example FREEFIELD_TYPE_NUMBER yields two objects, with ids 0 and 3.
		IdObject[] result = new IdObject[datatypes.length];
		
		for (int i = 0; i < result.length; i++)
		{
			// Built with an id only; getText() then falls back to getText(id), which finds the
			// text in the arrays.
			result[i] = new FreeFieldType(datatypes[i]);
		}
		
		return result;
	}
	
	@Override
	public String getText(int id)
	{
		return IdObject.lookupText(id, ids, texts);
	}
}
