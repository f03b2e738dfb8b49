/*
 * Uploads data to terminals and controllers over the message protocol, and reads storage metadata
 * and the package version back. An upload posts a StartFileUploadMessage with size, checksum and
 * wire file type, then loops. Each RequestNextFileBlockMessage from the peer is answered with a
 * FileBlockMessage sliced from a ByteBuffer or a RandomAccessFile, until a FileUploadResultMessage
 * ends the exchange. Storage queries first fetch and check the metadata descriptor. They then scan
 * the 20-byte file descriptors that start at byte 24, in requests of up to 11 entries, until
 * package.xml is found.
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

/**
 * Static helpers that drive each transfer through the ServiceProvider passed in on the call,
 * blocking on request/response round trips.
 */
public class FileManager {

    /**
     * Converted to wire codes by fileTypeToMessageFileType; Storage1 and Storage2 share codes 1
     * and 2 with TerminalDataImage and TerminalSound0, so the destination kind is what tells them
     * apart.
     */
    public static enum FileType {
        TerminalFirmwareImage,
        TerminalDataImage,
        TerminalSound0,
        TerminalSound1,
        TerminalSound2,
        Storage1,
        Storage2,
        TerminalFirmwareImageLg,
        Backup
    }

    /**
     * Turned into native ids 1 and 2 by get_native_storageid and into a FileType by
     * storageid_to_filetype.
     */
    public static enum StorageId {
        Storage1,
        Storage2
    }

    private static final Logger LOG = Logger.getLogger(FileManager.class.getName());

    /**
     * The numeric id goes into storage requests and into the first segment of getStoragePath; a
     * null argument fails in the switch itself with NullPointerException, not in the default
     * branch.
     */
    private static int get_native_storageid(StorageId sid) {
        switch (sid) {
            case Storage1:
                return 1;
            case Storage2:
                return 2;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * With no listener this returns true, so callers simply continue; otherwise the listener's
     * return value decides, and false makes the block-serving loops abort with PicoException(7).
     */
    private static boolean fire_progressupdate(int totalsize, int completedsize, ProgressListener l) {
        if (l == null) {
            return true;
        }
        return l.progressUpdate(totalsize, completedsize);
    }

    /**
     * The code is sent in StartFileUploadMessage.fileType and later compared with the fileType
     * echoed in each block request; the throw after the switch is needed because the switch has no
     * default.
     */
    public static int fileTypeToMessageFileType(FileType t) {
        switch (t) {
            case TerminalFirmwareImage:
                return 0;
            case TerminalFirmwareImageLg:
                return 16;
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
            case Backup:
                return 32;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Serves one block request from an in-memory image, checked against capacity rather than
     * limit. For example, with capacity 1000, offset 990 and size 20 give 1010 > 1000 and are
     * rejected, while offset 980 and size 20 pass. The requested file type must equal the code
     * announced in the start message.
     */
    private static FileBlockMessage prepare_fileblock(RequestNextFileBlockMessage req, int currentfiletype, ByteBuffer b) throws PicoException {
        FileBlockMessage result = new FileBlockMessage();
        result.getHeader().setDestControllerAddress(req.getHeader().getSourceControllerAddress());
        if ((req.dataOffset > b.capacity() - 1) || ((req.dataOffset + req.size) > b.capacity())) {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, String.format("requested block out of range: offset %d, size %d, maxoffset: %d", req.dataOffset, req.size, b.capacity() - 1));
            }
            throw new PicoException(6);
        } else if (req.fileType == currentfiletype) {
            byte[] requesteddata;
            requesteddata = new byte[(int) req.size];
            // The position is set absolutely for each request, so blocks may be requested in any
            // order or repeated, and the buffer's earlier position does not matter.
            b.position((int) req.dataOffset);
            b.get(requesteddata, 0, requesteddata.length);
            result.subAddress = req.subAddress;
            result.dataOffset = req.dataOffset;
            result.dataSize = req.size;
            result.data = requesteddata;
            result.fileType = currentfiletype;
        } else {
            LOG.log(Level.WARNING, "requested filetype is invalid");
            throw new PicoException(6);
        }
        return result;
    }

    /**
     * Same checks and reply as prepare_fileblock, but reads the block by seeking in the file; the
     * file length is queried again for each request.
     */
    private static FileBlockMessage prepare_fileblock_file(RequestNextFileBlockMessage req, int currentfiletype, RandomAccessFile raf) throws PicoException, IOException {
        FileBlockMessage result = new FileBlockMessage();
        result.getHeader().setDestControllerAddress(req.getHeader().getSourceControllerAddress());
        if ((req.dataOffset > raf.length() - 1) || ((req.dataOffset + req.size) > raf.length())) {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, String.format("requested block out of range: offset %d, size %d, maxoffset: %d", req.dataOffset, req.size, raf.length() - 1));
            }
            throw new PicoException(6);
        } else if (req.fileType == currentfiletype) {
            byte[] requesteddata;
            requesteddata = new byte[(int) req.size];
            raf.seek(req.dataOffset);
            raf.read(requesteddata, 0, requesteddata.length);
            result.subAddress = req.subAddress;
            result.dataOffset = req.dataOffset;
            result.dataSize = req.size;
            result.data = requesteddata;
            result.fileType = currentfiletype;
        } else {
            LOG.log(Level.WARNING, "requested filetype is invalid");
            throw new PicoException(6);
        }
        return result;
    }

