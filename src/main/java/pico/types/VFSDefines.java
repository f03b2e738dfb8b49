package pico.types;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.io.Streamable;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**A class containing constants and classes used in file processing.*/
public class VFSDefines
{
	/**The max number of directory levels in the path for files*/
	public static final int MAX_PATH_LENGTH = 4;
	/**The max length of a filename including file extension*/
	public static final int MAX_FILENAME_LENGTH = 12;
	/**The max length of a full filename, including path and file name*/
	public static final int MAX_FULL_FILENAME_LENGTH = 16;
	/**The max number of files stored*/
	public static final int MAX_FILE_ENTRIES = 100;
	/**The first storage, one of two*/
	public static final int STORAGE_1 = 1;
	/**The second storage, one of two*/
	public static final int STORAGE_2 = 2;
	/**The maximum allowed size of a single file, in bytes*/
	public static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
	/**The maximum allowed size of all files combined, in bytes*/
	public static final long MAX_STORAGE_SIZE = 209717224L;

	/**
	 * This is the only storage layout version defined here; FileStorageDescriptor carries it in
	 * its version field.
	 */
	public static final int STORAGE_VERSION_0 = 0;

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Class containing the descriptor for a file. In short it contains the
	 * name, its position in the storage and its size expressed in number of bytes.
	 */
	public static class FileDescriptor implements Streamable
	{
		// File name including path and extension
		private String filename;
		// Position of the file within the storage
		private long startPos;
		// Length of the file expressed in number of bytes
		private long length;

		/**The size of this struct in bytes*/
		public static final int STRUCT_SIZE =
				MAX_FILENAME_LENGTH +	// filename
				4 +						// startPos
				4;						// length

		/**
		 * Retrieves the full cannonical file name including the relative path.
		 * @return The full name i.e. including the relative path.
		 */
		public String getFilename()
		{
			return filename;
		}

		/**
		 * Returns the length of the file expressed in number of bytes.
		 * @return The length of the stored file in bytes
		 */
		public long getLength()
		{
			return length;
		}

		/**
		 * Returns the start position of the file within the
		 * stored files.
		 * @return Number of bytes from start of storage to start of file
		 */
		public long getStartPos()
		{
			return startPos;
		}

		/**
		 * Sets the full cannonical file name.
		 * @param value The name of the file.
		 */
		public void setFilename(String value)
		{
			filename = value;
		}

		/**
		 * Set the length of the file.
		 * @param value The number of bytes.
		 */
		public void setLength(long value)
		{
			length = value;
		}

		/**
		 * Sets the start position of the file.
		 * @param value The number of bytes in the storage the
		 * file is located.
		 */
		public void setStartPos(long value)
		{
			startPos = value;
		}

		/**
		 * de-serializes a byte buffer and populates this instance with 
		 * the information described by the buffer and the used format
		 * @param b List of bytes.
		 * @throws IOException If fail to convert to string format.
		 */
		@Override
		public void readObject(ByteBuffer b) throws IOException
		{
			// Reads 20 bytes, matching STRUCT_SIZE: a 12-byte filename field followed by two
			// 4-byte unsigned ints. The order must mirror writeObject.
			filename = TypeReader.readStr(b, MAX_FILENAME_LENGTH, true);
			// Read as unsigned into a long, so positions and lengths up to 4294967295 stay
			// non-negative.
			startPos = TypeReader.readUnsignedInt(b);
			length = TypeReader.readUnsignedInt(b);
		}

