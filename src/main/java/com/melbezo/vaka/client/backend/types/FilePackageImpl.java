package com.melbezo.vaka.client.backend.types;

import com.melbezo.vaka.client.api.data.FilePackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import pico.comm.dap.NodeAddress;
import pico.types.VFSDefines;
import pico.types.Version;
import pico.utils.MD5Hash;
import pico.utils.PicoException;
import pico.vfs.FileStorage;

/**
 * A package file: a ZIP archive holding the manifest package.properties and the files it lists.
 * The manifest keys are type (a PackageType name), device (a PackageDeviceType name), devicetypes
 * (the device type names, comma separated), version (as "3.40.12"), language (optional), one
 * "file.NAME=MD5 in hex" per file and one "filetype.ID=NAME" per file that has a file type id.
 * A package file holds one package. The file data is read from the archive each time it is
 * extracted and checked against its MD5.
 */
public class FilePackageImpl implements FilePackage {

    public static final String MANIFEST = "package.properties";

    /**
     * The file type ids a package may map: the terminal ids of FileManager.fileTypeToMessageFileType.
     */
    private static final Set<Integer> FILE_TYPE_IDS = Set.of(0, 1, 2, 3, 4, 0x10);

    private final File file;
    private final PackageType packageType;
    private final PackageDeviceType deviceType;
    private final List<String> deviceTypeNames = new ArrayList<>();
    private final Version version;
    private final String language;
    // file name -> MD5 in lower-case hex, sorted by name
    private final Map<String, String> checksums = new TreeMap<>();
    private final Map<String, Long> sizes = new TreeMap<>();
    private final Map<Integer, String> fileTypeMap = new TreeMap<>();
    private boolean closed;

    private FilePackageImpl(File file, Properties m, ZipFile zip) throws FilePackageException {
        this.file = file;
        try {
            packageType = PackageType.valueOf(m.getProperty("type", "").trim());
            deviceType = PackageDeviceType.valueOf(m.getProperty("device", "").trim());
        } catch (IllegalArgumentException ex) {
            throw new FilePackageException(FilePackageException.ERROR_INVALID_DESCRIPTOR, ex);
        }
        for (String n : m.getProperty("devicetypes", "").split(",")) {
            if (!n.isBlank()) deviceTypeNames.add(n.trim());
        }
        String v = m.getProperty("version", "").trim();
        if (deviceTypeNames.isEmpty() || !v.matches("\\d{1,9}(\\.\\d{1,9}){0,2}")) {
            throw new FilePackageException(FilePackageException.ERROR_INVALID_DESCRIPTOR, null);
        }
        version = Version.parse(v);
        language = m.getProperty("language", "").trim();

        for (String key : m.stringPropertyNames()) {
            if (!key.startsWith("file.")) continue;
            String name = key.substring("file.".length());
            String md5 = m.getProperty(key).trim().toLowerCase();
            // Longer names would be cut short in a controller storage (FileStorage).
            if (name.isEmpty() || name.length() > VFSDefines.MAX_FILENAME_LENGTH || !md5.matches("[0-9a-f]{32}")) {
                throw new FilePackageException(FilePackageException.ERROR_INVALID_DESCRIPTOR, null);
            }
            ZipEntry e = zip.getEntry(name);
            if (e == null || e.isDirectory()) throw new FilePackageException(FilePackageException.ERROR_FILE_NOT_FOUND, null);
            checksums.put(name, md5);
            sizes.put(name, e.getSize());
        }
        if (checksums.isEmpty()) throw new FilePackageException(FilePackageException.ERROR_INVALID_DESCRIPTOR, null);

        for (String key : m.stringPropertyNames()) {
            if (!key.startsWith("filetype.")) continue;
            String name = m.getProperty(key).trim();
            try {
                int id = Integer.decode(key.substring("filetype.".length()));
                if (!FILE_TYPE_IDS.contains(id) || !checksums.containsKey(name)) throw new NumberFormatException();
                fileTypeMap.put(id, name);
            } catch (NumberFormatException ex) {
                throw new FilePackageException(FilePackageException.ERROR_BAD_FILE_TYPE_MAPPING, null);
            }
        }
    }