    /**
     * Fetches and parses the storage metadata with a 20 s timeout. It returns null when the stored
     * MD5 is all 0xFF or all zero, or when the version is not 0; callers treat null as "no usable
     * storage".
     */
    private static VFSDefines.FileStorageDescriptor get_storage_metadata(ServiceProvider s, NodeAddress src, StorageId sid) throws PicoException {
        StorageMetaDataMessage meta = (StorageMetaDataMessage) s.requestResponseWithTimeout(new RequestStorageMetaDataMessage(src.asControllerAddress(), get_native_storageid(sid)), 20000, new Class[]{StorageMetaDataMessage.class});
        VFSDefines.FileStorageDescriptor d = new VFSDefines.FileStorageDescriptor();
        try {
            d.readMeta(ByteBuffer.wrap(meta.metaData));
        } catch (IOException ex) {
            throw new PicoException(6, ex, null);
        } catch (BufferUnderflowException ex) {
            // Metadata too short for the descriptor list is not an error; the storage is then
            // treated as holding zero file descriptors.
            d.setFileDescriptorCount(0);
        }
        byte[] emptymd5 = new byte[16];
        byte[] zeromd5 = new byte[16];
        for (int i = 0; i < emptymd5.length; ++i) {
            emptymd5[i] = (byte) 0xFF;
            zeromd5[i] = (byte) 0;
        }
        if (java.util.Arrays.equals(d.getMD5Sum(), emptymd5) || java.util.Arrays.equals(d.getMD5Sum(), zeromd5)) {
            return null;
        }
        if (d.getVersion() != 0) {
            return null;
        }
        return d;
    }

    /**
     * Fetches one file's whole content in a single block request covering exactly the descriptor's
     * start position and length.
     */
    private static byte[] get_storage_file(ServiceProvider s, NodeAddress src, StorageId sid, pico.types.VFSDefines.FileDescriptor d) throws PicoException {
        long start = d.getStartPos();
        long size = d.getLength();
        StorageBlockMessage block = (StorageBlockMessage) s.requestResponseWithTimeout(new RequestStorageBlockMessage(src.asControllerAddress(), get_native_storageid(sid), start, size), 20000, new Class[]{StorageBlockMessage.class});
        return block.blockData;
    }

