/*
 * Holds one display entry: up to two files referenced by record number, a view time, optional
 * start and stop times, a full-screen flag and a derived show flag. The show flag is recomputed by
 * both file setters and by readObject: it is true when either file has a record number other than
 * -1. readObject and writeObject share a fixed field order. In that order a null time is encoded
 * as 0xFFFFFFFF and a missing file as record number -1, so nulls survive a round trip. The show
 * flag is not part of equals or hashCode.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Objects;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

public class InfoDisplayData extends DBObject {

  private boolean fullScreen;

  /**
   * Bits 0 and 1 are both set, so this value is the union of LEFT_FRAME (bit 0) and RIGHT_FRAME
   * (bit 1).
   */
  public static final BitSet FULLSCREEN = BitSet.valueOf(new byte[]{(1) | (1 << 1)}); // = 0x03
  public static final BitSet LEFT_FRAME = BitSet.valueOf(new byte[]{(1)}); // = 0x01
  public static final BitSet RIGHT_FRAME = BitSet.valueOf(new byte[]{(1 << 1)}); // = 0x02

  private DbUriFile uriFile1;
  private DbUriFile uriFile2;
  private int viewTime;
  private DateTime startTime;
  private DateTime stopTime;
  private boolean show = false;

  public InfoDisplayData(final SystemContext c) {
    super();
    initSystemContextedData(c);
  }

  public InfoDisplayData(final SystemContext c, ByteBuffer serialized) throws IOException {
    initSystemContextedData(c);
    initFromBuffer(serialized);
  }

  /**
   * Resets the entry to full screen, no times, no files and a view time of 0, and returns this for
   * chaining. After setUriFile1(null), show depends only on uriFile2; then setUriFile2(null) sees
   * uriFile1 as null, so show ends up false.
   */
  public InfoDisplayData clear() {
    setFullScreen(true);
    setStartTime(null);
    setStopTime(null);
    setUriFile1(null);
    setUriFile2(null);
    setViewTime(0);
    return this;
  }

  /**
   * Gives the clone its own clones of both files and both times, so changing them on the copy
   * leaves this object alone; null fields stay null. Returns null if super.clone throws
   * CloneNotSupportedException.
   */
  @Override
  public Object clone() {
    try {
      final InfoDisplayData obj = (InfoDisplayData) super.clone();
      obj.uriFile1 = this.uriFile1 != null ? (DbUriFile) this.uriFile1.clone() : null;
      obj.uriFile2 = this.uriFile2 != null ? (DbUriFile) this.uriFile2.clone() : null;
      obj.startTime = this.startTime != null ? (DateTime) this.startTime.clone() : null;
      obj.stopTime = this.stopTime != null ? (DateTime) this.stopTime.clone() : null;
      return obj;
    } catch (final CloneNotSupportedException ex) {
      return null;
    }
  }

  /**
   * Stores the base object first, then each file that is present; null files are skipped.
   */
  @Override
  public void store() {
    super.store();
    if (uriFile1 != null) {
      uriFile1.store();
    }
    if (uriFile2 != null) {
      uriFile2.store();
    }
  }
  
  public boolean getShow() {
    return show;
  }

  public void setShow(boolean show) {
    this.show = show;
  }

  @Published(context = 3)
  public boolean getFullScreen() {
    return fullScreen;
  }

  @Published(context = 3)
  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  @Published(context = 3)
  public DbUriFile getUriFile1() {
    return uriFile1;
  }

  /**
   * show becomes true if either file is present with a record number other than -1. For example, a
   * new file with record 5 gives true; a file with record -1 while uriFile2 is null gives false.
   */
  @Published(context = 3)
  public void setUriFile1(DbUriFile value) {
    uriFile1 = value;
    this.show = value != null && value.getRecordNumber() != -1
            || uriFile2 != null && uriFile2.getRecordNumber() != -1;
  }

  @Published(context = 3)
  public DbUriFile getUriFile2() {
    return uriFile2;
  }

  /**
   * Same rule as setUriFile1 with the roles swapped, so show always reflects both slots after
   * either setter.
   */
  @Published(context = 3)
  public void setUriFile2(DbUriFile value) {
    uriFile2 = value;
    this.show = value != null && value.getRecordNumber() != -1
            || uriFile1 != null && uriFile1.getRecordNumber() != -1;
  }

  @Published(context = 3)
  public int getViewTime() {
    return viewTime;
  }

  @Published(context = 3)
  public void setViewTime(final int value) {
    viewTime = value;
  }

  @Published(context = 3)
  public DateTime getStartTime() {
    return startTime;
  }

  @Published(context = 3)
  public void setStartTime(DateTime value) {
    this.startTime = value;
  }

  @Published(context = 3)
  public DateTime getStopTime() {
    return stopTime;
  }

  @Published(context = 3)
  public void setStopTime(DateTime value) {
    this.stopTime = value;
  }

  /**
   * Times and files are compared null-safely: a null field only equals a null field. Any object
   * that is not an InfoDisplayData writes a line to standard output and returns false.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    boolean eq = true;
    if (obj instanceof InfoDisplayData) {
      final InfoDisplayData other = (InfoDisplayData) obj;

      eq = eq && fullScreen == other.getFullScreen();

      eq = eq && (startTime != null ? startTime.equals(other.getStartTime()) : other.getStartTime() == null);
      eq = eq && (stopTime != null ? stopTime.equals(other.getStopTime()) : other.getStopTime() == null);
      eq = eq && viewTime == other.getViewTime();

      if (this.uriFile1 != null) {
        eq = eq && this.uriFile1.equals(other.getUriFile1());
      } else {
        eq = eq && other.getUriFile1() == null;
      }
      if (this.uriFile2 != null) {
        eq = eq && this.uriFile2.equals(other.getUriFile2());
      } else {
        eq = eq && other.getUriFile2() == null;
      }
    } else {
      System.out.println(this.getClass().getName() + ".eqals. wrong class! " + obj.getClass());
      return false;
    }
    return eq;
  }

  /**
   * Hashes the same six fields that equals compares, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(fullScreen, startTime, stopTime, viewTime, uriFile1, uriFile2);
  }

  /**
   * The reads must follow writeObject's order: view time, start, stop, record numbers 1 and 2,
   * then full screen. The times are read as unsigned 32-bit values into longs so that the
   * 0xFFFFFFFF "no time" marker compares correctly.
   */
  @Override
  public void readObject(final ByteBuffer b) throws IOException {
    viewTime = TypeReader.readUnsignedShort(b);
    long picostarttime = TypeReader.readUnsignedInt(b);
    long picostoptime = TypeReader.readUnsignedInt(b);
    //record numbers 
    int urifileid1 = b.getInt();
    int urifileid2 = b.getInt();

    // Both files are created first and nulled afterwards when their id is -1. For example, ids 7
    // and -1 leave uriFile1 holding record 7, a null uriFile2 and show true.
    uriFile1 = new DbUriFile(getSystemContext());
    uriFile1.setRecordNumber(urifileid1);

    uriFile2 = new DbUriFile(getSystemContext());
    uriFile2.setRecordNumber(urifileid2);
    this.startTime = picostarttime == 0xFFFFFFFFL ? null : DateTypeConverter.systemTimeToDateTime(picostarttime);
    this.stopTime = picostoptime == 0xFFFFFFFFL ? null : DateTypeConverter.systemTimeToDateTime(picostoptime);

    // show is taken from the raw ids here, before the -1 files are replaced with null below.
    this.show = (urifileid1 != -1 || urifileid2 != -1);

    fullScreen = TypeReader.readBoolean(b);


    if (urifileid1 == -1) {
      uriFile1 = null;
    }

    if (urifileid2 == -1) {
      uriFile2 = null;
    }

  }

  /**
   * A missing time is written as 0xFFFFFFFF and a missing file as -1, which readObject maps back
   * to null.
   */
  @Override
  public void writeObject(final ByteBuffer b) {
    TypeWriter.writeUnsignedShort(viewTime, b);
    TypeWriter.writeUnsignedInt((startTime == null ? 0xFFFFFFFFL : DateTypeConverter.DateTimeToSystemTime(startTime)), b);
    TypeWriter.writeUnsignedInt((stopTime == null ? 0xFFFFFFFFL : DateTypeConverter.DateTimeToSystemTime(stopTime)), b);
    b.putInt(uriFile1 != null ? uriFile1.getRecordNumber() : -1);
    b.putInt(uriFile2 != null ? uriFile2.getRecordNumber() : -1);
    TypeWriter.writeBoolean(fullScreen, b);
  }

  /**
   * Builds a two-line diagnostic text: the files on the first line, the remaining fields on the
   * second. The show flag is not included.
   */
  public String print() {
    StringBuilder sb = new StringBuilder();

    sb.append("uriFile 1=").append(uriFile1 != null ? uriFile1.print() : "null")
            .append(", uriFile 2=").append(uriFile2 != null ? uriFile2.print() : "null")
            .append("\n").append("fullScreen=").append(fullScreen).append(", viewTime=").append(viewTime)
            .append(", startTime=").append(startTime).append(", stopTime=").append(stopTime);

    return sb.toString();

  }
}
