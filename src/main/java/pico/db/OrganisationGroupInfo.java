/*
 * Info record of type 12 for an organisation group: a name, an entry phone short number, a
 * location record id and an apartment number. The serialized layout grows with the context. Valid
 * records carry the name and short number. At clevel 35 or higher the location follows, and when
 * isFactor100 also holds, an 8-character apartment number comes after it. NullRecord is a shared
 * instance built by the private no-argument constructor.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class OrganisationGroupInfo extends DBInfoRecord {

  private int entryPhoneShortNumber;
  private RecordId mLocation;
  private String apartmentNbr;

  public OrganisationGroupInfo(final SystemContext c, int recnbr) {
    super(c, (short) 12, recnbr);
  }

  public OrganisationGroupInfo(final SystemContext c, ByteBuffer serialized) throws IOException {
    super(c, (short) 12, serialized);
  }

  private OrganisationGroupInfo() {
  }

  public static final OrganisationGroupInfo NullRecord = new OrganisationGroupInfo();

  @Published()
  public int getEntryPhoneShortNumber() {
    return entryPhoneShortNumber;
  }

  @Published()
  public void setEntryPhoneShortNumber(int value) {
    this.entryPhoneShortNumber = value;
  }

  /**
   * Returns -1 when no location has been set or read.
   */
  @Published()
  public int getLocation() {
    return mLocation == null ? -1 : mLocation.getId();
  }

  /**
   * Each call creates a new RecordId. When no location existed yet, negative values are normalised
   * to -1 (for example, -5 becomes -1). When one already existed, the value is stored as given.
   */
  @Published()
  public void setLocation(int value) {
    if (mLocation != null) {
      mLocation = new RecordId(getRecordIdDataType());
      mLocation.setId(value);
    } else {
      mLocation = new RecordId(getRecordIdDataType());
      mLocation.setId(value > -1 ? value : -1);
    }
  }
  
  

  @Published()
  public String getApartmentNbr() {
    return apartmentNbr;
  }

  @Published()
  public void setApartmentNbr(String value) {
    this.apartmentNbr = value;
  }
  
  
  

  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    if (isValid()) {
      setName(TypeReader.readStr(b, 33, false));
      this.entryPhoneShortNumber = TypeReader.readUnsignedShort(b);
      if (getClevel() >= 35) {
        mLocation = new RecordId(getRecordIdDataType(), b);

        if (isFactor100()){
          apartmentNbr = TypeReader.readStr(b, 8, true);
        }
      }
    }
  }

  /**
   * At clevel 35 or higher, mLocation must be non-null, having been set by readObject or
   * setLocation, because it is written unconditionally there.
   */
  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    if (isValid()) {
      TypeWriter.writeStr(getName(), b, 0);
      TypeWriter.writeUnsignedShort(this.entryPhoneShortNumber, b);
      if (getClevel() >= 35) {
        mLocation.writeObject(b);
        if (isFactor100()){
          TypeWriter.writeStr(apartmentNbr, b, 8);
        }
       }
    }
  }
}
