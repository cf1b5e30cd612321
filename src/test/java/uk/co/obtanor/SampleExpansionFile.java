/*
 * Zips every file under stubs/expansion except .md files in memory, in sorted path order. It then
 * writes the zip at the very end of the obb path, so the file comes out exactly the requested
 * size, with nothing written before the zip. path gives the location the app looks in.
 * install(long) lets a test write a wrong size, such as SIZE + 1, which ScreenRulesTest shows is
 * rejected.
 */
package uk.co.obtanor;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Installs the sample guides of stubs/expansion as the app's expansion file, where Google Play
 * puts it: sparse padding, then the zip, to exactly the size the app expects.
 */
public final class SampleExpansionFile {

    public static final long SIZE = 178592551L;

    public static File path() {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/uk.co.obtanor/main.44.uk.co.obtanor.obb");
    }

    public static File install() throws IOException {
        return install(SIZE);
    }

    public static File install(long size) throws IOException {
        Path root = Paths.get("stubs/expansion");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> walk = Files.walk(root)) {
            List<Path> files = walk.filter(Files::isRegularFile).filter(p -> !p.toString().endsWith(".md"))
                    .sorted().collect(Collectors.toList());
            for (Path file : files) {
                // Entry names are relative to the stubs root and always use '/', as zip entries
                // require, whatever the host's separator.
                out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        File file = path();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncating first drops any earlier, larger install, so the file ends exactly at
            // size. If size is smaller than the zip, seek gets a negative offset and throws
            // IOException.
            out.setLength(0);
            out.seek(size - zip.size());
            out.write(zip.toByteArray());
        }
        return file;
    }
}
