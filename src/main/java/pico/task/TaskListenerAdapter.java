/*
 * Implements every TaskListener callback with an empty body, so a subclass overrides only the
 * events it needs and all other events are silently ignored.
 */
package pico.task;

/**
 * Adapter implementing the task listener interface.
 */
public class TaskListenerAdapter implements TaskListener
{

    @Override
    public void onNewTask(final Task t, final String description, final String subdescription, final int totalsteps)
    {

    }

    @Override
    public void onTaskProgress(final Task t, final String subdescription, final int completedsteps)
    {

    }

    @Override
    public void onCancelPending(final Task t)
    {

    }

    @Override
    public void onCompletion(final Task t)
    {

    }

}
