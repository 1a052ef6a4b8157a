/*
 * Renames an entry on an SMB share to its target path through the LanFile device found for the
 * source path. An unknown device fails the item with false, and exceptions from the rename reach
 * the caller.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;

import java.io.IOException;

/**
 * <p>若用户选择的文件全部位于LAN内时，该类对指定文件进行重命名操作 </p>
 */
class RenameFile extends AbstractRename
{

    @Override
    public boolean execute(FileEntry item) throws IOException
    {
        String sPath = item.getSourcePath();
        LanFile lanfile = SmbService.getInstance().getDevice(sPath);
        if (lanfile == null)
        {
            return false;
        }
        lanfile.rename(item.source, item.getTargetPath());
        return true;
    }
}
