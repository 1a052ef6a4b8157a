package app.zip;

import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * A zip archive read with commons-compress, entry names in the given encoding (UTF-8 by default).
 */
public class ZipArchive extends ZipFile {
    public ZipArchive(File file) throws IOException {
        super(file);
    }

    public ZipArchive(File file, String encoding) throws IOException {
        super(file, encoding);
    }
}
