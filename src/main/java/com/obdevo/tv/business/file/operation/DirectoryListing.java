/*
 * Expands an entry on an SMB share into its immediate children for a batch. listChildren refreshes
 * the entry's name, path and directory flag from the share and fetches file sizes only for copy or
 * cut. For a directory it builds one child FileEntry per listed item; each child is linked to its
 * parent and, when a target parent resolves, gets a target path under it. cancel sets a flag that
 * stops expansion between children.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.PathUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

class DirectoryListing extends FileListOperation
{
    @Override
    protected void cancel()
    {
        cancelled = true;
    }

    @Override
    protected List<FileEntry> listChildren(FileEntry item, FileOperationEnums.OpType operationType)
            throws SmbException, MalformedURLException
    {

        FileInfo entry = item.source;
        String spath = item.getSourcePath();
        LanFile lanfile = SmbService.getInstance().getDevice(spath);
        if (lanfile != null)
        {

            // The entry is overwritten with the values the share reports, so later steps use those
            // rather than what the caller passed in.
            SmbFile source = lanfile.getFile(entry.path);
            entry.name = source.getName();
            entry.path = source.getPath();
            entry.directory = source.isDirectory();
            if ((operationType == OpType.COPY || operationType == OpType.CUT) && !entry.directory)
            {
                // Only COPY and CUT fetch file lengths; for other operations size keeps whatever
                // value it already had.
                entry.size = source.length();
            }

            if (entry.directory)
            {
                return expandChildren(item, source);
            }

            // Files have no children; both null returns mean there is nothing to expand.
            return null;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when listFiles() gives null or no children.
     */
    List<FileEntry> expandChildren(FileEntry parent, SmbFile file) throws SmbException
    {
        List<FileEntry> result = null;
        if (parent.source.directory)
        {
            SmbFile[] files = file.listFiles();
            if (files != null && files.length != 0)
            {
                List<FileEntry> children = new ArrayList<FileEntry>(files.length);
                // Resolved once for all children; a null result leaves every child without a
                // target.
                String targetParent = resolveTarget(parent.getTargetPath());
                for (SmbFile f : files)
                {
                    // a cancelled listing yields no children
                    if (cancelled)
                    {
                        // result is still null here, so the children built so far are discarded.
                        return result;
                    }
                    FileEntry e = new FileEntry();

                    FileInfo source = new FileInfo();
                    source.name = f.getName();
                    source.path = f.getPath();
                    source.directory = f.isDirectory();
                    e.source = source;
                    e.parent = parent;

                    if (targetParent != null)
                    {
                        FileInfo target = new FileInfo();
                        target.name = source.name;
                        target.directory = source.directory;
                        // The child keeps its source name under the target parent, and its
                        // directory flag is passed to join.
                        target.path = PathUtils.join(targetParent, target.name, target.directory);
                        e.target = target;
                    }

                    children.add(e);
                }
                result = children;
            }
        }
        return result;
    }

    static long getMaxSize(String path)
    {
        return Long.MAX_VALUE - 1;
    }
}
