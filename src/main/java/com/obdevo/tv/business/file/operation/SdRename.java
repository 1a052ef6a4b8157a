/*
 * Renames a local file or folder with a single File.renameTo call, after checking that the source
 * exists and the target does not. A taken target raises EXIST_SAME_FILE instead of being replaced.
 * A false return from renameTo, its only failure signal, becomes an IOException.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Renames (or moves on the same volume) a local file or folder.
 */
class SdRename extends AbstractRename {
    @Override
    public boolean execute(FileEntry item) throws OperationException, IOException {
        File src = new File(item.getSourcePath());
        File dest = new File(item.getTargetPath());
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (dest.exists()) {
            throw new OperationException("Destination '" + dest + "' exists", ErrorCode.EXIST_SAME_FILE);
        }
        if (!src.renameTo(dest)) {
            throw new IOException("Cannot rename '" + src + "' to '" + dest + "'");
        }
        return true;
    }
}
