/*
 * Copies files and directories from an SMB share to local storage, one FileEntry per call. Each
 * call resolves the LAN device for the source path through SmbService and returns false when none
 * is found. Directories are created locally or, when one already exists and the directory policy
 * is OVERRIDE, given the source's modification time. Files follow the shared conflict policy and
 * are then streamed by copySmbFile, which keeps totalBytes, copiedBytes and the open streams in
 * inherited fields so progress and cancellation can be followed while the loop runs.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * 把局域网（SMB）上的文件和目录拷贝到本地。
 */
class LanToSdCopy extends AbstractCopy {

	/**
	 * 拷贝文件夹需要自己建立好一个（本地）文件夹。
	 * 找不到局域网设备时返回false。
	 * */
	@Override
	protected boolean copyDirectory(FileEntry task) throws SmbException, MalformedURLException {
		String srcPath = task.getSourcePath();
		LanFile root = SmbService.getInstance().getDevice(srcPath);
		if (root == null) {
			return false;
		}
		File dest = new File(task.getTargetPath());
		SmbFile src = root.getFile(task.getSourcePath());
		if (!dest.exists()) {
			// A missing target directory is prepared and then created together with any missing
			// parents.
			FileUtils.prepareDirectory(srcPath, task.getTargetPath());
			dest.mkdirs();
		} else {
			ConflictPolicy policy = FileEntry.dirConflictPolicy;
			if (policy == ConflictPolicy.OVERRIDE) {
				dest.setLastModified(src.lastModified());
			} else if (policy == ConflictPolicy.NEWNAME) {
				// Renaming a clashing directory is not supported and aborts with an exception; any
				// other policy leaves the existing directory as it is.
				throw new UnsupportedOperationException("");
			}
		}
		return true;
	}
	
	@Override
	protected boolean copyFile(FileEntry task) throws OperationException, IOException {
		// 如果同名且设置为覆盖，则先删除
		task.operation = this;
		String srcPath = task.getSourcePath();
		String destPath = task.getTargetPath();
		LanFile root = SmbService.getInstance().getDevice(srcPath);
		if (root == null) {
			return false;
		}
		
		File dest = new File(destPath);
		SmbFile src = root.getFile(srcPath);
		
		// OVERRIDE deletes the existing target first. NEWNAME redirects the copy to a unique name
		// in the same folder and writes that name into task.target, so later steps see the renamed
		// path.
		if (dest.exists() && FileEntry.conflictPolicy ==  ConflictPolicy.OVERRIDE) {
			FileUtils.delete(dest.getPath());
		} else if (dest.exists() && FileEntry.conflictPolicy == ConflictPolicy.NEWNAME) {
			String parentPath = dest.getParent();
			String newName = FileUtils.getUniqueName(parentPath, dest.getName(), false);
			String fileName = PathUtils.join(parentPath, newName, srcPath.endsWith(File.separator));
			// The target is rewritten in place, so the rest of the operation reports the renamed
			// path, not the one first requested.
			task.target.path = fileName;
			task.target.name = newName;
			dest = new File(fileName);
			FileLog.info("new file name", task.target.name);
		}
		copySmbFile(src, dest);
		return true;
	}
	
	/**
	 * 把SMB文件拷贝到本地文件。取消或拷贝不完整时抛出OperationException。
	 * */
	private void copySmbFile(SmbFile src, File dest) throws OperationException, IOException {
		long doneBytes = 0L;
		// The counters are reset and the total is read from the source before the argument checks,
		// so progress shows this file's size from the start.
		copiedBytes = 0;
		totalBytes = src.length();

        if (src == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (dest == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (src.isDirectory()) {
            throw new IOException("Source '" + src + "' exists but is a directory");
        }
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            throw new IOException("Source '" + src + "' and destination '" + dest + "' are the same");
        }
        
        File parentFile = dest.getParentFile();
        if (parentFile != null) {
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                throw new IOException("Destination '" + dest + "' directory cannot be created");
            }
        }
        // A read-only target gets its own error code, which keeps it apart from general IO
        // failures.
        if (dest.exists() && !dest.canWrite()) {
            throw new OperationException("Destination '" + dest + "' exists but is read-only", ErrorCode.READONLY);
        }
        if (dest.exists() && dest.isDirectory()) {
            throw new IOException("Destination '" + dest + "' exists but is a directory");
        }
        
        SmbFileInputStream input = new SmbFileInputStream(src);
        // The streams are kept in fields while open so code outside this loop can reach them; the
        // outer finally clears both fields.
        inputStream = input;
        try {
            FileOutputStream output = new FileOutputStream(dest);
            outputStream = output;
            try {
                byte[] buffer = new byte[FILE_COPY_BUFFER_SIZE];
                int n = 0;
                while (-1 != (n = input.read(buffer))) {
                	// 取消操作时抛出异常
                	if (isCancelled()) {
                		throw new OperationException(ErrorCode.WRITE_FILE_IN_PART);
    				}
                    output.write(buffer, 0, n);
                    doneBytes += n;
                    // copiedBytes is updated after each write so progress can follow the current
                    // file.
                    copiedBytes = doneBytes;
                    output.flush();
                }
                
                // commit data
                output.flush();
                // sync forces the written data to the storage device before the length check.
                output.getFD().sync();
            } finally {
                closeQuietly(output);
            }
        } finally {
            closeQuietly(input);
            inputStream = null;
            outputStream = null;
        }
        
        // A size mismatch after the streams close is reported as an incomplete copy; for example a
        // 10 MB source with 9 MB written fails here.
        if (src.length() != dest.length()) {
            throw new OperationException("Failed to copy full contents from '" +
                    src + "' to '" + dest + "'", ErrorCode.FILE_INCOMPLETABILITY);
        }
        
        // A cancel that lands after the loop ends skips copying the timestamp.
        if (!isCancelled()) {
        	dest.setLastModified(src.lastModified());
        }
    }
}
