/*
 * Sends file packages (.vfp) to device nodes over a pico ServiceProvider connection and commits
 * uploaded firmware. Each kind of node has its own upload path: controller (DCU) uploads sort the
 * package set into a storage slot, CCU uploads are always forced, and terminal uploads send single
 * files from one package with retries. Controller and terminal uploads first ask the node for a
 * DeviceNodeInfoMessage and check that every package applies to it. Multi-package uploads merge
 * the packages into one FileStorage, whose checksum can also be computed on its own.
 * commitFirmwareImage then tells the node to switch to the image and can poll it through
 * checkNodeAlive until it reports the expected version.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.FilePackage;
import com.melbezo.vaka.client.backend.system.InternalErrorException;
import com.melbezo.vaka.client.backend.types.FilePackageImpl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.MessageQueueClosedException;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.CommitFirmwareImageErrorMessage;
import pico.comm.dap.messages.CommitFirmwareImageMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.RequestDeviceNodeInfoMessage;
import pico.services.ServiceProvider;
import pico.services.hardware.DeviceNode;
import pico.types.ProgressListener;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.vfs.FileStorage;

/**
 * Every method is static, and all node traffic goes through the ServiceProvider passed into each
 * call.
 */
public class FilePackageManager {
    /**
     * Name of a controller's firmware image inside a storage slot; commitFirmwareImage joins it
     * with the slot path.
     */
    private final static String FILENAME_FIRMWARE_IMAGE = "fw-image.bin";
    
    /**
     * Chooses the files that uploadPackageToTerminal sends: the firmware image alone, or the data
     * image plus three sound files.
     */
    public enum UploadMode {
        FirmwareData,
        FirmwareImage
    }
    
    /**
     * Holds one upload target with its package, a data object the caller supplies, progress offset
     * and step count, plus flags for the steps already done; resetTaskStateInfo clears only the
     * five flags and keeps everything else.
     */
    public static class UploadDescriptor {
        private FilePackageImpl filePackage;
        private final NodeAddress destination;
        private int overallProgressOffset;
        private int totalProgressSteps;
        
        private final Object data;
        
        private boolean hasCommitted;
        private boolean hasUploadedFirmwareImage;
        private boolean hasVerified;
        private boolean hasUploadedDataImage;
        private boolean uploadAlreadyExisted;
        
        public UploadDescriptor(NodeAddress dest, FilePackageImpl p, Object data) { 
            destination = dest; 
            filePackage = p;
            this.data = data;
        }
        
        public Object getData() { return data; }
        public NodeAddress getDestination() { return destination; }
        public FilePackageImpl getFilePackage() { return filePackage; }
        public boolean getHasCommitted() { return hasCommitted; }
        public boolean getHasUploadedDataImage() { return hasUploadedDataImage; }
        public boolean getHasUploadedFirmwareImage() { return hasUploadedFirmwareImage; }
        public boolean getHasVerified() { return hasVerified; }
        public int getOverallProgressOffset() { return overallProgressOffset; }
        public int getTotalProgressSteps() { return totalProgressSteps; }
        public boolean getUploadAlreadyExisted() { return uploadAlreadyExisted; }
        
        public void resetTaskStateInfo() {
            hasCommitted = false;
            hasUploadedFirmwareImage = false;
            hasVerified = false;
            hasUploadedDataImage = false;
            uploadAlreadyExisted = false;
        }
        
        public void setFilePackage(FilePackageImpl value) { filePackage = value; }
        public void setHasCommitted(boolean value) { hasCommitted = value; }
        public void setHasUploadedDataImage(boolean value) { hasUploadedDataImage = value; }
        public void setHasUploadedFirmwareImage(boolean value) { hasUploadedFirmwareImage = value; }
        public void setHasVerified(boolean value) { hasVerified = value; }
        public void setOverallProgressOffset(int value) { overallProgressOffset = value; }
        public void setTotalProgressSteps(int value) { totalProgressSteps = value; }
        
