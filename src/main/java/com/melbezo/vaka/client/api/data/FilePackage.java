package com.melbezo.vaka.client.api.data;

import java.io.IOException;
import java.util.List;

import pico.types.Version;

/**
 * An interface to a package used by the file servers. The package contains the contents of a single file to be installed
 * or updated on the client device, its accompanying file-descriptor indicating the file target, version information and so on.
 */
public interface FilePackage {
	
	/**
	 * The different supported types of packages.
	 */
	public enum PackageType {
		
		/**
		 * Corresponds to extension packages.
		 */
		ExtensionPackage,
		
		/**
		 * Corresponds to firmware packages.
		 */
		FirmwarePackage,
		
		/**
		 * Corresponds a software package
		 */
		PCSoftwarePackage;
	}
	
	/**
	 * Device kind a package targets, returned by getDeviceType.
	 */
	public enum PackageDeviceType {
		
		/**
		 * The type corresponds to door controller packages.
		 */
		Controller,
		/**
		 * Corresponds to door terminal packages.
		 */
		Terminal,
		/**
		 * Corresponds to cluster controller packages
		 */
		Clustercontroller;
	}
	
	/**
	 * An IOException subclass, so existing IOException handlers also catch package failures.
	 * getErrorCode returns one of the ERROR_* constants, or 0.
	 */
	public class FilePackageException extends IOException {

		public FilePackageException(int errorcode, Throwable originalcause) {
			// The code appears in decimal in the message. For example, ERROR_FILE_NOT_FOUND (0xA)
			// reads "Reason: 10".
			super(String.format("File Package exception. Reason: %d", errorcode), originalcause);
			errorCode = errorcode;
		}
		
		public FilePackageException(String reason, Throwable originalcause) {
			super(reason, originalcause);
			// The reason-only form stores code 0, which matches none of the ERROR_* constants.
			errorCode = 0;
		}
	
		/**
		 * @return the error code (see the ERROR_* constants)
		 */
		public int getErrorCode() { return errorCode; }
		
		/**
		 * The code is final and set only by the constructors.
		 */
		private final int errorCode;
		
		/**
		 * Something went wrong while creating package.
		 */
		public static final int ERROR_INTERNAL = 0x1;
		
		/**
		 * The package doesn't contain a file descriptor.
		 */
		public static final int ERROR_DESCRIPTOR_NOT_FOUND = 0x2;	
		
		/**
		 * The file descriptor contents are invalid.
		 */
		public static final int ERROR_INVALID_DESCRIPTOR = 0x3;
		
		/**
		 * The package version is not supported.
		 */
		public static final int ERROR_UNSUPPORTED_PACKAGE_VERSION = 0x4;
		
		/**
		 * The package is corrupt.
		 */
		public static final int ERROR_INVALID_CHECKSUM = 0x6;
		
		/**
		 * The file type in descriptor is not known.
		 */
		public static final int ERROR_BAD_FILE_TYPE_MAPPING = 0x7;
		
		/**
		 * The zip archive contained an unknown stream or the stream creation failed.
		 */
		public static final int ERROR_CORRUPT_PACKAGE = 0x8;
		
		/**
		 * The file failed in an integrity check against the file-descriptor contents.
		 */
		public static final int ERROR_INTEGRITY = 0x9;
		
		/**
		 * A file was not found in the package stream.
		 */
		public static final int ERROR_FILE_NOT_FOUND = 0xA;
		
		/**
		 * The package was already closed
		 */
		public static final int ERROR_PACKAGE_CLOSED = 0xB;		
	}

	/**
	 * @return The type of package contained in this object.
	 */
	public PackageType getPackageType();
	
	/**
	 * @return The type of device this package is for.
	 */
	public PackageDeviceType getDeviceType();
	
	/**
	 * Each package is aimed for a certain set of controller types.
	 */
	public List<String> getDeviceTypeNameList();
	
	/**
	 * @return The version of this package. Not to be confused with package version!
	 */
	public Version getVersion();
}
