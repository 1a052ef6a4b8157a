/*
 * Base for managers that hold one clean task per category, run the enabled pending ones through
 * the TaskManager queue, and report progress to a single listener. start enqueues each eligible
 * task with a TaskManagerCallback, whose result goes to onTaskDone, and onTaskDone notifies the
 * listener once every enabled task is Done. Creating, removing and starting tasks are refused
 * while isBusy reports running work.
 */
package com.obdevo.tv.business.clean;

import android.util.Log;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.clean.group.CleanTask;

import java.util.List;
import java.util.Vector;

/**
 * 功能描述：任务管理
 * 
 */

public abstract class CleanTaskManager extends TaskManager{
    /**
     * onChildChanged receives tasks passed through forwardTask, and onManagerFinished is called
     * from onTaskDone once all enabled tasks are Done.
     */
    public static interface TaskListener{
        void onChildChanged(CleanTask task);
        void onManagerFinished(CleanTaskManager manager);
    }  
    /// listener
    protected TaskListener owner;   
    /**
     * A Vector, so single add, remove and get calls are synchronized, but iterating over it is
     * not.
     */
    protected List<CleanTask> tasks = new Vector<CleanTask>();
    
    public List<CleanTask> getTasks(){
        return tasks;
    }
    
    public CleanTask getOrCreateTask(CleanTypes.CleanCategory category, List<TaskSet> items){
        if(isBusy()){
            return null;
        }        
        
        CleanTask task = findTask(category);
        if(task != null){
            if(task.getState() == CleanTypes.ItemState.ToDo){
                return task;
            }
            
            tasks.remove(task);
        }
        
        task = createTask(category, items);
        tasks.add(task);
        return task;
    }
    
    abstract protected CleanTask createTask(CleanTypes.CleanCategory category, List<TaskSet> items);
    
    //删除步骤中指定的 Task
    public boolean removeTask(CleanTypes.CleanCategory category){
        // Refuses while busy, so running tasks are never removed. The removed task is detached
        // from its parent before it leaves the list.
        if(isBusy()){
            return false;
        }
        
        boolean removed = false;
        CleanTask task = findTask(category);
        if(task != null){
            task.setParent(null);
            removed = tasks.remove(task);
        }
        
        return removed;
    }
    
    //删除步骤中所有的 Task
    public int removeAll(){
        int count = 0;
        // Walks backwards so each removal does not shift the entries still to be visited. While
        // busy, removeTask refuses, so the count is 0 and the list is kept.
        for(int i = tasks.size() - 1; i >= 0; --i){
            if(removeTask(tasks.get(i).getType())){
                count++;
            }
        }
        
        return count;
    }
    
    //清除内部列表
    public void cleanup(){
        // If work is running, the tasks stay in the list, but the listener is still cleared so no
        // further callbacks reach it.
        removeAll();
        owner = null;
        Log.i("clean", "end");
    }
    
    /**
     * 查找任务
     */
    public CleanTask findTask(CleanTypes.CleanCategory category){
        for(CleanTask t: tasks){
            if(t.getType() == category){
               return t; 
            }
        }
        return null;
    }
    
    /**
     * 判断是否有正在执行的任务
     * @return true 有正在执行的任务
     */
    public boolean isBusy(){
        // Delegates to the base TaskManager with -1, the same argument cancelAll passes to cancel.
        return isExecuting(-1);
    }
    
    /**
     * 取消全部任务
     */
    public void cancelAll(){
        // Does nothing when not busy; otherwise each task is cancelled before the queued work is
        // cancelled.
        if(isBusy()){
            for(CleanTask t: tasks)
            {
                t.cancel();
            }
            cancel(-1);
        }
    }
    
    //启动所有待执行且已启用的任务
    public int start(TaskListener listener){
        if(isBusy())
        {
            return 0;
        }
        // The listener is set even when no task qualifies. The return value is the number of tasks
        // queued; with zero, onTaskDone is never reached and the listener gets no finish call.
        owner = listener;

        int started = 0;
        for(CleanTask t : tasks){
            if(t.getState() == CleanTypes.ItemState.ToDo && t.enabled){
                ++started;
                enqueue(t, new TaskManagerCallback(this), -1, false);
            }
        }
        
        return started;
    }
    
    protected void onTaskDone(CleanTask task){
        boolean allDone = true;
        int count = this.tasks.size();
        for(int i = 0; i < count; ++i)
        {
            CleanTask t = this.tasks.get(i);
            if(t.enabled && t.getState() != CleanTypes.ItemState.Done)
            {
                allDone = false;
                break;
            }
        }
        
        if(allDone){
            notifyListenerFinished();
        }
    }
    
    protected void forwardTask(CleanTask task){
        if(owner != null){
            owner.onChildChanged(task);
        }
    }
    
    protected void notifyListenerFinished(){
        if(owner != null){
            owner.onManagerFinished(this);
        }
    }
}
