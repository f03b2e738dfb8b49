package pico.comm.dap.messages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/**
 * Requests events in a time window, filtered by locations, persons and event types. The payload is
 * the start and stop times, then three count-prefixed lists. The location and event-type lists use
 * 16-bit counts and entries, while the person list uses 32-bit ones. A null list is written as a
 * zero count with no entries, so the receiver always finds all three counts.
 */
public class RequestEventsFilteredMessage extends Message {

    private final long startTime;
    private final long stopTime;
    private final List<Short> locations;
    private final List<Integer> persons;
    private final List<Short> eventTypes;

    /**
     * Starts with three empty lists, which writeData encodes as three zero counts.
     */
    public RequestEventsFilteredMessage(long starttime, long stoptime) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 59);
        this.startTime = starttime;
        this.stopTime = stoptime;
        this.locations = new ArrayList<>();
        this.persons = new ArrayList<>();
        this.eventTypes = new ArrayList<>();
    }

    /**
     * Keeps the caller's lists by reference, so changes made to them before writeData runs appear
     * in the payload.
     */
    public RequestEventsFilteredMessage(long starttime, long stoptime, List<Short> locations, List<Integer> persons,
            List<Short> eventtypes) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 59);
        this.startTime = starttime;
        this.stopTime = stoptime;
        this.locations = locations;
        this.persons = persons;
        this.eventTypes = eventtypes;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeUnsignedInt(startTime, b);
        TypeWriter.writeUnsignedInt(stopTime, b);
        // locations
        if(locations == null){
            // A null list and an empty list produce the same bytes: a zero count.
            TypeWriter.writeUnsignedShort(0, b);
        }else{
            TypeWriter.writeUnsignedShort(locations.size(), b);
            for(short location:locations){
                TypeWriter.writeUnsignedShort(location, b);
            }
        }
        // persons
        if(persons == null){
            // The person count is 4 bytes wide, unlike the 2-byte counts for locations and event
            // types.
            TypeWriter.writeUnsignedInt(0, b);
        }else{
            TypeWriter.writeUnsignedInt(persons.size(), b);
            for(int p:persons){
                TypeWriter.writeUnsignedInt(p, b);
            }
        }
        // event type
        if(eventTypes == null){
            TypeWriter.writeUnsignedShort(0, b);
        }else{
            // Example: locations [3, 5], persons null and types [1] give, after the times, 2, 3, 5
            // (shorts), 0 (int), then 1, 1 (shorts).
            TypeWriter.writeUnsignedShort(eventTypes.size(), b);
            for(short e:eventTypes){
                TypeWriter.writeUnsignedShort(e, b);
            }
        }
    }

}
