/*
 * A single shared entry point that runs one batch of file operations at a time and exposes its
 * progress. startOperations validates the items, resets the shared conflict policies to OVERRIDE,
 * marks itself running and starts a FileOperator with a ManagerListener. That listener calls back
 * into notifyStarted and notifyFinished, which forward to the caller's listener, log statistics
 * and clear the running flag. The progress and path getters read the job's TaskState, which stays
 * readable after the job ends until the next start replaces it. The running flag is the only guard
 * against concurrent starts, and only notifyFinished clears it.
 */
package com.obdevo.tv.business.file.operation;

import android.text.TextUtils;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ProgressStep;
import com.obdevo.tv.business.file.operation.FileOperator.OperationListener;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 文件操作的入口点。
 * */
public class FileOperationManager {

    private static FileOperationManager instance = new FileOperationManager();
    /**
     * The most recent operator; it is kept after finishing so its results can still be queried.
     */
    private FileOperator job;

	private boolean running;

    private OperationListener listener;
	private OpType type;
    private long startTime;
    /**
     * Package-private so ManagerListener can refresh it when the job reports its start.
     */
    long lastActiveTime;
    
    private FileOperationManager() {
    }

    public static FileOperationManager getInstance() {
        return instance;
    }

    /**
     * 开始执行文件操作
     * @param src 源文件路径
     * @param dest 目的文件路径
     * @param type 操作类型
     * @param listener 操作监听
     * @return 执行成功则返回true，否则返回false
     * @see OpType
     * */
	public boolean startOperation(String src, String dest, OpType type,
	        OperationListener listener) {
	    // Wraps a single source path into a one-item batch; the display name is taken from the
	    // path's file name.
	    SourceItem item = new SourceItem();
	    FileInfo srcInfo = new FileInfo();
	    srcInfo.name = PathUtils.getFileName(src);
	    srcInfo.path = src;
        item.file = srcInfo;
	    item.targetPath = dest;
	    
	    List<SourceItem> items = new ArrayList<SourceItem>();
	    items.add(item);
	    
	    return this.startOperations(items, type, listener);
    }

	/**
	 * 开始执行一组文件操作。已有操作在运行或参数不合法时返回false。
	 * */
	public boolean startOperations(List<SourceItem> items, OpType type,
	        OperationListener listener) {
		// A new start is refused while a previous batch has not yet reported finish.
		if (running) {
		    return false;
		}
		
		if (items == null || items.size() == 0) {
			// The assert fires only when assertions are enabled; in normal runs this just returns
			// false.
			assert false;
		    return false;
		}
		
		// Deletes need no target and are not checked; every other type needs, for each item, a
		// target path, a source file and a non-empty source path and name, and one bad item
		// rejects the whole batch.
		if (type != OpType.DELETE) {
	        for (SourceItem src : items) {
	            if (TextUtils.isEmpty(src.targetPath)) {
		            FileLog.warn("file operation", "des is null");
		            return false;
	            }
	            if (src.file == null) {
	                FileLog.warn("file operation", "src is null");
	                return false;
	            }
	            if (TextUtils.isEmpty(src.file.path)) {
	                FileLog.warn("file operation", "src.filePath is null");
	                return false;
	            }
	            
	            if (TextUtils.isEmpty(src.file.name)) {
	                FileLog.warn("file operation", "src.filePath is null");
	                return false;
	            }
	        }
	    }
		
		// These are static fields on FileEntry, so each new batch resets the policy seen by every
		// copy step, including LanToSdCopy.
		FileEntry.conflictPolicy = ConflictPolicy.OVERRIDE;
		FileEntry.dirConflictPolicy = ConflictPolicy.OVERRIDE;
		
		startTime = System.currentTimeMillis();
		lastActiveTime = startTime;
		running = true;
		job = null;
		
		this.listener = listener;
		this.type = type;
		job = new FileOperator();
        this.listener = listener;
        // start can report an error synchronously through the operation state, which is checked
        // right after.
        job.start(items, type, new ManagerListener(this));
        
        // On an immediate error the caller's listener is dropped, so it will not receive onFinish.
        if (job.getOperationState().getError() != ErrorCode.NO_ERROR) {
        	clearListener();
        	return false;
        } else {
        	return true;
        }
    }

	public TaskState getTask() {
		return job != null ? job.getOperationState() : null;
	}
	
	private TaskStatus getCurrentStatus() {
		TaskState op = getTask();
		// The cast assumes the state is always a TaskStatus; any other subclass would throw
		// ClassCastException here.
		return op == null ? null : (TaskStatus) op;
	}
	
	/**
	 * 判断是否<b>操作正常完成</b>，而非报错或取消操作。
	 * */
	public boolean isSuccessful() {
		TaskState op = this.getTask();
	    // Returns false before any job has run.
	    return op != null ? op.isSucceeded() : false;
    }
	
