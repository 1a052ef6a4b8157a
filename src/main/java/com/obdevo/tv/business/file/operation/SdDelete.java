package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.util.FileUtils;

import java.io.IOException;

/**
 * Deletes a local file, or a local folder with everything in it.
 */
class SdDelete extends AbstractDelete {
    @Override
    public boolean execute(FileEntry item) throws IOException {
        FileUtils.delete(item.getSourcePath());
        return true;
    }
}
