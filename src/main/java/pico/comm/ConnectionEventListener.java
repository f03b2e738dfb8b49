package pico.comm;

import java.util.EventListener;

/**
 *
 * An interface for handling events from Connection objects, specifically the
 * onConnect and onDisconnect events.
 *
 */

public interface ConnectionEventListener extends EventListener
{
    /**
     * 
     * This method is called by the Connection object on
     * establishing a successful socket connection.
     * 
     * @param connection -- this is the connect object to which the
     * listener is registered and from which this method is called.
     * 
     */
    
    public void onConnect(Connection connection);

    /**
     * 
     * This method is called by the Connection object on disconnecting the
     * socket connection.
     * 
     * @param connection -- this is the connect object to which the
     * listener is registered and from which this method is called.
     * @param unexpectedFlag -- If flag has non-zero then connection was
     * terminated unexpectedly.
     * @param info -- Optionally, the object to return informaion about 
     * why/how connection was terminated in addition to the flag.
     * 
     */
    
    public void onDisconnect(Connection connection, int unexpectedFlag, Object info);
        
}
