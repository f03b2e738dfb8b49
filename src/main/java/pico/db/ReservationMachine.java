/*
 * Holds a relay index and two period values for a reservation machine and serializes them as four
 * bytes: a 2-byte index followed by two single bytes. Both constructors set the system context
 * first; one then calls initSpecialized, the other initFromBuffer with the serialized bytes. The
 * name field is not part of the serialized form, so it does not survive a buffer round trip. print
 * gives a text form of the three numeric fields.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class ReservationMachine extends DBObject
{
    int relayIndex;
    int prePeriodStartTime;
    int postPeriodStopTime;
    public String name;
    
    public ReservationMachine(SystemContext c)
    {
        initSystemContextedData(c);
        
        initSpecialized();
    }
    
    public ReservationMachine(SystemContext c, ByteBuffer serialized)
        throws IOException
    {
        initSystemContextedData(c);
        
        initFromBuffer(serialized);
    }
    
    @Override
    public void init()
    {
        // -1 is the default index for a new machine; the two period fields keep Java's default of
        // 0.
        relayIndex = -1;
    }
    
    ////////////////////////////////////////////////////////////////////////////

    public String getName()
    {
        return name;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setName( String name)
    {
        this.name = name;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    @Published
    public int getRelayIndex()
    {
        return relayIndex;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Published
    public void setRelayIndex( int value)
    {
        this.relayIndex = value;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Published
    public int getPrePeriodStartTime()
    {
        return prePeriodStartTime;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Published
    public void setPrePeriodStartTime(int value)
    {
        this.prePeriodStartTime = value;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Published
    public int getPostPeriodStopTime()
    {
        return postPeriodStopTime;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Published
    public void setPostPeriodStopTime(int value)
    {
        this.postPeriodStopTime = value;
    }
    //-------------------------------------------------------------------------
    // SERIALIZATION
    //-------------------------------------------------------------------------

    @Override
    public void readObject(ByteBuffer b)
        throws java.io.IOException
    {
        // getShort reads a signed value, so stored bytes 0xFFFF come back as -1 and any index
        // above 32767 comes back negative.
        relayIndex = b.getShort();
        // Each period value is one unsigned byte, in the range 0 to 255.
        prePeriodStartTime = TypeReader.readUnsignedByte( b);
        postPeriodStopTime = TypeReader.readUnsignedByte( b);
    }
    
    //-------------------------------------------------------------------------
        
    @Override
    public void writeObject( ByteBuffer b)
    {
        TypeWriter.writeUnsignedShort( relayIndex, b);
        // The cast keeps only the low 8 bits, so 300 is written as 44 and 256 as 0.
        b.put( (byte) prePeriodStartTime);
        b.put( (byte) postPeriodStopTime);
    }
        
    //-------------------------------------------------------------------------
    
    public String print()
    {
        StringBuilder sb = new StringBuilder();
        
        // Masking with 0xFF prints the low byte, matching what writeObject stores: a value of 300
        // prints as 44.
        sb.append("index : ").append(relayIndex).
            append("prePeriodStartTime : ").append(prePeriodStartTime & 0xFF).
            append("postPeriodStopTime : ").append(postPeriodStopTime & 0xFF);
        
        return sb.toString();
    }
}
