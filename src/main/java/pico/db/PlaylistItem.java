/*
 * Stores one playlist entry as a database record of type 29: a view time, start and stop times,
 * NOF_FILES (8) file record ids and NOF_SCREENS (4) full-screen bytes. init marks each file slot
 * with -1 and zeroes the screen bytes, and clone copies both arrays. After the base fields the
 * serialized order is view time as an unsigned short, start and stop as unsigned ints, eight
 * 4-byte ids, then the screen bytes, and readObject and writeObject must keep that order
 * identical.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class PlaylistItem extends DBRecord
{
///////////////////////////////////////////////////////////////////

    public PlaylistItem( SystemContext c)
    {
        super( c, (short) 29, -1);
    }

    public PlaylistItem( SystemContext c,
                         ByteBuffer b)
    {
        super( null, (short) 29, -1);
        // delayed init
    }

    @Override
    public void init()
    {
        super.init();

        fileIds = new int[NOF_FILES];

        for( int i = 0; i < NOF_FILES; i++)
        {
            fileIds[i] = RecordId.INVALID_RECORD_ID;
        }

        fullScreens = new byte[NOF_SCREENS];
    }

    @Override
    public Object clone()
    {
        PlaylistItem obj = (PlaylistItem) super.clone();

        obj.fileIds      = (int[]) cloneArray( fileIds);
        // Both arrays are copied so the clone's ids and screen bytes change independently of the
        // original.
        obj.fullScreens  = (byte[]) cloneArray( fullScreens);

        return obj;
    }

///////////////////////////////////////////////////////////////////

    @Override
    public void readObject( ByteBuffer b)
        throws IOException
    {
        super.readObject( b);

        viewTime = TypeReader.readUnsignedShort( b);
        startTime = TypeReader.readUnsignedInt( b);
        stopTime = TypeReader.readUnsignedInt( b);

        fileIds = new int[NOF_FILES];

        for( int i = 0; i < NOF_FILES; i++)
        {
            fileIds[i] = b.getInt();
        }

        // Exactly NOF_SCREENS bytes are read, while writeObject writes the whole array, so the
        // array must keep length 4 for a written record to read back.
        fullScreens = TypeReader.readByteArray( b, NOF_SCREENS);
    }

    @Override
    public void writeObject( ByteBuffer b)
    {
        super.writeObject( b);

        TypeWriter.writeUnsignedShort( viewTime, b);
        TypeWriter.writeUnsignedInt( startTime, b);
        TypeWriter.writeUnsignedInt( stopTime, b);

        for( int n: fileIds)
        {
            b.putInt( n);
        }

        TypeWriter.writeByteArray( fullScreens, b);
    }
///////////////////////////////////////////////////////////////////
// ATTRIBUTES
///////////////////////////////////////////////////////////////////

    private int viewTime;

    /**
     * Longs hold the unsigned 32-bit values, which can reach 4294967295 and would not fit in an
     * int.
     */
    private long startTime;
    private long stopTime;

    private int[] fileIds;

    private byte[] fullScreens;

///////////////////////////////////////////////////////////////////
// CONSTANTS
///////////////////////////////////////////////////////////////////

    public static final int NOF_FILES = 8;

    /**
     * Derived: 8 / 2 = 4, so changing NOF_FILES changes both counts and the record's byte length.
     */
    public static final int NOF_SCREENS = NOF_FILES/2;

}
