/*
 * Turns a received DAP header and its payload buffer into a typed message object. The header's
 * message class and type pick the concrete subclass through a switch on class and then on type.
 * The header and buffer are handed to that subclass's constructor, and some constructors also take
 * the local system context. An unknown class, or an unknown type within a known class, returns
 * null rather than throwing, so callers must check for null. An IOException thrown by a
 * constructor passes straight through to the caller.
 */
package pico.comm.dap;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.messages.CheckVersionResultMessage;
import pico.comm.dap.messages.CloseComMessage;
import pico.comm.dap.messages.CommitFirmwareImageErrorMessage;
import pico.comm.dap.messages.ControllerListMessage;
import pico.comm.dap.messages.DBChangeMessage;
import pico.comm.dap.messages.DBListMessage;
import pico.comm.dap.messages.DBRecordMessage;
import pico.comm.dap.messages.DeviceDetectedMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.DeviceNodeListMessage;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.dap.messages.DoorStateMessage;
import pico.comm.dap.messages.EnterDAPMessage;
import pico.comm.dap.messages.EventDatesMessage;
import pico.comm.dap.messages.EventMessage;
import pico.comm.dap.messages.FileBlockDownloadMessage;
import pico.comm.dap.messages.FileUploadResultMessage;
import pico.comm.dap.messages.LoginChallengeMessage;
import pico.comm.dap.messages.LoginDeniedMessage;
import pico.comm.dap.messages.LoginGrantedMessage;
import pico.comm.dap.messages.NodeOnlineMapMessage;
import pico.comm.dap.messages.NofItemsInDbMessage;
import pico.comm.dap.messages.OnlineStateMessage;
import pico.comm.dap.messages.PingMessage;
import pico.comm.dap.messages.ProgressMessage;
import pico.comm.dap.messages.RequestNextFileBlockMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.comm.dap.messages.StartFileDownloadMessage;
import pico.comm.dap.messages.StorageBlockMessage;
import pico.comm.dap.messages.StorageMetaDataMessage;
import pico.comm.dap.messages.SystemIdMessage;
import pico.comm.dap.messages.SystemTimeMessage;
import pico.comm.dap.messages.USBStorageCopyCompleteMessage;
import pico.comm.dap.messages.ZoneOccupantsMessage;

/**
 * In order to easily recreate [received] messages based on their class and type parameters we use a factory class.
 */
public class MessageFactory {

    /**
     * The factory method extracts the message into the corresponding object.
     * 
     * @param context
     *            The *local* system context.
     * @param header
     *            The DAP message header.
     * @param buffer
     *            The buffer holding the message data.
     * @return The constructed DAP message in form of an object or null if the class-type combination is not supported.
     * @throws IOException
     *             In case a corrupted message has been received.
     */
    public static Message createMessage(SystemContext context, MessageHeader header, ByteBuffer buffer) throws IOException 
    {
        // Class and type are read once up front. A type number only has meaning within its class:
        // type 42 gives LoginDeniedMessage under COMMUNICATION but DBChangeMessage under DB.
        int messageClass = header.getMessageClass();
        int messageType = header.getMessageType();

        switch (messageClass) 
        {
            
        // Only one type is handled in this class. Type 13 builds a NodeOnlineMapMessage, and any
        // other type returns null.
        case (MessageClass.DCIP_COMMUNICATION) : switch(messageType)
            {
            
            // Class DCIP_COMMUNICATION
            case 13:
                return new NodeOnlineMapMessage(header, buffer);
            default:
                // Each inner branch ends in a return, which also leaves the outer switch. No break
                // is needed, and control never falls through into the next class's case.
                return null;
            }
            
            
            
        // Among these types, only ControllerListMessage and DiagnosticsMessage receive the local
        // context. The others are built from the header and buffer alone.
        case MessageClass.COMMUNICATION:
            switch (messageType) 
            {
        
                // Class COMMUNICATION
            case 32:
                return new EnterDAPMessage(header, buffer);
            case 33:
                return new PingMessage(header, buffer);
            case 35:
                return new ControllerListMessage(context, header, buffer);
            case 39:
                return new LoginChallengeMessage(header, buffer);
            case 41:
                return new LoginGrantedMessage(header, buffer);
            case 42:
                return new LoginDeniedMessage(header, buffer);
            case 44:
                return new ResultMessage(header, buffer);
            case 45:
                return new CloseComMessage(header, buffer);
            case 47:
                return new DiagnosticsMessage(context, header, buffer);
            case 49:
                return new DeviceNodeListMessage(header, buffer);
            case 51:
                return new DeviceNodeInfoMessage(header, buffer);
            case 53:
                return new SystemIdMessage(header, buffer);
            default:
                return null;
            }
        // Every DB message is built with the local system context, unlike most messages in the
        // other classes.
        case MessageClass.DB:
            switch (messageType) {
            
                // Class DB
            case 34:
                return new DBListMessage(context, header, buffer);
            case 36:
                return new DBRecordMessage(context, header, buffer);
            case 42:
                return new DBChangeMessage(context, header, buffer);
            default:
                return null;
            }
        // The handled type numbers are not contiguous. A gap such as 35 or 37 reaches the default
        // branch and returns null.
        case MessageClass.SYSTEM:
            switch (messageType) {
        
                // Class SYSTEM
            case 34:
                return new SystemTimeMessage(header, buffer);
            case 36:
                return new RequestNextFileBlockMessage(header, buffer);
            case 40:
                return new CommitFirmwareImageErrorMessage(header, buffer);
            case 41:
                return new FileUploadResultMessage(header, buffer);
            case 43:
                return new StorageMetaDataMessage(header, buffer);
            case 45:
                return new StorageBlockMessage(header, buffer);
            case 47:
                return new USBStorageCopyCompleteMessage(header, buffer);
            case 51:
                return new ProgressMessage(header, buffer);
                // File download only
            case 56:
                return new StartFileDownloadMessage(header, buffer);
            case 64:
                return new FileBlockDownloadMessage(header, buffer);

            case 68:
                return new CheckVersionResultMessage(header, buffer);
            default:
                return null;
            }
        case MessageClass.EVENT:
            switch (messageType) {
        
                // Class EVENT
            case 32:
            // Types 32 and 50 share one label, so both build an EventMessage from the same header
            // and buffer.
            case 50:
                return new EventMessage(header, buffer);
            case 39:
                return new DoorStateMessage(header, buffer);
            case 48:
                // OnlineStateMessage and DeviceDetectedMessage are the only EVENT messages that
                // get the context.
                return new OnlineStateMessage(context, header, buffer);
            case 49:
                return new DeviceDetectedMessage(context, header, buffer);
            case 52:
                return new ZoneOccupantsMessage(header, buffer);
            case 58:
                return new NofItemsInDbMessage(header, buffer);
            case 61:
                return new EventDatesMessage(header, buffer);
            default:
                return null;
            }
        
        // Any other class returns null without touching the buffer, so its position stays where it
        // was. This includes SECURITY, DOOR_CONTROL and TEST, which are defined in MessageClass
        // but not handled here.
        default:
            return null;
        }
    }
}
