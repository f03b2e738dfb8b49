/*
 * Checked IOException subtype for connection failures, with optional message.
 */
package pico.comm;

import java.io.IOException;

public class ConnectionException extends IOException
{
    public ConnectionException()
    {
    }

    public ConnectionException(String msg)
    {
        super(msg);
    }
}
