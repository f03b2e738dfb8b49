/*
 * Database record of type 18 for an organisation unit, holding a name and a parent RecordId. init
 * creates the parent id so that the getters and setters work before any read. clone and store both
 * carry the parent id along with the base record. convertToInfoRecord copies the name and parent
 * id into an OrganisationUnitInfo and stores it before returning it.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class OrganisationUnit extends DBRecord {

  private String name;
  private RecordId parentId;

  public OrganisationUnit(final SystemContext c) {
    super(c, (short) 18, -1);
  }

  public OrganisationUnit(final SystemContext c, final ByteBuffer b) throws IOException {
    super(c, (short) 18, -1, b);
  }

  @Override
  public DBInfoRecord convertToInfoRecord() {
    OrganisationUnitInfo r = new OrganisationUnitInfo(getSystemContext(), getRecordNumber());
    r.setName(name);
    r.setParentId(parentId.getId());
    r.store();
    return r;
  }


  /**
   * The clone gets the parent id from cloneInstance instead of sharing this object's RecordId.
   */
  @Override
  public Object clone() {
    final OrganisationUnit obj = (OrganisationUnit) super.clone();

    obj.parentId = (RecordId) this.parentId.cloneInstance();

    return obj;
  }

  @Override
  @Published(context = 3)
  public String getName() {
    return name;
  }

  @Published(context = 3)
  public int getParentId() {
    return parentId.getId();
  }

  @Override
  public void init() {
    super.init();
    this.name = "";
    this.parentId = new RecordId(getRecordIdDataType());
  }

  @Override
  @Published(context = 3)
  public void setName(String value) {
    this.name = value;
  }

  @Published(context = 3)
  public void setParentId(int value) {
    this.parentId.setId(value);
  }

  /**
   * The parent id is stored after the base record.
   */
  @Override
  public void store() {
    super.store();
    this.parentId.store();
  }

  /**
   * The name is read as a 33-length string and then the parent id follows; writeObject uses the
   * same order.
   */
  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    this.name = TypeReader.readStr(b, 33, true);
    this.parentId = new RecordId(getRecordIdDataType(), b);
  }

  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    TypeWriter.writeStr(name, b, 33);
    parentId.writeObject(b);
  }

}
