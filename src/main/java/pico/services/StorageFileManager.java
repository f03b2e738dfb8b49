/*
 * Moves files to controller nodes over the message service and reads storage metadata back from
 * them. Each upload posts a StartFileUploadMessage with size, checksum and numeric file type, then
 * loops. The node pulls data with RequestNextFileBlockMessage, and each request is answered with a
 * FileBlockMessage cut from a ByteBuffer or a RandomAccessFile, until a FileUploadResultMessage
 * ends the exchange. The public entry points for storages, files and block layouts all lead into
 * one of the two generic loops; the storage entry point first checks the node's metadata so it can
 * skip a redundant upload. getStorageVersion walks the node's file descriptor table in batches to
 * find package.xml and read version and language from it.
 */
package pico.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.FileBlockMessage;
import pico.comm.dap.messages.FileUploadResultMessage;
import pico.comm.dap.messages.ProgressMessage;
import pico.comm.dap.messages.RequestNextFileBlockMessage;
import pico.comm.dap.messages.RequestStorageBlockMessage;
import pico.comm.dap.messages.RequestStorageMetaDataMessage;
import pico.comm.dap.messages.StartFileUploadMessage;
import pico.comm.dap.messages.StorageBlockMessage;
import pico.comm.dap.messages.StorageMetaDataMessage;
import pico.types.ProgressListener;
import pico.types.VFSDefines;
import pico.utils.MD5Hash;
import pico.utils.Pair;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.utils.XorChecksum;
import pico.vfs.FileStorage;

public class StorageFileManager {

	/**
	 * Kinds of file an upload can carry; fileTypeToMessageFileType gives the wire number for each,
	 * and the generic upload checks the name against the kind of destination node.
	 */
	public static enum FileType {
		TerminalFirmwareImage, TerminalDataImage, TerminalSound0, TerminalSound1, TerminalSound2, Storage1, Storage2,TerminalFirmwareImageLg,TerminalDataImageLg
        ,Backup, File
	};
	public static enum StorageId {Storage1, Storage2
        };

	private static final Logger LOG=Logger.getLogger(StorageFileManager.class.getName());
	private static final int BLOCKMESSAGE_TIMEOUT=20000;

	/**
	 * Maps a storage to the number used in storage requests and paths: Storage1 to 1, Storage2 to
	 * 2.
	 */
	private static int get_native_storageid(StorageId sid) {
        switch(sid) {
        case Storage1:
        return 1;
        case Storage2:
        return 2;

        default:
        throw new IllegalArgumentException();
        }
	}

	/**
	 * Reports progress and returns whether to continue; with no listener the upload always
	 * continues, otherwise a false return from the listener is what aborts an upload loop.
	 */
	private static boolean fire_progressupdate(int totalsize, int completedsize, ProgressListener l) {
		if (l==null) {
			return true;
		}else {
			return l.progressUpdate(totalsize, completedsize);
		}

	}

	/**
	 * Gives the numeric type placed in StartFileUploadMessage and later compared with each block
	 * request's fileType; the Storage entries reuse the numbers 1 and 2, matching their storage
	 * ids.
	 */
	public static int fileTypeToMessageFileType(FileType t) {
		switch (t) {
		case TerminalFirmwareImage:
		return 0;
		case TerminalFirmwareImageLg:
        return 16;
		case TerminalDataImage:
		return 1;
		case TerminalDataImageLg:
        return 17;
	    case TerminalSound0:
		return 2;
	    case TerminalSound1:
		return 3;
	    case TerminalSound2:
		return 4;
	    case Storage1:
		return 1;
	    case Storage2:
		return 2;
	    case Backup:
	    return 32;
	    case File:
        return 33;

	    default:
		throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds the reply to one block request from the in-memory image; the requested range must lie
	 * inside the buffer's capacity. With capacity 100, offset 90 size 10 passes, offset 95 size 10
	 * fails because 105 > 100, and offset 100 fails the first test even with size 0.
	 */
	private static FileBlockMessage prepare_fileblock(RequestNextFileBlockMessage req, int currentfiletype, ByteBuffer b) throws PicoException {
		FileBlockMessage result=new FileBlockMessage();
		result.getHeader().setDestControllerAddress(req.getHeader().getSourceControllerAddress());
		if (req.dataOffset>b.capacity()-1||(req.dataOffset+req.size)>b.capacity()) {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, String.format("requested block out of range: offset %d, size %d, maxoffset: %d",req.dataOffset, req.size, b.capacity()-1));
			}
			throw new PicoException(6);
		}
		// A request naming a file type other than the one announced in the start message is
		// refused with the same error code as an out-of-range request.
		if (req.fileType!=currentfiletype) {
			LOG.log(Level.WARNING,"requested filetype is invalid");
			throw new PicoException(6);
		}
		byte[] requesteddata=new byte[(int)req.size];
		// Moves the shared buffer's position; where an earlier block left it does not matter
		// because it is set here for every block.
		b.position((int)req.dataOffset);
		b.get(requesteddata, 0, requesteddata.length);
		result.subAddress=req.subAddress;
		result.dataOffset=req.dataOffset;
		result.dataSize=req.size;
		result.data=requesteddata;
		result.fileType=currentfiletype;
		return result;
	}

