/*
 * Base for copy steps. execute skips an entry whose source and target paths are equal; otherwise
 * it sends directories to copyDirectory and files to copyFile, which subclasses supply. totalBytes
 * and copiedBytes back the ProgressSource getters. The two stream fields let cancel, called while
 * a copy is running, close the streams that copy has open so a pending read or write ends.
 * copyStream is the block loop that subclasses can reuse.
 */
package com.obdevo.tv.business.file.operation;

import jcifs.smb.SmbException;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

abstract class AbstractCopy extends OperationStep implements ProgressSource
{
    /**
     * Default buffer size (512KB)
     */
    protected static final int FILE_COPY_BUFFER_SIZE = 1024 * 512;

    /**
     * Set by a subclass before its copy starts; progress readers compare it with copiedBytes.
     */
    long totalBytes;
    long copiedBytes;
    /**
     * Hold the streams the running copy has open, or null; cancel closes them from outside the
     * copy.
     */
    Closeable inputStream;
    Closeable outputStream;

    @Override
    public ActionType getResultType()
    {
        return ActionType.COPY;
    }

    @Override
    public long getTotalBytes()
    {
        return totalBytes;
    }

    @Override
    public long getCopiedBytes()
    {
        return copiedBytes;
    }

    @Override
    public boolean execute(FileEntry item) throws OperationException, IOException
    {
        // An entry copied onto its own path is reported as an unsuccessful item (false), not as an
        // exception.
        if(item.getSourcePath().equals(item.getTargetPath())){
            return false;
        }
        
        return item.source.directory ? copyDirectory(item) : copyFile(item);
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // If closing the input throws, the output close is skipped and only the error is logged.
        try
        {
            // Each field is read once, as the copy's finally may clear it meanwhile.
            Closeable in = inputStream;
            if (in != null)
            {
                in.close();
                this.inputStream = null;
                FileLog.info("close input stream)");
            }

            Closeable out = outputStream;
            if (out != null)
            {
                out.close();
                this.outputStream = null;
                FileLog.info("close output stream)");
            }
        }
        catch (IOException e)
        {
            FileLog.error("file operation: close stream failed", e.toString());
        }
    }

    /**
     * Closes when non-null and logs instead of throwing, so it can sit in finally blocks without
     * replacing an exception already in flight.
     */
    protected void closeQuietly(Closeable close)
    {
        if (close != null)
        {
            try
            {
                close.close();
            }
            catch (IOException e)
            {
                FileLog.error("file operation", "can't close stream.");
            }
        }
    }

    /**
     * Copies in to out in 512 KiB blocks, counting copiedBytes; a cancel between blocks stops it
     * with WRITE_FILE_IN_PART.
     */
    protected void copyStream(InputStream in, OutputStream out) throws IOException, OperationException {
        byte[] buffer = new byte[FILE_COPY_BUFFER_SIZE];
        int n;
        // Example: a 1.2 MiB stream copies as two full 524288-byte blocks and one shorter block,
        // with copiedBytes going to 524288, 1048576, then the full length.
        while (-1 != (n = in.read(buffer))) {
            // Checked after a read and before its write, so the block just read is dropped and the
            // target keeps only earlier blocks.
            if (isCancelled()) {
                throw new OperationException(ErrorCode.WRITE_FILE_IN_PART);
            }
            out.write(buffer, 0, n);
            copiedBytes += n;
        }
        out.flush();
    }

    /**
     * Returning false counts the entry as failed in the batch; thrown exceptions are mapped to
     * error codes by the caller.
     */
    protected abstract boolean copyDirectory(FileEntry entry) throws SmbException, MalformedURLException;

    protected abstract boolean copyFile(FileEntry entry) throws OperationException, IOException;
}
