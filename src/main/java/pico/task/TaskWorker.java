package pico.task;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Worker for task execution.
 *
 * @param <T> type of data
 * @param <R> type of result
 */
public abstract class TaskWorker<T, R> implements Task<T, R>
{
    private TaskListenerProxy taskListenerProxy;
    private final InternalTaskProgressNotifierProxy taskProgressNotifierProxy;
    private volatile Thread workerThread;
    private Exception mException;
    /**
     * Volatile so that runTask on the worker thread sees a stop() made on another thread.
     */
    private volatile boolean stopPending;
    private R mResult;
    private T mData;
    private final Task thisTask;
    private TaskExceptionListener taskExceptionListener;
    /**
     * Volatile so getCompletionResult sees the worker's last write without taking the lock.
     */
    private volatile CompletionResult completionResult = CompletionResult.notSet;

    /**
     * Stays -1 until start succeeds.
     */
    private long workerStartTime = -1;

    /**
     * Private task execution thread.
     */
    private class InternalRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // The completion result and exception are set before onCompletion runs, so the
            // listener sees the final state. workerThread is cleared only after onCompletion, so
            // start() from inside onCompletion returns false.
            try
            {
                // handle completion of task
                TaskWorker.this.setCompletionResult(runTask()
                                                    ? CompletionResult.completed
                                                    : CompletionResult.cancelled);
            }
            catch (InterruptedException ex)
            {
                // runTask()/sleep() etc - there will be no CompletionResult.failed in this case
                // error occurred, store exception
                TaskWorker.this.mException = ex;
                TaskWorker.this.setCompletionResult(CompletionResult.cancelled);
            }
            catch (Exception ex)
            {
                // InterruptedException is caught above and never reaches here, so only other
                // exceptions mark the task failed.
                Logger.getLogger(TaskWorker.InternalRunnable.class.getName()).log(Level.SEVERE, null, ex);
                // error occurred, store exception
                TaskWorker.this.mException = ex;
                TaskWorker.this.setCompletionResult(CompletionResult.failed);
            }
            finally
            {
                // notify listener of completion
                TaskWorker.this.getTaskListener().onCompletion(TaskWorker.this.thisTask);
                // reset worker thread
                TaskWorker.this.workerThread = null;
            }
        }
    }

    /**
     * Thread safe setter for completion result.
     *
     * @param compResult value to set
     */
    private synchronized void setCompletionResult(CompletionResult compResult)
    {
        // Called from the worker thread. Readers rely on the volatile field.
        completionResult = compResult;
    }

    private class InternalTaskProgressNotifierProxy implements TaskProgressNotifier
    {
        private int completedSteps;
        private int totalSteps;

        @Override
        public void notifyNewTask(final String description, final String subdescription, final int totalsteps)
        {
            // Goes through the proxy set by the latest start(), so events before any start are
            // dropped.
            TaskWorker.this.getTaskListener().onNewTask(TaskWorker.this.thisTask, description, subdescription,
                                                        totalsteps);
            // A new task restarts the completed count at 0. totalSteps is left as it was, and the
            // totalsteps argument is not stored.
            completedSteps = 0;
        }

        @Override
        public void notifyTaskProgress(final String subdescription, final int completedsteps)
        {
            TaskWorker.this.getTaskListener().onTaskProgress(TaskWorker.this.thisTask, subdescription, completedsteps);
            completedSteps = completedsteps;
        }

        @Override
        public int getCompletedSteps()
        {
            return this.completedSteps;
        }

        @Override
        public void setCompletedSteps(final int value)
        {
            this.completedSteps = value;
        }

        @Override
        public int getTotalSteps()
        {
            return this.totalSteps;
        }

        @Override
        public void setTotalSteps(final int value)
        {
            this.totalSteps = value;
        }

    }

    /**
     * Class constructor.
     */
    public TaskWorker()
    {
        // A proxy with no listener lets the inner classes call getTaskListener() before start()
        // without null checks.
        taskListenerProxy = new TaskListenerProxy(null);
        taskProgressNotifierProxy = new InternalTaskProgressNotifierProxy();
        // Kept so the inner classes pass the outer worker, not themselves, to listeners.
        thisTask = this;
    }

    private TaskListener getTaskListener()
    {
        return taskListenerProxy;
    }

    /**
     * Set exception listener to be notified on occurred exception during task run.
     *
     * @param taskExceptionListener listener interface for exception handling
     */
    public void setTaskExceptionListener(TaskExceptionListener taskExceptionListener)
    {
        this.taskExceptionListener = taskExceptionListener;
    }

    /**
     * Return registered exception listener.
     *
     * @return exception listener if exists, otherwise null
     */
    public TaskExceptionListener getTaskExceptionListener()
    {
        return taskExceptionListener;
    }

    /**
     * Return data handed over to the task via setData.
     *
     * @return data handed over to the task
     */
    protected T getData()
    {
        return mData;
    }

    /**
     * Return registered task progress notifier.
     *
     * @return task progress notifier
     */
    protected TaskProgressNotifier getTaskProgressNotifier()
    {
        return taskProgressNotifierProxy;
    }

    /**
     * Method to be implemented, which should be executed as task worker thread.
     *
     * @return true if task has completed, false if it was cancelled
     * @throws Exception is raised, if error or cancellation did occur
     * @see InterruptedException
     */
    protected abstract boolean runTask() throws Exception;

    /**
     * The default returns 0 and does not call runTask().
     */
    public int runTask(boolean isDryRun) throws Exception
    {
        // default implementation
        return 0;
    }

    /**
     * Method allowing to set results while task execution.
     *
     * @param result result of task execution
     */
    protected void setResult(R result)
    {
        mResult = result;
    }

    /**
     * @return start time (UTC milliseconds) or -1 if worker was not started yet.
     */
    public long getStartTime()
    {
        return workerStartTime;
    }

    /**
     * @return Status of completion.
     * @see Task#hasCompleted()
     */
    @Override
    public CompletionResult getCompletionResult()
    {
        return completionResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Exception getException()
    {
        return this.mException;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public R getResult()
    {
        return mResult;
    }

    /**
     * @return status of completion
     * @see Task#hasCompleted()
     */
    @Override
    public boolean hasCompleted()
    {
        // Only completed counts. Cancelled and failed both return false.
        return completionResult == CompletionResult.completed;
    }

    @Override
    public boolean isCancellationAllowed()
    {
        return true;
    }

    /**
     * Stays true after stop(). start() does not reset it.
     */
    public boolean isCancelled()
    {
        return this.stopPending;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(T value)
    {
        mData = value;
    }

    /**
     * Start task execution including executable task, which has to
     * implement this class.
     *
     * @param l task listener
     * @return true if task started
     */
    @Override
    public boolean start(TaskListener l)
    {
        // already running, return false
        if (workerThread != null)
        {
            // The worker is still running, or still inside its onCompletion callback.
            return false;
        }
        // reset completion result
        completionResult = CompletionResult.notSet;
        // reset exception
        mException = null;
        // reset result
        mResult = null;
        // reset a stop request of the previous run
        stopPending = false;

        // set registered task listener
        taskListenerProxy = new TaskListenerProxy(l);

        // create worker thread
        workerThread = new Thread(new InternalRunnable(), "Thread-TaskWorker");
        // start thread
        workerThread.start();
        // record start time
        workerStartTime = System.currentTimeMillis();

        // The start time is taken after the thread is started, so for a short time getStartTime
        // can still return -1.
        return true;
    }

    @Override
    public void stop()
    {
        // With no thread running, stop() has no effect.
        Thread thread = workerThread;
        if (thread != null)
        {
            stopPending = true;
            // Interrupting only ends blocking calls. runTask must check isCancelled() or handle
            // InterruptedException for the stop to take effect.
            thread.interrupt();
        }

    }

}
