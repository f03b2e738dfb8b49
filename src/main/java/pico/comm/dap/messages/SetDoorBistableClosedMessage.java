/*
 * Outgoing command of class 99, type 33 with no payload fields of its own. It differs from the
 * open command only in its message type.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class SetDoorBistableClosedMessage extends Message {
	
	/*
		classtype		: 99
		messagetype		: 33
	*/

	public SetDoorBistableClosedMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)99, (short)33);
	}
}