		/**
		 * Serializes this instance to a writable bytebuffer with appropriate
		 * data and format for transfer tp other format or systems.
		 * @param b The buffer instance to write to.
		 */
		@Override
		public void writeObject(ByteBuffer b)
		{
			// Field order and widths must match readObject; the name always takes a fixed field of
			// MAX_FILENAME_LENGTH bytes.
			TypeWriter.writeStr(filename, b, MAX_FILENAME_LENGTH);
			TypeWriter.writeUnsignedInt(startPos, b);
			TypeWriter.writeUnsignedInt(length, b);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Storage meta data as well as a list of all file descriptors.
	 * The meta data consists of the following information:
	 * <ul>
	 *	<li>md5Sum - the MD5 sum of the storage</li>
	 *	<li>version - specifies the layout of the storage</li>
	 *	<li>fdItems - specifies the total number of file descriptor items</li>
	 *	<li>storageLength - specifies the total length of the storage</li>
	 * </ul>
	 * @see FileDescriptor
	 */
	public static class FileStorageDescriptor implements Streamable
	{
		// MD5 sum of the whole storage
		private byte[] md5Sum = new byte[MD5_SUM_BYTE_SIZE];
		// version of the storage
		private int version;
		// total number of file descriptors.
		private int fdItems;
		// total number of bytes in the storage.
		private long storageLength;
		// a list of all the file descriptors.
		private FileDescriptor[] fileDescriptors;

		/**The number of bytes in the MD5-sum*/
		public static final int MD5_SUM_BYTE_SIZE = 16;

		/**The size of the meta data in bytes*/
		public static final int STRUCT_SIZE =
				MD5_SUM_BYTE_SIZE +	// md5Sum
				2 +					// version
				2 +					// fdItems
				4;					// storageLength

		/**
		 * Get the complete list of items within the storage
		 * @return The stored items.
		 */
		public FileDescriptor[] getFileDescriptors()
		{
			return fileDescriptors;
		}

		/**
		 * Get the number of currently stored items within the storage.
		 * @return The number of stored items within the storage.
		 */
		public int getFileDescriptorCount()
		{
			return fdItems;
		}

		/**
		 * Get the MD5 sum of the storage to check if this has
		 * been corrupted or not.
		 * @return the MD5 sum of the full storage
		 */
		public byte[] getMD5Sum()
		{
			return md5Sum;
		}

		/**
		 * Gets the number of bytes within the storage
		 * @return length of storage in number of bytes
		 */
		public long getStorageLength()
		{
			return storageLength;
		}

		/**
		 * Gets the version of the storage.
		 * @return Version expressed as an integer value of the storage.
		 */
		public int getVersion()
		{
			return version;
		}

		/**
		 * Sets the complete list of stored items.
		 * @param value The complete stored items list and their starting positions,
		 * follow the order of their occurence in the storage.
		 */
		public void setFileDescriptors(FileDescriptor[] value)
		{
			fileDescriptors = value;
		}

		/**
		 * Sets the number of items within the storage.
		 * @param value Number of items stored.
		 */
		public void setFileDescriptorCount(int value)
		{
			fdItems = value;
		}

		/**
		 * Sets the MD5 sum of the storage.
		 * @param value The MD5 sum of the complete storage.
		 */
		public void setMD5Sum(byte[] value)
		{
			md5Sum = value;
		}

		/**
		 * Sets the length of the storage
		 * @param value Number of bytes in the storage
		 */
		public void setStorageLength(long value)
		{
			storageLength = value;
		}

		/**
		 * Sets the version of the current storage.
		 * @param value Number of the storage structure
		 */
		public void setVersion(int value)
		{
			version = value;
		}

		/**
		 * Reads the 24-byte header given by STRUCT_SIZE: 16 MD5 bytes, the version and count as
		 * unsigned shorts, and the length as an unsigned int.
		 */
		public void readMeta(ByteBuffer b) throws IOException
		{
			md5Sum = TypeReader.readByteArray(b, MD5_SUM_BYTE_SIZE);
			version = TypeReader.readUnsignedShort(b);

			// Make sure we don't allocate the storage descr with a really big array in
			// case either fdItems or storageLength is corrupt.
			fdItems = TypeReader.readUnsignedShort(b);
			// An unsigned short reads as 0 to 65535. Any count above MAX_FILE_ENTRIES (100) is
			// treated as an empty storage rather than clamped.
			if (fdItems < 0 || fdItems > MAX_FILE_ENTRIES)
			{
				fdItems = 0;
			}

			storageLength = TypeReader.readUnsignedInt(b);
			// A length above MAX_STORAGE_SIZE also empties the descriptor list, while
			// storageLength keeps the value that was read.
			if (storageLength > MAX_STORAGE_SIZE)
			{
				fdItems = 0;
			}
		}

		/**
		 * de-serializes a byte buffer and populates this instance with the information described by the buffer and the used format
		 * @param b the buffer to deserialize
		 * @throws IOException
		 */
		@Override
		public void readObject(ByteBuffer b) throws IOException
		{
			readMeta(b);

			// Sized by the count checked in readMeta, so at most 100 descriptors of 20 bytes each,
			// 2000 bytes, are read after the header.
			fileDescriptors = new FileDescriptor[fdItems];
			for (int i = 0; i < fileDescriptors.length; i++)
			{
				fileDescriptors[i] = new FileDescriptor();
				fileDescriptors[i].readObject(b);
			}
		}

		/**
		 * Writes the same 24-byte layout that readMeta reads. fdItems is written as set, not
		 * derived from fileDescriptors.
		 */
		public void writeMeta(ByteBuffer b)
		{
			// md5Sum is written as it stands. readMeta reads back exactly 16 bytes, so an array of
			// any other length shifts every field after it.
			TypeWriter.writeByteArray(md5Sum, b);
			TypeWriter.writeUnsignedShort(version, b);
			TypeWriter.writeUnsignedShort(fdItems, b);
			TypeWriter.writeUnsignedInt(storageLength, b);
		}

		/**
		 * serializes itself via the ByteBuffer parameter
		 * @param b buffer to serialize
		 */
		@Override
		public void writeObject(ByteBuffer b)
		{
			writeMeta(b);
			// Writes every descriptor in the array whatever fdItems holds, so the count must equal
			// the array length for readObject to read the same entries back. The array is null
			// until set or read, and this loop then throws NullPointerException.
			for (FileDescriptor f : fileDescriptors)
			{
				f.writeObject(b);
			}
		}
	}
}
