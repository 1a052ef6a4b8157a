/*
 * Extracts a local .zip file into a new folder beside it, named after the archive without its
 * extension, or a unique variant of that name when the folder already exists. unzip first sums the
 * sizes of all entries for getTotalBytes, then writes each entry in 512 KiB blocks while counting
 * extractedBytes, and rejects any entry whose path resolves outside the folder. The public stream
 * fields hold the entry being written so cancel can close them; cancel also marks the task
 * cancelled and deletes the folder. A failure inside unzip deletes the folder, clears the task's
 * done flag and rethrows as an IOException.
 */
package com.obdevo.tv.business.file.operation;

import android.text.TextUtils;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.umeng.ZipDef;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipExtract extends OperationStep implements ProgressSource
{
	/**
	 * The default buffer size
	 */
	protected static final int DEFAULT_BUFFER_SIZE = 1024 * 512;
	private FileEntry task;
	
	private long extractedBytes = 1;
	private long totalSize; 
	public InputStream inputStream;
	public OutputStream outputStream; 
	
	private String targetDir = null;
	@Override
	public boolean execute(FileEntry item) throws IOException
	{
		this.task = item;
		item.operation = this;
		File zipfile = new File(item.getSourcePath());
		// A missing or unreadable source is logged as FILE_NOT_FOUND before the extension is
		// checked.
		if (!zipfile.exists() || !zipfile.canRead()) {
			CleanLog.logEvent("zip", "zip_error", ZipDef.ZipErrorMsg.FILE_NOT_FOUND.name());
			throw new IOException("找不到文件!");
		}
		if (!item.getSourcePath().endsWith(".zip")) {
			CleanLog.logEvent("zip", "zip_error", ZipDef.ZipErrorMsg.NO_ZIP_FILE.name());
			throw new IOException(" not a zip file ");
		}
		String ext = PathUtils.getExtension(item.getSourcePath());
		// Example: /x/b.zip (9 chars) with extension zip (3) keeps the first 5 chars, /x/b; the
		// extra 1 removes the dot.
		targetDir = item.getSourcePath().substring(0, item.getSourcePath().length() - ext.length() - 1);
		File des = new File(targetDir);
		if(des.exists()){
			
			// An existing folder is left untouched; a unique name in the same parent is used
			// instead.
			targetDir = des.getParent()+File.separator+FileUtils.getUniqueName(des.getParent(), des.getName(), true);
			new File(targetDir).mkdirs();
		}else{
			des.mkdirs();
		}
		// Stored on the entry so the caller knows where the files were written.
		item.target.path = targetDir;
		unzip(zipfile.getPath(), targetDir);
		// A cancelled extraction returns false rather than throwing.
		return !task.cancelled;
	}

	@Override
	public long getTotalBytes()
	{
		return totalSize;
	}

	@Override
	public long getCopiedBytes()
	{
		return extractedBytes;
	}

	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		ZipFile zipFile = null;
		try {
			// Entry names are read as UTF-8 first.
			zipFile = new ZipFile(zipFilePath, "UTF-8");
			Enumeration<ZipArchiveEntry> sizeEntries = zipFile.getEntries();

			while(sizeEntries.hasMoreElements()) {

				ZipArchiveEntry entry = sizeEntries.nextElement();

				// Summed before any write so the progress total is known from the start.
				totalSize += entry.getSize();
			}
			Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

			while (entries.hasMoreElements()) {

				// Cancellation is checked once per entry here and once per block below.
				if(task.cancelled) {

					closeQuietly(inputStream);
					closeQuietly(outputStream);
					break;

				}

				ZipArchiveEntry entry = entries.nextElement();

				String name = entry.getName();

				// names that are not valid UTF-8 are decoded again as GBK
				if(name.indexOf("\ufffd")>-1) {

					name = new String(entry.getRawName(), "GBK");
				}
				File entryDestination = new File(destDirectory, name);
				// Canonical paths catch names such as ../x that would land outside the folder; the
				// whole extraction then fails and the folder is removed.
				if (!isInsideDirectory(new File(destDirectory), entryDestination)) {
					throw new IOException("zip entry is outside of the target directory: " + name);
				}

				if (entry.isDirectory()) {
					entryDestination.mkdirs();
				} else {
					// The parent is created as well, because a file entry can appear before its
					// folder entry.
					entryDestination.getParentFile().mkdirs();

					inputStream = new BufferedInputStream(zipFile.getInputStream(entry));

					outputStream = new BufferedOutputStream(new FileOutputStream(entryDestination));

					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
					int n = 0;
					while ((n = inputStream.read(buffer)) > 0)
					{

						// An interrupt or cancel stops the entry partway; the partial file is
						// closed just below.
						if( Thread.currentThread().isInterrupted() || task.cancelled) {
							break;
						}
						extractedBytes += n;
						outputStream.write(buffer, 0, n);
					}

					closeQuietly(inputStream);
					closeQuietly(outputStream);
				}

			}

			zipFile.close();
			CleanLog.logEvent("zip", "zip_stauts", ZipDef.ZipStatus.SUCCESS.name());
		} catch (FileNotFoundException e) {
			// Both error paths delete the output folder and clear done before rethrowing.
			deleteTarget();
			task.done = false;
			LogUtils.logException(e);
			CleanLog.logEvent("zip", "zip_stauts", ZipDef.ZipStatus.ERROR.name());
			CleanLog.logEvent("zip", "zip_error", ZipDef.ZipErrorMsg.FILE_NOT_FOUND.name());
			throw new FileNotFoundException("file not found");
		} catch (Exception e) {
			deleteTarget();
			task.done = false;
			LogUtils.logException(e);
			CleanLog.logEvent("zip", "zip_stauts", ZipDef.ZipStatus.ERROR.name());
			CleanLog.logEvent("zip", "zip_error", ZipDef.ZipErrorMsg.UNKNOW_ERROR.name());
			CleanLog.log(" ZIP ERROR :"+e.getMessage());
			throw new IOException(" unzip faild ");
		} finally {
			closeQuietly(outputStream);
			closeQuietly(inputStream);
			if (zipFile!= null)zipFile.close();
			// Clears the stream fields so a later cancel finds nothing to close.
			outputStream = null;
			inputStream = null;
		}
	}
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// A separator is appended so /out/ab is not taken to be inside /out/a.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	@Override
	public ActionType getResultType()
	{
		return ActionType.ZIP;
	}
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

	@Override
	public void cancel()
	{
		super.cancel();
		// The flag is set first so the unzip loops stop at their next check; then the folder is
		// removed and the streams are closed to end a pending read or write.
		task.cancelled = true;
		deleteTarget();
		closeQuietly(inputStream);
		closeQuietly(outputStream);
		inputStream = null;
		outputStream = null;
		
	}

	/**
	 * delete the target file or folder;
	 */
	private void deleteTarget()
	{
		// Nothing to delete until execute has worked out the folder.
		if (!TextUtils.isEmpty(targetDir))
		{
			try
			{
				org.apache.commons.io.FileUtils.forceDelete(new File(targetDir));
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
	}
}
