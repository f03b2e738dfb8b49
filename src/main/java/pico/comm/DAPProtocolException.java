package pico.comm;

/**
 * Represents exception thrown when a protocol error occurs
 * 
 *
 */

public class DAPProtocolException extends ConnectionException
{
    /**
     * Extends ConnectionException, so connection-error handlers also catch protocol errors.
     */
    public DAPProtocolException()
    {
    }

    public DAPProtocolException(String msg)
    {
        super(msg);
    }
}
