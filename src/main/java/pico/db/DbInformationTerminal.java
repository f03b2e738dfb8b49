/*
 * Defines the database record for an information terminal: its location, page orientation, two
 * sort orders, apartment-number flag, device type name, display name and a table of
 * InfoDisplayData items. The constructors fill any field still null through setDefaultValues, so a
 * new object starts with 10 fresh display items. readObject and writeObject walk the fields in one
 * fixed order, and the display items are in the stream only when getClevel() is below 36.
 * isModified and store pass on to every display item, and convertToInfoRecord builds the smaller
 * DbInformationTerminalInfo form of the record.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbInformationTerminal extends DBRecord implements Comparable {
	
	/**
	 * Size of the display-data table whenever it is allocated here, either lazily or by defaults;
	 * a record read at clevel 36 or above holds 0 items instead.
	 */
	public final static int NUMBER_OF_DISPLAY_DATA_ITEMS = 10;
	
	public enum PageOrientation {
		LANDSCAPE		(0),
		PORTRAIT		(1);
	
		private final int value;
		
		 PageOrientation(int value) {
		        this.value = value;
		}
		
		/**
		 * Maps the stored byte back to a constant; any value other than 0 or 1 throws
		 * IllegalArgumentException, so a bad orientation byte aborts readObject.
		 */
		public static PageOrientation get(int value) {
			PageOrientation result;
			switch (value) {
			case 0:
				result =  LANDSCAPE;
				break;
			case 1:
				result =  PORTRAIT;
				break;
			default: throw new IllegalArgumentException();
			}
			return result;
		}
		
		public int getNumValue() {
			return value;
		}
		
	}
	
	public enum SortOrderType {
		NAME_ASC			(0),
		NAME_DESC			(1),
		FLOOR_ASC			(2),
		FLOOR_DESC			(3),
		APARTMENT_ASC		(4),
		APARTMENT_DESC		(5);
		
		private final int value;
		
		SortOrderType(int value) {
			this.value = value;
		}
		
		/**
		 * Unlike PageOrientation.get, an unknown value never fails: anything outside 0..5, for
		 * example 9, falls back to NAME_ASC.
		 */
		public static SortOrderType get(int value) {
			SortOrderType result;
			switch (value) {
			case  0:
				result = NAME_ASC;
				break;
			case 1:
				result = NAME_DESC;
				break;
			case 2:
				result = FLOOR_ASC;
				break;
			case 3:
				result = FLOOR_DESC;
				break;
			case 4:
				result = APARTMENT_ASC;
				break;
			case 5:
				result = APARTMENT_DESC;
				break;
			default:
				result = NAME_ASC;
				break;
			}
			return result;
		}
		
		public int getNumValue() {
			return value;
		}
	}
	
	/**
	 * Field widths for the stored strings; read and write both pass the width plus one, so the
	 * name uses 33 bytes and the device type name uses 5.
	 */
	private final static int MAX_DEVICE_NAME_LENGTH = 32;
	private final static int MAX_DEVICE_TYPE_NAME_LENGTH = 4;

	private int locationId;
	private PageOrientation pageOrientation;
	private InfoDisplayData[] displayData;
	private boolean showApartmentNo;
	private SortOrderType primarySortOrder;
	private SortOrderType secondarySortOrder;
	private String deviceTypeName;
	private String name;
	
	public DbInformationTerminal() {
		super(null, (short) 26, -1);
		setDefaultValues();
	}
	
	public DbInformationTerminal(SystemContext c) {
		super(c, (short) 26, -1);
		setDefaultValues();
	}
	
	/**
	 * setDefaultValues runs after the super constructor and only fills fields that are still null,
	 * so any value already set is kept.
	 */
	public DbInformationTerminal(SystemContext c, ByteBuffer serialized)
					throws IOException {
		super(c, (short) 26, -1, serialized);
		setDefaultValues();
	}
	
	@Override
	@Published(context=3)
	public String getName() {
		return name;
	}
	
	@Override
	@Published(context=3)
	public void setName(String name) {
		this.name = name;
		return;
	}

	@Override
	public Object clone() {
		// Copies the location and orientation itself and deep-copies the display table through
		// cloneArray when it exists.
		DbInformationTerminal obj = (DbInformationTerminal)super.clone();
		obj.locationId = this.locationId;
		obj.pageOrientation = this.pageOrientation;
		if (displayData != null) {
			obj.displayData = (InfoDisplayData[])cloneArray(displayData);
		}
		return obj;
	}

	@Published(context=3)
	public int getLocationId() {
		return locationId;
	}
	
	@Published(context=3)
	public void setLocationId(int value) {
		this.locationId = value;
	}
	
	@Published(context=3)
	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	@Published(context=3)
	public void setDeviceTypeName(String value) {
		deviceTypeName = value;
	}
	
	@Published(context=3)
	public PageOrientation getPageOrientation() {
		return pageOrientation;
	}
	
	@Published(context=3)
	public void setPageOrientation(PageOrientation value) {
		pageOrientation = value;
	}
	
	@Published(context=3)
	public SortOrderType getPrimarySortOrder() {
		return primarySortOrder;
	}
	
	@Published(context=3)
	public void setPrimarySortOrder(SortOrderType value) {
		primarySortOrder = value;
	}
	
	@Published(context=3)
	public SortOrderType getSecondarySortOrder() {
		return secondarySortOrder;
	}
	
	@Published(context=3)
	public void setSecondarySortOrder(SortOrderType value) {
		secondarySortOrder = value;
	}
	
	@Published(context=3)
	public boolean getShowApartmentNumber() {
		return showApartmentNo;
	}
	
	@Published(context=3)
	public void setShowApartmentNumber(boolean show) {
		showApartmentNo = show;
	}
	
	/**
	 * No bounds or null check: an index outside the table, or a table of length 0, throws.
	 */
	public InfoDisplayData getDisplayData(int index) {
		return displayData[index];
	}
	
	/**
	 * Allocates a table of 10 empty slots on first use, then silently ignores a null item or an
	 * index outside 0..length-1, for example idx 10 on a 10-slot table.
	 */
	public void setDisplayData(InfoDisplayData d, int idx) {
		if (displayData == null) {
			displayData = new InfoDisplayData[NUMBER_OF_DISPLAY_DATA_ITEMS];
		}
		if (d == null) {
			return;
		}
		if (idx < 0 || idx >= displayData.length) {
			return;
		}
		displayData[idx] = d;
	}
	
	@Published(context=3)
	public InfoDisplayData[] getAllDisplayData() {
		return displayData;
	}
	
	/**
	 * The current table length decides how many slots are filled: with 10 slots and an input of
	 * length 3, slots 0..2 take the input and slots 3..9 get fresh items, while extra input
	 * entries are dropped. A null input leaves the table as it is.
	 */
	@Published(context=3)
	public void setAllDisplayData(InfoDisplayData[] value) {
		if (displayData == null) {
			displayData = new InfoDisplayData[NUMBER_OF_DISPLAY_DATA_ITEMS];
		}
		if (value == null) {
			return;
		}
		for (int i = 0; i < displayData.length; i++) {
			displayData[i] = (i < value.length ? value[i] : new InfoDisplayData(getSystemContext()));
		}
	}
	
	/**
	 * Compares with d.equals against each slot and returns false when d or the table is null.
	 */
	public boolean contains(InfoDisplayData d) {
		return ((d != null) && (displayData != null) ? 
						Arrays.stream(displayData).anyMatch(
														d2 -> {return d.equals(d2);}) : false);
	}
	
	public int numberOfDisplayDataItems() {
		return displayData.length;
	}
	
	@Override
	public boolean isModified() {
		if (super.isModified())
			return true;
		// Also reports a change made inside any display item, even when the record's own fields
		// are unchanged.
		return Arrays.stream(displayData).anyMatch(d -> d.isModified());
	}

	@Override
	public void store() {
		super.store();
		// Stores each display item after the record itself, through the same array that
		// getAllDisplayData returns.
		for (InfoDisplayData d : getAllDisplayData()) {
			d.store();
		}
	}
	@Override
	public int compareTo(Object other) {
		// Orders terminals by ascending record number; for example, record 5 against record 9
		// gives -4.
		return (getRecordNumber() - ((DbInformationTerminal)other).getRecordNumber());
	}
	

	
	@Override
	public DBInfoRecord convertToInfoRecord() {
		// Only the record number, location id and name are carried into the info record.
		DbInformationTerminalInfo t = new DbInformationTerminalInfo(getSystemContext(),
			getRecordNumber());
		t.setLocationId(getLocationId());
		t.setName(getName());
		return t;
	}
	
	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		locationId = new RecordId(getRecordIdDataType(),b).getId();
		// Below clevel 36 the stream holds exactly 10 display items in slot order; from 36 on it
		// holds none and the table is left empty.
		if (getClevel() < 36)
		{
			displayData = new InfoDisplayData[NUMBER_OF_DISPLAY_DATA_ITEMS];
			for (int i = 0; i < displayData.length; i++) {
				displayData[i] = new InfoDisplayData(getSystemContext(), b);
			}
		} else {
			displayData = new InfoDisplayData[0];
		}
		pageOrientation = PageOrientation.get((int)b.get());
		// Both sort orders are read as unsigned bytes, so an unknown value becomes NAME_ASC rather
		// than failing.
		primarySortOrder = SortOrderType.get(TypeReader.readUnsignedByte(b));
		secondarySortOrder = SortOrderType.get(TypeReader.readUnsignedByte(b));
		showApartmentNo = TypeReader.readBoolean(b);
		deviceTypeName = TypeReader.readStr(b, MAX_DEVICE_TYPE_NAME_LENGTH+1, true);
		name = TypeReader.readStr(b, MAX_DEVICE_NAME_LENGTH+1, true);
		return;
	}
	
	@Override
	public void writeObject(ByteBuffer b) {
		RecordId location = new RecordId(getRecordIdDataType(),locationId);
		super.writeObject(b);
		location.writeObject(b);
		// This must use the same clevel test as readObject, or every field after this point would
		// be read from the wrong offset.
		if (getClevel() < 36)
			for (int i = 0; i < displayData.length; i++) {
				displayData[i].writeObject(b);
			}
		b.put((byte)pageOrientation.getNumValue());
		// The mask keeps only the low byte, for example value 5 is written as byte 5, matching the
		// unsigned read.
		b.put((byte)(primarySortOrder.getNumValue() & 0xff));
		b.put((byte)(secondarySortOrder.getNumValue() & 0xff));
		TypeWriter.writeBoolean(showApartmentNo, b);
		TypeWriter.writeStr(deviceTypeName, b, MAX_DEVICE_TYPE_NAME_LENGTH+1);
		TypeWriter.writeStr(name, b, MAX_DEVICE_NAME_LENGTH+1);
	}
	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.print());
		sb.append(", location=").append(locationId).append(", orientation=").append(pageOrientation.toString())
		  .append(", deviceTypeName=").append(deviceTypeName).append(", name=").append(name)
		  .append(", show appartementNo= ").append(showApartmentNo).append(", primarySort=")
		  .append(primarySortOrder).append(", secondarySort=").append(secondarySortOrder);
		// Adds one line per display item after the record's own fields.
		for(int i = 0; i < displayData.length; i++) {
			sb.append("\n").append(displayData[i].print());
		}
		return sb.toString();
	}
	
	/**
	 * Defaults are LANDSCAPE, NAME_ASC then FLOOR_DESC, 10 fresh display items and empty strings
	 * for both names, so print and writeObject do not meet null fields.
	 */
	private void setDefaultValues() {
		if (pageOrientation == null) {
			pageOrientation = PageOrientation.LANDSCAPE;
		}
		if (primarySortOrder == null) {
			primarySortOrder = SortOrderType.NAME_ASC;
		}
		if (secondarySortOrder == null) {
			secondarySortOrder = SortOrderType.FLOOR_DESC;
		}
		if (displayData == null) {
			displayData = new InfoDisplayData[NUMBER_OF_DISPLAY_DATA_ITEMS];
			for (int i = 0; i < displayData.length; i++) {
				displayData[i] = new InfoDisplayData(getSystemContext());
			}
		}
		if (name == null) {
			name = "";
		}
		
		if (deviceTypeName == null) {
			deviceTypeName = "";
		}
	}
}
