/*
 * Decodes a login grant by reading a 16-byte encryption key, which getCryptKey returns.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Indicates that the login was succesful. Contains the encryption key.
 */
public class LoginGrantedMessage extends Message {
	
	private byte[] cryptKey;
	
	public static final int CRYPT_KEY_BYTE_SIZE = 16;
	
	public LoginGrantedMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}

	public byte[] getCryptKey() {
		return cryptKey;
	}

	/**
	 * Reads exactly CRYPT_KEY_BYTE_SIZE (16) bytes, whatever the header size says, and replaces
	 * any key read before.
	 */
	public void readData(ByteBuffer data) {
		cryptKey = TypeReader.readByteArray(data, CRYPT_KEY_BYTE_SIZE);
	}
}
