package pico.comm;

/**
 * Represents exception for situation where MessageQueue is closed.
 */

public class MessageQueueClosedException extends MessageQueueException
{
    private static final String STR_ERR_MESSAGEQUEUE_CLOSED = "Message queue closed.";

    public MessageQueueClosedException()
    {
        super(STR_ERR_MESSAGEQUEUE_CLOSED);
    }

}
