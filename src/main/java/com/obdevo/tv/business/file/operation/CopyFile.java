/*
 * Copies one entry within a single SMB share, using the LanFile device that SmbService returns for
 * the source path; source and target are both opened on that device. copyDirectory only creates
 * the target directory or updates its timestamp, without copying what is inside it. copyFile
 * settles a name clash using the static FileEntry conflict policy, then calls copyContents.
 * copyContents validates both ends, streams the data in 512 KiB blocks through the shared stream
 * fields so cancel can close them, then checks the length and copies the modification time.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * <p>若用户选择的文件全部为LAN内路径时，该类对单个文件或文件夹进行拷贝操作</p>
 */
class CopyFile extends AbstractCopy
{
    @Override
    protected boolean copyDirectory(FileEntry entry) throws SmbException, MalformedURLException
    {
        String sPath = entry.getSourcePath();
        LanFile lanfile = SmbService.getInstance().getDevice(sPath);
        // No device for the path: the item counts as failed rather than raising an exception.
        if (lanfile == null)
        {
            return false;
        }

        // The target is resolved on the source's device, so both paths must belong to that same
        // share.
        SmbFile targetDirectory = lanfile.getFile(entry.getTargetPath());
        SmbFile source = lanfile.getFile(sPath);
        // the target directory does not exist yet
        if (!targetDirectory.exists())
        {
            FileUtils.prepareDirectory(sPath, entry.getTargetPath());
            targetDirectory.mkdirs();
        }
        else if (FileEntry.dirConflictPolicy == ConflictPolicy.OVERRIDE)
        {
            // An existing directory under OVERRIDE only gets the source's modification time; its
            // contents are left alone.
            targetDirectory.setLastModified(source.lastModified());
        }
        else if (FileEntry.dirConflictPolicy == ConflictPolicy.NEWNAME)
        {
            // NEWNAME is rejected for directories; the batch loop records this exception as
            // OTHER_IO because it matches none of the specific types.
            throw new UnsupportedOperationException("");
        }

        // Any other policy with an existing target falls through here and the item succeeds
        // unchanged.
        return true;
    }

    @Override
    protected boolean copyFile(FileEntry entry) throws OperationException, IOException
    {
        // Links the entry to this step even when the device lookup below fails.
        entry.operation = this;
        String srcPath = entry.getSourcePath();
        String targetPath = entry.getTargetPath();
        LanFile lanfile = SmbService.getInstance().getDevice(srcPath);
        if (lanfile == null)
        {
            return false;
        }

        SmbFile source = lanfile.getFile(srcPath);
        SmbFile newFile = lanfile.getFile(targetPath);

        if (newFile.exists())
        {
            if (FileEntry.conflictPolicy == ConflictPolicy.OVERRIDE)
            {
                // OVERRIDE removes the old file first, so the copy writes a new file.
                newFile.delete();
            }
            else if (FileEntry.conflictPolicy == ConflictPolicy.NEWNAME)
            {
                String path = newFile.getParent();
                // NEWNAME picks a free name in the same folder and rewrites the entry's target
                // path and name, so the entry reflects the file that is actually written.
                String name = lanfile.generateUniqueName(path, newFile.getName(), false);
                String newpath = PathUtils.join(path, name, srcPath.endsWith(File.separator));
                entry.target.path = newpath;
                entry.target.name = name;
                newFile = lanfile.getFile(newpath);
                FileLog.debug("new file name", entry.target.name);
            }
        }

        copyContents(source, newFile);
        return true;
    }

    private void copyContents(SmbFile source, SmbFile destination) throws OperationException, IOException
    {
        // Progress restarts for each file: copiedBytes goes back to zero and totalBytes takes this
        // source's length.
        copiedBytes = 0;
        totalBytes = source.length();
        if (source == null)
        {
            throw new NullPointerException("Source must not be null");
        }
        if (destination == null)
        {
            throw new NullPointerException("Destination must not be null");
        }

        if (!source.exists())
        {
            throw new FileNotFoundException("Source '" + source + "' does not exist");
        }
        if (source.isDirectory())
        {
            throw new IOException("Source '" + source + "' exists but is a directory");
        }
        // Canonical paths are compared so that two spellings of the same file are still caught.
        if (source.getCanonicalPath().equals(destination.getCanonicalPath()))
        {
            throw new IOException("Source '" + source + "' and destination '" + destination + "' are the same");
        }
        // Read-only is thrown as an OperationException so the batch records READONLY rather than a
        // generic I/O code.
        if (destination.exists() && !destination.canWrite())
        {
            throw new OperationException("Destination '" + destination + "' exists but is read-only",
                    FileOperationEnums.ErrorCode.READONLY);
        }

        if (destination.exists() && destination.isDirectory())
        {
            throw new IOException("Destination '" + destination + "' exists but is a directory");
        }

        SmbFileInputStream input = new SmbFileInputStream(source);
        // Published before any data moves so cancel can close it mid-copy.
        inputStream = input;
        try
        {
            BufferedOutputStream output = new BufferedOutputStream(new SmbFileOutputStream(destination));
            outputStream = output;
            try
            {
                // Same block loop as copyStream, but writing through the buffered SMB stream.
                byte[] buffer = new byte[FILE_COPY_BUFFER_SIZE];
                int n = 0;
                while (-1 != (n = input.read(buffer)))
                {
                    if (isCancelled())
                    {
                        throw new OperationException(ErrorCode.WRITE_FILE_IN_PART);
                    }
                    output.write(buffer, 0, n);
                    copiedBytes += n;
                }
                output.flush();
            }
            finally
            {
                // Runs even when the loop throws, including the cancellation exception.
                closeQuietly(output);
            }
        }
        finally
        {
            closeQuietly(input);
            // Clearing both fields after closing keeps a later cancel from closing streams of a
            // copy that has finished.
            inputStream = null;
            outputStream = null;
        }

        // Reached only when the loop ended normally. Example: a 10000-byte source with a 9000-byte
        // target raises FILE_INCOMPLETABILITY.
        if (source.length() != destination.length())
        {
            throw new OperationException("Failed to copy full contents from '" + source + "' to '" + destination + "'",
                    ErrorCode.FILE_INCOMPLETABILITY);
        }

        if (!isCancelled())
        {
            // The timestamp is copied only when no cancel arrived during the checks above.
            destination.setLastModified(source.lastModified());
        }
    }
}
