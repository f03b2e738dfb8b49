/*
 * Wraps a TaskListener that may be null and forwards each of the four task events to it unchanged.
 * When the wrapped listener is null, every event is dropped, so callers can raise events without
 * checking for a listener first.
 */
package pico.task;

/**
 * Proxy for TaskListener forwarding events only when a listener is registered.
 */
public class TaskListenerProxy implements TaskListener
{
    /**
     * Set once at construction and may be null; it is never replaced, so switching listeners needs
     * a new proxy.
     */
    private final TaskListener taskListener;

    /**
     * Constructor.
     * @param l registered TaskListener instance
     */
    public TaskListenerProxy(final TaskListener l)
    {
        this.taskListener = l;
    }

    @Override
    public void onNewTask(final Task t,
                          final String description,
                          final String subdescription,
                          final int totalsteps)
    {
        // The same null guard protects all four callbacks.
        if (this.taskListener != null)
        {
            this.taskListener.onNewTask(t, description, subdescription, totalsteps);
        }
    }

    @Override
    public void onCancelPending(final Task t)
    {
        if (this.taskListener != null)
        {
            this.taskListener.onCancelPending(t);
        }
    }

    @Override
    public void onCompletion(final Task t)
    {
        if (this.taskListener != null)
        {
            this.taskListener.onCompletion(t);
        }
    }

    @Override
    public void onTaskProgress(final Task t, final String subdescription, final int completedsteps)
    {
        if (this.taskListener != null)
        {
            this.taskListener.onTaskProgress(t, subdescription, completedsteps);
        }
    }
}
