/*
 * Copies local files and folders to local targets as one AbstractCopy step. copyDirectory only
 * creates or touches the target folder. copyFile resolves a name clash according to
 * FileEntry.conflictPolicy, registers itself as the entry's progress source, and streams the bytes
 * through copyLocalFile. copyLocalFile resets the inherited totalBytes and copiedBytes for each
 * file and exposes its open streams through inputStream and outputStream.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把本地的文件和目录拷贝到本地。
 */
class SdCopy extends AbstractCopy {

	@Override
	protected boolean copyDirectory(FileEntry task) {
		File src = new File(task.getSourcePath());
		File dest = new File(task.getTargetPath());
		// A new folder's result is whatever mkdirs returns, so a failed create reports false; an
		// existing folder follows dirConflictPolicy instead.
		if (!dest.exists()) {
			return dest.mkdirs();
		}
		if (FileEntry.dirConflictPolicy == ConflictPolicy.OVERRIDE) {
			dest.setLastModified(src.lastModified());
		} else if (FileEntry.dirConflictPolicy == ConflictPolicy.NEWNAME) {
			throw new UnsupportedOperationException("");
		}
		return true;
	}

	@Override
	protected boolean copyFile(FileEntry task) throws OperationException, IOException {
		// Set before any check, so progress reads this step's counters for the entry even when the
		// copy then throws.
		task.operation = this;
		File src = new File(task.getSourcePath());
		File dest = new File(task.getTargetPath());
		// OVERRIDE deletes the existing target first; NEWNAME copies to a unique name beside it.
		if (dest.exists() && FileEntry.conflictPolicy == ConflictPolicy.OVERRIDE) {
			FileUtils.delete(dest.getPath());
		} else if (dest.exists() && FileEntry.conflictPolicy == ConflictPolicy.NEWNAME) {
			String parentPath = dest.getParent();
			String newName = FileUtils.getUniqueName(parentPath, dest.getName(), false);
			String fileName = PathUtils.join(parentPath, newName, false);
			// Writing the unique name back into task.target lets later steps see where the file
			// actually went.
			task.target.path = fileName;
			task.target.name = newName;
			dest = new File(fileName);
			FileLog.info("new file name", newName);
		}
		copyLocalFile(src, dest);
		return true;
	}

	private void copyLocalFile(File src, File dest) throws OperationException, IOException {
		copiedBytes = 0;
		// File.length gives 0 for a missing source, so totalBytes is 0 when the
		// FileNotFoundException below is thrown.
		totalBytes = src.length();
		if (!src.exists()) {
			throw new FileNotFoundException("Source '" + src + "' does not exist");
		}
		if (src.isDirectory()) {
			throw new IOException("Source '" + src + "' exists but is a directory");
		}
		// Canonical paths catch two spellings of one file, which opening the FileOutputStream
		// would otherwise truncate before it is read.
		if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
			throw new IOException("Source '" + src + "' and destination '" + dest + "' are the same");
		}
		File parentFile = dest.getParentFile();
		if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
			throw new IOException("Destination '" + dest + "' directory cannot be created");
		}
		if (dest.exists() && !dest.canWrite()) {
			throw new OperationException("Destination '" + dest + "' exists but is read-only", ErrorCode.READONLY);
		}

		FileInputStream input = new FileInputStream(src);
		inputStream = input;
		try {
			FileOutputStream output = new FileOutputStream(dest);
			outputStream = output;
			try {
				copyStream(input, output);
				// Forces the written data to storage before the length check and before success is
				// reported.
				output.getFD().sync();
			} finally {
				closeQuietly(output);
			}
		} finally {
			closeQuietly(input);
			// Cleared on every exit path, including failures, so nothing can act on closed streams
			// afterwards.
			inputStream = null;
			outputStream = null;
		}

		// A short or long target means the copy was cut off, reported as FILE_INCOMPLETABILITY.
		if (src.length() != dest.length()) {
			throw new OperationException("Failed to copy full contents from '" + src + "' to '" + dest + "'",
					ErrorCode.FILE_INCOMPLETABILITY);
		}
		// Skipped when a cancel arrived after the last read, so only completed copies take the
		// source's modified time.
		if (!isCancelled()) {
			dest.setLastModified(src.lastModified());
		}
	}
}
