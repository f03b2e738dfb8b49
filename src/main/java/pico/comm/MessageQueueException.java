package pico.comm;

import java.io.IOException;

/**
 * Represents exception for message queue issues/errors.
 */

public class MessageQueueException extends IOException
{
    public MessageQueueException()
    {
    }

    public MessageQueueException(String msg)
    {
        super(msg);
    }
}
