/*
 * Holds one organisation group record: a name, entry-phone short and long numbers, a dial route,
 * relay and door-control bitmaps sized by AccessGroupMetrics, and optional links to a location and
 * an organisation unit, plus floor, apartment and simultaneous-reservation fields. readObject and
 * writeObject use one field order, with isFactor100 and getClevel deciding which optional fields
 * are present, so the two must change together. init sets defaults; clone, isModified and store
 * add handling for the arrays and RecordId links on top of the base record. print lists only the
 * fields the current layout carries.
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

public class DbOrganisationGroup extends DBRecord {
	private String name;
    private int entryPhoneShortNumber;
    private String entryPhonePhoneNumber;
	private byte[] relayBitmap;
	private byte[] doorControlBitmap; 	
	/**
	 * Expected to be one of the ENTRY_PHONE_DIAL_ROUTE constants, with external SIP as the default
	 * from init.
	 */
	private int dialRoute;			//1 byte
	//Clevel 0x23
	private RecordId mLocation;
    //100f clevel 0x23
    private String floor;//17 bytes
    private String apartmentNbr;//9 bytes
    //100f
    private RecordId organisationUnit;
    //100f clevel 0x20
    private byte simultReservationQty;

    public static final int MAX_ENTRYPHONE_PHONE_NUMBER_LEN = 12;
    
    public static final int ENTRY_PHONE_SHORT_NUMBER_NONE = 0;
    public static final String ENTRY_PHONE_PHONE_NUMBER_NONE = ""; 
    
    public static final int ENTRY_PHONE_DIAL_ROUTE_LOCAL_SIP = 0;
	public static final int ENTRY_PHONE_DIAL_ROUTE_ANALOG_LINE = 1;
	public static final int ENTRY_PHONE_DIAL_ROUTE_EXTERNAL_SIP = 2;
	public static final int DEFAULT_ENTRY_PHONE_DIAL_ROUTE = ENTRY_PHONE_DIAL_ROUTE_EXTERNAL_SIP;

    public static final int MAX_FLOOR_LEN = 16;
    public static final int MAX_APARTMENT_NUMBER_LEN = 8;

	public DbOrganisationGroup(SystemContext ctx) {
		super(ctx, (short) 12, -1);
	}

	public DbOrganisationGroup(SystemContext ctx, ByteBuffer buffer) throws IOException {
		super(ctx, (short) 12, -1, buffer);
	}
	
	@Override
	public DBInfoRecord convertToInfoRecord() {
		OrganisationGroupInfo info = new OrganisationGroupInfo(getSystemContext(), getRecordNumber());
		info.setName(name);
		info.setEntryPhoneShortNumber(entryPhoneShortNumber);
		// -1 is passed when there is no location link.
		info.setLocation(mLocation != null ? mLocation.getId() : -1);
        info.setApartmentNbr(apartmentNbr);
		info.store();
		return info;
	}

	@Override
	public Object clone() {
		DbOrganisationGroup obj = (DbOrganisationGroup)super.clone();
		
		// The arrays and both RecordId links get copies of their own; the Strings are immutable
		// and can be shared.
		obj.doorControlBitmap = (byte[])cloneArray(this.doorControlBitmap);
		obj.relayBitmap = (byte[])cloneArray(this.relayBitmap);
		
		obj.organisationUnit = this.organisationUnit != null ? (RecordId)this.organisationUnit.cloneInstance() : null;
		obj.mLocation = mLocation != null ? (RecordId)mLocation.cloneInstance() : null;
        return obj;
	}

	@Published
	public int getDialRoute() {
		return dialRoute;
	}

	@Published
	public byte[] getDoorControlBitmap() {
		return doorControlBitmap;
	}

	@Published
	public int getEntryPhoneShortNumber() {
		return entryPhoneShortNumber;
	}

	@Published
	public String getEntryPhonePhoneNumber() {
		return entryPhonePhoneNumber;
	}

	public AccessGroupMetrics getMetrics() {
		return AccessGroupMetrics.getMetrics(getSystemContext());
	}

	@Override
	@Published
	public String getName() {
		return name;
	}

	@Published
	public byte[] getRelayBitmap() {
		return relayBitmap;
	}

    @Published(context = 3)
    public int getOrganisationUnit() {
        // -1 means no organisation unit link.
        return organisationUnit == null ? -1 : organisationUnit.getId();
    }

    @Published(context = 3)
    public int getSimultReservationQty(){
        return this.simultReservationQty;
    }

    @Published(context = 3)
    public void setSimultReservationQty(int val){
        this.simultReservationQty = (byte)val;
    }

    @Published(context = 3)
    public void setFloor(String value) {
        // Longer values are cut to the first 16 characters; a null value throws.
        if(value.length() > MAX_FLOOR_LEN)
            value = value.substring(0, MAX_FLOOR_LEN);
        this.floor = value;
    }

    @Published(context = 3)
    public String getFloor() {
        return this.floor;
    }

    @Published
    public int getLocation() {
        return mLocation == null ? -1 : mLocation.getId();
    }

    @Published
    public void setLocation(int value) {
        // The link is created on first use, so a location can be set even before init or
        // readObject.
        if(this.mLocation == null)
            this.mLocation = new RecordId(getRecordIdDataType());
        this.mLocation.setId(value);
    }

    @Published(context = 3)
    public String getApartmentNumber() {
        return this.apartmentNbr;
    }

    @Published(context = 3)
    public void setApartmentNumber(String value) {
        this.apartmentNbr = value;
    }

	@Override
	public void init() {
		// The location starts at -1, the same value getLocation reports for no link.
		super.init();
		name = "";
		entryPhoneShortNumber = ENTRY_PHONE_SHORT_NUMBER_NONE;
		entryPhonePhoneNumber = ENTRY_PHONE_PHONE_NUMBER_NONE;
		AccessGroupMetrics m = getMetrics();
		relayBitmap = new byte[m.RELAY_BITMAP_BYTE_SIZE];
		doorControlBitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];
		dialRoute = DEFAULT_ENTRY_PHONE_DIAL_ROUTE;
        organisationUnit = new RecordId(getRecordIdDataType());
        mLocation = new RecordId(getRecordIdDataType(), -1);
        simultReservationQty = 0;
        this.floor = "";
        this.apartmentNbr = "";
	}

	@Override
	public boolean isModified() {
		// Beyond the base check, only the two bitmaps are compared with the snapshot from
		// getCopyOfThis.
		boolean result = super.isModified();
		if (result == false) {
			DbOrganisationGroup copy = (DbOrganisationGroup)getCopyOfThis();

			result = !ArrayHelper.isEqualArray(doorControlBitmap, copy.doorControlBitmap) || !ArrayHelper.isEqualArray(relayBitmap, copy.relayBitmap);
		}
		return result;
	}

	@Published
	public void setDialRoute(int val) {
		this.dialRoute = val;
	}

	@Published
	public void setDoorControlBitmap(byte[] val) {
		AccessGroupMetrics m = getMetrics();
		// An array of the wrong length is padded with zeros or cut to the metric size by
		// Arrays.copyOf; one of the right length is kept as the caller's own array, so later
		// changes by the caller show here.
		doorControlBitmap = val.length != m.DOORCONTROL_BITMAP_BYTE_SIZE ? Arrays.copyOf(val, m.DOORCONTROL_BITMAP_BYTE_SIZE) : val;
	}

	@Published
	public void setEntryPhoneShortNumber(int val) {
		this.entryPhoneShortNumber = val;
	}

	@Published
	public void setEntryPhonePhoneNumber(String val) {
		this.entryPhonePhoneNumber = val;
	}

	@Override
	@Published
	public void setName(String val) {
		this.name = val;
	}
	
	@Published(context = 3)
	public void setOrganisationUnit(int val) {
        if(organisationUnit == null)
            organisationUnit = new RecordId(getRecordIdDataType());
		this.organisationUnit.setId(val);
	}

	@Published
	public void setRelayBitmap(byte[] val) {
		// Same sizing rule as setDoorControlBitmap.
		relayBitmap = val;
		AccessGroupMetrics m = getMetrics();
		if(relayBitmap.length != m.RELAY_BITMAP_BYTE_SIZE)
			relayBitmap = Arrays.copyOf(val, m.RELAY_BITMAP_BYTE_SIZE);
	}

    @Override
	public void store() {
		super.store();
		// organisationUnit must already exist, as it does after init or readObject.
		organisationUnit.store();
        if(mLocation != null)
            mLocation.store();
    }
	
	@Override
	public void readObject(ByteBuffer bb) throws IOException {
		super.readObject(bb);
        boolean isf100 = isFactor100();
        int clevel = getClevel();
        // Non-factor-100 layouts carry no organisation unit, so a default link is created instead.
        organisationUnit = isf100 ? new RecordId(getRecordIdDataType(), bb) : new RecordId(getRecordIdDataType());
        // Below clevel 35 no location is on the wire and mLocation keeps its previous value.
        if(clevel >= 35)
            mLocation = new RecordId(getRecordIdDataType(), bb);
        if(isf100 && clevel >= 35) {
            // Each string is read with a field one byte longer than its maximum length, matching
            // writeObject.
            floor = TypeReader.readStr(bb, MAX_FLOOR_LEN + 1, true);
            apartmentNbr = TypeReader.readStr(bb, MAX_APARTMENT_NUMBER_LEN + 1, true);
        }
		name = TypeReader.readStr(bb, 32+1, true);
		entryPhoneShortNumber = TypeReader.readUnsignedShort(bb);

		AccessGroupMetrics m = getMetrics();

		// The phone number field is 12 bytes, the same value as MAX_ENTRYPHONE_PHONE_NUMBER_LEN.
		entryPhonePhoneNumber = TypeReader.readStr(bb, 12, true);
		relayBitmap = TypeReader.readByteArray(bb, m.RELAY_BITMAP_BYTE_SIZE);
		doorControlBitmap = TypeReader.readByteArray(bb, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		dialRoute = TypeReader.readUnsignedByte(bb);
        // Present only for factor-100 records with clevel at least 32.
        if(isf100 && clevel >= 32)
            simultReservationQty = bb.get();
	}

	@Override
	public void writeObject(ByteBuffer bb) {
		super.writeObject(bb);
        boolean isf100 = isFactor100();
        int clevel = getClevel();
        // Written under the same conditions readObject uses, so the byte order stays identical.
        if(isf100)
            organisationUnit.writeObject(bb);
        // mLocation must be non-null here; init or setLocation provides it.
        if(clevel >= 35)
            mLocation.writeObject(bb);
        if(isf100 && clevel >= 35) {
            TypeWriter.writeStr(floor, bb, MAX_FLOOR_LEN + 1);
            TypeWriter.writeStr(apartmentNbr, bb, MAX_APARTMENT_NUMBER_LEN + 1);
        }
		TypeWriter.writeStr(name, bb, 32+1);
		TypeWriter.writeUnsignedShort(entryPhoneShortNumber, bb);
		TypeWriter.writeStr(entryPhonePhoneNumber, bb, 12);
		TypeWriter.writeByteArray(relayBitmap, bb);
		TypeWriter.writeByteArray(doorControlBitmap, bb);
		bb.put((byte)dialRoute);
        if(isf100 && clevel >= 32)
            bb.put(simultReservationQty);
	}
	
	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.print())
		.append("\n")
		.append("name : ")
		.append(name)
		.append("\n")
		.append("entryPhoneShortNumber : ")
		.append(entryPhoneShortNumber)
		.append("\n")
		.append("entryPhonePhoneNumber : ")
		.append(entryPhonePhoneNumber)
		.append("\n")
		.append("dialRoute : ")
		.append(dialRoute)
		.append("\n")
		.append("organisationUnit : ")
		.append(organisationUnit != null ? organisationUnit.getId() : "null");
        // Each optional line appears under the same conditions that put its field in the
        // serialized layout.
        if(getClevel() >= 35)
            sb.append("\n")
        .append("location : ")
        .append(mLocation != null ? mLocation.getId() : "null");
        if(isFactor100() && getClevel() >= 35) {
            sb.append("\n")
                    .append("floor : ")
                    .append(floor)
                    .append("\n")
                    .append("apartmentNumber : ")
                    .append(apartmentNbr);
        }
        if(isFactor100() && getClevel() >= 32)
            sb.append("\n").append("simultReservationQty : ").append(simultReservationQty);

        return sb.toString();
	}
}
