/*
 * Outgoing command of class 99, type 32 with no payload fields of its own. It pairs with the
 * closed command, which uses type 33.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class SetDoorBistableOpenMessage extends Message {
	
	/*
		classtype		: 99
		messagetype		: 32
	*/

	public SetDoorBistableOpenMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)99, (short)32);
	}
}
