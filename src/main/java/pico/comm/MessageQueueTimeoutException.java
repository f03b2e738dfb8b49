package pico.comm;

/**
 * Represents an exception for situation where MessageQueue timed out.
 */

public class MessageQueueTimeoutException extends MessageQueueException
{
    private static final String STR_ERR_MESSAGEQUEUE_TIMEOUT = "Message queue timed out.";

    public MessageQueueTimeoutException()
    {
        super(STR_ERR_MESSAGEQUEUE_TIMEOUT);
    }

}
