package pico.comm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Abstract transport channel base class.
 */
public abstract class TransportChannel 
{

    /** Indicating if the channel is active. */
    private boolean active;
    
    /** Indicates the last time the channel received data. */
    private final Date lastReceiveTimeStamp = new Date();
    
    /** Indicates the last time the channel sent data. */
    private final Date lastSendTimeStamp = new Date();
    
    /** Indicates the time at which the channel was connected. */
    private volatile Date connectionTimestamp = new Date();
    
    /** Bytes received by the channel. */
    private volatile long bytesReceived;
    
    /** Bytes sent over the channel. */
    private volatile long bytesSent;
    
    /** Host name (TCP/IP only). */
    protected String hostName;
    
    /** Port number (TCP/IP only). */
    protected int port = 80;
    
    /** WebSocket support flag. */
    boolean webSocketMode;
    
    /**
     * TransportChannel constructor.
     */
    public TransportChannel() 
    {
        active = false;
        resetCounters();
    }
    
    /**
     * Reset all counters (for byte counting and timestamping).
     */
    private void resetCounters() 
    {
        bytesReceived = 0;
        bytesSent = 0;
        
        connectionTimestamp.setTime(new Date().getTime());
        resetLastReceiveTimeStamp();
        resetLastSendTimeStamp();
    }
    
    /**
     * Getter method for the active flag.
     * @return true iff the transport channel is active, false otherwise. 
     */
    public boolean isActive()
    {
        return active;
    }
    
    /**
     * Return the time since when we did not receive any data.
     * 
     * @return the inactivity time in ms.
     */
    public long getReceiveInactivityTime() 
    {
        if (!active) {
            return 0;
        } else {
            return new Date().getTime() - lastReceiveTimeStamp.getTime();
        }
    }

    /**
     * Return the time since when we did not send any data.
     * 
     * @return the send inactivity time in ms.
     */
    public long getSendInactivcityTime() 
    {
        if (!active) {
            return 0;
        } else {
            return new Date().getTime() - lastSendTimeStamp.getTime();
        }
    }

    /**
     * Reset the last receive time stamp to now (i.e. the last time - in this 
     * instant - we received some data).
     */
    public void resetLastReceiveTimeStamp() 
    {
        lastReceiveTimeStamp.setTime(new Date().getTime());
    }

    /**
     * Reset the last send time stamp to now (i.e. the last time - in this 
     * instant - we sent some data).
     */
    public void resetLastSendTimeStamp() 
    {
        lastSendTimeStamp.setTime(new Date().getTime());
    }
    
    /** Abstract method for implementing the actual connect logic. */
    protected abstract void connectImpl() throws IOException;
    
    /** Abstract method for implementing the actual disconnect logic. */
    protected abstract void disconnectImpl() throws IOException;
    
    /** Abstract method for implementing the actual read logic. */
    protected abstract int readImpl(ByteBuffer buffer) throws IOException;
    
    /** Abstract method for implementing the actual send logic. */
    protected abstract void sendImpl(byte[] data) throws IOException;


    /**
     * Return the time at which a connection was established.
     * 
     * @return The connection timestamp.
     */
    public Date getConnectedSince() 
    {
        return connectionTimestamp;
    }
    
    /**
     * Return the number of bytes received through this channel.
     * 
     * @return The number of bytes received.
     */
    public long getBytesReceived() 
    {
        return bytesReceived;
    }

    /**
     * Return the number of bytes sent through this channel.
     * 
     * @return The number of bytes sent.
     */
    public long getBytesSent() 
    {
        return bytesSent;
    }
    
    /**
     * Open a channel.
     * 
     * @throws IOException 
     */
    public void open() throws IOException
    {
        connectImpl();
        active = true;
        resetCounters();
    }
    
    /**
     * Close a channel.
     * 
     * @throws IOException 
     */
    public void close() throws IOException
    {
        active = false;
        resetCounters();
        disconnectImpl();
    }

    /**
     * Read some data into the provided buffer.
     * 
     * @param buffer
     *            The buffer.
     * @return The number of bytes placed in the buffer.
     * @throws IOException 
     */
    public int read(ByteBuffer buffer) throws IOException 
    {
        // Receive some data.
        int size = readImpl(buffer);
        
        // Timestamp the last received bytes.
        if (size > 0) { resetLastReceiveTimeStamp(); }
        
        // Increase the received bytes counter.
        if (size > 0) { bytesReceived += size; }
        
        // Return the received bytes.
        return size;
    }

    /**
     * Send an array of bytes over this connection.
     * 
     * @param data
     *            Array of bytes to be sent.
     * @throws IOException If the data could not be send over the channel.
     */
    public void send(byte[] data) throws IOException 
    {
        // Send some bytes.
        sendImpl(data);
        
        // Record the last sent time.
        resetLastSendTimeStamp();
        
        // Increase the sent bytes counter.
        bytesSent += data.length;
    }

    /**
     * Send the given number of bytes from the given byte buffer.
     * 
     * @param buffer
     *            The byte buffer to read from.
     * @param length
     *            The size of the buffer.
     */
    public void send(ByteBuffer buffer, int length) throws IOException 
    {
        // Create a copy of the send data.
        byte[] data = new byte[length];
        buffer.get(data, 0, length);
        
        // Send the data.
        send(data);
    }
    
    /**
     * Getter method for the host name.
     * @return The host name.
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * Getter method for the port.
     * @return The port.
     */
    public int getPort()
    {
        return port;
    }
    
    /**
     * Setter method for the host name.
     * @param value The host name.
     */
    public void setHostName(String value)
    {
        hostName = value;
    }
    
    /**
     * Setter method for the port number.
     * @param value The port number.
     */
    public void setPort(int value)
    {
        port = value;
    }
    
    /**
     * Setter method for the WebSocket support flag.
     * @param value The value of the WebSocket flag.
     */
    public void setWebSocketMode(boolean value)
    {
        webSocketMode = value;
    }
}