	/**
	 * Same as prepare_fileblock, but bounds are checked against the file's current length and the
	 * bytes are read from disk at the requested offset.
	 */
	private static FileBlockMessage prepare_fileblock_file(RequestNextFileBlockMessage req, int currentfiletype, RandomAccessFile raf) throws PicoException, IOException {
		FileBlockMessage result=new FileBlockMessage();
		result.getHeader().setDestControllerAddress(req.getHeader().getSourceControllerAddress());
		if (req.dataOffset>raf.length()-1||(req.dataOffset+req.size)>raf.length()) {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, String.format("requested block out of range: offset %d, size %d, maxoffset: %d",req.dataOffset, req.size, raf.length()-1));
            }
            throw new PicoException(6);
        }
		if (req.fileType!=currentfiletype) {
			LOG.log(Level.WARNING,"requested filetype is invalid");
			throw new PicoException(6);
		}
		byte[] requesteddata=new byte[(int)req.size];
		raf.seek(req.dataOffset);
		raf.read(requesteddata, 0, requesteddata.length);
		result.subAddress=req.subAddress;
		result.dataOffset=req.dataOffset;
		result.dataSize=req.size;
		result.data=requesteddata;
		result.fileType=currentfiletype;
		return result;
	}

	/**
	 * Asks the node for the storage's metadata with a 20 s wait and parses it into a descriptor;
	 * null means the node holds no usable storage, and callers treat it as nothing installed.
	 */
	private static VFSDefines.FileStorageDescriptor get_storage_metadata(ServiceProvider sp, NodeAddress src, StorageId sid) throws PicoException {
		StorageMetaDataMessage meta=(StorageMetaDataMessage) sp.requestResponseWithTimeout(new RequestStorageMetaDataMessage(src.asControllerAddress(), get_native_storageid(sid)), 20000, new Class[]{StorageMetaDataMessage.class});
		VFSDefines.FileStorageDescriptor d=new VFSDefines.FileStorageDescriptor();
		try {
			d.readMeta(ByteBuffer.wrap(meta.metaData));
		} catch (IOException ex) {
			throw new PicoException(6, ex, null);
		}
		catch (BufferUnderflowException ex) {
			// a buffer underflow is expected when the md5 file is empty
			d.setFileDescriptorCount(0);
		}
		
		
		//check for empty md5 (filled with 00 or FF)
		byte[] emptymd5 = new byte[16];
		byte[] zeromd5 = new byte[16];
		for (int i=0;i<emptymd5.length;i++) {
			emptymd5[i] = (byte) 0xFF;
			zeromd5[i] = 0;
		}
		// A checksum made up entirely of 0xFF bytes or entirely of 0x00 bytes counts as unset
		// storage, as does any descriptor version other than 0.
		if (Arrays.equals(d.getMD5Sum(), emptymd5) || Arrays.equals(d.getMD5Sum(), zeromd5)) {
			return null;
		}
		if (d.getVersion()!=0) {
			return null;
		}
		return d;
	}


	/**
	 * Fetches the bytes of one file in a single block request covering its start position and
	 * length.
	 */
	private static byte[] get_storage_file(ServiceProvider sp, NodeAddress src, StorageId sid, VFSDefines.FileDescriptor d) throws PicoException {
		long start=d.getStartPos();
		long size=d.getLength();
		StorageBlockMessage block=(StorageBlockMessage) sp.requestResponseWithTimeout(new RequestStorageBlockMessage(src.asControllerAddress(), get_native_storageid(sid), start, size), 20000, new Class[]{StorageBlockMessage.class});
		return block.blockData;
	}

	/**
	 * Returns the version number and language from package.xml, provided the file contains
	 * packagetype. Negative first values signal failure: -1 no usable storage, -2 package.xml
	 * lacks packagetype, -3 no descriptor named package.xml.
	 */
	public static Pair<Long, String> getStorageVersion(ServiceProvider sp, NodeAddress src, StorageId sid,String packagetype) throws PicoException {
		VFSDefines.FileStorageDescriptor d=get_storage_metadata(sp, src, sid);
		if (d==null) {
			return new Pair<Long, String>((long) -1,"");
		}
		int remaining=d.getFileDescriptorCount();
		// Descriptors start at byte 24 of the storage, take 20 bytes each and are fetched up to 11
		// per request. With 25 descriptors the requests read 11 at offset 24, 11 at offset 244 and
		// the last 3 at offset 464.
		int offset=24;
		int itemstoget=11;
		String fileToGet="package.xml";
		while (remaining>0) {
			if (itemstoget>remaining) {
				itemstoget=remaining;
			}
			RequestStorageBlockMessage msg=new RequestStorageBlockMessage(src.asControllerAddress(), get_native_storageid(sid), offset, itemstoget*20);
			StorageBlockMessage block=(StorageBlockMessage) sp.requestResponseWithTimeout(msg, 20000, new Class[]{StorageBlockMessage.class});
			VFSDefines.FileDescriptor f=new VFSDefines.FileDescriptor();
			try {
				int a=0;
				int b=20;
				byte[] blockdata=block.blockData;
				for (int i=0;i<itemstoget;i++) {
					// a and b bound the i-th 20-byte descriptor inside the fetched block.
					byte[] oneblock=Arrays.copyOfRange(blockdata, a, b);
					f.readObject(ByteBuffer.wrap(oneblock));
					if (f.getFilename().equals(fileToGet)) {
						byte[] file=get_storage_file(sp, src, sid, f);
						// Parsing
						String str = new String(file);
						int k=str.indexOf(packagetype);
						if (k<0){
							return new Pair<Long, String>((long)-2,"");
						}
						k = str.indexOf("version value=");
						int k2 = str.indexOf("/", k);
						// Skips the marker plus the character after it and drops the character
						// before the next slash; for the text version value="3"/ at index 0,
						// substring(15, 16) yields 3.
						String s2 = str.substring(k+15, k2-1);
					
						k = str.indexOf("language value=");
						k2 = str.indexOf("/", k);
						String s3 = str.substring(k+16, k2-1);
					
						return new Pair<Long, String>(Long.parseLong(s2),s3);
					}
					a=b;
					b+=20;
				}
			} catch (IOException ex) {
				throw new PicoException(6, ex, null);
			}
			// Advances past the batch just scanned; the loop ends once every descriptor has been
			// checked without finding the file.
			remaining-=itemstoget;
			offset+=itemstoget*20;
		}
		return new Pair<Long, String>((long)-3,"");
    }

	private static FileType storageid_to_filetype(StorageId sid) {
		switch(sid) {
		case Storage1:
		return FileType.Storage1;
		case Storage2:
		return FileType.Storage2;
		default:
		throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a path from the storage number and the file name; for example, Storage2 and a.bin
	 * give /2/a.bin.
	 */
	public static String getStoragePath(StorageId sid, String filename) {
		int id = get_native_storageid(sid);
	
		String path = Integer.toString(id);
		return String.format("/%s/%s",path,filename);
	}

	/**
	 * Uploads the storage to the controller. Unless forced, the upload is skipped when the
	 * controller already holds the same storage or its checksum matches the given one.
	 * @return false if the upload was skipped, true otherwise
	 */
	public static boolean upload(ServiceProvider sp, NodeAddress dest, StorageId sid, FileStorage f, boolean forceupload, ProgressListener l ,byte[] endpointpkgchksum) throws PicoException {
		// Without force, the node's metadata is compared first, and the upload is skipped when the
		// stored FileStorage equals f or its checksum equals endpointpkgchksum. Null metadata
		// always leads to an upload.
		if (forceupload==false) {
			VFSDefines.FileStorageDescriptor metadata = get_storage_metadata(sp, dest, sid);
			if (metadata!=null) {
				metadata.setFileDescriptorCount(0);
				FileStorage fsincontroller = new FileStorage(metadata);
				if (fsincontroller.equals(f) ||
						Arrays.equals(fsincontroller.getChecksum(), endpointpkgchksum)) {
					if (LOG.isLoggable(Level.INFO)) {
						LOG.log(Level.INFO, String.format("No need to upload storage %s to controller %d. The storage already exists in controller.", sid, dest.getDcuAddr()));
					}
					// A skipped upload still reports full progress, so listeners see completion.
					fire_progressupdate((int)(f.getSize()), (int)(f.getSize()), l);
					return false;
				}
			}
		}
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "uploading file type "+f.toString()+" to "+dest);
		}
		// Throws on any nonzero node result, so reaching the next line means the node accepted the
		// storage.
		upload(sp, storageid_to_filetype(sid), dest,f.asByteBuffer(), l,true);
		return true;
	}

	/**
	 * Reads the whole file into a heap buffer and leaves the position at the end;
	 * prepare_fileblock sets the position for each block.
	 */
	private static ByteBuffer file_to_bytebuffer(File f) throws IOException {
		byte[] data=Files.readAllBytes(f.toPath());
		ByteBuffer result=ByteBuffer.allocate(data.length);
		result.put(data);
		return result;
	}

	/**
	 * Uploads a whole file as the given storage; read errors are printed and reported as false,
	 * while upload failures propagate as PicoException.
	 */
	public static boolean upload(ServiceProvider sp, NodeAddress dest, StorageId sid, File f, boolean forceupload, ProgressListener l) throws PicoException {
		try {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, "uploading file type "+f.getName()+" to "+dest);
			}
			upload(sp, storageid_to_filetype(sid), dest,file_to_bytebuffer(f), l,true);
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Streams a file to a CCU node without loading it into memory, returning the node's result
	 * message, or null when the file cannot be opened.
	 */
	public static FileUploadResultMessage uploadBlayout(ServiceProvider sp, NodeAddress dest, StorageId  sid, File f, boolean forceupload, ProgressListener l) throws PicoException {
		FileUploadResultMessage result =null;
		int clevel= sp.getConnection().getSystemContext().getClevel();
		
		try (RandomAccessFile raf=new RandomAccessFile(f, "r")) {
			byte[] md5; 
			// The checksum buffer length follows the connection's clevel: 16 bytes at 31 or above,
			// otherwise 4; the generic upload applies the same rule.
			if (clevel>=31) {
				md5 = new byte[16];
			}
			else {
				md5 = new byte[4];
			}
			result = uploadRandomAccessFile(sp, storageid_to_filetype(sid), dest,raf, md5, l,true, false);
			
		} catch (FileNotFoundException ex) {
			Logger.getLogger(StorageFileManager.class.getName()).log(Level.SEVERE, "Unable to create random access file: "+f, ex);
        } catch (IOException ex) {
			Logger.getLogger(StorageFileManager.class.getName()).log(Level.WARNING, "Unable to close random access file: "+f, ex);
        }
		return result;
	}
	
	static boolean firstblocksent = false;
	
	/**
	 * Generic in-memory upload loop. Returns 0 on success; on a nonzero node result it either
	 * throws PicoAppException 804 or, with throwException false, logs the result and returns 804.
	 */
	public static int upload(ServiceProvider sp, FileType t, NodeAddress dest, ByteBuffer b, ProgressListener l, boolean throwException) throws PicoException {
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "uploading file type "+t.name()+" to "+dest);
		}
		// Terminal nodes accept only types whose name starts with Terminal, and DCU nodes accept
		// only the two storages; other destinations are not restricted here.
		if (dest.isTerminalAddr()&&(!t.name().startsWith("Terminal"))) {
			throw new IllegalArgumentException();
		}
		if (dest.isDcuAddr()&&((t!=FileType.Storage1)&&(t!=FileType.Storage2))) {
			throw new IllegalArgumentException();
		}
		try {
			int totalsize=b.capacity();
			
			int result;
			StartFileUploadMessage startmsg=new StartFileUploadMessage();
			startmsg.getHeader().setDestControllerAddress(dest.asControllerAddress());
			startmsg.subAddress=dest.getRawSubAddr();
			startmsg.size=totalsize;
			int clevel = sp.getConnection().getSystemContext().getClevel();
			byte[] buf;
			if (clevel>=31) {
				buf = new byte[16];
			}
			else {
				buf = new byte[4];
			}
			
			// Large (Lg) terminal images and all CCU uploads send the MD5 of the buffer's backing
			// array. Other terminal images copy the XOR checksum into the front of the
			// clevel-sized buffer, which must not be shorter than that checksum. DCU uploads send
			// the buffer as allocated.
			if (dest.isTerminalAddr()) {
				if (t.name().endsWith("Lg")) {
					buf=MD5Hash.calculateMd5(b.array());					
				}
				else {
					byte[] tmp=XorChecksum.getChecksum(b);					
					System.arraycopy(tmp, 0, buf, 0, tmp.length);					
				}
			}					
			else if (dest.isCcuAddr()){
				buf=MD5Hash.calculateMd5(b.array());	
			}			
			startmsg.checksum=buf;
			startmsg.fileType=fileTypeToMessageFileType(t);
			sp.postMessage(startmsg);
			Class[] expectedmsgs={RequestNextFileBlockMessage.class,FileUploadResultMessage.class};
			while(true) {
				// Each wait allows 10 s; a null result ends the upload with PicoException 8.
				Message uploadmsg=sp.waitForMessage(expectedmsgs, 10000);
				if (uploadmsg==null) {
					throw new PicoException(8);
				}
				else if (uploadmsg instanceof RequestNextFileBlockMessage) {
					RequestNextFileBlockMessage blockreq=(RequestNextFileBlockMessage)uploadmsg;
					// A request for another sub address ends the upload instead of being ignored.
					final boolean subAddressMatches = blockreq.subAddress==dest.getRawSubAddr();
					if (subAddressMatches) {
						FileBlockMessage blockresp=prepare_fileblock(blockreq, startmsg.fileType, b);
						// Progress is reported as the end offset of the block just prepared,
						// before it is sent; a false from the listener aborts with PicoException
						// 7.
						if (fire_progressupdate(totalsize,(int)(blockresp.dataOffset+blockresp.dataSize), l)==false) {
							throw new PicoException(7);
						}
						sp.postMessage(blockresp);
					}else{
						throw new PicoException(6);
					}
				}else if (uploadmsg instanceof FileUploadResultMessage){
					FileUploadResultMessage resultmsg=(FileUploadResultMessage)uploadmsg;	
					if (resultmsg.result==0) {
						result = resultmsg.result;
						break;
					}else{
						if (throwException) {
							throw new PicoAppException(804, new Object[]{Integer.valueOf(resultmsg.result)});
						}
						result=804;
						if(LOG.isLoggable(Level.WARNING)) {
							LOG.log(Level.WARNING,"Error ({0}) uploading file type "+t.name()+" to "+dest, resultmsg.result);
						}
						break;
					}
				}
				else {
					// Any other message type ends the upload with PicoException 1.
					throw new PicoException(1);
				}
			}
			
			return result;
		} catch (IOException ex) {
			throw new PicoException(6, ex, null);
		}

	}

	/**
	 * Uploads the content of a random access file to a CCU node.
	 * @param useprogress If true, progress is taken from the ProgressMessages sent by the node
	 *                    instead of being fired for each sent block.
	 */
	public static FileUploadResultMessage uploadRandomAccessFile(ServiceProvider sp, FileType t, NodeAddress dest, RandomAccessFile raf, byte[] md5, ProgressListener l, boolean throwException, boolean useprogress) throws PicoException, FileNotFoundException {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, ".upload "+raf.toString()+" to "+dest);
		}
        // Only CCU nodes are accepted; the caller supplies the checksum, which is sent unchanged.
        if (dest.isCcuAddr() == false) {
            throw new IllegalArgumentException();
		}
		try {
            long totalsize=raf.length();
			FileUploadResultMessage result;
            StartFileUploadMessage startmsg=new StartFileUploadMessage();
            startmsg.getHeader().setDestControllerAddress(dest.asControllerAddress());
            startmsg.subAddress=dest.getRawSubAddr();
            startmsg.size=totalsize;
            startmsg.checksum=md5;
            startmsg.fileType=fileTypeToMessageFileType(t);
            sp.postMessage(startmsg);
            Class<?>[] expectedmsgs;
            // With useprogress, ProgressMessage is also awaited, and block replies are sent
            // without calling the listener, so the listener cannot abort this upload.
            if (useprogress) {
                expectedmsgs =new Class[]{RequestNextFileBlockMessage.class,FileUploadResultMessage.class,ProgressMessage.class};
            } else {
                expectedmsgs =new Class[]{RequestNextFileBlockMessage.class,FileUploadResultMessage.class};
			}
            while(true) {
                Message uploadmsg=sp.waitForMessage(expectedmsgs, 10000);
                if (uploadmsg==null) {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, "Error timeout on nodeAddress: "+dest);
                    }
                    throw new PicoException(8);
                } else if (uploadmsg instanceof RequestNextFileBlockMessage) {
                    RequestNextFileBlockMessage blockreq=(RequestNextFileBlockMessage)uploadmsg;
                    if (blockreq.subAddress==dest.getRawSubAddr()) {
                        FileBlockMessage blockresp=prepare_fileblock_file(blockreq, startmsg.fileType, raf);
                        if ((useprogress)||(fire_progressupdate((int)totalsize,(int)(blockresp.dataOffset+blockresp.dataSize), l)==true)) {
                            sp.postMessage(blockresp);
                        } else {
                            if (LOG.isLoggable(Level.INFO)) {
                                LOG.log(Level.INFO, "Error Aborted : useprogress= " + useprogress + ", blockresp.dataOffset=" + blockresp.dataOffset + ", blockresp.dataSize=" + blockresp.dataSize);
                            }
                            throw new PicoException(7);
                        }
                    } else {
                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, "Wrong sub node: " + blockreq.subAddress + "!=" + dest.getRawSubAddr());
                        }
                        throw new PicoException(6);
                    }
                } else if (uploadmsg instanceof FileUploadResultMessage) {
                    // On a nonzero result with throwException false, the message itself is
                    // returned so the caller can read the node's code.
                    result=(FileUploadResultMessage)uploadmsg;
                    if (result.result==0) {
                        break;
                    } else {
                        if (throwException) {
                            if (LOG.isLoggable(Level.INFO)) {
                                LOG.log(Level.INFO, "ERROR_FILE_UPLOAD_FAILED to node: " + dest);
                            }
                            throw new PicoAppException(804, new Object[]{Integer.valueOf(result.result)});
                        } else {
                            return result;
                        }
                    }
				} else if (useprogress&&(uploadmsg instanceof ProgressMessage)) {
                    if (l!=null) {
                        // Passes node-computed progress as totPercent out of 100; the listener's
                        // return value is ignored here.
                        l.progressUpdate(100, ((ProgressMessage)uploadmsg).totPercent);
                    }
                } else {
                    throw new PicoException(1);
                }
            }
            return result;
        } catch (IOException ex) {
            throw new PicoException(6, ex, null);
        }
    }
}
