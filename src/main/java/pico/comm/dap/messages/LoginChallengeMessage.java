/*
 * Carries the 16-byte seed of a login challenge, either read from a received message or assigned
 * through setSeed.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Contains a login challenge.
 */
public class LoginChallengeMessage extends Message {

	public byte[] seed;
	
	public static final int CHALLENGE_SEED_SIZE = 16;
	
	public LoginChallengeMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}
	
	protected void readData(ByteBuffer data) {
		// Reads exactly CHALLENGE_SEED_SIZE bytes, whatever the header size says.
		seed = TypeReader.readByteArray(data, CHALLENGE_SEED_SIZE);
	}

	public void setSeed(byte[] value) {
		// Only arrays of exactly 16 bytes are accepted; other lengths throw
		// IllegalArgumentException, and null fails at the length check.
		if( value.length != CHALLENGE_SEED_SIZE ) 
			throw new IllegalArgumentException();
		seed = value;
	}
}
