package pico.services;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.CommitFirmwareImageErrorMessage;
import pico.comm.dap.messages.CommitFirmwareImageMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.FileUploadResultMessage;
import pico.comm.dap.messages.RequestDeviceNodeInfoMessage;
import pico.comm.dap.messages.SetF100ModeMessage;
import pico.services.StorageFileManager.FileType;
import pico.services.hardware.DeviceNode;
import pico.types.FilePackage;
import pico.types.ProgressListener;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.vfs.FileStorage;

/**
 * This class is used to handle uploading of packages to the controller/other devices.
 */
public class FilePackageManager {
	
	//package constants
	public enum UploadMode { FirmwareData, FirmwareImage };


	/**
	 * One upload target. Destination, blevel and selection are fixed at construction; the package,
	 * the two progress fields and the two flags can change during a run.
	 */
	public static class UploadDescriptor {
		public UploadDescriptor(NodeAddress dest, FilePackage p) {
			destination = dest;
			filePackage = p;
			deviceBlevel = 0;
			selectedForUpdate = false;
		}
		
		public UploadDescriptor(NodeAddress dest, int deviceblevel, FilePackage p, boolean selectedforupgrade) {
			this.destination = dest;
			this.filePackage = p;
			this.deviceBlevel = deviceblevel;
			this.selectedForUpdate = selectedforupgrade;
		}
		
		public final NodeAddress destination;
		public FilePackage filePackage;
		public final int deviceBlevel;
		public final boolean selectedForUpdate;
		public int overallProgressOffset;
		public int totalProgressSteps;
		
		//mutable state variables
		public boolean hasUploadedFwImg, uploadAlreadyExisted;
		
		/**
		 * Clears only the per-run flags; the package and progress fields keep their values.
		 */
		public void resetTaskStateInfo() {
			hasUploadedFwImg = false;
			uploadAlreadyExisted = false;
		}
	}
	
	//private constants and methods
	private static final String FILENAME_FIRMWARE_IMAGE = "fw-image.bin";
	

	/**
	 * Fails with 8 when the node does not answer and with 824 if any package does not fit the
	 * node, so nothing is uploaded unless every package applies.
	 */
	private static DeviceNodeInfoMessage verify_devicenode(ServiceProvider sp, NodeAddress dest, FilePackage[] ps) throws PicoException {
		DeviceNodeInfoMessage d = (DeviceNodeInfoMessage)sp.requestResponse(new RequestDeviceNodeInfoMessage(dest), DeviceNodeInfoMessage.class);
		if(d == null)
			throw new PicoException(8);
		
		for(FilePackage p: ps) {
			if(!FilePackage.isApplicableOnDeviceNode(p, new DeviceNode(d).nodeAddress, d.typeName))
				throw new PicoAppException(824);
		}
		
		return d;
	}
	
	/**
	 * Instructs the destination to commit the firmware image. Commit means that the firmware image is installed
	 * and the device is rebooted.
	 * If the destination is a terminal, the package can be null.
	 * @param sp
	 * @param dest
	 * @param p
	 * @param doverify
	 * @param delay
	 * @param oldstylecommit
	 * @return true if no commit error was reported
	 * @throws PicoException 
	 */
	public static boolean commitFirmwareImage(ServiceProvider sp, NodeAddress dest, FilePackage p, boolean doverify, int delay, boolean oldstylecommit) throws PicoException {	
		// && binds tighter than ||, so every CCU address counts as the connection endpoint, while
		// a DCU counts only when it is the controller this connection ends at.
		boolean isconnectionendpoint = dest.isDcuAddr() && sp.getConnection().getConnectionEndPointAddress().equals(dest.asControllerAddress()) || dest.isCcuAddr();
		
		CommitFirmwareImageMessage commitmsg;
		if(dest.isDcuAddr()) {
			// Must name the storage the image was uploaded to: uploadPackageToController puts an
			// old-style firmware package in Storage2 and a new-style one in Storage1.
			StorageFileManager.StorageId sid = StorageFileManager.StorageId.Storage1;
			if(oldstylecommit) {
				//old style commit uses the image in Storage2
				sid = StorageFileManager.StorageId.Storage2;
			}

			String filename = StorageFileManager.getStoragePath(sid, FILENAME_FIRMWARE_IMAGE);
			commitmsg = new CommitFirmwareImageMessage(dest, delay, filename);
		} else if(dest.isTerminalAddr()) {
			commitmsg = new CommitFirmwareImageMessage(dest, delay, ""); //filename is not needed for terminals
		} else if(dest.isCcuAddr()) {
			// Only the CCU branch reads p, so p may be null for DCU and terminal destinations but
			// not for a CCU.
			commitmsg = new CommitFirmwareImageMessage(dest, delay, p.getName());
		} else
			throw new PicoException(1);
		
		//wait for a possible commit error, no response means success
		int waittime = isconnectionendpoint ? 100 : 5000;
		// The endpoint gets a 100 ms window and other nodes 5000 ms. This method never returns
		// false, because an error reply throws 800.
		Message resp = sp.requestResponse(commitmsg, waittime, CommitFirmwareImageErrorMessage.class);

		if(resp == null)
			return true; //success
		else
			throw new PicoAppException(800);
	}

