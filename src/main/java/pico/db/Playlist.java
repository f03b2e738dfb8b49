/*
 * Stores a named list of record ids as a database record of type 28, with exactly
 * MAX_INFOTERM_PAGE_SETS (10) id slots. init fills every slot with RecordId.INVALID_RECORD_ID, and
 * clone copies the slot array so that copies do not share it. readObject and writeObject must stay
 * in step: the base record fields come first, then the name with limit 33, then the ten ids as
 * 4-byte ints.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**
 * This class represents a playlist record.
 *
 * It holds a name and the record ids of up to
 * MAX_INFOTERM_PAGE_SETS playlist items.
 */
public class Playlist  extends DBRecord
{
///////////////////////////////////////////////////////////////////

    public Playlist( SystemContext c)
    {
        super( c, (short) 28, -1);
    }


    public Playlist( SystemContext c, ByteBuffer b)
    {
        super( null, (short) 28, -1);
        // delayed init
    }

    @Override
    public void init()
    {
        super.init();

        // Unused slots hold -1 rather than the array default 0, so an empty slot is not mistaken
        // for id 0.
        playlistItems = new int[MAX_INFOTERM_PAGE_SETS];

        for( int i = 0; i < MAX_INFOTERM_PAGE_SETS; i++)
        {
            playlistItems[i] = RecordId.INVALID_RECORD_ID;
        }
    }

    @Override
    public Object clone()
    {
        Playlist obj = (Playlist) super.clone();

        // The array is copied because super.clone leaves the field pointing at the original's
        // array.
        obj.playlistItems = (int[]) cloneArray( playlistItems);

        return obj;
    }
///////////////////////////////////////////////////////////////////

    @Override
    public void readObject( ByteBuffer b)
        throws IOException
    {
        super.readObject( b);

        name = TypeReader.readStr( b, 33, true);

        // A fresh array of exactly ten ints (40 bytes) is read, so the slot count never depends on
        // earlier state.
        playlistItems = new int[MAX_INFOTERM_PAGE_SETS];

        for( int i = 0; i < MAX_INFOTERM_PAGE_SETS; i++)
        {
            playlistItems[i] = b.getInt();
        }
    }
///////////////////////////////////////////////////////////////////

    @Override
    public void writeObject( ByteBuffer b)
    {
        super.writeObject( b);

        TypeWriter.writeStr( name, b, 33);

        for( int n: playlistItems)
        {
            b.putInt( n);
        }
    }

///////////////////////////////////////////////////////////////////
// ATTRIBUTES
///////////////////////////////////////////////////////////////////

    private String name;

    private int[] playlistItems;

///////////////////////////////////////////////////////////////////
// CONSTANTS
///////////////////////////////////////////////////////////////////


    public static final int MAX_INFOTERM_PAGE_SETS = 10;

}
