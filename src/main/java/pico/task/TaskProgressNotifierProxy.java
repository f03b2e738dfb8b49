package pico.task;

/**
 * Proxy forwarding notifications to a registered notifier, if any, and keeping track of steps.
 * @see TaskProgressNotifier
 */
public class TaskProgressNotifierProxy implements TaskProgressNotifier
{
    /**
     * May be null. Notifications are then dropped, but step counts are still tracked here.
     */
    private final TaskProgressNotifier taskProgressNotifier;
    private int completedSteps;
    private int totalSteps;

    /**
     * Constructor accepting a registered task progress notifier.
     *
     * @param n registered task progress notifier
     */
    public TaskProgressNotifierProxy(final TaskProgressNotifier n)
    {
        this.taskProgressNotifier = n;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void notifyNewTask(final String description, final String subdescription, final int totalsteps)
    {
        // totalsteps is only forwarded. Neither totalSteps nor completedSteps changes here, so
        // callers set them through the setters.
        if (this.taskProgressNotifier != null)
        {
            this.taskProgressNotifier.notifyNewTask(description, subdescription, totalsteps);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void notifyTaskProgress(final String subdescription, final int completedsteps)
    {
        if (this.taskProgressNotifier != null)
        {
            this.taskProgressNotifier.notifyTaskProgress(subdescription, completedsteps);
        }

        // Recorded even without a registered notifier, so getCompletedSteps reflects the last
        // progress call.
        this.completedSteps = completedsteps;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getCompletedSteps()
    {
        return completedSteps;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setCompletedSteps(final int value)
    {
        this.completedSteps = value;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getTotalSteps()
    {
        return totalSteps;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setTotalSteps(final int value)
    {
        // Only stored. It is changed by this setter and nowhere else.
        this.totalSteps = value;
    }
}
