package app.zip;

import java.util.zip.ZipException;

/**
 * One extra field block; the local header and central directory copies are parsed and produced
 * separately because the format lets them differ.
 */
public interface ZipExtraBlock {
    ZipShortValue getHeaderId();

    void parseFromLocalFileData(byte[] data, int offset, int length) throws ZipException;

    void parseFromCentralDirectoryData(byte[] data, int offset, int length) throws ZipException;

    ZipShortValue getLocalFileDataLength();

    byte[] getLocalFileDataData();

    ZipShortValue getCentralDirectoryLength();

    byte[] getCentralDirectoryData();
}