    /**
     * Reads the manifest of a package file. Unless descriptorOnly is set, every file is also read
     * and checked against its checksum.
     */
    public static FilePackageImpl openPackage(File file, boolean descriptorOnly) throws FilePackageException {
        if (!file.isFile()) throw new FilePackageException(FilePackageException.ERROR_FILE_NOT_FOUND, null);
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry e = zip.getEntry(MANIFEST);
            if (e == null) throw new FilePackageException(FilePackageException.ERROR_DESCRIPTOR_NOT_FOUND, null);
            Properties m = new Properties();
            try (InputStream in = zip.getInputStream(e)) {
                m.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ex) {
                throw new FilePackageException(FilePackageException.ERROR_INVALID_DESCRIPTOR, ex);
            }
            FilePackageImpl p = new FilePackageImpl(file, m, zip);
            if (!descriptorOnly) {
                for (String f : p.checksums.keySet()) p.read(zip, f);
            }
            return p;
        } catch (IOException ex) {
            throw wrap(ex);
        }
    }

    /**
     * True if the package is for the kind of node at the address (door controller, terminal or
     * cluster controller) and lists the node's device type name.
     */
    public static boolean isApplicableOnDeviceNode(FilePackageImpl p, NodeAddress address, String typeName) {
        boolean kind;
        switch (p.deviceType) {
            case Controller: kind = address.isDcuAddr(); break;
            case Terminal: kind = address.isTerminalAddr(); break;
            default: kind = address.isCcuAddr(); break;
        }
        return kind && p.deviceTypeNames.stream().anyMatch(n -> n.equalsIgnoreCase(typeName));
    }

    private static FilePackageException wrap(IOException ex) {
        if (ex instanceof FilePackageException) return (FilePackageException) ex;
        if (ex instanceof ZipException) return new FilePackageException(FilePackageException.ERROR_CORRUPT_PACKAGE, ex);
        return new FilePackageException(FilePackageException.ERROR_INTERNAL, ex);
    }

    private byte[] read(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        if (e == null) throw new FilePackageException(FilePackageException.ERROR_FILE_NOT_FOUND, null);
        byte[] b;
        try (InputStream in = zip.getInputStream(e)) {
            b = in.readAllBytes();
        }
        if (!HexFormat.of().formatHex(MD5Hash.calculateMd5(b)).equals(checksums.get(name))) {
            throw new FilePackageException(FilePackageException.ERROR_INVALID_CHECKSUM, null);
        }
        return b;
    }

    /**
     * A package file holds one package.
     */
    public FilePackageImpl[] packages() {
        return new FilePackageImpl[] { this };
    }

    public ByteBuffer extractFile(String name) throws FilePackageException {
        if (closed) throw new FilePackageException(FilePackageException.ERROR_PACKAGE_CLOSED, null);
        if (name == null || !checksums.containsKey(name)) throw new FilePackageException(FilePackageException.ERROR_FILE_NOT_FOUND, null);
        try (ZipFile zip = new ZipFile(file)) {
            return ByteBuffer.wrap(read(zip, name));
        } catch (IOException ex) {
            throw wrap(ex);
        }
    }

    public ByteBuffer extractFileById(int id) throws FilePackageException {
        return extractFile(getFilenameById(id));
    }

    /**
     * The listed files in name order, as one storage for a controller.
     */
    public FileStorage asFileStorage() throws IOException, PicoException {
        FileStorage storage = new FileStorage();
        for (String f : getFileList()) {
            storage.addFile(f, extractFile(f));
        }
        return storage;
    }

    /**
     * Later extractions throw ERROR_PACKAGE_CLOSED.
     */
    public void close() {
        closed = true;
    }

    /**
     * @return the name of the package file
     */
    public String getName() { return file.getName(); }

    public List<String> getFileList() { return new ArrayList<>(checksums.keySet()); }

    /**
     * @return file type id -> file name
     */
    public Map<Integer, String> getFileTypeMap() { return Collections.unmodifiableMap(fileTypeMap); }

    /**
     * @return the file with that file type id, or null
     */
    public String getFilenameById(int id) { return fileTypeMap.get(id); }

    /**
     * @return the size of the file, or 0 for a name the package does not list
     */
    public long getSize(String name) { return name == null ? 0 : sizes.getOrDefault(name, 0L); }

    public String getLanguage() { return language; }

    @Override
    public PackageType getPackageType() { return packageType; }

    @Override
    public PackageDeviceType getDeviceType() { return deviceType; }

    @Override
    public List<String> getDeviceTypeNameList() { return Collections.unmodifiableList(deviceTypeNames); }

    @Override
    public Version getVersion() { return version; }

    /**
     * Packages with the same manifest contents are equal, whatever their file names.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilePackageImpl)) return false;
        FilePackageImpl p = (FilePackageImpl) o;
        return packageType == p.packageType && deviceType == p.deviceType && deviceTypeNames.equals(p.deviceTypeNames)
                && version.equals(p.version) && language.equals(p.language)
                && checksums.equals(p.checksums) && fileTypeMap.equals(p.fileTypeMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageType, deviceType, deviceTypeNames, version, language, checksums, fileTypeMap);
    }

    @Override
    public String toString() {
        return String.format("%s %s %s %s (%s)", packageType, deviceType, deviceTypeNames, version, getName());
    }
}
