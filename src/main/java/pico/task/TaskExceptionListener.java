package pico.task;

/**
 * Handler for exceptions thrown by tasks.
 */
public interface TaskExceptionListener
{
    /**
     * Event raised when a task threw an exception.
     *
     * @param task task which raised the event
     * @param exception exception thrown by task
     */
    public void onExceptionThrown(Task task, Exception exception);
}
