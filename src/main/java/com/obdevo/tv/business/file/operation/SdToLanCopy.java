/*
 * Copies local files and folders to an SMB share through the LanFile device that matches the
 * target path; both methods return false when no device matches. copyFile registers itself as the
 * entry's progress source and resolves a clash according to FileEntry.conflictPolicy. It then
 * streams the bytes through copyStream into a buffered SMB output, compares the lengths and copies
 * the modified time.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.PathUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * 把本地的文件和目录拷贝到局域网（SMB）上。
 */
class SdToLanCopy extends AbstractCopy {

    @Override
    protected boolean copyDirectory(FileEntry entry) throws SmbException, MalformedURLException {
        // The device is looked up by the target path, because the remote end here is the
        // destination.
        LanFile lanfile = SmbService.getInstance().getDevice(entry.getTargetPath());
        if (lanfile == null) {
            return false;
        }
        // The folder form of the path, for example ".../a" becoming ".../a/", is what mkdirs and
        // setLastModified act on.
        SmbFile target = lanfile.getFile(dirPath(entry.getTargetPath()));
        if (!target.exists()) {
            target.mkdirs();
        } else if (FileEntry.dirConflictPolicy == ConflictPolicy.OVERRIDE) {
            // An existing remote folder keeps its contents and only takes the local folder's
            // modified time.
            target.setLastModified(new File(entry.getSourcePath()).lastModified());
        } else if (FileEntry.dirConflictPolicy == ConflictPolicy.NEWNAME) {
            throw new UnsupportedOperationException("");
        }
        return true;
    }

    @Override
    protected boolean copyFile(FileEntry entry) throws OperationException, IOException {
        entry.operation = this;
        LanFile lanfile = SmbService.getInstance().getDevice(entry.getTargetPath());
        if (lanfile == null) {
            return false;
        }
        File source = new File(entry.getSourcePath());
        SmbFile dest = lanfile.getFile(entry.getTargetPath());
        if (dest.exists()) {
            if (FileEntry.conflictPolicy == ConflictPolicy.OVERRIDE) {
                // OVERRIDE removes the remote file before writing; NEWNAME asks the share itself
                // for a free name in the same folder and records it in entry.target.
                dest.delete();
            } else if (FileEntry.conflictPolicy == ConflictPolicy.NEWNAME) {
                String path = dest.getParent();
                String name = lanfile.generateUniqueName(path, dest.getName(), false);
                String newpath = PathUtils.join(path, name, false);
                entry.target.path = newpath;
                entry.target.name = name;
                dest = lanfile.getFile(newpath);
            }
        }

        // Reset for each file, so progress counts only this file's bytes.
        copiedBytes = 0;
        totalBytes = source.length();
        if (!source.exists()) {
            throw new FileNotFoundException("Source '" + source + "' does not exist");
        }
        FileInputStream input = new FileInputStream(source);
        inputStream = input;
        try {
            // Closing the buffered stream flushes its remaining bytes to the share, and that
            // happens before the length comparison runs.
            BufferedOutputStream output = new BufferedOutputStream(new SmbFileOutputStream(dest));
            outputStream = output;
            try {
                copyStream(input, output);
            } finally {
                closeQuietly(output);
            }
        } finally {
            closeQuietly(input);
            inputStream = null;
            outputStream = null;
        }
        // The remote length is read after the close, so a write cut off by a cancel or a failure
        // shows up as FILE_INCOMPLETABILITY.
        if (source.length() != dest.length()) {
            throw new OperationException("Failed to copy full contents from '" + source + "' to '" + dest + "'",
                    ErrorCode.FILE_INCOMPLETABILITY);
        }
        if (!isCancelled()) {
            // Only a copy that was not cancelled takes the source's modified time.
            dest.setLastModified(source.lastModified());
        }
        return true;
    }

    /** SMB folder URLs end with a separator. */
    private static String dirPath(String path) {
        // For example, "a/b" becomes "a/b/", while "a/b/" is returned unchanged.
        return path.endsWith("/") ? path : path + "/";
    }
}