        public void setUploadAlreadyExisted(boolean value) { uploadAlreadyExisted = value; }
    }
    
    /**
     * Rejects the whole set with application error 824 if any package does not apply to the node's
     * address and type name; no reply becomes PicoException 8. Returns the reply so callers can
     * read the firmware version from it.
     */
    private static DeviceNodeInfoMessage verify_devicenode(ServiceProvider sp, NodeAddress destination, FilePackageImpl[] ps) throws PicoException {
            DeviceNodeInfoMessage dni = (DeviceNodeInfoMessage)sp.requestResponse(
                    new RequestDeviceNodeInfoMessage(destination),
                    DeviceNodeInfoMessage.class);
            
            if (dni == null) throw new PicoException(8);
            for (FilePackageImpl p : ps) {
                // The node address for the check comes from a DeviceNode built from the reply, not
                // from the destination passed in.
                if (!FilePackageImpl.isApplicableOnDeviceNode(p, (new DeviceNode(dni)).nodeAddress, dni.typeName)) throw new PicoAppException(824); 
            }
        return dni;
    }
    
    /**
     * The commit request's last argument depends on the node kind: a controller gets the image
     * path in Storage1, or in Storage2 for old-style commits; a terminal gets an empty string; a
     * CCU gets the package name. Any other address fails with PicoException 1. Returns true once
     * the commit is accepted or when doVerify is false; otherwise it returns checkNodeAlive's
     * result.
     */
    public static boolean commitFirmwareImage(ServiceProvider sp, NodeAddress destination, FilePackageImpl p, boolean doVerify, int delay, boolean oldStyleCommit) throws PicoException {
        // True only when the destination is a controller that is also the end of the current
        // connection, the one case where losing the connection is expected.
        final boolean isconnectionendpoint = destination.isDcuAddr() && 
                                              sp.getConnection().getConnectionEndPointAddress().equals(destination.asControllerAddress());
        CommitFirmwareImageMessage commitmsg;
        
        if (destination.isDcuAddr()) {
            FileManager.StorageId sid = FileManager.StorageId.Storage1;
            if (oldStyleCommit) sid = FileManager.StorageId.Storage2;
            commitmsg = new CommitFirmwareImageMessage(destination, delay, 
                    FileManager.getStoragePath(sid, FilePackageManager.FILENAME_FIRMWARE_IMAGE));
        
        } else if (destination.isTerminalAddr()) {
            commitmsg = new CommitFirmwareImageMessage(destination, delay, "");
        } else if (destination.isCcuAddr()) {
            commitmsg = new CommitFirmwareImageMessage(destination, delay, p.getName());
        } else {
            throw new PicoException(1);
        }
        
        Message resp = null;
        try {
            // The expected reply is an error message, so any reply means the commit failed. The
            // endpoint is given a timeout of -1, and every other node 15000.
            resp = sp.requestResponse(commitmsg, (isconnectionendpoint) ? -1 : 15000, CommitFirmwareImageErrorMessage.class);
        } catch (PicoException ex) {
            // Errors from other nodes propagate. For the endpoint, a failure with any other cause
            // is swallowed and leaves resp null, so the method goes on to verification.
            if (!isconnectionendpoint) throw ex;
            // The endpoint restarts on commit, which closes the connection
            if (ex.getCause() instanceof MessageQueueClosedException) return true;
        }
        // Any error reply becomes application error 800, whatever it contains.
        if (resp != null) throw new PicoAppException(800);
        if (!doVerify) return true;
        return checkNodeAlive(sp, destination, p);
    }
    
