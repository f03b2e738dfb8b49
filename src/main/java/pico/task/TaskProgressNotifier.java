package pico.task;

/**
 * Notifier for task progress events.
 */
public interface TaskProgressNotifier
{

    /**
     * Notification when a new task starts.
     *
     * @param description textual description of task
     * @param subdescription textual subdescription of task
     * @param totalsteps total number of steps of a task
     */
    public void notifyNewTask(String description, String subdescription, int totalsteps);

    /**
     * Notification on task progress.
     *
     * @param subdescription textual description of progress
     * @param completedsteps steps completed by task
     */
    public void notifyTaskProgress(String subdescription, int completedsteps);

    /**
     * Return number of currently completed steps.
     *
     * @return number of completed steps
     */
    public int getCompletedSteps();

    /**
     * Set number of completed steps.
     *
     * @param value number of completed steps
     */
    public void setCompletedSteps(int value);

    /**
     * Return total number of steps.
     *
     * @return total number of steps
     */
    public int getTotalSteps();

    /**
     * Set total number of steps.
     *
     * @param value total number of steps
     */
    public void setTotalSteps(int value);

    /**
     * Null implementation of task progress notifier.
     */
    public static class NullNotifier implements TaskProgressNotifier
    {
        /**
         * Created on first use and reused afterwards. The private constructor means instances come
         * only from getInstance.
         */
        private static NullNotifier mInstance;

        private NullNotifier()
        {
        }

        /**
         * Return an instance of null notifier.
         *
         * @return null notifier instance
         */
        public static NullNotifier getInstance()
        {
            // The single instance is created the first time it is requested.
            if (mInstance == null)
            {
                mInstance = new NullNotifier();
            }
            return mInstance;
        }

        @Override
        public void notifyNewTask(final String description, final String subdescription, final int totalsteps)
        {
        }

        @Override
        public void notifyTaskProgress(final String subdescription, final int completedsteps)
        {
        }

        @Override
        public int getCompletedSteps()
        {
            // Always 0, whatever setCompletedSteps was given.
            return 0;
        }

        @Override
        public void setCompletedSteps(final int value)
        {
        }

        @Override
        public int getTotalSteps()
        {
            // Always 0, whatever setTotalSteps was given. Progress read from this notifier
            // therefore shows no steps.
            return 0;
        }

        @Override
        public void setTotalSteps(final int value)
        {
        }

    }
}
