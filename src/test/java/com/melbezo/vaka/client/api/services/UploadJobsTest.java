/*
 * Tests the upload service against the controller tree reported by inventoryVakaDevices: finding
 * the device nodes, reading package files written into a temporary folder, matching packages to
 * nodes, uploading and committing them. Each package is built by read(), which writes a .vfp file
 * from a manifest head and file contents, then loads it with readPackageFile. Uploaded bytes are
 * checked through the inherited standIn field, and a tampered package and a mismatched target must
 * be refused.
 */
package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.data.FilePackage;
import com.melbezo.vaka.client.api.data.VakaDeviceNode;
import com.melbezo.vaka.client.backend.types.FilePackageImpl;
import com.melbezo.vaka.client.backend.types.PackageFiles;

class UploadJobsTest extends StandInTestBase {

    /**
     * Manifest head shared by the terminal packages; read callers append the version and filetype
     * lines.
     */
    static final String TERMINAL = "type=FirmwarePackage\ndevice=Terminal\ndevicetypes=T200,TRM\n";
    /**
     * The image bytes carry the same version string as the package head they are uploaded with.
     */
    static final byte[] IMAGE = "version=3.40.12\nterminal image".getBytes(StandardCharsets.ISO_8859_1);

    @TempDir
    Path dir;

    private UploadService upload() throws Exception {
        return (UploadService) login("admin", "password").getService(Service.AvailableServices.UPLOAD);
    }

    /**
     * Returns the first node of the given type and throws NoSuchElementException if there is none.
     */
    private VakaDeviceNode node(List<VakaDeviceNode> nodes, VakaDeviceNode.DeviceType type) {
        return nodes.stream().filter(n -> n.getType() == type).findFirst().orElseThrow();
    }

    @Test
    void inventoryListsTheControllersWithTheirFirmwareAndOnlineState() throws Exception {
        // The set-up session does not list the cluster controller it stores; a second one does.
        login("admin", "password").logout();
        UploadService upload = upload();
        // The door controller's online state comes as an event after the login, and only an
        // inventory that sees it online reads its firmware; the next may follow 10 s later.
        Thread.sleep(500);
        List<VakaDeviceNode> nodes = upload.inventoryVakaDevices();
        // Re-inventories every 100 ms for up to 150 rounds (15 s) until the DCU reports a non-zero
        // firmware version, which covers the follow-up 10 s later described above.
        for (int i = 0; i < 150 && node(nodes, VakaDeviceNode.DeviceType.Dcu).getFirmwareVersion() == 0; i++) {
            Thread.sleep(100);
            nodes = upload.inventoryVakaDevices();
        }

        // Exactly two nodes, the CCU and the DCU, each at firmware 5000 and online.
        assertEquals(2, nodes.size());
        for (VakaDeviceNode n : List.of(node(nodes, VakaDeviceNode.DeviceType.Ccu), node(nodes, VakaDeviceNode.DeviceType.Dcu))) {
            assertEquals(5000, n.getFirmwareVersion(), n.getName());
            assertTrue(n.isOnline(), n.getName());
        }
        assertEquals("DCU", node(nodes, VakaDeviceNode.DeviceType.Dcu).getTypeName());
    }

    @Test
    void readSelectUploadAndCommitPackages() throws Exception {
        UploadService upload = upload();
        VakaDeviceNode dcu = node(upload.inventoryVakaDevices(), VakaDeviceNode.DeviceType.Dcu);
        // The DCU's first sub-node is used as the terminal target.
        VakaDeviceNode terminal = dcu.getSubDeviceNodes().get(0);
        List<FilePackage> packages = new ArrayList<>();
        // Order matters below: index 0 is terminal firmware, 1 is the terminal data package, and 2
        // is the DCU firmware.
        packages.addAll(read(upload, "fw.vfp", TERMINAL + "version=3.40.12\nfiletype.0=fw.bin", Map.of("fw.bin", IMAGE)));
        packages.addAll(read(upload, "data.vfp", TERMINAL + "version=3.40.12\nfiletype.1=data.bin\nfiletype.2=snd.bin",
                Map.of("data.bin", new byte[] {1, 2}, "snd.bin", new byte[] {3})));
        packages.addAll(read(upload, "dcu.vfp", "type=FirmwarePackage\ndevice=Controller\ndevicetypes=DCU\nversion=4.2.7",
                Map.of("fw-image.bin", "version=4.2.7".getBytes(StandardCharsets.ISO_8859_1))));

        // Matching goes by device kind and type: both terminal packages fit the terminal, only the
        // controller package fits the DCU, and the input order is kept.
        assertEquals(packages.subList(0, 2), upload.getApplicablePackages(terminal, packages));
        assertEquals(packages.subList(2, 3), upload.getApplicablePackages(dcu, packages));
        upload.uploadFirmwarePackage(terminal, packages.get(0));
        upload.uploadDataPackage(terminal, packages.get(1));
        upload.uploadControllerPackages(dcu, new ArrayList<>(packages.subList(2, 3)));
        // The terminal receives each file's raw bytes, whereas the controller receives the
        // package's whole file storage.
        assertArrayEquals(IMAGE, standIn.getUpload(0, 0, 0));
        assertArrayEquals(new byte[] {1, 2}, standIn.getUpload(0, 0, 1));
        assertArrayEquals(new byte[] {3}, standIn.getUpload(0, 0, 2));
        assertArrayEquals(((FilePackageImpl) packages.get(2)).asFileStorage().asByteBuffer().array(), standIn.getUpload(0, 6, 1));
        // An extension package alone goes to the second storage.
        List<FilePackage> extension = read(upload, "ext.vfp", "type=ExtensionPackage\ndevice=Controller\ndevicetypes=DCU\nversion=1.0.1",
                Map.of("ext.bin", new byte[] {7}));
        FilePackageImpl ext = (FilePackageImpl) extension.get(0);
        upload.uploadControllerPackages(dcu, extension);
        assertArrayEquals(ext.asFileStorage().asByteBuffer().array(), standIn.getUpload(0, 6, 2));
        // Throws unless the terminal then reports the package's version.
        upload.commitFirmware(terminal, packages.get(0));

        // The manifest is computed over IMAGE but the file stores a single zero byte, so reading
        // it must fail with ERROR_INVALID_CHECKSUM.
        File tampered = PackageFiles.write(dir.resolve("bad.vfp").toFile(),
                PackageFiles.manifest(TERMINAL + "version=3.40.12\nfiletype.0=fw.bin", Map.of("fw.bin", IMAGE)), Map.of("fw.bin", new byte[] {0}));
        FilePackage.FilePackageException ex = assertThrows(FilePackage.FilePackageException.class, () -> upload.readPackageFile(tampered.getPath()));
        assertEquals(FilePackage.FilePackageException.ERROR_INVALID_CHECKSUM, ex.getErrorCode());
        // A terminal firmware package aimed at the DCU is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> upload.uploadFirmwarePackage(dcu, packages.get(0)));
    }

    /**
     * Writes the package under the temporary folder and returns the list readPackageFile produces
     * from its path.
     */
    private List<FilePackage> read(UploadService upload, String name, String head, Map<String, byte[]> files) throws Exception {
        return upload.readPackageFile(PackageFiles.writePackage(dir.resolve(name).toFile(), head, files).getPath());
    }
}
