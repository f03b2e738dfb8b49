/*
 * Moves files between this client and controllers or terminals using messages sent through a
 * ServiceProvider. It can read a controller storage's metadata, find the version stored in its
 * package.xml, and upload a storage or terminal file block by block. An upload first announces the
 * size, checksum and file type in a start message. It then answers each block request from the
 * endpoint by slicing the given buffer, until a result message arrives. No state is kept between
 * calls, and an optional ProgressListener can cancel a running upload.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.backend.system.Debug;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.comm.dap.messages.FileBlockMessage;
import pico.comm.dap.messages.FileUploadResultMessage;
import pico.comm.dap.messages.RequestNextFileBlockMessage;
import pico.comm.dap.messages.RequestStorageBlockMessage;
import pico.comm.dap.messages.RequestStorageMetaDataMessage;
import pico.comm.dap.messages.StartFileUploadMessage;
import pico.comm.dap.messages.StorageBlockMessage;
import pico.comm.dap.messages.StorageMetaDataMessage;
import pico.services.ServiceProvider;
import pico.types.ProgressListener;
import pico.types.VFSDefines;
import pico.utils.MD5Hash;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.utils.XorChecksum;
import pico.vfs.FileStorage;

/*

Tiedoston lähetys endpointtiin toimii siten, että

1) Lasketaan tarkistussumma puskurista (md5 tai xor)
2) Lähetetään StartFileUploadMessage viesti endpointtiin (StartFileUploadMessage kentässä on totalSize, checksum ja tiedoston tyyppi)
3) Endpoint lyttää takaisin RequestNextFileBlockMessage (tiedoston tyyppi, offset, pituus ja subaddress)
4) Lähetetään tuo data takaisin FileBlockMessage viestissä (tiedoston tyyppi, offset, pituus ja data).
5) Endpoint pyytää seuraavaa palaa kunnes tiedosto tulee täyteen, jonka jälkeen
6) Endpoint lyttää paluukoodin ulos FileUploadResultMessage viestissä (koodi)
*/

public class FileManager {
    public enum FileType {
        TerminalFirmwareImage, 
        TerminalDataImage, 
        TerminalSound0, 
        TerminalSound1, 
        TerminalSound2, 
        Storage1, 
        Storage2, 
        TerminalFirmwareImageLg 
    } 
    

    
    public enum StorageId {
        Storage1, Storage2 
    }
 
    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // // some internal functions
    // ///////////////////////////////////////////////////////////////////////////////////////////////

    private static int get_native_storageid(StorageId sid) {
        // Storage1 and Storage2 map to native ids 1 and 2, which go into storage requests and form
        // the first segment of the path built by getStoragePath.
        switch (sid) {
        case Storage1:
            return 1;
        case Storage2:
            return 2;
        default:
            throw new IllegalArgumentException();
        }
    }

    private static boolean fire_progressupdate(int totalsize, int completedsize, ProgressListener listener) {
        // Without a listener an upload is never cancelled.
        if (listener == null) {
            return true;
        }
        // A false return from the listener makes upload abort the transfer.
        return listener.progressUpdate(totalsize, completedsize);
    }

    /**
     * Codes overlap between destinations: TerminalDataImage and Storage1 both give 1, and
     * TerminalSound0 and Storage2 both give 2, so the destination address is what tells them
     * apart.
     */
    public static int fileTypeToMessageFileType(FileType type) {
        switch (type) {
        case TerminalFirmwareImage:
            return 0;
        case TerminalFirmwareImageLg:
            return ((byte) 0x10);

        case TerminalDataImage:
            return 1;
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
        default:
            throw new IllegalArgumentException();
        }
    }

