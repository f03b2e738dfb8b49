/*
 * Lists the plain files of a directory and appends file extensions.
 */
package pico.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private static void copyFilex() throws IOException {
        final Path src = Paths.get("c:/temp/testoriginal.txt");
        final Path dest = Paths.get("c:/temp/testcopied.txt");
        Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
    }

    public static List<File> fileList(final Path dir) {
        List<File> result = new ArrayList<>();
        // Only direct entries are visited, and non-regular ones such as subdirectories are
        // skipped; if opening or reading the directory fails, the files gathered so far are
        // returned.
        try (final DirectoryStream<Path> dirstream = Files.newDirectoryStream(dir);) {
            for (final Path p : dirstream) {
                if (Files.isRegularFile(p)) {
                    result.add(p.toFile());
                }
            }
        }
        catch (final IOException e) {
        }
        return result;
    }

    public static String ensureExtension(final String filename, final String extension) {
        // A missing dot is added first; ("data", "csv") gives "data.csv", while "data.csv" is
        // returned unchanged. The check is case-sensitive.
        final String ext = extension.startsWith(".") ? extension : "." + extension;
        if (!filename.endsWith(ext)) {
            return filename.concat(ext);
        }
        return filename;
    }
}
