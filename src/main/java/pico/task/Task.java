package pico.task;

/**
 * Task to be executed.
 *
 * @param <T> type of data handed to task
 * @param <R> type of result returned from task
 */
public interface Task<T, R>
{
    /**
     * Enum of possible completion results.
     */
    public enum CompletionResult
    {
        /**
         * No result.
         */
        notSet,
        /**
         * Task failed.
         */
        failed,
        /**
         * Task cancelled.
         */
        cancelled,
        /**
         * Task successfully completed.
         */
        completed
    }

    /**
     * Return a result of task.
     *
     * @return result of task
     */
    public R getResult();

    /**
     * Return an exception raised when error occured.
     *
     * @return an exception, if an error occured otherwise null
     */
    public Exception getException();

    /**
     * Return completion result.
     *
     * @return result of task completion
     */
    public Task.CompletionResult getCompletionResult();

    /**
     * Return status of completion.
     *
     * @return true if task has completed successfully, false otherwise
     */
    public boolean hasCompleted();

    /**
     * Return if task is cancellable.
     *
     * @return true if task is cancellable
     */
    public boolean isCancellationAllowed();

    /**
     * Set data of type T and handed over to task.
     *
     * @param value data handed over to task
     */
    public void setData(T value);

    /**
     * Start task execution.
     *
     * @param l task listener
     * @return true if task has started
     */
    public boolean start(TaskListener l);

    /**
     * Stop task execution.
     */
    public void stop();
}
