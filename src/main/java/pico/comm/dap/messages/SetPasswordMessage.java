/*
 * Outgoing class 98, type 32 request carrying the current password and then the new one. Each is
 * written as a string bounded by MAX_PWD_LEN.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class SetPasswordMessage extends Message {

	/*
	classtype		: 98
	messagetype		: 32
 */

	private String currentPassword = "", newPassword = "";
	/**
	 * One limit is shared by both fields, so the two strings are written in the same bounded form.
	 */
	private static final int MAX_PWD_LEN = 10;

	public SetPasswordMessage(String currentpwd, String newpwd) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short) 98, (short) 32);
		currentPassword = currentpwd;
		newPassword = newpwd;
	}

	@Override
	protected void writeData(ByteBuffer b) {
		TypeWriter.writeStr(currentPassword, b, MAX_PWD_LEN);
		TypeWriter.writeStr(newPassword, b, MAX_PWD_LEN);
	}
}