	/**
	 * 判断是否已经完成操作。
	 * */
	public boolean isStopRequested() {
        // Reports whether a stop was requested on the current or last job; false when none has
        // run.
        TaskState op = this.getTask();
        return op != null ? op.isStopRequested() : false;
    }
	
	/**
	 * 如果任务还未就绪，则返回0
	 * */
	public int getProgress() {
		int p = 0;
		TaskStatus op = getCurrentStatus();
		if (op != null) {
			// Directory-only batches are measured by directories done, for example 3 of 4 gives
			// 75.
			if (op.getFileCount() == 0) {
				// 没有文件：按已完成的目录数计算
				if (op.getDirCount() > 0) {
					p = op.getDoneDirs() * 100 / op.getDirCount();
				}
				
			} else {
				// 有文件：按字节数计算
				long totalBytes = op.getTotalBytes();
				// When the batch total is still zero, the current file's own size is used, so a
				// single-file job can show progress before the totals are filled in.
				if (totalBytes == 0) {
					FileEntry task = op.getTask();
					if (task != null) {
						totalBytes = task.getTotalBytes();
					}
				}
				if (totalBytes > 0) {
					// 前几个文件的大小 + 本文件已拷贝大小
					long copyBytes	= getDoneBytes(op);
					// Example: 50 bytes done of 200 gives 25; the multiplication is done in long
					// before the int cast.
					p = (int) (copyBytes * 100 / totalBytes);
				}
			}
			
			// Clamped to 0..100 whatever the counters report.
			p = p < 0 ? 0 : p > 100 ? 100 : p;
		}
		return p;
	}

	public String getCurrentTargetPath() {
		TaskStatus op = getCurrentStatus();
		// An empty string, like the other path getters, when there is no job or no current file.
		return op != null && op.getTask() != null ? op.getTask().getTargetPath() : "";
	}


	public String getSourcePath() {
		String srcStr = "";
		TaskState op = getTask();
		if (op != null) {
			FileEntry task = op.getTask();
			if (task != null) {
				String src = task.getSourcePath();
				srcStr = TextUtils.isEmpty(src) ? srcStr : src;
			}
		}
		return srcStr;
	}

	public String getTargetPath() {
		String desStr = "";
		TaskState op = getTask();
		if (op != null) {
			FileEntry task = op.getTask();
			if (task != null) {
				String des = task.getTargetPath();
				desStr = TextUtils.isEmpty(des) ? desStr : des;
			}
		}
		return desStr;
	}

	public boolean isRunning() {
	    return running;
    }

	public OpType getType() {
		return type;
	}

	public boolean cancel() {
		// Cancelling only asks the operator to stop; running stays true until notifyFinished. The
		// method always returns true.
		if (running && job != null) {
			job.cancel();
		}
		return true;
	}
	
	public ProgressStep getState() {
		TaskState op = getTask();
		// With no job yet, finish is reported.
		return op == null ? ProgressStep.finish : op.getMode();
	}
	
	/****
	 * 以下供SELF和CALLBACK使用
	 */
	final void notifyStarted() {
		if (listener != null) {
		    this.listener.onStart();
		}
	}
	
	final void notifyFinished() {
		TaskState op = getTask();
		if (op != null) {
			CleanLog.logEvent("file_opt1", "result", String.valueOf(op.isSucceeded()));
			if (!op.isSucceeded()) {
				CleanLog.logEvent("file_opt1", "error", op.getError().toString());
			}
			// Success, the error on failure, the item count and the elapsed time are logged only
			// when a task state exists.
			CleanLog.record(this, "file_opt1", "count", 1, 1000, 10, op.getCount());
			CleanLog.record(this, "file_opt1", "time", 0, 100000, 100, elapsedSeconds(), TimeUnit.SECONDS);
		} else {
			assert false;
		}
		// running is cleared before the listener is told, so isRunning already returns false
		// inside onFinish.
		running = false;
		if (listener != null) {
			listener.onFinish();
		}
		clearListener();
	}
	
	private int elapsedSeconds() {
		// Whole seconds since start, truncated; for example 2999 ms gives 2.
		return Long.valueOf((System.currentTimeMillis() - startTime) / 1000).intValue();
	}

	private void clearListener() {
		this.listener = null;
	}
	
	private long getDoneBytes(TaskStatus op) {
		if (op == null)
			return 0L;
		
		// Bytes of files already finished plus the bytes copied so far of the current file.
		long doneBytes = op.getDoneBytes();
		FileEntry task = op.getTask();
		if (task != null)
			doneBytes += task.getCopiedBytes();
		return doneBytes;
	}
	
}
