package pico.task;

/**
 * Listener interface for task events.
 */
public interface TaskListener
{
    /**
     * Event raised when a new task is started.
     *
     * @param t task which raised the event
     * @param description textual description of task
     * @param subdescription textual subdescription of task
     * @param totalsteps total number of steps of a task
     */
    public void onNewTask(Task t, String description, String subdescription, int totalsteps);

    /**
     * Event raised when a running task is cancelled.
     *
     * @param t task which raised the event
     */
    public void onCancelPending(Task t);


    /**
     * Event raised when a running task has completed.
     *
     * @param t task which raised the event
     */
    public void onCompletion(Task t);

    /**
     * Event on progress of task execution.
     *
     * @param t task which raised the event
     * @param subdescription textual subdescription of progress
     * @param completedsteps completed number of steps
     */
    public void onTaskProgress(Task t, String subdescription, int completedsteps);
}
