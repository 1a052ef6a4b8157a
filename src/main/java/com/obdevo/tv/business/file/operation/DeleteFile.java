/*
 * Deletes an entry on an SMB share by finding the LanFile device for its source path and passing
 * it the source info. An unknown device fails the item with false, and exceptions from the delete
 * reach the caller.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;

import java.net.MalformedURLException;

import jcifs.smb.SmbException;

/**
 * <p>若用户选择的文件全部位于LAN内时，该类对指定文件执行删除操作<br>
 * 若删除出错，会抛出相关异常</p>
 */
class DeleteFile extends AbstractDelete
{
    @Override
    public boolean execute(FileEntry item) throws SmbException, MalformedURLException
    {
        String sPath = item.getSourcePath();
        LanFile lanfile = SmbService.getInstance().getDevice(sPath);
        if (lanfile == null)
        {
            return false;
        }

        lanfile.delete(item.source);
        return true;
    }

}
