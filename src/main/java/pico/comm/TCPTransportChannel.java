package pico.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.Date;

/**
 * TCP transport channel.
 */
public class TCPTransportChannel extends TransportChannel 
{
    
    /** WebSocket OPCODE (for binary data) used by DAP. */
    private static final byte WS_OP_CODE_BINARY = (byte)0x82;
    
    /** The length of the WebSocket header. */
    private static final byte WS_HEADER_LEN = 2;
    
    /** This mask is used together with the WebSocket payload to retrieve the payload length. */
    private static final byte WS_PAYLOAD_LEN_MASK = 0x7F;

    /** The socket object for TCP/IP communication. */
    private Socket socket;
    
    /**
     * Connect to the target system.
     * 
     * @throws IOException If the TCP/IP connection can't be established.
     */
    @Override
    protected void connectImpl() throws IOException
    {
        if (socket == null || socket.isClosed() || !socket.isConnected()) 
        {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.setSoLinger(true, 2);
            socket.connect(new InetSocketAddress(hostName, port), 3000);
        }
    }
    
    /**
     * Disconnect.
     * 
     * @throws IOException
     */
    @Override
    protected void disconnectImpl() throws IOException
    {
        // Close the TCP/IP socket.
        if (socket != null && !socket.isClosed()) 
        {
            socket.close();
        }
    }

    /**
     * Read some data into the provided buffer.
     * 
     * @param buffer
     *            The buffer.
     * @return The number of bytes placed in the buffer.
     * @throws IOException 
     */
    @Override
    protected int readImpl(ByteBuffer buffer) throws IOException 
    {
        // Verify that there is a socket to read from.
        if (socket == null) { throw new ClosedChannelException(); }
        if (!socket.isConnected()) { return 0; }
        
        // Begin web socket mode handling.
        if (webSocketMode)
        {
            // Keep track of how each potentially stuck read methods takes.
            long readstarttime = new Date().getTime();
            byte[] header = new byte[WS_HEADER_LEN];
            
            // Read the WebSocket header.
            InputStream rawIn = socket.getInputStream();
            int index = rawIn.read(header);
            if (index == 1) { index += Math.max(0, rawIn.read(header, 1, 1)); }
            if (index != WS_HEADER_LEN) 
            {
                return -1;
            }
            
            // Extract the important parts from the header.
            byte op = header[0];
            byte data = header[1];
            
            // Only binary messages are supported at the moment.
            if (op != WS_OP_CODE_BINARY)
            {
                return -1;
            }
            
            //Length information is in the second header byte (the MSB is the mask flag, which we ignore).
            int rLength = data & WS_PAYLOAD_LEN_MASK;
            int msg_size;
            
            // Read additional length information if larger messages are used.
            if (rLength == 126) 
            {
                byte[] len = new byte [2];
                int length = 2;
                int rb = 0;
                do 
                {
                    if (Math.abs(new Date().getTime() - readstarttime) >= 10000) 
                    {
                        return -1;
                    }
                    rb = rawIn.read(len, 2 - length, length);
                    if (rb < 0) { return -1; }
                    length -= rb;
                } 
                while (length > 0);
                rLength = ((len[0] & 0xFF) << 8) | ((len[1] & 0xFF));
            } 
            else if (rLength == 127) 
            { 
                // No support for > 64k messages - so skip...
                return -1;
            }
              
            // Prepare the buffer.
            msg_size = rLength;
            while (rLength > 0) 
            {
                if (Math.abs(new Date().getTime() - readstarttime) >= 10000) 
                {
                    return -1;
                }
                int size = rawIn.read(buffer.array(), buffer.position(), rLength);
                if (size < 0) { return -1; }
                rLength -= size;
                buffer.position(buffer.position() + size);
            }
            
            // Return the message size.
            return msg_size;
        } 
        else
        {
            // Read some data from the socket.
            int size = socket.getInputStream().read(buffer.array(), buffer.position(), buffer.remaining());
            
            // Adjust the buffer position.
            if (size > 0) { buffer.position(buffer.position() + size); }
            
            // Return the read bytes.
            return size;
        }
    }
    
    @Override
    protected void sendImpl(byte[] data) throws IOException 
    {
        // Verify the socket and the data.
        if (socket == null) { throw new ClosedChannelException(); }
        if (data == null || data.length == 0) { return; }

        // Prepare the WebSocket header.
        if (webSocketMode ) 
        {
            int bLim = 0;
            byte[] frame = new byte[10];
            frame[0] = WS_OP_CODE_BINARY;
            if (data.length <= 125) 
            {
                frame[1] = (byte) data.length;
                bLim = 2;
            }  
            else if (data.length >= 126 && data.length <= 65535) 
            {
                frame[1] = (byte) 126;
                int len = data.length;
                frame[2] = (byte) ((len >> 8 ) & (byte) 255);
                frame[3] = (byte) ((len ) & (byte) 255);
                bLim = 4;
            } 
            else 
            {
                frame[1] = (byte) 127;
                long len = data.length;
                frame[2] = (byte) ((len >> 56 ) & (byte) 255);
                frame[3] = (byte) ((len >> 48 ) & (byte) 255);
                frame[4] = (byte) ((len >> 40 ) & (byte) 255);
                frame[5] = (byte) ((len >> 32 ) & (byte) 255);
                frame[6] = (byte) ((len >> 24 ) & (byte) 255);
                frame[7] = (byte) ((len >> 16 ) & (byte) 255);
                frame[8] = (byte) ((len >> 8 ) & (byte) 255);
                frame[9] = (byte) ((len ) & (byte) 255);
                bLim = 10;
            }
              
            // Add header and payload data.
            int bLength = bLim + data.length;
            int header_index = 0;
            byte[] reply = new byte[bLength];
            for (int i = 0; i < bLim; i++) 
            {
                reply[header_index] = frame[i];
                header_index++;
            }
            for (int i = 0; i < data.length; i++) 
            {
                reply[header_index] = data[i];
                header_index++;
            }
    
            // Write the byte array to the output stream.
            socket.getOutputStream().write(reply);
        } 
        else 
        {
            socket.getOutputStream().write(data);
        }
    }
}
