package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;
import pico.utils.Pair;

/** Contains a list of event dates, one entry per header item.
 */
public class EventDatesMessage extends Message {
	private List<Pair<Integer, Integer>> eventDates;

	public EventDatesMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}

	/** Returns the event dates, each as a pair of two unsigned 16-bit values. */
	public List<Pair<Integer, Integer>> eventDates() {
		return eventDates;
	}

	protected void readData(ByteBuffer b) {
		int size = getHeader().getItems();
		eventDates = new ArrayList<Pair<Integer, Integer>>();
		for(int i=0;i<size;++i) 
			eventDates.add(new Pair<Integer, Integer>(TypeReader.readUnsignedShort(b), TypeReader.readUnsignedShort(b)));
	}
}
