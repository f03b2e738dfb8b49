/*
 * Reports the outcome of a USB storage copy (class 97, type 47). Incoming data is turned into a
 * Result by readData through its numeric id, and isOK and toString read that result. The outgoing
 * constructor leaves result null. Both constructors pass a null context to the superclass instead
 * of a new SystemContext.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class USBStorageCopyCompleteMessage extends Message {
	
	/*
		classtype		: 97
		messagetype		: 47
	*/
	
	public static final short
		USB_STORAGE_COPY_COMPLETE 		= 47;

	/**
	 * Null until readData runs. In that state isOK returns false and toString falls back to the
	 * superclass text.
	 */
	private Result result;

	/**
	 * The enumerated result codes
	 */
	public enum Result {
		ErrorDuringWrite(0,"Error during write"),
		OK(1,"OK, file installed successfully"),
		CannotFindStorageFile(2, "Could not find storage file"),
		CannotFindUSBDevice(3, "Could not find USB device");

		private short id;
		private final String description;

		private Result(int id,String descr) {
			this.id = (short)id;
			description = descr;
		}

		public short getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Linear search over the four codes. For example, id 2 gives CannotFindStorageFile, while
		 * an unknown id such as 7 throws IllegalArgumentException, which readData does not catch.
		 */
		private static Result create(short id) {
			for(Result r : Result.values()) {
				if(id == r.getId())
					return r;
			}

			throw new IllegalArgumentException("Unknown error code");
		}
	}

	public USBStorageCopyCompleteMessage() {
		super(null, true);
		getHeader().setMessageClassAndType((short)97, (short)47);
	}

	public USBStorageCopyCompleteMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(null, h, data);
	}

	public Result getResult() {
		return result;
	}

	public boolean isOK() {
		return result == Result.OK;
	}

	@Override
	protected void readData(ByteBuffer data) {
		result = Result.create(TypeReader.readUnsignedByte(data));
		/* note extra byte */
		TypeReader.readUnsignedByte(data);
	}

	@Override
	public String toString() {
		// Shows the human-readable description once a result has been decoded.
		return result == null ? super.toString() : result.getDescription();
	}
}
