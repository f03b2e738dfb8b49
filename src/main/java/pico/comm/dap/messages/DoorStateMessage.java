package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;

/** Indicates the state of the pico doors.
 */
public class DoorStateMessage extends Message {
	public int state;
	/** Door is open if this bit is set. */
	public final static int FLAG_DOOR_STATE_OPEN = 0x01;
	/** Door is unlocked if this bit is set. */
	public final static int FLAG_DOOR_STATE_UNLOCKED = 0x02;
	/** Door is in alert state if this bit is set. */
	public final static int FLAG_DOOR_STATE_ALERT = 0x04;
	/** Alarm activated on side A. */
	public final static int FLAG_DOOR_STATE_ALARM_ACTIVATED_SIDE_A = 0x08;
	/** Alarm activated on side B. */
	public final static int FLAG_DOOR_STATE_ALARM_ACTIVATED_SIDE_B = 0x10;
	/** Door lock is in bistable lock mode. */
	public final static int FLAG_DOOR_STATE_BISTABLE_OPEN = 0x20;
	/** Door in unlocktime mode. */
	public final static int FLAG_DOOR_STATE_UNLOCKTIME = 0x40;

	public DoorStateMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}

	protected void readData(ByteBuffer b) {
		state = b.get();
	}
}