    /**
     * Returns version of storage in PICO controller, package.xml file should be
     * included in storage.
     *
     * @return version and language of package
     */
    public static Pair<Long, String> getStorageVersion(ServiceProvider s, NodeAddress src, StorageId sid, String packagetype) throws PicoException {
        // Return codes: -1 when the metadata is unusable, -2 when package.xml does not contain
        // packagetype, -3 when no descriptor is named package.xml; otherwise the parsed version
        // and language.
        VFSDefines.FileStorageDescriptor d = get_storage_metadata(s, src, sid);
        if (d == null) {
            return new Pair<>(-1L, "");
        }
        int remaining = d.getFileDescriptorCount();
        // The descriptor table starts at byte 24 and each entry is 20 bytes, read at most 11 per
        // request (220 bytes). For example, 25 descriptors are fetched at offsets 24 (11 entries),
        // 244 (11) and 464 (3).
        int offset = 24;
        int itemstoget = 11;
        final String filetoget = "package.xml";
        while (remaining > 0) {
            if (itemstoget > remaining) {
                itemstoget = remaining;
            }
            StorageBlockMessage block = (StorageBlockMessage) s.requestResponseWithTimeout(new RequestStorageBlockMessage(src.asControllerAddress(), get_native_storageid(sid), offset, itemstoget * 20), 20000, new Class[]{StorageBlockMessage.class});
            // One descriptor object is reused; each readObject call overwrites it with the next
            // 20-byte entry.
            VFSDefines.FileDescriptor f = new VFSDefines.FileDescriptor();
            try {
                int a = 0;
                int b = 20;
                byte[] blockdata = block.blockData;
                for (int i = 0; i < itemstoget; ++i) {
                    // Bytes a to b are the i-th 20-byte entry of this chunk; a and b advance
                    // together by 20 below.
                    byte[] oneblock = Arrays.copyOfRange(blockdata, a, b);
                    f.readObject(ByteBuffer.wrap(oneblock));
                    if (f.getFilename().equals(filetoget)) {
                        byte[] file = get_storage_file(s, src, sid, f);
                        // The file bytes are decoded with the platform default charset before the
                        // text searches.
                        String str = new String(file);
                        int k = str.indexOf(packagetype);
                        if (k < 0) {
                            return new Pair<>(-2L, "");
                        }
                        // "version value=" is 14 characters long, so k + 15 also skips the
                        // character after it, and k2 - 1 drops the character before the next
                        // slash; for example version value="7"/ yields 7.
                        k = str.indexOf("version value=");
                        int k2 = str.indexOf("/", k);
                        String s2 = str.substring(k + 15, k2 - 1);
                        // Same extraction for the language: the marker is 15 characters, hence k +
                        // 16, and the value ends one character before the following slash.
                        k = str.indexOf("language value=");
                        k2 = str.indexOf("/", k);
                        String s3 = str.substring(k + 16, k2 - 1);
                        // Long.parseLong throws NumberFormatException if the extracted version
                        // text is not a number.
                        return new Pair<>(Long.parseLong(s2), s3);
                    }
                    a = b;
                    b += 20;
                }
            } catch (IOException ex) {
                throw new PicoException(6, ex, null);
            }
            // next chunk of file descriptors follows the ones just read
            offset += itemstoget * 20;
            // The loop ends when every descriptor has been read; the last request is shortened to
            // the remaining count.
            remaining -= itemstoget;
        }
        return new Pair<>(-3L, "");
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
     * For example, Storage2 with "a.bin" gives "/2/a.bin".
     */
    public static String getStoragePath(StorageId sid, String filename) {
        int id = get_native_storageid(sid);
        String path = Integer.toString(id);
        return String.format("/%s/%s", path, filename);
    }

    /**
     * Uploads storage to PICO controller.
     *
     * @param s Service provider
     * @param dest Destination controller
     * @param sid Storage id
     * @param f Storage
     * @param forceupload If true it will always upload to PICO controller,
     * otherwise it will first check whether it's already present
     * @param l Callback for upload status
     * @param endpointpkgchksum checksum of endpoint file
     * @return True if the storage was uploaded, or false in case the storage
     * was already present in PICO controller
     * @throws PicoException
     */
    public static boolean upload(ServiceProvider s, NodeAddress dest, StorageId sid, FileStorage f, boolean forceupload, ProgressListener l,
            byte[] endpointpkgchksum) throws PicoException {
        // Unless forced, the controller's current storage is compared first, so an identical
        // storage is not sent again.
        if (!forceupload) {
            VFSDefines.FileStorageDescriptor metadata = get_storage_metadata(s, dest, sid);
            if (metadata != null) {
                metadata.setFileDescriptorCount(0);
                FileStorage fsincontroller = new FileStorage(metadata);
                // Either full equality with the local storage or a checksum equal to
                // endpointpkgchksum counts as already present.
                if (fsincontroller.equals(f) || java.util.Arrays.equals(fsincontroller.getChecksum(), endpointpkgchksum)) {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("No need to upload storage %s to controller %d. The storage already exists in controller.",
                                sid, dest.getDcuAddr()));
                    }
                    // Reports full completion so the listener sees a finished state even though
                    // nothing was sent; the listener's answer is ignored here.
                    fire_progressupdate((int) f.getSize(), (int) f.getSize(), l);
                    return false;
                }
            }
        }
        // throwException is true, so a nonzero upload result raises PicoAppException instead of
        // coming back as a code.
        upload(s, storageid_to_filetype(sid), dest, f.asByteBuffer(), l, true);
        return true;
    }

    /**
     * Reads the whole file into memory; the buffer is left positioned at its end, which is
     * harmless because blocks are sliced by absolute position and capacity, and the heap buffer
     * has the backing array that MD5 needs.
     */
    private static ByteBuffer file_to_bytebuffer(File f) throws IOException {
        byte[] data = Files.readAllBytes(f.toPath());
        ByteBuffer result = ByteBuffer.allocate(data.length);
        result.put(data);
        return result;
    }

    /**
     * Only an IOException while reading the file turns into false; transfer failures propagate as
     * PicoException.
     */
    public static boolean upload(ServiceProvider s, NodeAddress dest, StorageId sid, File f, boolean forceupload, ProgressListener l) throws PicoException {
        try {
            upload(s, storageid_to_filetype(sid), dest, file_to_bytebuffer(f), l, true);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Streams from the open file instead of loading it into memory. The file is closed by
     * try-with-resources, and useProgress is false, so the listener gets per-block byte counts.
     * Only IOExceptions from opening or closing reach the catch, since the streaming upload wraps
     * its own.
     */
    public static boolean uploadBlayout(ServiceProvider s, NodeAddress dest, StorageId sid, File f, boolean forceupload, ProgressListener l) throws PicoException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            upload(s, storageid_to_filetype(sid), dest, raf, l, true, false);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    static boolean firstblocksent = false;

    /**
     * Upload file to PICO terminal or controller.
     *
     * @param s Service provider
     * @param t Type of file
     * @param dest Destination endpoint
     * @param b Binary image
     * @param l Progress callback interface
     * @param throwException True if application should throw error
     * @return Error code that happened, 0 means no error
     * @throws PicoException
     */
    public static int upload(ServiceProvider s, FileType t, NodeAddress dest, ByteBuffer b, ProgressListener l, boolean throwException) throws PicoException {
        Message uploadmsg;
        // Terminal destinations accept only terminal image types and DCU destinations only
        // Storage1 or Storage2; any other kind of address passes without a type check.
        if (dest.isTerminalAddr()) {
            if ((t != FileType.TerminalFirmwareImage)
                    && (t != FileType.TerminalFirmwareImageLg)
                    && (t != FileType.TerminalDataImage)
                    && (t != FileType.TerminalSound0)
                    && (t != FileType.TerminalSound1)
                    && (t != FileType.TerminalSound2)) {
                throw new IllegalArgumentException();
            }
        }
        if (dest.isDcuAddr()) {
            if ((t != FileType.Storage1)
                    && (t != FileType.Storage2)) {
                throw new IllegalArgumentException();
            }
        }
        try {
            // The announced size is the buffer capacity, which is also the bound used when serving
            // blocks.
            final int totalsize = b.capacity();
            StartFileUploadMessage startmsg = new StartFileUploadMessage();
            startmsg.getHeader().setDestControllerAddress(dest.asControllerAddress());
            startmsg.subAddress = dest.getRawSubAddr();
            startmsg.size = totalsize;
            int clevel = s.getConnection().getSystemContext().getClevel();

            // The checksum field is 16 bytes wide at clevel 31 or above, otherwise 4, zero-filled
            // until set below.
            byte[] buf = (clevel >= 31) ? new byte[16] : new byte[4];

            // Large firmware images and CCU uploads replace buf with the MD5 of the backing array.
            // Other terminal images copy the XOR checksum into the front of buf. DCU uploads keep
            // the zero-filled field.
            if (dest.isTerminalAddr()) {
                if (t == FileType.TerminalFirmwareImageLg) {
                    buf = pico.utils.MD5Hash.calculateMd5(b.array());
                } else {
                    byte[] tmp = pico.utils.XorChecksum.getChecksum(b);
                    java.lang.System.arraycopy(tmp, 0, buf, 0, tmp.length);
                }
            } else if (dest.isCcuAddr()) {
                buf = pico.utils.MD5Hash.calculateMd5(b.array());
            }
            startmsg.checksum = buf;
            startmsg.fileType = fileTypeToMessageFileType(t);
            // The start message must go out before waiting, because the peer drives the rest of
            // the transfer by requesting blocks.
            s.postMessage(startmsg);
            while (true) {
                // Each wait is limited to 10 s and a timeout raises PicoException(8); the limit
                // restarts per message, so a long transfer is not capped overall.
                uploadmsg = s.waitForMessage(new Class[]{RequestNextFileBlockMessage.class, FileUploadResultMessage.class}, 10000);
                if (uploadmsg == null) {
                    throw new PicoException(8);
                } else if (uploadmsg instanceof RequestNextFileBlockMessage) {
                    RequestNextFileBlockMessage blockreq = (RequestNextFileBlockMessage) uploadmsg;
                    // A block request for a different sub-address stops the upload instead of
                    // being served.
                    if (blockreq.subAddress != dest.getRawSubAddr()) {
                        throw new PicoException(6);
                    }
                    FileBlockMessage blockresp = prepare_fileblock(blockreq, startmsg.fileType, b);
                    // Progress is the end offset of the block about to be sent; for example,
                    // offset 4096 and size 1024 report 5120 of totalsize. A false answer aborts
                    // before the block is posted.
                    if (!fire_progressupdate(totalsize, (int) (blockresp.dataOffset + blockresp.dataSize), l)) {
                        throw new PicoException(7);
                    }
                    s.postMessage(blockresp);
                } else if (uploadmsg instanceof FileUploadResultMessage) {
                    FileUploadResultMessage resultmsg = (FileUploadResultMessage) uploadmsg;
                    // Result 0 is success; any other result throws PicoAppException(804) carrying
                    // the peer's code, or returns 804 when throwException is false.
                    if (resultmsg.result == 0) {
                        return 0;
                    } else if (throwException) {
                        throw new PicoAppException(804, new Object[]{Integer.valueOf(resultmsg.result)});
                    } else {
                        return 804;
                    }
                } else {
                    // Any other message kind ends the upload with PicoException(1).
                    throw new PicoException(1);
                }
            }
        } catch (IOException ex) {
            throw new PicoException(6, ex, null);
        }
    }

    /**
     * Streamed variant for CCU destinations only. The checksum field is sent zero-filled at the
     * clevel-dependent width, and blocks are read from the file on demand.
     */
    public static int upload(ServiceProvider s, FileType t, NodeAddress dest, RandomAccessFile raf, ProgressListener l, boolean throwException, boolean useProgress) throws PicoException, FileNotFoundException {

        if (!dest.isCcuAddr()) {
            throw new IllegalArgumentException();
        }
        try {
            final long totalsize = raf.length();
            StartFileUploadMessage startmsg = new StartFileUploadMessage();
            startmsg.getHeader().setDestControllerAddress(dest.asControllerAddress());
            startmsg.subAddress = dest.getRawSubAddr();
            startmsg.size = totalsize;
            int clevel = s.getConnection().getSystemContext().getClevel();

            byte[] buf = (clevel >= 31) ? new byte[16] : new byte[4];

            startmsg.checksum = buf;

            startmsg.fileType = fileTypeToMessageFileType(t);
            s.postMessage(startmsg);
            while (true) {
                Class<?>[] messagesToWaitFor;
                // With useProgress, the controller's ProgressMessage feeds the listener as a
                // percentage of 100 and per-block reports are suppressed. In that mode the
                // listener cannot cancel, because its return value is ignored.
                if (useProgress) {
                    messagesToWaitFor = new Class[]{RequestNextFileBlockMessage.class, FileUploadResultMessage.class, ProgressMessage.class};
                } else {
                    messagesToWaitFor = new Class[]{RequestNextFileBlockMessage.class, FileUploadResultMessage.class};
                }
                Message uploadmsg = s.waitForMessage(messagesToWaitFor, 10000);
                if (uploadmsg == null) {
                    throw new PicoException(8);
                } else if (uploadmsg instanceof RequestNextFileBlockMessage) {
                    RequestNextFileBlockMessage blockreq = (RequestNextFileBlockMessage) uploadmsg;
                    if (blockreq.subAddress != dest.getRawSubAddr()) {
                        throw new PicoException(6);
                    }
                    FileBlockMessage blockresp = prepare_fileblock_file(blockreq, startmsg.fileType, raf);
                    // Without useProgress, progress is reported per block as in the buffer
                    // variant, and a false answer aborts with PicoException(7).
                    if (!useProgress && !fire_progressupdate((int) totalsize, (int) (blockresp.dataOffset + blockresp.dataSize), l)) {
                        throw new PicoException(7);
                    }
                    s.postMessage(blockresp);
                } else if (uploadmsg instanceof FileUploadResultMessage) {
                    FileUploadResultMessage resultmsg = (FileUploadResultMessage) uploadmsg;
                    if (resultmsg.result == 0) {
                        return 0;
                    } else if (throwException) {
                        throw new PicoAppException(804, new Object[]{Integer.valueOf(resultmsg.result)});
                    } else {
                        return 804;
                    }
                } else if (useProgress && uploadmsg instanceof ProgressMessage) {
                    if (l != null) {
                        l.progressUpdate(100, ((ProgressMessage) uploadmsg).totPercent);
                    }
                } else {
                    throw new PicoException(1);
                }
            }
        } catch (IOException ex) {
            throw new PicoException(6, ex, null);
        }
    }
}