    /**
     * Makes up to four requests, each waiting 5000 for a reply; each request that gets no answer
     * uses up one try, so four silent requests return false. The first reply ends the loop: it
     * returns true if no package is given or if the package version as a long equals the reported
     * firmware version, and otherwise throws application error 801. Exceptions from
     * requestResponse are not caught and end the polling.
     */
    public static boolean checkNodeAlive(ServiceProvider sp, NodeAddress destination, FilePackageImpl p) throws PicoException {
        int nofretries = 4;
        while(nofretries > 0) {
            DeviceNodeInfoMessage deviceNodeInfo = (DeviceNodeInfoMessage)sp.requestResponse(new RequestDeviceNodeInfoMessage(destination), 5000, DeviceNodeInfoMessage.class);
            if (deviceNodeInfo == null) {
                nofretries--;
                continue;
            }
            if (p != null && !(deviceNodeInfo.firmwareVersion == p.getVersion().getAsLong())) throw new PicoAppException(801);
            return true;
        }
        return false;
    }
    
    /**
     * Opens each .vfp file directly inside the folder, matching the extension in any case, and
     * keeps those of the requested type. A package equal to one already kept is dropped, so among
     * duplicates the first in listFiles order wins. Files that fail to open are logged as warnings
     * and skipped. Null arguments throw NullPointerException, and a non-directory throws
     * IllegalArgumentException.
     */
    public static List<FilePackageImpl> lookupFolder(File folder, FilePackage.PackageType packagetype) {
        if ((folder == null) || packagetype == null) throw new NullPointerException();
        if (!folder.isDirectory()) throw new IllegalArgumentException();
        
        List<FilePackageImpl> result = new ArrayList<FilePackageImpl>();
        File[] fs = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getPath().toLowerCase().endsWith(".vfp");
            }
        });
        
        // listFiles returns null on an I/O error, and in that case the result is an empty list.
        if (fs != null) {
            for (File f : fs) {
                try {
                    FilePackageImpl p = FilePackageImpl.openPackage(f, true);
                    if (p.getPackageType() == packagetype) {
                        boolean alreadyInList = false;
                        for (FilePackageImpl pinlist : result) {
                            if (p.equals(pinlist)) {
                                alreadyInList = true;
                                break;
                            }
                        }
                        
                        if (!alreadyInList) {
                            result.add(p);
                        }
                    }
                } catch (FilePackage.FilePackageException ex) {
                    Logger.getLogger(FilePackageManager.class.getName()).log(Level.WARNING, String.format("Failed to read package %s. %s", f, ex));
                } catch (IOException ex) {
                    Logger.getLogger(FilePackageManager.class.getName()).log(Level.WARNING, null, ex);
                }
            }
        }
        return result;
    }
    
    /**
     * Returns only file names, in descending string order, not numeric order: for example
     * "fw-2.vfp" comes before "fw-10.vfp" because '2' sorts above '1'. A missing or unreadable
     * folder gives an empty list.
     */
    public static List<String> getPackages(String folder) {
        File fo = new File(folder);
        File[] fs = fo.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getPath().toLowerCase().endsWith(".vfp");
            }
        });
        
        List<String> result = new ArrayList<String>();
        if (fs != null) {
            for (File f : fs) result.add(f.getName());
            Collections.sort(result, Collections.reverseOrder());
        }
        return result;
    }
    
    /**
     * The storage returned by the first package is the base, and each file of every later package
     * is added into it, so the result depends on array order and on how addFile treats a name that
     * already exists. An empty array returns null.
     */
    private static FileStorage merge_packages(FilePackageImpl[] ps) throws IOException, PicoException {
        FileStorage storage = null;
        for (FilePackageImpl p : ps) {
            if (storage == null) {
                storage = p.asFileStorage();
            } else {
                List<String> fs = p.getFileList();
                for (String f : fs) {
                    storage.addFile(f, p.extractFile(f));
                    
                }
            }
        }
        
        return storage;
    }
    
    /**
     * These three counters supply the package-set rules checked by the upload methods.
     */
    private static int get_extensionpackage_count(FilePackageImpl[] ps) {
        int result = 0;
        for (FilePackageImpl p : ps) {
            if (p.getPackageType() == FilePackage.PackageType.ExtensionPackage) result++;
        }
        return result;
    }
    
    private static int get_pcsoftwarepackage_count(FilePackageImpl[] ps) {
        int result = 0;
        for (FilePackageImpl p : ps) {
            if (p.getPackageType() == FilePackage.PackageType.PCSoftwarePackage) result++;
        }
        return result;
    }
    
    private static int get_controllerfirmwarepackage_count(FilePackageImpl[] ps) {
        int result = 0;
        for (FilePackageImpl p : ps) {
            // Only firmware packages marked for the Controller device type are counted, so
            // firmware for other devices passes the limits in the upload methods.
            if (p.getPackageType() == FilePackage.PackageType.FirmwarePackage && p.getDeviceType() == FilePackage.PackageDeviceType.Controller) result++;
        }
        return result;
    }
    
    /**
     * Checks the package mix, picks a storage slot, verifies the node, merges the packages and
     * returns FileManager.upload's result. Each set may hold at most one extension package, one
     * controller firmware package and one PC software package. A set with none of these three
     * fails with application error 825.
     */
    public static boolean uploadPackageToController(ServiceProvider sp, NodeAddress destination, FilePackageImpl[] ps, ProgressListener l, boolean oldstyleupload, byte[] endpointpkgchksum) throws IOException, PicoException {
        if (!destination.isDcuAddr()) throw new IllegalArgumentException();
        
        int firmwpackcount = get_controllerfirmwarepackage_count(ps);
        if (oldstyleupload && (firmwpackcount > 1)) throw new IllegalArgumentException();
        int pcsoftwcount = get_pcsoftwarepackage_count(ps);
        int extpackcount = get_extensionpackage_count(ps);
        if ((extpackcount > 1) && (ps.length > 1)) throw new IllegalArgumentException();
        if ((pcsoftwcount > 1) || firmwpackcount > 1) throw new IllegalArgumentException();
        FileManager.StorageId sid = null;
        // How the slot is chosen: any extension package selects Storage2. Otherwise old-style
        // uploads send controller firmware to Storage2 and PC software alone to Storage1, and
        // new-style uploads use Storage1. For example, firmware plus PC software in old style goes
        // to Storage2, because the firmware test comes first.
        if (extpackcount == 1) {
            sid = FileManager.StorageId.Storage2;
        } else if (firmwpackcount == 1 || pcsoftwcount == 1) {
            if (oldstyleupload) {
                if (firmwpackcount == 1) sid = FileManager.StorageId.Storage2;
                else if (pcsoftwcount == 1) sid = FileManager.StorageId.Storage1;
            } else sid = FileManager.StorageId.Storage1;
        } else throw new PicoAppException(825);
        if (sid == null) throw new InternalErrorException(98789);
        
        DeviceNodeInfoMessage dni = verify_devicenode(sp, destination, ps);
        // Firmware older than 7000 always gets a forced upload
        boolean forceupload = (dni.firmwareVersion < 7000);
        // The merge runs only after the node has accepted every package.
        FileStorage storagetoupload = merge_packages(ps);
        return FileManager.upload(sp, destination, sid, storagetoupload, forceupload, l, endpointpkgchksum);
    }
    
    /**
     * Uploads the merged packages to Storage1 of a CCU, always forced. Unlike the controller path,
     * it neither queries the node nor checks the mix beyond the old-style firmware count.
     */
    public static boolean uploadPackageToCcu(ServiceProvider sp, NodeAddress destination, FilePackageImpl[] ps, ProgressListener l, boolean oldstyleupload, byte[] endpointpkgchksum) throws IOException, PicoException {
        if (!destination.isCcuAddr()) throw new IllegalArgumentException();
        
        int firmwpackcount = get_controllerfirmwarepackage_count(ps);
        if (oldstyleupload && (firmwpackcount > 1)) throw new IllegalArgumentException();
        
        FileStorage storagetoupload = merge_packages(ps);
        return FileManager.upload(sp, destination, FileManager.StorageId.Storage1, storagetoupload, true, l, endpointpkgchksum);
        
    }
    
    /**
     * Builds the merged storage exactly as the uploads do, so the checksum depends on package
     * order.
     */
    public static byte[] getPackagesChecksum(FilePackageImpl[] ps) throws IOException, PicoException {
        FileStorage s = merge_packages(ps);
        return s.getChecksum();
    }
    
    /**
     * Sends the chosen files of one package to a terminal one at a time and returns true after the
     * last. Progress goes to l as a position within the summed size of all chosen files.
     */
    public static boolean uploadPackageToTerminal(ServiceProvider sp, NodeAddress destination, FilePackageImpl p, UploadMode mode, ProgressListener l, boolean throwexception) throws IOException, PicoException {
        if (!destination.isTerminalAddr()) throw new IllegalArgumentException();
        verify_devicenode(sp, destination, new FilePackageImpl[]{ p });
        FileManager.FileType[] fileTypesToUpload = null;
        if (mode == UploadMode.FirmwareImage) {
            // Uses the TerminalFirmwareImage entry when the package's file type map has its
            // ordinal as a key, and the Lg variant otherwise.
            fileTypesToUpload = new FileManager.FileType[] { (p.getFileTypeMap().containsKey(FileManager.FileType.TerminalFirmwareImage.ordinal()) ? FileManager.FileType.TerminalFirmwareImage : FileManager.FileType.TerminalFirmwareImageLg) };
            
        } else if (mode == UploadMode.FirmwareData) {
            // Data mode sends the data image first, then the three sound files in order.
            fileTypesToUpload = new FileManager.FileType[] { FileManager.FileType.TerminalDataImage, FileManager.FileType.TerminalSound0, FileManager.FileType.TerminalSound1, FileManager.FileType.TerminalSound2};
        } else throw new InternalErrorException(9834571);
        // Progress of each file is reported relative to the combined size of all files
        int[] progressoffset = new int[fileTypesToUpload.length];
        int totalsize = 0;
        for (int i = 0; i < progressoffset.length; i++ ) {
            String filename = p.getFilenameById(FileManager.fileTypeToMessageFileType(fileTypesToUpload[i]));
            // Each offset is the sum of the sizes before it: sizes 100, 40 and 60 give offsets 0,
            // 100 and 140 and a totalsize of 200.
            progressoffset[i] = totalsize;
            totalsize+= p.getSize(filename);
        }
        
        int nofretries = 5;
        for (int i = 0; i < fileTypesToUpload.length; i++) {
            FileManager.FileType t = fileTypesToUpload[i];
            int fileid = FileManager.fileTypeToMessageFileType(t);
            try {
                
                final ByteBuffer b = p.extractFileById(fileid);
                
                // These values are copied into final locals because the anonymous listener can
                // only read effectively final variables, and i keeps changing.
                final int fI = i;
                final int fTotalSize = totalsize;
                final ProgressListener fListener = l;
                // A status of 0 counts as success; any other value repeats the same file.
                int status = FileManager.upload(sp, t, destination, b, new ProgressListener() {
                    @Override
                    public boolean progressUpdate(int totalSteps, int completedSteps) {
                        if (fListener != null) {
                            // With the offsets above, 30 steps into the third file are reported as
                            // 170 of 200. The per-file totalSteps is ignored.
                            return fListener.progressUpdate(fTotalSize, progressoffset[fI]+completedSteps);
                        }
                        return true;
                    }
                }, throwexception);
                // On failure retry the same file until the retries run out
                if (status != 0) {
                    // The counter starts at 5 and is reset after each success, so a file may be
                    // repeated six times. On the next failure it is tried once more with
                    // throwexception switched on, so that failure is thrown.
                    if (nofretries < 0) { throwexception = true; i--; }
                    else { nofretries--; i--; }
                } else nofretries = 5;
                
            } catch (FilePackage.FilePackageException ex) {
                // Error code 10 is rethrown in image mode. In data mode it, like every other
                // package error in either mode, skips that file and moves on to the next.
                if ((ex.getErrorCode() == 10) && (mode != UploadMode.FirmwareData)) throw ex;
            }
        }
        return true;
    }
}
