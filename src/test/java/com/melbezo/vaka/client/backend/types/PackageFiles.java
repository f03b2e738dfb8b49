package com.melbezo.vaka.client.backend.types;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pico.utils.MD5Hash;

/**
 * Writes package files for tests.
 */
public final class PackageFiles {

    private PackageFiles() {
    }

    /**
     * @return head followed by a "file.NAME=MD5" line for each file
     */
    public static String manifest(String head, Map<String, byte[]> files) {
        StringBuilder sb = new StringBuilder(head);
        for (Map.Entry<String, byte[]> e : new TreeMap<>(files).entrySet()) {
            sb.append("\nfile.").append(e.getKey()).append('=').append(HexFormat.of().formatHex(MD5Hash.calculateMd5(e.getValue())));
        }
        return sb.append('\n').toString();
    }

    /**
     * Writes a ZIP holding the manifest (none if null) and the files.
     */
    public static File write(File f, String manifest, Map<String, byte[]> files) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            if (manifest != null) {
                zip.putNextEntry(new ZipEntry(FilePackageImpl.MANIFEST));
                zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return f;
    }

    /**
     * Writes a package whose manifest is head plus the right checksums.
     */
    public static File writePackage(File f, String head, Map<String, byte[]> files) throws IOException {
        return write(f, manifest(head, files), files);
    }
}