    private static FileBlockMessage prepare_fileblock(RequestNextFileBlockMessage request, int currentFileType,
            ByteBuffer buffer) throws PicoException {
        FileBlockMessage result = new FileBlockMessage();
        result.getHeader().setDestControllerAddress(request.getHeader().getSourceControllerAddress());

        // bounds check
        if (request.dataOffset > buffer.capacity() - 1 || request.dataOffset + request.size > buffer.capacity()) {
            if (Debug.DEBUGCODE) {
                Debug.println(FileManager.class, String.format(
                        "requested block out of range: offset %d, size %d, maxoffset: %d",
                        request.dataOffset, request.size, buffer.capacity() - 1));
            }
            throw new PicoException(6);
        }

        // correct file type?
        if (request.fileType != currentFileType) {
            if (Debug.DEBUGCODE) {
                Debug.println(FileManager.class, "requested filetype is invalid");
            }
            throw new PicoException(6);
        }
        byte[] requesteddata = new byte[(int) request.size];

        // Moves the caller's buffer position; each block is read from its own offset, so the order
        // of requests does not matter.
        buffer.position((int) request.dataOffset);
        buffer.get(requesteddata, 0, requesteddata.length);

        // fill the subAddress from request message just for sanity
        result.subAddress = request.subAddress;

        // Offset and size are echoed back so the endpoint can match the block to its request.
        result.dataOffset = request.dataOffset;
        result.dataSize = request.size;
        result.data = requesteddata;
        result.fileType = currentFileType;

        return result;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // // some exported functions
    // ///////////////////////////////////////////////////////////////////////////////////////////////

    /* Get the filelist for controller in controller-specific "storage" */
    public static VFSDefines.FileStorageDescriptor getStorageMetaData(ServiceProvider sp, NodeAddress src, StorageId sid)
            throws PicoException {

        RequestStorageMetaDataMessage request = new RequestStorageMetaDataMessage(
                src.asControllerAddress(), get_native_storageid(sid));

        // Blocks until the metadata reply arrives or the 20000 timeout passes.
        StorageMetaDataMessage metadata = (StorageMetaDataMessage) sp.requestResponseWithTimeout(request,
                20000, StorageMetaDataMessage.class);

        VFSDefines.FileStorageDescriptor descriptor = new VFSDefines.FileStorageDescriptor();
        try {
            // Metadata too short to parse is not an error: the descriptor keeps zero file
            // descriptors and still goes through the checks below.
            descriptor.readMeta(ByteBuffer.wrap(metadata.metaData));
        } catch (IOException ex) {
            throw new PicoException(6, ex, null);
        } catch (BufferUnderflowException ex) {
            // return empty descriptor
            descriptor.setFileDescriptorCount(0);
        }

        // check empty md5 sums
        byte[] emptymd5 = new byte[16];
        byte[] zeromd5 = new byte[16];
        for (int i = 0; i < emptymd5.length; ++i) {
            emptymd5[i] = (byte) 0xFF;
            zeromd5[i] = 0;
        }

        if (Arrays.equals(descriptor.getMD5Sum(), emptymd5) || Arrays.equals(descriptor.getMD5Sum(), zeromd5)) {
            // md5 sum indicates empty storage
            return null;
        }
        // A null result, here or for an empty storage, tells getStorageVersion to return -1 and
        // makes upload send the storage again.
        if (descriptor.getVersion() != 0) {
            // unknown version, try to ignore
            return null;
        }
        return descriptor;
    }

    private static byte[] get_storage_file(ServiceProvider sp, NodeAddress src, StorageId sid,
            VFSDefines.FileDescriptor descriptor) throws PicoException {

        // The whole byte range of the file is requested in one message, so the file arrives in a
        // single reply.
        long start = descriptor.getStartPos();
        long size = descriptor.getLength();
        RequestStorageBlockMessage request = new RequestStorageBlockMessage(src.asControllerAddress(),
                get_native_storageid(sid), start, size);
        
        StorageBlockMessage block = (StorageBlockMessage) sp.requestResponseWithTimeout(request,
                20000, StorageBlockMessage.class);
        
        return block.blockData;        
    }
    
    public static long getStorageVersion(ServiceProvider sp, NodeAddress src, StorageId sid)
            throws PicoException {
        VFSDefines.FileStorageDescriptor descriptor = getStorageMetaData(sp, src, sid);
        if (descriptor == null) {
            return -1;
        }

        // Descriptors are fetched 11 at a time. For 25 descriptors there are three requests, for
        // 11, 11 and 3 descriptors, at offsets 24, 244 and 464.
        int remaining = descriptor.getFileDescriptorCount();
        // storage header is 24 bytes, each file descriptor 20 bytes
        int offset = 24;
        // 11 descriptors of 20 bytes each make a 220-byte request; the last round shrinks to
        // whatever remains.
        int itemstoget = 11;

        String filetoget = "package.xml";

        while (remaining > 0) {
            if (itemstoget > remaining) {
                itemstoget = remaining;
            }
            RequestStorageBlockMessage request = new RequestStorageBlockMessage(src.asControllerAddress(),
                    get_native_storageid(sid), offset, itemstoget * 20);

            StorageBlockMessage block = (StorageBlockMessage) sp.requestResponseWithTimeout(request,
                    20000, StorageBlockMessage.class);

            VFSDefines.FileDescriptor fileDescriptor = new VFSDefines.FileDescriptor();
            try {
                int blockStart = 0;
                int blockEnd = 20;
                byte[] blockdata = block.blockData;
                // Cuts the reply into 20-byte records and parses each into the same reused
                // descriptor object.
                for (int i = 0; i < itemstoget; i++) {
                    byte[] oneblock = Arrays.copyOfRange(blockdata, blockStart, blockEnd);
                    fileDescriptor.readObject(ByteBuffer.wrap(oneblock));
                    if (fileDescriptor.getFilename().equals(filetoget)) {
                        byte[] file = get_storage_file(sp, src, sid, fileDescriptor);
                        // Decoded with the platform default charset.
                        String content = new String(file);
                        int versionTagIndex = content.indexOf("version value=");
                        int versionEndIndex = content.indexOf("/", versionTagIndex);
                        // For content containing <version value="42"/>, the start skips past the
                        // opening quote and the end stops one character before the slash, dropping
                        // the closing quote and leaving "42".
                        String versionText = content.substring((versionTagIndex + "version value=\"".length()), versionEndIndex -1);
                        return Long.parseLong(versionText);
                    }
                    blockStart = blockEnd;
                    blockEnd += 20;
                }
            } catch (IOException ex) {
                throw new PicoException(6, ex, null);
            }
            // Moves on to the next chunk; the loop returns as soon as package.xml is found.
            remaining -= itemstoget;
            offset += itemstoget * 20;
        }
        return -1; // no package.xml -> no version
    }
    
    private static FileType storageid_to_filetype(StorageId sid) {
        switch (sid) {
        case Storage1:
            return FileType.Storage1;
        case Storage2:
            return FileType.Storage2;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param sid
     * @param filename
     * @return Full path of the file under the storage drive.
     */
    public static String getStoragePath(StorageId sid, String filename) {
        // For example, Storage2 and "a.bin" give "/2/a.bin".
        int id = get_native_storageid(sid);
        String path = Integer.toString(id);
        return String.format("/%s/%s", path, filename);
    }

    /**
     * Uploads a file into selected storage.
     *
     * @param sp
     * @param dest
     * @param storage
     * @param listener
     * @return true if there was a change made in the controller, false if storage was already in controller.
     * @throws PicoException
     */
    public static boolean upload(ServiceProvider sp, NodeAddress dest, StorageId sid, FileStorage storage,
        boolean forceupload, ProgressListener listener, byte[] endpointpkgchksum) throws PicoException {

        // Starts true and is cleared only when the controller already holds the same storage; it
        // is also the return value.
        boolean requiresReboot = true;
        // A forced upload skips the comparison and always sends the storage.
        if (!forceupload) {
            VFSDefines.FileStorageDescriptor metadata = getStorageMetaData(sp, dest, sid);
            if (metadata != null) {
                metadata.setFileDescriptorCount(0);
                FileStorage fsInController = new FileStorage(metadata);
                // The storage counts as present if the controller's storage equals the given one
                // or its checksum matches endpointpkgchksum.
                if (fsInController.equals(storage) || Arrays.equals(fsInController.getChecksum(), endpointpkgchksum)) {
                    if (Debug.DEBUGCODE) {
                        Debug.println(FileManager.class, String.format(
                                "No need to upload storage %s to controller %d. The storage already exists in controller.",
                                sid, dest.getDcuAddr()));
                    }
                    // Reports full progress so that a listener sees completion even though nothing
                    // was sent.
                    fire_progressupdate((int) storage.getSize(), (int) storage.getSize(), listener);
                    requiresReboot = false;
                }
            }
        }
        if (requiresReboot) {
            // Passes true for throwException, so a failed result from the endpoint throws here
            // instead of being returned as a code.
            upload(sp, storageid_to_filetype(sid), dest, storage.asByteBuffer(), listener, true);
        }
        return requiresReboot;
    }
    
    static boolean firstblocksent = false;

    /**
     *
     * @return i18n error code
     * @throws PicoException
     */
    public static int upload(ServiceProvider sp, FileType type, NodeAddress dest, ByteBuffer buffer,
            ProgressListener listener, boolean throwException) throws PicoException {
        // A terminal accepts only terminal file types and a controller address accepts only
        // storage types; for other destinations the type is not checked.
        if (dest.isTerminalAddr()) {
            if (type != FileType.TerminalFirmwareImage && type != FileType.TerminalFirmwareImageLg
                    && type != FileType.TerminalDataImage
                    && type != FileType.TerminalSound0 && type != FileType.TerminalSound1
                    && type != FileType.TerminalSound2) {
                throw new IllegalArgumentException(); // invalid type for terminal
            }
        }
        if (SubAddress.isControllerAddress(dest.getRawSubAddr())) {
            if (type != FileType.Storage1 && type != FileType.Storage2) {
                throw new IllegalArgumentException(); // invalid type for controller storage
            }
        }
        try {
            // Uses the capacity, so the whole buffer is sent regardless of its position or limit.
            int totalsize = buffer.capacity();
            StartFileUploadMessage startmsg = new StartFileUploadMessage();

            startmsg.getHeader().setDestControllerAddress(dest.asControllerAddress());

            startmsg.subAddress = dest.getRawSubAddr();
            startmsg.size = totalsize;

            byte[] buf;
            // Controllers with clevel 31 or higher get a 16-byte checksum field; older ones get 4
            // bytes.
            int clevel = sp.getConnection().getSystemContext().getClevel();
            if (clevel>=31) {
                buf = new byte[16];
            }else {
                buf = new byte[4];
            }
            if (dest.isTerminalAddr()) {
                if (type == FileType.TerminalFirmwareImageLg) {
                    // The MD5 result replaces the field outright and is read from buffer.array(),
                    // so the buffer must be array-backed.
                    buf = MD5Hash.calculateMd5(buffer.array());
                } else {
                    byte[] tmp = XorChecksum.getChecksum(buffer);
                    // The XOR checksum is copied into the start of the field; any bytes after it
                    // stay as allocated.
                    System.arraycopy(tmp, 0, buf, 0, tmp.length);
                }

            } else if (dest.isCcuAddr()) {
                buf = MD5Hash.calculateMd5(buffer.array());
            }
            startmsg.checksum = buf;
            startmsg.fileType = fileTypeToMessageFileType(type);

            // From here the endpoint drives the transfer, asking for blocks until the file is
            // complete.
            sp.postMessage(startmsg);

            Message uploadmsg = null;
            while (true) {
                // Each wait restarts after a block is sent, so the timeout of 10000 limits the gap
                // between messages, not the whole transfer.
                uploadmsg = sp.waitForMessage(
                        new Class<?>[] { RequestNextFileBlockMessage.class, FileUploadResultMessage.class },
                        10000);

                // No message within the timeout ends the upload with an exception.
                if (uploadmsg == null) {
                    throw new PicoException(8);
                }
                if (uploadmsg instanceof RequestNextFileBlockMessage) {
                    RequestNextFileBlockMessage blockreq = (RequestNextFileBlockMessage) uploadmsg;
                    // A request for a different sub-address is rejected instead of being answered.
                    if (blockreq.subAddress != dest.getRawSubAddr()) { // addresses do not match
                        throw new PicoException(6);
                    }
                    FileBlockMessage blockresp = prepare_fileblock(blockreq, startmsg.fileType, buffer);
                    // Progress counts up to the end of the block just prepared: offset 4096 with
                    // size 1024 reports 5120 out of the total.
                    if (!fire_progressupdate(totalsize, (int) (blockresp.dataOffset + blockresp.dataSize), listener)) {
                        throw new PicoException(7);
                    }
                    // send next block
                    sp.postMessage(blockresp);

                } else if (uploadmsg instanceof FileUploadResultMessage) {
                    FileUploadResultMessage resultmsg = (FileUploadResultMessage) uploadmsg;
                    // Result 0 leaves the loop and the method returns 0.
                    if (resultmsg.result == 0) {
                        break; // success
                    }
                    // Any other result either throws with the endpoint's code attached or returns
                    // 804, depending on throwException.
                    if (throwException) {
                        throw new PicoAppException(804, new Object[]{Integer.valueOf(resultmsg.result)});
                    }
                    return 804;
                } else {
                    // A message of any other type ends the upload with an exception.
                    throw new PicoException(1);
                }
            }
            // transfer was ok
        } catch (IOException ex) {
            // I/O errors are rethrown wrapped in a PicoException, with the original as its cause.
            throw new PicoException(6, ex, null);
        }
        return 0;
    }

}
