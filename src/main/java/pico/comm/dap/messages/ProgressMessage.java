/*
 * Decodes an incoming progress report into an originating node address and two percent/status
 * pairs: one for the current step and one for the whole job. The address is built from a
 * controller address and a sub-address read from the buffer. Status codes 0–8 mean failure, 32–39
 * and 64–65 mean success, and 255 is invalid. The two isStatus methods divide on that range, and
 * createDummyMessage builds an instance from plain values without parsing anything.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeReader;

public class ProgressMessage extends Message
{

    /**
     * Failure codes run from 0 to 8. Together with the success codes below, these are the values
     * isStatusOk and isTotalStatusOK test, and that ProgressMessageStrings maps to display text.
     */
    public static final int PROGRESS_STATUS_FAIL_UNKNOWN = 0;
    public static final int PROGRESS_STATUS_FAIL_NODE_OFFLINE = 1;
    public static final int PROGRESS_STATUS_FAIL_UPLOAD_FAILURE = 2;
    public static final int PROGRESS_STATUS_FAIL_CANCELED = 3;
    public static final int PROGRESS_STATUS_FAIL_COMMIT_FAILURE = 4;
    public static final int PROGRESS_STATUS_FAIL_UPLOAD_SOUND = 5;
    public static final int PROGRESS_STATUS_FAIL_NO_FW = 6;
    public static final int PROGRESS_STATUS_FAIL_FILE_ERROR = 7;
    public static final int PROGRESS_STATUS_FAIL_RESTORE_ERROR = 8;
    /**
     * Every code from here up to, but not including, PROGRESS_STATUS_INVALID counts as success in
     * isStatusOk and isTotalStatusOK.
     */
    public static final int PROGRESS_STATUS_OK_UNKNOWN = 32;
    public static final int PROGRESS_STATUS_OK_UPLOADING = 33;
    public static final int PROGRESS_STATUS_OK_COMMITTING = 34;
    public static final int PROGRESS_STATUS_OK_UNPACKING = 35;
    public static final int PROGRESS_STATUS_OK_WAIT_TO_COMMIT = 36;
    public static final int PROGRESS_STATUS_OK_UPGRADING_DB = 37;
    public static final int PROGRESS_STATUS_OK_CREATING_BACKUP = 38;
    public static final int PROGRESS_STATUS_OK_RESTORING_BACKUP = 39;
    public static final int PROGRESS_STATUS_OK_DONE = 64;
    public static final int PROGRESS_STATUS_OK_UPLOAD_DONE = 65;
    public static final int PROGRESS_STATUS_INVALID = 255;

    /**
     * Set by readData or createDummyMessage; equals and hashCode dereference it, so both expect it
     * to be non-null.
     */
    public NodeAddress address;
    public int percent;
    public int status;
    public int totPercent;
    public int totStatus;

    /**
     * Parses a received message. The header's class and type are set after the base constructor
     * has run.
     */
    public ProgressMessage(MessageHeader h, ByteBuffer b) throws IOException
    {

        super(new SystemContext(), h, b);

        getHeader().setMessageClassAndType((short) 97, (short) 50);
    }

    @Override
    public boolean equals(Object obj)
    {
        // The check requires the exact class, so an instance of a subclass never equals a
        // ProgressMessage.
        if (obj == null || !ProgressMessage.class.equals(obj.getClass()))
        {
            return false;
        }

        ProgressMessage other = ((ProgressMessage) obj);

        boolean eq = (address.equals(other.address)) && (percent == other.percent)
            && (status == other.status) && (totPercent == other.totPercent)
            && (totStatus == other.totStatus);
        return eq;
    }

    @Override
    public int hashCode()
    {
        // Each field is weighted and offset. For example, with address hash h, percent 10, status
        // 33, totPercent 50 and totStatus 33, the hash is 3 + 7h + 110 + 3029 + 5950 + 8227 =
        // 17319 + 7h.
        int hash = 3;
        hash += 7 * this.address.hashCode();
        hash += 11 * this.percent;
        hash += 13 * (status + 200);
        hash += 17 * (totPercent + 300);
        hash += 19 * (totStatus + 400);
        return hash;
    }

    /**
     * Used only by createDummyMessage. It passes false to the base constructor, unlike the parsing
     * constructor, and it reads no buffer.
     */
    private ProgressMessage()
    {
        super(new SystemContext(), false);
    }

    /**
     * True for 32 through 254. For example, 64 (OK_DONE) gives true, while 4 (commit failure) and
     * 255 (invalid) give false.
     */
    public boolean isStatusOk()
    {
        return status >= PROGRESS_STATUS_OK_UNKNOWN && status < PROGRESS_STATUS_INVALID;
    }

    public boolean isTotalStatusOK()
    {
        return totStatus >= PROGRESS_STATUS_OK_UNKNOWN && totStatus < PROGRESS_STATUS_INVALID;
    }

    /**
     * Builds a message from values instead of wire data. It does not check the status codes or the
     * percent ranges.
     */
    public static ProgressMessage createDummyMessage(NodeAddress address, int percent, int status,
            int totPercent, int totStatus)
    {
        ProgressMessage pm = new ProgressMessage();
        pm.address = address;
        pm.percent = percent;
        pm.status = status;
        pm.totPercent = totPercent;
        pm.totStatus = totStatus;
        return pm;
    }

    @Override
    protected void readData(ByteBuffer data)
    {
        // Wire order is: controller address, unsigned short sub-address, then four unsigned bytes
        // for percent, status, totPercent and totStatus.
        ControllerAddress c = new ControllerAddress();
        c.readObject(data);
        // The sub-address is always read, even when the branch below ignores it, so the four
        // following bytes stay aligned.
        int aubaddr = TypeReader.readUnsignedShort(data);
        // If this message is from the CCU, then use the raw Address, otherwise save the CCU address and the AUbus
        // address
        if (c.isCcuAddress() || c.isDomainMaster())
        {
            address = new NodeAddress(c);
        }
        else
        {
            address = new NodeAddress(c.getDomainAddress(), c.getLocalControllerId(), aubaddr);
        }
        // Each of these four values is read as an unsigned byte, so each lies between 0 and 255.
        percent = TypeReader.readUnsignedByte(data);
        status = TypeReader.readUnsignedByte(data);
        totPercent = TypeReader.readUnsignedByte(data);
        totStatus = TypeReader.readUnsignedByte(data);
    }

    @Override
    public String print()
    {

        StringBuilder sb = new StringBuilder();
        sb.append(" address=").append(address).append(", percent=").append(percent).append(
            ", status=").append(status).append(", totPercent=").append(totPercent).append(
            ", totStatus=").append(totStatus);
        return sb.toString();
    }

}
