/*
 * Builds package ZIPs with PackageFiles in a JUnit temporary folder and opens them with
 * FilePackageImpl. It checks what a good package reads back, which FilePackageException error code
 * each fault raises, and on which nodes a package applies. The second openPackage argument selects
 * a descriptor-only open. As the corrupt case shows, that open accepts bad file bytes and only
 * refuses them on extraction.
 */
package com.melbezo.vaka.client.backend.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melbezo.vaka.client.api.data.FilePackage.FilePackageException;
import com.melbezo.vaka.client.api.data.FilePackage.PackageDeviceType;
import com.melbezo.vaka.client.api.data.FilePackage.PackageType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import pico.comm.dap.NodeAddress;
import pico.types.Version;
import pico.vfs.FileStorage;

class FilePackageImplTest {

    /**
     * The manifest head for a terminal firmware package: two device type names, a three-part
     * version and file type id 0 mapped to fw.bin. PackageFiles appends the checksum lines.
     */
    static final String TERMINAL_FW = "type=FirmwarePackage\ndevice=Terminal\ndevicetypes=T200, T210\nversion=3.40.12\nfiletype.0=fw.bin";
    /**
     * Map.of is immutable, so this one map is shared by every package that only needs fw.bin.
     */
    static final Map<String, byte[]> FW = Map.of("fw.bin", new byte[] {1, 2, 3, 4, 5});

    @TempDir
    Path dir;

    private File file(String name) {
        return dir.resolve(name).toFile();
    }

    /**
     * assertThrows returns the thrown exception, which lets its error code be compared. It also
     * fails the test when nothing is thrown.
     */
    private static void assertCode(int code, Executable e) {
        assertEquals(code, assertThrows(FilePackageException.class, e).getErrorCode());
    }

    @Test
    void aPackageReadsBackWhatItsManifestAndFilesHold() throws Exception {
        // This is a full open. The checksums cover both files, but only fw.bin has a filetype
        // line, so getFileList names both while getFileTypeMap holds just id 0.
        FilePackageImpl p = FilePackageImpl.openPackage(PackageFiles.writePackage(file("t.vfp"), TERMINAL_FW,
                Map.of("fw.bin", new byte[] {1, 2, 3, 4, 5}, "notes.txt", new byte[] {9})), false);

        assertEquals(PackageType.FirmwarePackage, p.getPackageType());
        assertEquals(PackageDeviceType.Terminal, p.getDeviceType());
        assertEquals(List.of("T200", "T210"), p.getDeviceTypeNameList());
        assertEquals(new Version(3, 40, 12), p.getVersion());
        // Both Version equality and its long form are pinned, so 3.40.12 must give 3400012.
        assertEquals(3400012L, p.getVersion().getAsLong());
        assertEquals(List.of("fw.bin", "notes.txt"), p.getFileList());
        assertEquals(Map.of(0, "fw.bin"), p.getFileTypeMap());
        // extractFileById(0) resolves through the filetype map to fw.bin's five bytes, and getSize
        // agrees with that length.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, p.extractFileById(0).array());
        assertEquals(5, p.getSize("fw.bin"));
        // A single package's packages() gives an array holding only itself.
        assertArrayEquals(new FilePackageImpl[] {p}, p.packages());
        // As a controller storage it holds the same files.
        FileStorage storage = new FileStorage(p.asFileStorage().asByteBuffer());
        assertTrue(storage.fileExists("fw.bin") && storage.fileExists("notes.txt"));
        // Same manifest and files under another file name: equal.
        assertEquals(p, FilePackageImpl.openPackage(PackageFiles.writePackage(file("copy.vfp"), TERMINAL_FW,
                Map.of("fw.bin", new byte[] {1, 2, 3, 4, 5}, "notes.txt", new byte[] {9})), true));
    }

