/*
 * Info record of type 18 summarising an organisation unit. When the record is valid, it carries a
 * name and a parent RecordId after the base fields. init supplies a parent id so that getParentId
 * and setParentId work before any read. clone and store handle the parent id alongside the base
 * record.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class OrganisationUnitInfo extends DBInfoRecord {

  private RecordId parentId;

  //OrganisationUnitInfo constructor
  public OrganisationUnitInfo(final SystemContext c, int recnbr) {
    super(c, (short) 18, recnbr);
  }

  public OrganisationUnitInfo(final SystemContext c, ByteBuffer serialized) throws IOException {
    super(c, (short) 18, serialized);
  }

  /**
   * The clone receives the parent id from cloneInstance instead of sharing the same RecordId.
   */
  @Override
  public Object clone() {
    final OrganisationUnitInfo obj = (OrganisationUnitInfo) super.clone();

    obj.parentId = (RecordId) this.parentId.cloneInstance();

    return obj;
  }

  @Override
  public void init() {
    super.init();
    this.parentId = new RecordId(getRecordIdDataType());
  }

  @Published(context = 3)
  public int getParentId() {
    return parentId.getId();
  }

  @Published(context = 3)
  public void setParentId(int value) {
    this.parentId.setId(value);
  }

  @Override
  public void store() {
    super.store();
    this.parentId.store();
  }

  /**
   * For an invalid record, neither the name nor the parent id is read, and the existing parentId
   * is kept.
   */
  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    super.readObject(b);
    if (isValid()) {
      setName(TypeReader.readStr(b, 33, false));
      this.parentId = new RecordId(getRecordIdDataType(), b);
    }
  }

  @Override
  public void writeObject(final ByteBuffer b) {
    super.writeObject(b);
    if (isValid()) {
      // A NUL-terminated name, which readObject reads up to its NUL.
      TypeWriter.writeStr(getName(), b, 0);
      parentId.writeObject(b);
    }
  }
}
