package com.obdevo.tv.business.file.operation;

import a.d.bc;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.PathUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Expands LAN directories into child entries for a batch. cancel() stops the expansion between
 * children.
 */
class DirectoryListing extends FileListOperation
{
    @Override
    protected void cancel()
    {
        cancelled = true;
    }

    /**
     * Refreshes the entry's name, path and directory flag from the LAN file. Returns null for
     * files and when no device is registered.
     */
    @Override
    protected List<FileEntry> listChildren(FileEntry item, FileOperationEnums.OpType operationType)
            throws MalformedURLException
    {

        FileInfo entry = item.source;
        String spath = item.getSourcePath();
        LanFile lanfile = SmbService.getInstance().getDevice(spath);
        if (lanfile != null)
        {

            bc source = lanfile.getFile(entry.path);
            entry.name = source.j();
            entry.path = source.l();
            entry.directory = source.v();
            // Sizes are filled only for files in COPY and CUT. Other operations leave size
            // untouched.
            if ((operationType == OpType.COPY || operationType == OpType.CUT) && !entry.directory)
            {
                entry.size = source.D();
            }

            if (entry.directory)
            {
                List<FileEntry> files = expandChildren(item, source);
                return files;
            }

            return null;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when y() gives null or no children.
     */
    List<FileEntry> expandChildren(FileEntry parent, bc file)
    {
        List<FileEntry> result = null;
        if (parent.source.directory)
        {
            bc[] files = file.y();
            if (files != null && files.length != 0)
            {
                List<FileEntry> children = new ArrayList<FileEntry>(files.length);
                String targetParent = resolveTarget(parent.getTargetPath());
                for (bc f : files)
                {
                    // a cancelled listing yields no children
                    if (cancelled)
                    {
                        return result;
                    }
                    FileEntry e = new FileEntry();

                    FileInfo source = new FileInfo();
                    source.name = f.j();
                    source.path = f.l();
                    source.directory = f.v();
                    e.source = source;
                    e.parent = parent.parent;

                    // Children get a target only when resolveTarget gives a parent path. Otherwise
                    // e.target stays unset.
                    if (targetParent != null)
                    {
                        FileInfo target = new FileInfo();
                        target.name = source.name;
                        target.directory = source.directory;
                        target.path = PathUtils.buildPath(targetParent, target.name, target.directory);
                        e.target = target;
                    }

                    children.add(e);
                }
                result = children;
            }
        }
        return result;
    }

    /**
     * LAN targets report no practical size limit. The path is not consulted.
     */
    static long getMaxSize(String path)
    {
        return Long.MAX_VALUE - 1;
    }
}