    @Test
    void eachFaultRaisesItsErrorCode() throws Exception {
        // A null manifest writes no manifest entry, so even a full open finds no descriptor.
        File noManifest = PackageFiles.write(file("a.vfp"), null, FW);
        assertCode(FilePackageException.ERROR_DESCRIPTOR_NOT_FOUND, () -> FilePackageImpl.openPackage(noManifest, false));

        // "Firmware" is not a package type, and dropping the version line leaves no version. Both
        // are refused in descriptor-only mode, so the descriptor is checked at open.
        File badType = PackageFiles.writePackage(file("b.vfp"), TERMINAL_FW.replace("FirmwarePackage", "Firmware"), FW);
        assertCode(FilePackageException.ERROR_INVALID_DESCRIPTOR, () -> FilePackageImpl.openPackage(badType, true));
        File noVersion = PackageFiles.writePackage(file("c.vfp"), TERMINAL_FW.replace("version=3.40.12", ""), FW);
        assertCode(FilePackageException.ERROR_INVALID_DESCRIPTOR, () -> FilePackageImpl.openPackage(noVersion, true));

        // The bytes do not match the checksum: a full open refuses it, a descriptor-only open
        // refuses it on extraction.
        File corrupt = PackageFiles.write(file("d.vfp"), PackageFiles.manifest(TERMINAL_FW, FW), Map.of("fw.bin", new byte[] {1, 2, 3, 4, 6}));
        assertCode(FilePackageException.ERROR_INVALID_CHECKSUM, () -> FilePackageImpl.openPackage(corrupt, false));
        FilePackageImpl lazy = FilePackageImpl.openPackage(corrupt, true);
        assertCode(FilePackageException.ERROR_INVALID_CHECKSUM, () -> lazy.extractFile("fw.bin"));

        // The manifest lists fw.bin, but the ZIP holds only the manifest. This gives the same code
        // as a package file that does not exist at all.
        File missingFile = PackageFiles.write(file("e.vfp"), PackageFiles.manifest(TERMINAL_FW, FW), Map.of());
        assertCode(FilePackageException.ERROR_FILE_NOT_FOUND, () -> FilePackageImpl.openPackage(missingFile, true));
        assertCode(FilePackageException.ERROR_FILE_NOT_FOUND, () -> FilePackageImpl.openPackage(file("absent.vfp"), true));

        // Changing the mapped id from 0 to 9 is expected to be refused as a bad file type mapping.
        File badTypeId = PackageFiles.writePackage(file("f.vfp"), TERMINAL_FW.replace("filetype.0", "filetype.9"), FW);
        assertCode(FilePackageException.ERROR_BAD_FILE_TYPE_MAPPING, () -> FilePackageImpl.openPackage(badTypeId, true));

        // Three raw bytes are not a ZIP archive.
        File notZip = Files.write(dir.resolve("g.vfp"), new byte[] {1, 2, 3}).toFile();
        assertCode(FilePackageException.ERROR_CORRUPT_PACKAGE, () -> FilePackageImpl.openPackage(notZip, true));

        FilePackageImpl p = FilePackageImpl.openPackage(PackageFiles.writePackage(file("h.vfp"), TERMINAL_FW, FW), false);
        // Only id 0 is mapped, so id 1 is not found. After close(), extraction gives
        // ERROR_PACKAGE_CLOSED instead.
        assertCode(FilePackageException.ERROR_FILE_NOT_FOUND, () -> p.extractFileById(1));
        p.close();
        assertCode(FilePackageException.ERROR_PACKAGE_CLOSED, () -> p.extractFile("fw.bin"));
    }

    @Test
    void aPackageAppliesOnlyToItsKindOfNodeAndItsDeviceTypeNames() throws Exception {
        // All three packages are opened descriptor-only, since the applicability checks read only
        // the manifest.
        FilePackageImpl terminal = FilePackageImpl.openPackage(PackageFiles.writePackage(file("t.vfp"), TERMINAL_FW, FW), true);
        FilePackageImpl controller = FilePackageImpl.openPackage(PackageFiles.writePackage(file("c.vfp"),
                "type=FirmwarePackage\ndevice=Controller\ndevicetypes=C100\nversion=1.2.3", Map.of("fw-image.bin", new byte[] {7})), true);
        FilePackageImpl ccu = FilePackageImpl.openPackage(PackageFiles.writePackage(file("u.vfp"),
                "type=FirmwarePackage\ndevice=Clustercontroller\ndevicetypes=CCU1\nversion=2.1.0", FW), true);
        // The test treats the three-, two- and one-part addresses as the terminal, door controller
        // and cluster controller nodes, matching the device= values of the three packages.
        NodeAddress terminalA = new NodeAddress(0, 1, 0);
        NodeAddress dcu = new NodeAddress(0, 1);
        NodeAddress ccuAddress = new NodeAddress(1);

        // Device type names match ignoring case, so "t210" finds T210. An unlisted name fails, and
        // so does a listed name on the wrong kind of node.
        assertTrue(FilePackageImpl.isApplicableOnDeviceNode(terminal, terminalA, "t210"));
        assertFalse(FilePackageImpl.isApplicableOnDeviceNode(terminal, terminalA, "T300"));
        assertFalse(FilePackageImpl.isApplicableOnDeviceNode(terminal, dcu, "T200"));
        assertTrue(FilePackageImpl.isApplicableOnDeviceNode(controller, dcu, "C100"));
        assertFalse(FilePackageImpl.isApplicableOnDeviceNode(controller, terminalA, "C100"));
        assertTrue(FilePackageImpl.isApplicableOnDeviceNode(ccu, ccuAddress, "CCU1"));
        assertFalse(FilePackageImpl.isApplicableOnDeviceNode(ccu, dcu, "CCU1"));
    }
}
