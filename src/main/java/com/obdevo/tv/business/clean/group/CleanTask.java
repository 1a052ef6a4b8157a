/*
 * Base class for one clean category, run as a TaskManager task. call runs start, which moves the
 * state to Doing, runs the subclass's performClean, and then moves it to Done whatever the result;
 * completed is set only when performClean returns true. The TaskSet list in items backs the size
 * and count totals, and every state change is reported to the parent listener. Cancelling is
 * cooperative: subclasses poll isCancelled between steps.
 */
package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.TaskSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义清理分组
 */
public abstract class CleanTask implements TaskManager.Task {
	/**
     * 是否可用的，如果可用，则默认会选择；
     * 这个对应的是从model层到Presenter层的可用性；
     */
    public boolean enabled = true;

    /**清理任务是否已经完成*/
    private boolean completed;

    /**清理任务是否已被取消*/
    private volatile boolean cancelled;

    /**清理任务执行的状态*/
    private ItemState state = ItemState.ToDo;

    /**清理项子项*/
    protected List<TaskSet> items = new ArrayList<TaskSet>();

    /**任务通知父清理项*/
    protected ChildListener parent;

    /**
     * Holds the path last passed to setLabel.
     */
    private String label = "";

    @Override
    public Object call() {
        // Returns the task itself once start has finished.
        return start();
    }

    public abstract CleanCategory getType();

    /**
     * 汇总所有子项的大小
     */
    public long getTotalSize() {
        // Counts every item, whether enabled or not, unlike getSelectedSize.
        long result = 0;
        List<TaskSet> items = getItems();
        if (items != null && items.size() > 0) {
            for (TaskSet item : items) {
                result += item.totalSize;
            }
        }

        return result;
    }

    public long getSelectedSize() {
        long result = 0;
        // A disabled task reports 0, even if some of its items are enabled.
        if (enabled) {
            List<TaskSet> items = getItems();
            if (items != null && items.size() > 0) {
                for (TaskSet item : items) {
                    result += item.isEnabled() ? item.totalSize : 0;
                }
            }
        }
        return result;
    }

    public int getSelectedCount() {
        int result = 0;
        if (enabled) {
            List<TaskSet> items = getItems();
            if (items != null && items.size() > 0) {
                for (TaskSet item : items) {
                    result += item.isEnabled() ? 1 : 0;
                }
            }
        }
        return result;
    }

    public boolean hasContent() {
        // Items that were found but all have size 0 still count as no content.
        return getTotalSize() > 0;
    }

    public List<TaskSet> getItems() {
        return items;
    }

    public void setParent(ChildListener parent) {
        this.parent = parent;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    public void cancel() {
        // Only sets the flag; work stops at the next isCancelled check in performClean.
        cancelled = true;
    }

    public CleanTask start() {
        // Doing is reported before the work starts and Done after reportDone, so a parent sees
        // Done only after the last progress call.
        setState(ItemState.Doing);
        setCompleted(false);
        if (performClean()) {
            setCompleted(true);
        }
        // Also runs after a cancel or a failed performClean.
        reportDone();

        setState(ItemState.Done);

        return this;
    }

    protected void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public ItemState getState() {
        return state;
    }

    protected void setState(ItemState state) {
        // Setting the same state again notifies no one.
        if (this.state != state) {
            this.state = state;

            if (parent != null) {
                parent.onChildChanged(this);
            }
        }
    }

    /**
     * @return 是否能选择的，比如卸载残留，即是可以选择的
     * 可用如果不可用，很可能是UI上把选择这条去掉了；
     * 如果这条上面有选择，则应该划分到下面的子项里面去
     * 比如，用户选定的缓存
     */
    public abstract boolean isSelectable();

    boolean isCancelled() {
        // Also honours a thread interrupt, so interrupting the worker thread stops the loops too;
        // isInterrupted leaves the interrupt flag set.
        return cancelled ? true : Thread.currentThread().isInterrupted();
    }

    protected abstract boolean performClean();

    protected void onItemChanged(TaskSet item) {
        // Each changed item reports through updateProgress, which subclasses may override to
        // report nothing.
        updateProgress();
    }

    protected void updateProgress() {
        onProgress(20);
    }

    /**
     * Empty in this class, so the 20 and 200 passed by updateProgress and reportDone have no
     * effect unless a subclass overrides it.
     */
    protected void onProgress(long duration) {
    }

    protected void reportDone() {
        onProgress(200);
    }

    public interface ChildListener {
        public void onChildChanged(CleanTask child);
    }
}
