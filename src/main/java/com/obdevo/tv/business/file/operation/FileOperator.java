/*
 * Runs one batch of file operations (copy, cut, delete, rename, zip) over a list of source items
 * and reports progress through a TaskStatus. start stores the arguments and queues
 * OperationRunnable, which calls execute on a worker thread; execute can also be called directly.
 * runOperation turns each item into a root FileEntry, builds an executor for it, lets FileAnalyzer
 * expand it into a TaskBatch, checks free space, and then runs the batches in order.
 * finishOperation always follows in execute, and notifyChanges then sends BackgroundService
 * intents for the affected paths, while cancel may arrive from another thread and reaches
 * whichever of the analyzer or executor is active.
 */
package com.obdevo.tv.business.file.operation;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.category.PathTypes.PathType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ProgressStep;
import com.obdevo.tv.business.file.operation.FileOperationEnums.SignalType;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.StorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileOperator extends TaskManager
{

    /**
     * Replaced by every start and every run, and every batch of a run points at it, so the space
     * and error checks after analysis read one status for the whole run.
     */
    private TaskStatus operationState;
    /**
     * Batches that analysed successfully; kept after the run because notifyChanges reads them once
     * execution has finished.
     */
    private List<TaskBatch> analyzedTasks;
    /**
     * Executor of the batch now running; reset to null at the start of a run and assigned only
     * when execution begins, so cancel during analysis stops only the analyzer.
     */
    private FileOperationBase currentExecutor;
    /**
     * Holds an analyzer only while analyzeFile is running, so cancel on another thread can stop
     * the analysis.
     */
    private FileAnalyzer fileAnalyzer;
    /**
     * Written by cancel and read between batches on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * True from the start of runOperation until finishOperation; cancel does nothing while it is
     * false, and a second runOperation during a run returns false.
     */
    private volatile boolean running;
    OperationListener listener;

    // params
    List<SourceItem> sourceItems;
    /**
     * Arguments passed from start to OperationRunnable; runOperation clears sourceItems once the
     * run has begun.
     */
    OpType operationType;

    /**
     * Does nothing when no run is active or the run is already cancelled. The step is switched to
     * cancel first, then a running analyzer is stopped, with any exception logged so the executor
     * is still reached. The cancelled flag and the CANCEL error are set only once an executor has
     * been assigned, which happens after every batch has been analysed.
     */
    public void cancel()
    {
        if (running && operationState != null && !cancelled)
        {
            operationState.setState(ProgressStep.cancel);

            try
            {
                // Copied to a local because the worker thread sets the field back to null when
                // analysis returns.
                FileAnalyzer analyzer = fileAnalyzer;
                if (analyzer != null && analyzer.isRunning())
                {
                    analyzer.cancel();
                }
            } catch (Exception e)
            {
                LogUtils.logException(e);
            }

            // Read once into a local for the same reason; it stays null until the first batch
            // starts executing.
            FileOperationBase executor = currentExecutor;
            if (executor != null)
            {
                cancelled = true;
                executor.cancelTask();
                operationState.setError(ErrorCode.CANCEL);
            }
        }
    }

    public TaskState getOperationState()
    {
        return operationState;
    }

    /**
     * Stores the arguments in fields because OperationRunnable reads them back on the worker
     * thread. They must be assigned before enqueue is called.
     */
    public void start(List<SourceItem> sourceItems, OpType opType, OperationListener listener)
    {
        this.listener = listener;
        this.sourceItems = sourceItems;
        this.operationType = opType;
        // Created here so callers polling getOperationState see a status before the worker begins;
        // runOperation then replaces it with a new one.
        operationState = new TaskStatus();
        Log.e("asyncExecute",""+opType);
        enqueue(new OperationRunnable(this), new NoopCallback(this), 17, true);
    }

    /**
     * Returns true even when runOperation refused or aborted the run, so callers read the outcome
     * from the status. finishOperation runs in finally, so running is cleared and onFinish is
     * called even when runOperation throws; in that case notifyChanges is skipped.
     */
    public boolean execute(List<SourceItem> sourceItems, OpType opType, OperationListener listener)
    {
        try
        {
            runOperation(sourceItems, opType, listener);
        } finally
        {
            finishOperation();
        }
        FileLog.log("start notify change");
        notifyChanges();
        FileLog.log("end notify change");
        return true;

    }

    private boolean runOperation(List<SourceItem> sourceItems, OpType operationType, OperationListener listener)
    {
        if (running)
            return false;
        // Null or empty input is refused. The assert fires only when assertions are enabled;
        // otherwise the method just returns false.
        if (sourceItems == null || sourceItems.size() == 0)
        {
            assert false;
            return false;
        }
        // A status that already counts done work is not reused.
        if (operationState != null && operationState.getDoneTotal() != 0)
        {
            assert false;
            return false;
        }

        // init member parameter
        running = true;
        this.operationType = operationType;
        cancelled = false;
        // The previous run's executor must not take this run's cancel during analysis.
        currentExecutor = null;
        this.listener = listener;
        operationState = new TaskStatus();
        operationState.setState(ProgressStep.start);
        analyzedTasks = new ArrayList<>();

        this.sourceItems = null;

        if (listener != null)
        {
            // onStart is called here and again when processing begins, so a listener sees it twice
            // when analysis succeeds.
            listener.onStart();
        }

        // 创建Entries
        List<FileEntry> rootEntries = new ArrayList<>();
        FileEntry rootEntry;
        FileInfo sourceInfo;
        FileInfo targetInfo;
        // Items with no file are skipped. A target is attached only when targetPath is non-empty;
        // otherwise entry.target stays null.
        for (SourceItem item : sourceItems)
        {
            rootEntry = new FileEntry();
            sourceInfo = new FileInfo();
            rootEntry.source = sourceInfo;

            if (item.file != null)
            {
                sourceInfo.path = item.file.path;
                sourceInfo.name = item.file.name;
            } else
            {
                continue;
            }

            if (!TextUtils.isEmpty(item.targetPath))
            {
                targetInfo = new FileInfo();
                targetInfo.path = item.targetPath;
                rootEntry.target = targetInfo;
            }

            rootEntries.add(rootEntry);
        }

        operationState.setState(ProgressStep.calculate);

        // Each root entry gets its own batch and executor. requestType keeps the requested type,
        // while opType takes the executor's type, which may differ because createExecutor can
        // switch CUT to RENAME.
        for (FileEntry entry : rootEntries)
        {
            TaskBatch taskBatch = new TaskBatch();
            taskBatch.status = operationState;
            taskBatch.requestType = this.operationType;
            FileOperationBase executor = createExecutor(entry, this.operationType);
            taskBatch.opType = executor.getOperationType();
            taskBatch.executor = executor;
            // analyze
            List<FileEntry> result;
            try
            {
                result = analyzeFile(entry, taskBatch);
            } catch (IOException e)
            {
                CleanLog.log("FILE_ANALYSIS_ERROR :" + e.getMessage());
                // An analysis failure that comes after a stop was requested is
                // recorded as CANCEL, not ANALYSE_FAILED.
                if (operationState.isStopRequested())
                {
                    operationState.setError(ErrorCode.CANCEL);
                } else
                {
                    operationState.setError(ErrorCode.ANALYSE_FAILED);
                }
                // Any failing batch ends the whole run, and batches analysed earlier are never
                // executed.
                return false;
            }

            // if no file need to operate
            if (result == null || result.size() == 0)
            {
                if (!cancelled)
                {
                    operationState.setError(ErrorCode.ANALYSE_FAILED);
                }
                return false;
            } else
            {
                taskBatch.entries = result;
                analyzedTasks.add(taskBatch);
                continue;
            }
        }

        // Space is checked only if some batch will copy or cut; other types skip the check.
        boolean checkSpace = false;
        // analyse spare space
        for (TaskBatch batch : analyzedTasks)
        {
            OpType opType = batch.opType;
            if (opType == OpType.COPY || opType == OpType.CUT)
            {
                checkSpace = true;
                break;
            }
        }

        if (checkSpace)
        {
            FileLog.log("analyse spare space");
            // Free space is looked up only for the target of the first entry of the first batch,
            // while the total covers every batch. The test uses >=, so needing exactly the free
            // amount fails: 500 bytes to write with 500 free gives NOT_ENOUGH_SPACE.
            String destPath = analyzedTasks.get(0).entries.get(0).getTargetPath();
            long spare = FileAnalyzer.getFreeSpace(destPath);
            if (this.operationState.getTotalBytes() >= spare)
            {
                operationState.setError(ErrorCode.NOT_ENOUGH_SPACE);
                FileLog.logError("file operate error", "no enough space");
                return false;
            }
        }

        // Errors recorded in the status during analysis stop the run here. The listed codes return
        // false; any other code throws UnsupportedOperationException, and execute's finally still
        // finishes the run.
        if (operationState.getError() != ErrorCode.NO_ERROR)
        {
            switch (operationState.getError())
            {
                case NO_ERROR:
                case NOT_ENOUGH_SPACE:
                case TOO_MANY_FILE:
                case EXIST_SAME_FILE:
                    return false;
                default:
                    throw new UnsupportedOperationException();
            }

        }
        operationState.setState(ProgressStep.process);
        if (listener != null)
        {
            listener.onStart();
        }

        // Batches run in analysis order. A cancel stops the loop before the next batch. A batch
        // whose execute returns false stops the rest only when interruptMode is INTERRUPT;
        // otherwise the next batch runs, and the method returns true either way.
        for (TaskBatch batch : analyzedTasks)
        {
            if (cancelled)
            {
                break;
            }
            currentExecutor = batch.executor;
            if (currentExecutor.execute(batch))
            {
                continue;
            } else
            {
                if (operationState.interruptMode == SignalType.INTERRUPT)
                {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Requires operationState to be set. It marks the finish step, calls onFinish and drops the
     * listener.
     */
    private void finishOperation()
    {
        running = false;
        operationState.setState(ProgressStep.finish);

        if (listener != null)
        {
            listener.onFinish();
        }
        listener = null;
    }

    /**
     * Paths come from each batch's first entry and stand for the whole batch, while the number of
     * intents follows its entries. For example, a copy analysed into three done, unskipped entries
     * sends three identical COPY notices for one target. COPY and CUT require entry.done, while
     * DELETE, RENAME and ZIP only require that the entry was not skipped. Because opType is the
     * executor's type, a cut switched to a rename is handled by the RENAME case.
     */
    private void notifyChanges()
    {
        if (analyzedTasks != null)
        {
            for (TaskBatch batch : analyzedTasks)
            {
                if (batch == null || batch.entries == null || batch.entries.size() <= 0)
                    continue;

                FileEntry entry = batch.entries.get(0);
                String srcPath = entry.getSourcePath();
                PathTypes.PathType srcType = PathTypes.getPathType(srcPath);

                String dstPath = entry.getTargetPath();
                PathTypes.PathType dstType = PathTypes.getPathType(dstPath);

                List<FileEntry> fileEntryList = batch.entries;
                OpType opType = batch.opType;

                String srcVolumePath = StorageUtils.getVolumePath(srcPath);
                String destVolumePath = null;
                // Left null when there is no target; startBackgroundAction returns early on that
                // empty path anyway.
                if (!TextUtils.isEmpty(dstPath))
                    destVolumePath = StorageUtils.getVolumePath(dstPath);

                switch (opType)
                {
                    case COPY:
                        for (FileEntry fileEntry : fileEntryList)
                        {
                            if (!fileEntry.source.skipped && fileEntry.done)
                            {
                                startBackgroundAction(dstPath, dstType, destVolumePath, FileOperationEnums.ActionType.COPY);
                            }
                        }
                        break;
                    case CUT:
                        for (FileEntry fileEntry : fileEntryList)
                        {
                            if (!fileEntry.source.skipped && fileEntry.done)
                            {
                                startBackgroundAction(dstPath, dstType, destVolumePath, FileOperationEnums.ActionType.COPY);
                                startBackgroundAction(srcPath, srcType, srcVolumePath, FileOperationEnums.ActionType.DELETE);
                            }
                        }
                        break;
                    case DELETE:
                        for (FileEntry fileEntry : fileEntryList)
                        {
                            if (!fileEntry.source.skipped)
                            {
                                startBackgroundAction(srcPath, srcType, srcVolumePath, FileOperationEnums.ActionType.DELETE);
                            }
                        }
                        break;
                    case RENAME:
                        for (FileEntry fileEntry : fileEntryList)
                        {
                            if (!fileEntry.source.skipped)
                            {
                                startBackgroundAction(dstPath, dstType, destVolumePath, FileOperationEnums.ActionType.COPY);
                                startBackgroundAction(srcPath, srcType, srcVolumePath, FileOperationEnums.ActionType.DELETE);
                            }
                        }
                        break;
                    case ZIP:
                        for (FileEntry fileEntry : fileEntryList)
                        {
                            if (!fileEntry.source.skipped)
                            {
                                startBackgroundAction(dstPath, dstType, destVolumePath, FileOperationEnums.ActionType.ZIP);
                                startBackgroundAction(srcPath, srcType, srcVolumePath, FileOperationEnums.ActionType.DELETE);
                            }
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("");

                }
            }
        }
    }

    /**
     * Empty paths are ignored. A local path sends code 11 for DELETE and 4 for every other action,
     * together with the volume and the path. An SMB path sends code 14 with the path only,
     * whatever the action. A failure to start the service is logged and does not stop the
     * remaining notices.
     */
    private void startBackgroundAction(String path, PathType pathType, String volumePath, ActionType actionType)
    {
        if (TextUtils.isEmpty(path))
            return;

        if (pathType != PathType.SMB)
        {
            try
            {
                boolean delete = actionType == ActionType.DELETE;
                Intent intent = new Intent(GlobalApplication.instance, BackgroundService.class);
                intent.putExtra("action", delete ? 11 : 4);
                intent.putExtra("scan_volume_path", volumePath);
                intent.putExtra("scan_path", path);
                GlobalApplication.instance.startService(intent);
            } catch (Exception e)
            {
                LogUtils.logException(e);
            }
        } else
        {
            try
            {
                Intent intent = new Intent(GlobalApplication.instance, BackgroundService.class);
                intent.putExtra("action", 14);
                intent.putExtra("scan_path", path);
                GlobalApplication.instance.startService(intent);
            } catch (Exception e)
            {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Returns null only for a null entry; unknown types throw. Each type passes a fixed step list
     * to prepare in this order. COPY copies, then deletes on the target's path type. CUT copies,
     * deletes on the source type, then deletes on the target type. DELETE and RENAME have one
     * step, and ZIP zips, then deletes on the target type.
     */
    private FileOperationBase createExecutor(FileEntry entry, OpType operationType)
    {
        if (entry == null)
        {
            assert false;
            return null;
        }

        String srcPath = entry.getSourcePath();
        String dstPath = entry.getTargetPath();

        PathType srcPathType = PathTypes.getPathType(srcPath);
        PathType dstPathType = PathTypes.getPathType(dstPath);

        // A cut whose source lies under the target's volume root becomes a rename. With a target
        // volume of /storage/usb1 the prefix is /storage/usb1/, so /storage/usb1/a.mp4 matches and
        // /storage/usb10/a.mp4 does not, because of the appended slash. An empty volume path keeps
        // CUT.
        if (operationType == OpType.CUT)
        {
            String dstVolumePath = StorageUtils.getVolumePath(dstPath);
            if (!TextUtils.isEmpty(dstVolumePath))
            {
                if (srcPath.startsWith(dstVolumePath.endsWith("/") ? dstVolumePath : dstVolumePath + "/"))
                {
                    operationType = OpType.RENAME;
                }
            }
        }

        switch (operationType)
        {
            case COPY:
            {
                OperationStep step1 = OperationStepFactory.create(ActionType.COPY, srcPathType, dstPathType);
                OperationStep step2 = OperationStepFactory.create(ActionType.DELETE, dstPathType, null);
                FileOperationBase op = OperationFactory.createOperation(OpType.COPY);
                op.prepare(new OperationStep[]{step1, step2});
                return op;
            }
            case CUT:
            {
                OperationStep step1 = OperationStepFactory.create(ActionType.COPY, srcPathType, dstPathType);
                OperationStep step2 = OperationStepFactory.create(ActionType.DELETE, srcPathType, null);
                OperationStep step3 = OperationStepFactory.create(ActionType.DELETE, dstPathType, null);
                FileOperationBase op = OperationFactory.createOperation(OpType.CUT);
                op.prepare(new OperationStep[]{step1, step2, step3});
                return op;
            }
            case DELETE:
            {
                OperationStep step1 = OperationStepFactory.create(ActionType.DELETE, srcPathType, null);
                FileOperationBase op = OperationFactory.createOperation(OpType.DELETE);
                op.prepare(new OperationStep[]{step1});
                return op;
            }
            case RENAME:
            {
                OperationStep step1 = OperationStepFactory.create(ActionType.RENAME, srcPathType, null);
                FileOperationBase op = OperationFactory.createOperation(OpType.RENAME);
                op.prepare(new OperationStep[]{step1});
                return op;
            }
            case ZIP:
            {
                FileOperationBase op = OperationFactory.createOperation(OpType.ZIP);
                OperationStep step1 = OperationStepFactory.create(ActionType.ZIP, srcPathType, null);
                OperationStep step2 = OperationStepFactory.create(ActionType.DELETE, dstPathType, null);
                op.prepare(new OperationStep[]{step1, step2});
                return op;
            }
        default:
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Exposes the analyzer in the field while analyze runs, so cancel can stop it; the entries
     * expanded from the root become the batch's list.
     */
    private List<FileEntry> analyzeFile(FileEntry entry, TaskBatch taskBatch) throws IOException
    {
        List<FileEntry> fileEntries;
        FileLog.log("analyse file information");
        fileAnalyzer = new FileAnalyzer();
        fileEntries = fileAnalyzer.analyze(entry, taskBatch);
        fileAnalyzer = null;
        return fileEntries;
    }

    /**
     * onStart is called when a run begins and again when processing begins; onFinish is called
     * once, from finishOperation.
     */
    public interface OperationListener
    {

        public void onStart();

        public void onFinish();

    }

}