	/**
	 * Sets the F100 mode on a controller.
	 *
	 * @param s
	 * @param dest
	 * @param doverify
	 */
	public static void setF100Mode(ServiceProvider s, NodeAddress dest, boolean doverify) throws PicoException {
		if(!dest.isDcuAddr()) {
			throw new PicoException(1);
		}
		// Posted without waiting for a reply, so returning normally does not mean the mode was
		// set.
		s.postMessage(new SetF100ModeMessage(dest));
	}
	
	/** 
	 * Simple test if a node is alive on the network.
	 * @param s
	 * @param dest
	 * @param p
	 * @return true if the device is online, false otherwise.
	 */
	private static boolean check_node_alive(ServiceProvider s, NodeAddress dest, FilePackage p) throws PicoException {
		//try a couple of times to get the device info (means device runs and is online) 
		//then exit with success or false according to the result of this "online test"
		int attempts = 4;
		// Up to 4 requests of 5000 ms each, so an offline node takes about 20 seconds to report
		// false.
		while(attempts > 0) {
			DeviceNodeInfoMessage d = (DeviceNodeInfoMessage)s.requestResponse(new RequestDeviceNodeInfoMessage(dest), 5000, DeviceNodeInfoMessage.class);
			if(d == null)
				attempts--;
			else {
				// A node that answers with a different firmware version throws 801 instead of
				// returning false; with a null package any answer counts as alive.
				if(p != null)
					if(d.firmwareVersion != p.getVersion().getAsLong())
						throw new PicoAppException(801);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Lists all packages found in a folder.
	 * @param folder Path to the folder. Must not be null. Must be a directory.
	 * @param t Select only packages of a certain type. Must not be null.
	 * @return A List of packages found in the folder (>= 0 entries).
	 */
	public static List<FilePackage> lookupFolder(File folder, FilePackage.PackageType t) {
		if(folder == null || t == null)
			throw new NullPointerException();
		if(!folder.isDirectory())
			throw new IllegalArgumentException();
		
		List<FilePackage> result = new ArrayList<>();
		File[] fs = folder.listFiles((File pathname) -> pathname.getPath().toLowerCase().endsWith(".vfp"));
		// listFiles returns null when the folder cannot be read, and the result is then an empty
		// list.
		if(fs != null) {	
			for(File f: fs) {
				try {
					FilePackage p = FilePackage.openPackage(f, true);
					if(p.packageType == t) {
						//Don't add duplicate packages to result
						boolean alreadyinlist = false;
						// Equal packages are detected with equals, so the first one in listing
						// order is kept.
						for(FilePackage pinlist: result) {
							if(p.equals(pinlist)) {
								alreadyinlist = true;
								break;
							}
						}
						
						if(!alreadyinlist)
							result.add(p);
					}
				} catch(FilePackage.FilePackageException ex) {
					// Unreadable packages are logged and skipped, so one bad file does not stop
					// the scan.
					Logger.getLogger(FilePackageManager.class.getName()).log(Level.WARNING, String.format("Failed to read package %s.", ex));
				} catch(IOException ex) {
					Logger.getLogger(FilePackageManager.class.getName()).log(Level.WARNING, null, ex);
				}
			}
		}
		
		return result;
	}
	
	public static List<String> getPackages(String folder) {
		//List all files in the folder with the name pattern *.vfp
		File fo = new File(folder);

		File[] fs = fo.listFiles((File pathname) -> pathname.getPath().toLowerCase().endsWith(".vfp"));
		
		//file names are returned in reverse order
		List<String> result = new ArrayList<>();
		if(fs != null) {	
			for(File f: fs)
				result.add(f.getName());
			result.sort(Collections.reverseOrder());
		}
		return result;
	}
	
	/**
	 * The first package's storage is the base and later packages add their files by name, so the
	 * order of ps decides which package forms the base. An empty array gives null.
	 */
	private static FileStorage merge_packages(FilePackage[] ps) throws IOException, PicoException {
		//merge all packages
		FileStorage storage = null;
		for(FilePackage p: ps) {
			if(storage == null)
				storage = p.asFileStorage();
			else {
				//add all files in the file-storage under their file name
				for(String f: p.files)
					storage.addFile(f, p.extractFile(f));
			}
		}
		
		return storage;
	}
	
	private static int get_extensionpackage_count(FilePackage[] ps) {
		int result = 0;
		
		for(FilePackage p: ps) {
			if(p.packageType == FilePackage.PackageType.Extension)
				result++;
		}
		
		return result;
	}
	
	private static int get_pcsoftwarepackage_count(FilePackage[] ps) {
		int result = 0;
		
		for(FilePackage p: ps) {
			if(p.packageType == FilePackage.PackageType.PCSoftware)
				result++;
		}
		
		return result;
	}
	
	private static int get_controllerfirmwarepackage_count(FilePackage[] ps) {
		int result = 0;
		
		for(FilePackage p: ps) {
			if(p.packageType == FilePackage.PackageType.Firmware && p.deviceType == FilePackage.PackageDeviceType.Controller)
				result++;
		}
		
		return result;
	}
	
	private static FilePackage[] get_language_extension(FilePackage[] ps, String language) {
		//For this language code string look up the corresponding language extension file
		List<FilePackage> res = new ArrayList<>();
		boolean found = false;
		for(FilePackage p: ps) {
			if(p.packageType != FilePackage.PackageType.Extension) {
				res.add(p);
			} else if(!found && p.language != null && p.language.equals(language)) {
				res.add(p);
				found = true;
			}
		}
		//if no extension matching the language is found only the other packages are returned
		return res.toArray(new FilePackage[0]);
	}
	
	/**
	 * 
	 * @param sp
	 * @param dest
	 * @param ps Array of packages to be uploaded to storage
	 * @param l
	 * @param oldstyleupload
	 * @param language The language extension to be used to merge language extension with firmware/pcsoftware
	 * @return True if the package was uploaded to the controller False if skipped because already existing.
	 */
	public static boolean uploadPackageToController(ServiceProvider sp, NodeAddress dest, FilePackage[] ps, ProgressListener l, boolean oldstyleupload, String language, byte[] endpointpkgchksum) throws IOException, PicoException {
		if(!dest.isDcuAddr())
			throw new IllegalArgumentException();

		//Check if there is a valid combination of package types (FW, PCSoft and extension)
		//At most one firmware and one pc-software package are allowed
		int firmwpackcount = get_controllerfirmwarepackage_count(ps);
		if(oldstyleupload && firmwpackcount > 1) {
			throw new IllegalArgumentException();
		}
		int pcsoftwcount = get_pcsoftwarepackage_count(ps);
		//if there are multiple language extensions select the current one
		int extpackcount = get_extensionpackage_count(ps);
		// ps is narrowed to the non-extension packages plus the first extension whose language
		// matches; the firmware and software counts computed above stay valid.
		if(extpackcount > 1 && ps.length > 1) {
			ps = get_language_extension(ps, language);
			extpackcount = get_extensionpackage_count(ps);
		}
	
		if(!((pcsoftwcount <= 1 && (firmwpackcount <= 1)))) {
			throw new IllegalArgumentException();
		}

		StorageFileManager.StorageId sid;
		// An extension always goes to Storage2 and takes precedence over firmware or software in
		// the same call; with no recognized package the call fails with 825.
		if(extpackcount == 1) {
			sid = StorageFileManager.StorageId.Storage2;
		} else if((firmwpackcount == 1) || (pcsoftwcount == 1)) {
			if(oldstyleupload) {
				//firmware goes to storage 2, software to storage 1
				if(firmwpackcount == 1)
					sid = StorageFileManager.StorageId.Storage2;
				else if(pcsoftwcount == 1)
					sid = StorageFileManager.StorageId.Storage1;
				else
					sid = null;
			} else {
				sid = StorageFileManager.StorageId.Storage1;
				//firmware as well as software can be stored at storage 1
			}
		} else {
			throw new PicoAppException(825);
		}
		// With the counts checked above, the branch that leaves sid null is not reached.
		if(sid == null) {
			throw new RuntimeException(String.format("Internal error (reference: %d).", 98789));
		}

		DeviceNodeInfoMessage dni = verify_devicenode(sp, dest, ps);
		
		boolean forceupload;
		// A node reporting 6999 is force-uploaded and one reporting 7000 is not, so from 7000 on
		// the upload may be skipped and false returned.
		if(dni.firmwareVersion < 7000) //older firmware versions are always force-uploaded
			forceupload = true;
		else
			forceupload = false;
		FileStorage storagetoupload = merge_packages(ps);
		boolean wasuploaded = StorageFileManager.upload(sp, dest, sid, storagetoupload, forceupload, l, endpointpkgchksum);

		return wasuploaded;
	}

	public static boolean uploadPackageToCcu(ServiceProvider s, NodeAddress dest, File f, ProgressListener l) throws IOException, PicoException {
		if(!dest.isCcuAddr())
			throw new IllegalArgumentException();
		
		boolean wasuploaded = StorageFileManager.upload(s, dest, StorageFileManager.StorageId.Storage1, f, true, l);

		return wasuploaded;
	}

	public static boolean uploadBlayoutPackageToCcu(ServiceProvider s, NodeAddress dest, File f, ProgressListener l) throws IOException, PicoException {
		if(!dest.isCcuAddr())
			throw new IllegalArgumentException();
		
		FileUploadResultMessage uploadBlayout = StorageFileManager.uploadBlayout(s, dest, StorageFileManager.StorageId.Storage1, f, true, l);

		// Only result code 0 counts as uploaded; any other code returns false without an
		// exception.
		boolean wasuploaded = uploadBlayout.result == 0;

		return wasuploaded;
	}

	/**
	 * Uses the same merge as uploadPackageToController, so the checksum covers the storage that
	 * call would send for the same array.
	 */
	public static byte[] getPackagesChecksum(FilePackage[] ps) throws IOException, PicoException {
		FileStorage s = merge_packages(ps);
		return s.getChecksum();
	}
	
	public static boolean uploadPackageToTerminal(ServiceProvider sp, NodeAddress dest, FilePackage filePackage, UploadMode mode, ProgressListener l, boolean throwexception) throws IOException, PicoException {
		if(!dest.isTerminalAddr())
			throw new IllegalArgumentException();
			
		verify_devicenode(sp, dest, new FilePackage[]{ filePackage });
		
		//order the files in correct installation order so that an image is installed before its metadata files.
		//first, generate a list of files to upload.
		FileType[] uploadfiletypes = null;
		// The non-Lg file type is used when the package contains it; otherwise the Lg variant is
		// assumed.
		if(mode == UploadMode.FirmwareImage) {
			if(filePackage.fileTypeMap.containsKey(FileType.TerminalFirmwareImage.ordinal()))
				uploadfiletypes = new FileType[]{FileType.TerminalFirmwareImage};
			else
				uploadfiletypes = new FileType[]{FileType.TerminalFirmwareImageLg};
		} else if(mode == UploadMode.FirmwareData) {
			//images have to be uploaded before sound files.
			if(filePackage.fileTypeMap.containsKey(FileType.TerminalDataImage.ordinal()))
				uploadfiletypes = new FileType[]{FileType.TerminalDataImage, FileType.TerminalSound0, FileType.TerminalSound1, FileType.TerminalSound2};
			else
				uploadfiletypes = new FileType[]{FileType.TerminalDataImageLg};
		} else
			throw new RuntimeException(String.format("Internal error (reference: %d).", 9834571));
	
		// Offsets let the listener see one running total across all files. Example: sizes 100, 30
		// and 20 give offsets 0, 100 and 130 and a total of 150.
		final int[] progressoffset = new int[uploadfiletypes.length];
		int totalsize = 0;
		for(int i = 0; i < progressoffset.length; i++) {
			//get the file size from table
			String filename = filePackage.getFilenameById(StorageFileManager.fileTypeToMessageFileType(uploadfiletypes[i]));
			progressoffset[i] = totalsize;
			totalsize += filePackage.getSize(filename);
		}
		
		int nofretries = 5;
		for(int i = 0; i < uploadfiletypes.length; i++) {
			FileType t = uploadfiletypes[i];
			int fileid = StorageFileManager.fileTypeToMessageFileType(t);
			try {
				ByteBuffer b = filePackage.extractFileById(fileid);
				// The lambda needs effectively final copies, because i changes when a file is
				// retried.
				final int fi = i;
				final int ftotalsize = totalsize;
				final ProgressListener fListener = l;
				if(Logger.getLogger(FilePackageManager.class.getName()).isLoggable(Level.INFO)) {
					Logger.getLogger(FilePackageManager.class.getName()).log(Level.INFO, "uploading file " + filePackage.getFilenameById(fileid) + " to " + dest);
				}
				int status = StorageFileManager.upload(sp, t, dest, b, (int totalsteps, int completedsteps) -> {
					if(fListener != null) {		
						return fListener.progressUpdate(ftotalsize, progressoffset[fi] + completedsteps);
					} else {
						//without a listener the upload always continues
						return true;
					}
				}, 
				throwexception);
				// A failed file is repeated through i--. The counter starts at 5 and is reset
				// after each success, so one file gets up to 7 attempts; after that throwexception
				// is switched on and the file is tried again.
				if (status != 0) {
					if (nofretries < 0) {
						throwexception = true;
						i--; // try again with exceptions
					} else {
						nofretries--;
						i--; // try again
					}
				} else {
					nofretries = 5;
				}
			} catch(FilePackage.FilePackageException ex) {
				//a missing file (error code 10) is only fatal for firmware image uploads, other package errors are ignored
				if(ex.errorCode == 10 && mode != UploadMode.FirmwareData)
					throw ex;
			}
		}
		
		// Always true; failures show up only as exceptions.
		return true;
	}
}
