/*
 * ConnectionException subtype signalling a timeout; its message constructor supplies a fixed
 * timeout text.
 */
package pico.comm;

public class ConnectionTimeoutException extends ConnectionException
{
    private static final String STR_ERR_CONNECTION_TIMEOUT = "Connection timed out.";

    public ConnectionTimeoutException()
    {
    }

    public ConnectionTimeoutException(String msg)
    {
        super(STR_ERR_CONNECTION_TIMEOUT);
    }
}
