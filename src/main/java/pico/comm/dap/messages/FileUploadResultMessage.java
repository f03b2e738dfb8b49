/*
 * Decodes the reply to a file upload, a sub address byte followed by a result byte, where
 * RESULT_OK (0) stands for success.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Indicates if the file upload was succesful or not.
 */
public class FileUploadResultMessage extends Message{
	
	private int subAddress;
	/**
	 * Compare with RESULT_OK; any other value reports a failed upload.
	 */
	public int result;
	
	public static final int RESULT_OK = 0;
	
	public FileUploadResultMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}

	protected void readData(ByteBuffer b) {
		subAddress = TypeReader.readUnsignedByte(b);
		result = TypeReader.readUnsignedByte(b);
	}
}
