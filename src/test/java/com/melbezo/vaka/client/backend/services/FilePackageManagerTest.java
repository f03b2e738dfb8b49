/*
 * Tests FilePackageManager without a connection: the argument checks on terminal and controller
 * uploads that run before anything is sent, and lookupFolder's scan of a folder for packages of
 * one type. Packages are written into a JUnit temporary folder with PackageFiles.writePackage and
 * opened through open() or lookupFolder.
 */
package com.melbezo.vaka.client.backend.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melbezo.vaka.client.api.data.FilePackage;
import com.melbezo.vaka.client.backend.types.FilePackageImpl;
import com.melbezo.vaka.client.backend.types.PackageFiles;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pico.comm.dap.NodeAddress;
import pico.utils.PicoException;

class FilePackageManagerTest {

    /**
     * The terminal package names fw.bin as file type 0; the controller package carries
     * fw-image.bin through CONTROLLER_FW's IMAGE files.
     */
    static final String TERMINAL_FW = "type=FirmwarePackage\ndevice=Terminal\ndevicetypes=T200\nversion=3.40.12\nfiletype.0=fw.bin";
    static final String CONTROLLER_FW = "type=FirmwarePackage\ndevice=Controller\ndevicetypes=C100\nversion=3.40.12";
    static final Map<String, byte[]> FW = Map.of("fw.bin", new byte[] {1, 2, 3});
    static final Map<String, byte[]> IMAGE = Map.of("fw-image.bin", new byte[] {4, 5, 6});

    @TempDir
    Path dir;

    private FilePackageImpl open(String name, String head, Map<String, byte[]> files) throws Exception {
        return FilePackageImpl.openPackage(PackageFiles.writePackage(dir.resolve(name).toFile(), head, files), false);
    }

    /**
     * These checks come before any message is sent, so no connection is needed.
     */
    @Test
    void uploadsThatCannotFitTheNodeAreRefusedBeforeSending() throws Exception {
        FilePackageImpl terminalFw = open("t.vfp", TERMINAL_FW, FW);
        FilePackageImpl controllerFw = open("c.vfp", CONTROLLER_FW, IMAGE);
        // The two-part address is used as the controller and the three-part one as a terminal
        // below it.
        NodeAddress dcu = new NodeAddress(0, 1);
        NodeAddress terminalA = new NodeAddress(0, 1, 0);

        // A terminal upload aimed at the controller address is refused, and a controller upload
        // aimed at the terminal address is refused below.
        assertThrows(IllegalArgumentException.class, () -> FilePackageManager.uploadPackageToTerminal(
                null, dcu, terminalFw, FilePackageManager.UploadMode.FirmwareImage, null, false));
        assertThrows(IllegalArgumentException.class, () -> FilePackageManager.uploadPackageToController(
                null, terminalA, new FilePackageImpl[] {controllerFw}, null, false, null));
        // Two controller firmware packages in one call are refused.
        assertThrows(IllegalArgumentException.class, () -> FilePackageManager.uploadPackageToController(
                null, dcu, new FilePackageImpl[] {controllerFw, controllerFw}, null, false, null));
        // A terminal firmware package is no firmware, PC software or extension package for a controller.
        PicoException ex = assertThrows(PicoException.class, () -> FilePackageManager.uploadPackageToController(
                null, dcu, new FilePackageImpl[] {terminalFw}, null, false, null));
        // The exact error code of the refusal is asserted.
        assertEquals(825, ex.getErrorCode());
    }

    @Test
    void lookupFolderKeepsOneOfEqualPackagesOfTheAskedType() throws Exception {
        File folder = dir.resolve("packages").toFile();
        folder.mkdir();
        // a and b have identical content, c differs only in version, d is an extension package, e
        // lacks the .vfp name ending, and f is a single byte that is no valid package.
        PackageFiles.writePackage(new File(folder, "a.vfp"), TERMINAL_FW, FW);
        PackageFiles.writePackage(new File(folder, "b.VFP"), TERMINAL_FW, FW);
        PackageFiles.writePackage(new File(folder, "c.vfp"), TERMINAL_FW.replace("3.40.12", "3.40.13"), FW);
        PackageFiles.writePackage(new File(folder, "d.vfp"), CONTROLLER_FW.replace("FirmwarePackage", "ExtensionPackage"), IMAGE);
        PackageFiles.writePackage(new File(folder, "e.txt"), TERMINAL_FW.replace("3.40.12", "3.40.14"), FW);
        Files.write(new File(folder, "f.vfp").toPath(), new byte[] {0});

        // The one-byte f.vfp is skipped rather than failing the whole lookup.
        List<FilePackageImpl> found = FilePackageManager.lookupFolder(folder, FilePackage.PackageType.FirmwarePackage);

        // Only the 3.40.12 and 3.40.13 firmware packages remain; versions print with the last part
        // padded to four digits, so 12 becomes 0012, and they are sorted because the lookup order
        // is not asserted.
        assertEquals(2, found.size());
        assertEquals(List.of("3.40.0012", "3.40.0013"),
                found.stream().map(p -> p.getVersion().toString()).sorted().toList());
    }
}
