package pico.comm.dap;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.Streamable;

/**
 * Base class for different types of DAP messages.
 */
public class Message implements Streamable 
{

    /** The DAP message header. */
    private final MessageHeader header;

    /** The *local* system context. */
    private final SystemContext systemContext;

    public static final int MAX_MESSSAGE_SIZE = 65535;

    /**
     * Empty message constructor. The system context stores the additional information associated with the current
     * system.
     * 
     * @param context
     *            The system context.
     * @param encrypt
     *            Initial state of the encryption flag in the outgoing message.
     */
    public Message(SystemContext context, boolean encrypt)
    {
        systemContext = context;

        // Create a new header object
        header = new MessageHeader();

        if (encrypt)
        {
            // Set the proper flags.
            header.setFlags((short) (header.getFlags() | 0x01));
        }
    }

    /**
     * Constructor taking the header and the message body directly.
     * 
     * @param context
     *            The system context.
     * @param messageHeader
     *            The header associated with the read message
     * @param data
     *            The buffer containing the message data
     * @throws IOException
     *             In case the data could not be extracted from the stream properly.
     */
    public Message(SystemContext context, MessageHeader messageHeader, ByteBuffer data) throws IOException
    {
        systemContext = context;
        header = messageHeader;
        if (data != null)
        {
            readFromBuffer(data);
        }
    }

    /**
     * Initialize a message fields using the message binary data.
     * 
     * @param buffer
     *            The buffer holding the message data.
     * @throws IOException
     */
    private void readFromBuffer(ByteBuffer buffer) throws IOException {
        readData(buffer);
    }

    /**
     * Getter method for the system context.
     * 
     * @return The system context.
     */
    protected SystemContext getSystemContext() 
    {
        // Sanity check for PC Client.
        if (systemContext.equals(new SystemContext())) 
        {
            throw new RuntimeException("Bug in PC Client! You are not allowed to fetch universal System Context");
        }
        
        // Return the systemContext.
        return systemContext;
    }

    /**
     * Get the compatibility level of the message.
     * 
     * @return The CLevel number.
     */
    protected int getClevel()
    {
        return getSystemContext().getClevel();
    }

    /**
     * Read the message fields from data stream.
     * 
     * @param buffer
     *            The buffer containing the message payload.
     * @throws IOException
     */
    protected void readData(ByteBuffer buffer) throws IOException {
        // Do nothing and override in derived classes.
    }

    /**
     * Write message payload data into the output stream.
     * 
     * @param out
     *            The output stream.
     */
    protected void writeData(ByteBuffer out)
    {
        // Do nothing and override in derived classes.
    }

    /**
     * File type needs adjusting when writing
     * @param systemContext The system context providing the C-Level.
     * @param filetype The file type to adjust.
     * @return corrected value
     */
    public static short checkAndWriteFiletype(SystemContext systemContext, short filetype) 
    {
        int clevel = systemContext.getClevel();

        if(clevel <= 32) 
        {
            if(filetype >= 18) 
            {
                filetype--;
            }
            if(filetype == 20) 
            {
                filetype = 15;
            }
        }

        if(clevel < 32) 
        {
            switch(filetype) 
            {
            case 14:
                filetype = 18;
                break;
            case 15:
                filetype = 19;
                break;
            case 16:
                filetype = 14;
                break;
            case 17:
                filetype = 15;
                break;
            case 18:
                filetype = 16;
                break;
            case 19:
                filetype = 17;
                break;
            }
        }
        return filetype;
    }

    /**
     * File type needs adjusting when reading
     * @param systemContext The system context providing the C-Level.
     * @param filetype The file type to adjust.
     * @return corrected value
     */
    public static short checkAndReadFiletype(SystemContext systemContext, short filetype) 
    {

        int clevel = systemContext.getClevel();

        if(clevel < 32) {
            switch(filetype) 
            {
            case 14:
                filetype = 16;
                break;
            case 15:
                filetype = 17;
                break;
            case 16:
                filetype = 18;
                break;
            case 17:
                filetype = 19;
                break;
            case 18:
                filetype = 14;
                break;
            case 19:
                filetype = 15;
                break;
            }
        }

        if(clevel <= 32) 
        {
            if(filetype == 15) 
            {
                filetype = 20;
            }
            if(filetype >= 17) 
            {
                filetype++;
            }
        }

        return filetype;
    }

    /**
     * Get the DAP message header.
     * 
     * @return The dapMessageHeader object.
     */
    public final MessageHeader getHeader() 
    {
        return header;
    }

    /**
     * Deserialize the byte stream and initialize the message fields.
     * 
     * @param buffer
     *            The buffer Stream.
     * @throws IOException
     */
    @Override
    public void readObject(ByteBuffer buffer) throws IOException 
    {
        header.readObject(buffer);
        readData(buffer);
    }

    /**
     * Serialize the message fields into a byte array.
     * 
     * @param buffer
     *            The output stream.
     */
    @Override
    public void writeObject(ByteBuffer buffer) {

        int startPos = buffer.position();

        // Write the (temporary) header and the data - the header needs to be re-written later.
        header.writeObject(buffer);
        writeData(buffer);
        int endPos = buffer.position();
        header.setMessageSize(endPos - startPos);
        buffer.position(startPos);
        header.writeObject(buffer);
        buffer.position(endPos);
    }

    /**
     * Get the message content in a human-readable form.
     * 
     * @return The message string.
     */
    public String print() 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(", c-level = ");
        sb.append(systemContext.getClevel());
        sb.append("\nheader: ");
        sb.append(header != null ? header.print() : "null");

        return sb.toString();
    }
}
