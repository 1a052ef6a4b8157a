/*
 * Declares a zip extra-field block: its header id, parsing from local-file or central-directory
 * bytes at an offset and length, and the length and bytes it writes for each.
 */
package app.zip;

import org.apache.commons.compress.archivers.zip.ZipShort;

import java.util.zip.ZipException;

public interface ZipExtraBlock {
    ZipShort getHeaderId();

    void parseFromLocalFileData(byte[] data, int offset, int length) throws ZipException;

    void parseFromCentralDirectoryData(byte[] data, int offset, int length) throws ZipException;

    ZipShort getLocalFileDataLength();

    byte[] getLocalFileDataData();

    ZipShort getCentralDirectoryLength();

    byte[] getCentralDirectoryData();
}
