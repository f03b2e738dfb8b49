package pico.comm;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.crypt.AesCrypt;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.dap.MessageFactory;
import pico.comm.dap.MessageHeader;
import pico.comm.dap.messages.CloseComMessage;
import pico.comm.dap.messages.EnterDAPMessage;
import pico.comm.dap.messages.PingMessage;
import pico.comm.dap.messages.RecordFileType;
import pico.comm.dap.messages.RecordIdType;
import pico.comm.io.TypeReader;
import pico.utils.Pair;

/**
 * Represents a connection to a PICO System.
 *
 * There are two functions within a DAP Connection: 1) Controlling access to the
 * communication channel (socket) and 2) Providing programs with a means of
 * exchanging information with portal drivers depending on the particular system
 * objects involved.
 *
 * For #1 - The communication channel is both read-from and written-to by only
 * one thread at a time. For #2 - Each Connection has MessageQueues that can be
 * used by programs to exchange information over this connection with portal
 * interface drivers
 *
 * The developer must explicitly create and destroy message queues, but not low
 * level socket connections. For example: the connection is opened with open(),
 * it is idle until an error occurs or close() is called.
 *
 */
public class Connection {

    public final static int ERROR_NO_ERROR = 0;                  // no error
    public final static int ERROR_UNSUPPORTED_CLEVEL = 1;        // unsupported clevel
    public final static int ERROR_CONNECTION_DENIED = 2;         // device denied connection
    public final static int ERROR_CONNECTION_CLOSED = 3;         // server or network closed connection. idle connection terminated. network failure, description gives more details
    public final static int ERROR_CONNECTION_TIMEOUT = 4;        // connection timed out

    public final static int ERROR_UNSUPPORTED_SYSTEM_TYPE = 5;   // the device to which we attempted to connect does not support this SystemContext.
    public final static int ERROR_UNKNOWN = Integer.MAX_VALUE;   // unknown error. description gives more details
    public final static int DEFAULT_PORT = 80; // default PICO

    public final static int IN_BUFFER_SIZE = 65535;

    public final static int CONNECTION_RETRY_TIMER = 2000;

    public static final int NOTIFICATION_TIMER = 300;

    protected final static int TIMEOUT_READ = 10000;

    // in ms. how long to wait without incoming data before timing out
    private static final int TIME_ALLOWED_RECV_INACTIVITY = 15000;

    // in ms. how long after last message before decide to send a PingMessage
    private volatile int TIME_ALLOWED_SEND_INACTIVITY = 8000;

    private static final int MESSAGE_MAX_SIZE = 65535;
    private static final int RESEND_ATTEMPTS = 3;
    private static final int MAX_MESSAGE_QUEUES = 64; // maximum number of message queues per connection
    private static final String DAP_MODE_REQUEST = "DAP\r\n";
    private static final int LOWEST_SUPPORTED_CLEVEL = 20;
    private static final int HIGHEST_SUPPORTED_CLEVEL = 37;
    private static final short DEFAULT_CONNECTION_ID = 1;
    private static final short SELF_MESSAGE_OUTPUT_OWNERID = 0;

    private SystemContext systemContext;

    private final Lock threadLock = new ReentrantLock();

    private volatile boolean isClosing = false;
    private volatile int connectAttempts = RESEND_ATTEMPTS;

    // crypting related variables
    private final AesCrypt cryptProvider;
    private final Object endPointControllerAddressLockObject = new Object();
    private volatile ControllerAddress endPointControllerAddress = new ControllerAddress();

    private volatile boolean isOpen; // indicates if the connection is open
    private volatile boolean doLog; // debug mode: shows logging
    private volatile boolean secureMode;
    private final List<ConnectionEventListener> connListeners = Collections.synchronizedList(new ArrayList<>());
    private final String host;
    private int lastCreatedId;
    private volatile boolean disconnecting;
    private final List<byte[]> inMsgs;
    Thread workerThread;
    TransportChannel mChannel;
    ByteBuffer inBuf;
    ByteBuffer sendBuf;
    boolean unProcessedInData;
    List<MessageQueue> mQs;
    MessageQueue outQs;
    private static final boolean DEBUG_ACCEPT_INVALID_MD5CHECKSUM = false;
    private static final boolean DEBUG_DISABLE_ENCRYPTION = false;

    public String getSystemHostName() {
        return host;
    }

    private enum MessageReadState {

        None,
        Header,
        Data,
        Complete;
    }

    /**
     * Maps an IOException to a connection error code and accompanying data.
     *
     * @param e the exception
     * @return error code and data
     */
    private static Pair<Integer, Object> get_ioexception_reason(IOException e) {
        int reason = Integer.MAX_VALUE;
        Object data = e.getMessage();
        if (e instanceof UnsupportedClevelException) {

            reason = ERROR_UNSUPPORTED_CLEVEL;
            data = ((UnsupportedClevelException) e).getCLevel();
        } else if (e instanceof UnsupportedSystemTypeException) {
            reason = ERROR_UNSUPPORTED_SYSTEM_TYPE;
            data = ((UnsupportedSystemTypeException) e).getSystemType();
        } else if (e instanceof ConnectException) {
            reason = resolve_connectionexception((ConnectException) e);
        } else if (e instanceof ConnectionTimeoutException) {
            reason = ERROR_CONNECTION_CLOSED;
        } else if (e instanceof SocketTimeoutException) {
            reason = ERROR_CONNECTION_TIMEOUT;
        } else if (e instanceof SocketException) {
            reason = ERROR_CONNECTION_CLOSED;
        } else {
            // GENERAL IO EXCEPTION, NOT HANDLED
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        }
        return new Pair<>(reason, data);
    }

    private class SenderThread implements Runnable {

        @Override
        public void run() {
            // must not touch anything in the mQs in here, only the outQs

            try {
                while (!isClosing && mChannel.isActive()) {
                    Message m = outQs.waitMessage(50, false);
                    if (m != null) {
                        doSendMessage(m);

                        mChannel.resetLastSendTimeStamp();
                    } else {
                        if (mChannel.getSendInactivcityTime()
                                > TIME_ALLOWED_SEND_INACTIVITY) {
                            // nothing sent for TIME_ALLOWED_SEND_INACTIVITY, send a ping
                            doSendMessage(new PingMessage(), SELF_MESSAGE_OUTPUT_OWNERID);

                            mChannel.resetLastSendTimeStamp();
                        }
                    }

                }

                // if still active at this point this must be a client disconnect
                if (isClosing && mChannel.isActive()) {
                    // give the endpoint time to process the CloseCom before disconnecting
                    doSendMessage(new CloseComMessage(), SELF_MESSAGE_OUTPUT_OWNERID);
                    Thread.sleep(500);
                    doDisconnect(ERROR_NO_ERROR, null);
                }
            } catch (MessageQueueException ex) {
                // a message queue queued send message failed - this kills the connection
                String data = "MessageQueuException";
                if (ex.getMessage() != null) {
                    data = data + ": " + ex.getMessage();
                }
                log(data);
                doDisconnect(ERROR_CONNECTION_CLOSED, data);
            } catch (IOException ex) {
                // network problems

                if (!isClosing) {
                    Pair<Integer, Object> r = get_ioexception_reason(ex);
                    doDisconnect(r.fst, r.snd);
                } else {
                    doDisconnect(ERROR_NO_ERROR, null);
                }
            } catch (InterruptedException ex) {
                if (isClosing) {
                    doDisconnect(ERROR_NO_ERROR, null);
                } else {
                    Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                    doDisconnect(Integer.MAX_VALUE, ex.getMessage());
                }
            }

        }

    }

    private class ConnectionWorkerThread implements Runnable {

        private final String connectionString;

        public ConnectionWorkerThread(String connstring) {
            connectionString = connstring;
        }


        @Override
        public void run() {
            log("Connection Worker Thread up and running: " + connectionString);

            log("Trying to connect...");
            try {
                int attempt = 0;
                int maxattempts = connectAttempts;

                while (attempt < maxattempts && !Thread.currentThread().isInterrupted()) {
                    try {
                        mChannel.open();
                        break;
                    } catch (ConnectException ex) {
                        log("Connection failed. Trying again in 2 seconds.");
                        attempt++;
                        if (attempt == maxattempts) {
                            throw ex;
                        }
                        Thread.sleep(CONNECTION_RETRY_TIMER);
                    }
                    catch(SocketTimeoutException ex){
                        log("Connection got SocketTimeoutException. No retry");
                        throw ex;
                    }                    
                } 
                
                 log("Enters DAP protocol mode");
                 enterDapMode();
                 if (!mChannel.isActive()) {
                     return;
                 }
                 log("Connection main loop");

                 Thread sender = new Thread(new SenderThread());
                sender.setName("Vaka-Sender-Thread");
                sender.start();
                fireOnConnectEvent();
                while (!isClosing && mChannel.isActive()) {

                    boolean hadincoming = false;
                    Message m = doGetMessage(false);
                    if (m != null) {
                        mChannel.resetLastReceiveTimeStamp();
                        hadincoming = true;

                        short owner = m.getHeader().getMessageOwnerId();
                        if (owner != SELF_MESSAGE_OUTPUT_OWNERID) {
                            MessageQueue q = findMessageQueueById(mQs, owner);
                            if (q != null) {
                                if (!q.addMessage(m)) {
                                    removeMessageQueue(q);
                                }
                            } else {
                                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE,
                                        String.format("Received message could not be routed to message queue %d. The owner does not exist.", owner));

                            }
                        }
                    }

                    if (!hadincoming) {
                        if (mChannel.getReceiveInactivityTime() > TIME_ALLOWED_RECV_INACTIVITY) {
                            log("Nothing received for 15 seconds, timing out");
                            throw new ConnectionTimeoutException();
                        }
                    }

                }
                while (sender.isAlive()) {
                    sender.join(); // wait for sender thread to finish
                }

            } catch (MessageQueueException ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.INFO, null, ex);
                doDisconnect(ERROR_CONNECTION_CLOSED, null);
            } catch (IOException ex) {
                if (!isClosing) {
                    Pair<Integer, Object> r = get_ioexception_reason(ex);
                    doDisconnect(r.fst, r.snd);
                } else {
                    doDisconnect(ERROR_NO_ERROR, null);
                }
            } catch (InterruptedException ex) {
                if (isClosing) {
                    doDisconnect(ERROR_NO_ERROR, null);
                } else {
                    Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                    doDisconnect(Integer.MAX_VALUE, ex.getMessage());
                }
            }
        }

    }

    /**
     * A Connection represents a connection to an endpoint. A port of -1
     * selects the default port. Use createMessageQueue to send/receive
     * unsolicited requests/received messages.
     *
     */
    public Connection(String host, int port) {

        TransportChannel c = new TCPTransportChannel();
        c.setHostName(host);
        c.setPort(port == -1 ? DEFAULT_PORT : port);
        mChannel = c;

        inBuf = ByteBuffer.allocate(Connection.IN_BUFFER_SIZE);
        sendBuf = ByteBuffer.allocate(Connection.IN_BUFFER_SIZE);
        mQs = new ArrayList<>();
        outQs = new MessageQueue(SELF_MESSAGE_OUTPUT_OWNERID, null, "pico.comm.Connection");

        cryptProvider = new AesCrypt();
        inMsgs = new ArrayList<>();
        lastCreatedId = SELF_MESSAGE_OUTPUT_OWNERID;

        this.host = host;
    }

    /**
     * Checks if there is support for this particular system in this connection
     * implementation with the particular cLevel.
     *
     * @param dapsystemtype
     * @param dapclevel
     * @return system id (for SystemContext)
     * @throws ConnectionException
     */
    private static short check_system_compability(int dapsystemtype, int dapclevel) throws ConnectionException {
        short result = 0;
        switch (dapsystemtype) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 3;
                break;
            default:
                throw new UnsupportedSystemTypeException(dapsystemtype);
        }
        if (dapclevel > HIGHEST_SUPPORTED_CLEVEL || dapclevel < LOWEST_SUPPORTED_CLEVEL) {
            throw new UnsupportedClevelException(dapclevel);
        }
        return result;
    }

    private synchronized boolean initiateDisconnceting() {
        boolean result;
        if (!disconnecting) {
            disconnecting = true;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private synchronized void setDisconnecting(boolean value) {
        disconnecting = value;
    }

    private void doDisconnect(int reason, Object data) {
        if (initiateDisconnceting()) {

            setIsOpen(false);
            fireOnDisconnectEvent(reason, data);
            try {
                // this sleep is only for the OnDisconnect callbacks to be called before closing closes the connection
                Thread.sleep(NOTIFICATION_TIMER);
            } catch (InterruptedException ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                mChannel.close();
            } catch (IOException ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
            }
            log("Disconnected from ACS.");

            outQs.clear();
            // close all registered message queues
            threadLock.lock();
            try {
                for (MessageQueue q : mQs) {
                    q.close();
                }
            } finally {
                threadLock.unlock();
            }
            setDisconnecting(false);
        }
    }

    private String getWebSocketHandShakeMessage() {
        return new StringBuilder()
                .append("GET /ws_dap HTTP/1.1\r\n")
                .append("Host: ").append(host).append("\r\n")
                .append("Upgrade: websocket\r\n")
                .append("Connection: Upgrade\r\n")
                .append("\r\n").toString();
    }

    private void enterDapMode() throws IOException {
        int attempts = RESEND_ATTEMPTS;
        while (attempts > 0) {
            mChannel.setWebSocketMode(false);
            log("Requesting DAP mode");
            mChannel.send(DAP_MODE_REQUEST.getBytes("ISO-8859-1"));

            try {
                String r = peekResponse();
                if (r.contains("400")) {
                    // the server rejected the plain DAP request, fall back to websocket mode
                    log("Server answered EnterDAP with 400. Trying Websocket mode");
                    inBuf.clear();
                    mChannel.close();
                    mChannel.open();
                    mChannel.send(getWebSocketHandShakeMessage().getBytes("ISO-8859-1"));
                    r = peekResponse();

                    log("Response: \n " + r);
                    if (r.contains("101")) {
                        mChannel.setWebSocketMode(true);
                        inBuf.clear();

                        // websocket handshake ok, now resend DAP Mode Message
                        log("Websocket handshake successful. Request DAP Mode");
                        mChannel.send(DAP_MODE_REQUEST.getBytes("ISO-8859-1"));
                    } else if (r.contains("502")) {
                        // the endpoint is already in use by another user
                        log("Websocket handshake received 502 Bad Gateway. Another user is logged in");
                        doDisconnect(ERROR_CONNECTION_DENIED, "Websocket handshake received 502 Bad Gateway. Another user is logged in");
                        return;
                    } else {
                        log("Websocket handshake failed. Response:");
                        log(r);
                        attempts--;
                        continue;
                    }
                }
            } catch (ConnectionTimeoutException ex) {
                attempts--;
                continue;
            }

            Message resp;
            try {
                resp = doGetMessage(true);
            } catch (ConnectionTimeoutException ex) {
                attempts--;
                continue;
            }
            if (!(resp instanceof EnterDAPMessage)) {
                throw new DAPProtocolException();
            }
            EnterDAPMessage m = (EnterDAPMessage) resp;
            int clevel = m.getEndPointClevel();

            if (clevel >= 30) {
                // cLevel 30 and later allow a longer send inactivity before pinging
                TIME_ALLOWED_SEND_INACTIVITY = 10000;
            }

            // throws if the endpoint's system type or cLevel is unsupported
            short system = check_system_compability(m.getSystemTypeId(), clevel);
            systemContext = new SystemContext(system, m.getEndPointBlevel(), clevel);
            synchronized (endPointControllerAddressLockObject) {
                endPointControllerAddress = m.getHeader().getSourceControllerAddress();
            }
            log(String.format("Entered DAP mode (System Type: %d, cLevel: %d endPoint: %d)", system, clevel, endPointControllerAddress.getLocalControllerId()));

            break;

        }
        if (attempts <= 0) {
            throw new ConnectionTimeoutException();
        }
    }

    private void fireOnConnectEvent() {
        setIsOpen(true);
        Connection c = this;

        List<ConnectionEventListener> ls = new ArrayList<>(connListeners);
        // the callbacks run in a separate thread, so the worker thread
        // is not affected by them.
        log("Connection: fireOnConnectEvent: #ofListeners:" + connListeners.size());

        Thread t = new Thread(() -> {
            Iterator<ConnectionEventListener> i = ls.iterator();

            while (i.hasNext()) {
                i.next().onConnect(c);
            }
        }, "Thread-Connection FireOnConnect");
        t.start();
    }

    private void fireOnDisconnectEvent(int reason, Object data) {
        Connection c = this;

        List<ConnectionEventListener> ls = new ArrayList<>(connListeners);
        for (ConnectionEventListener l : ls) {
            l.onDisconnect(c, reason, data);
        }
    }

    private static byte[] try_extract_one_message(ByteBuffer in) {
        int startpos = in.position();
        int remaining = in.remaining();

        if (remaining >= 48) {
            byte soh = in.get();
            if (soh == 0x01) {
                byte soh2 = in.get();
                if (soh2 == 0x01) {
                    int mlen = TypeReader.readUnsignedShort(in);
                    if (remaining >= mlen) {
                        // found one
                        in.position(startpos);
                        byte[] m = new byte[mlen];
                        in.get(m);
                        return m; // extracted a full message
                    }
                }
            }
        }
        // did not find a message
        in.position(startpos);
        return null;
    }

    /**
     * @param buf Buffer to decrypt
     * @param cryptprovider Provider object for encryption/decryption
     * @return either decrypted buffer (buf) or original buffer if the message
     * is not encrypted
     * @throws GeneralSecurityException
     */
    private static ByteBuffer decrypt_message(byte[] buf, AesCrypt cryptprovider) throws GeneralSecurityException {

        ByteBuffer newbuf = ByteBuffer.wrap(buf);

        // is message encrypted ?
        if ((buf[11] & 1) > 0) {

            byte[] crypt = Arrays.copyOfRange(buf, 12, buf.length);
            byte[] plain = cryptprovider.messageDecrypt(crypt);

            newbuf.position(12);
            newbuf.put(plain);
            newbuf.flip();

        }
        return newbuf;
    }

    public static byte[] calculate_md5(byte[] bs) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            return d.digest(bs);

        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }

    // if sent md5sum is composed in this zero array, don't check it.
    private final static byte[] ZERO_BYTES = new byte[16];

    private static boolean verify_messagedigest(byte[] digest_data, byte[] md5checksum) {
        return (Arrays.equals(md5checksum, ZERO_BYTES) || Arrays.equals(md5checksum, calculate_md5(digest_data)));
    }

    private Message processOneInMessage() throws IOException {

        byte[] mbuf = inMsgs.remove(0);

        ByteBuffer newbuf = null;
        try {

            newbuf = decrypt_message(mbuf, cryptProvider);

        } catch (GeneralSecurityException ex) {
            log("Failed to decrypt message " + ex.getMessage());
        }
        if (newbuf != null) {
            MessageHeader h = MessageHeader.getFromBuffer(newbuf);

            // message digest is calculated without any padding from offset 44
            byte[] digest_data = Arrays.copyOfRange(mbuf, 44, mbuf.length);

            if (!DEBUG_ACCEPT_INVALID_MD5CHECKSUM && !verify_messagedigest(digest_data, h.getMD5Checksum())) {

                StringBuilder sb = new StringBuilder();
                sb.append(String.format("Received invalid message digest 0x%02x:0x%02x, ownerId = %d, srcControllerAddr = %s, dstControllerAddr = %s, srcConnId = %d, dstConnId = %d, flags = 0x%02x, size = %d",
                        h.getMessageClass(), h.getMessageType(), h.getMessageOwnerId(), h.getSourceControllerAddress(), h.getDestControllerAddress(), h.getSourceConnectionId(), h.getDestConnectionId(), h.getFlags(), h.getMessageSize()));
                sb.append("\n");
                sb.append("digest_data [");
                short[] unsigneddata = new short[digest_data.length];
                for (int k = 0; k < digest_data.length; k++) {
                    unsigneddata[k] = (short) (((short) digest_data[k] & 0xff));
                }
                String sep = "";
                for (short data : unsigneddata) {
                    sb.append(sep).append(String.format("%02X", data));
                    sep = ",";
                }
                sb.append("]");

                Logger.getLogger(Connection.class.getName()).log(Level.WARNING, sb.toString());
            } else {
                Message m = MessageFactory.createMessage(systemContext, h, newbuf);
                if (m != null) {
                    if (doLog) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("Received 0x%02x:0x%02x (%s), ownerId = %d, srcControllerAddr = %s, dstControllerAddr = %s, srcConnId = %d, dstConnId = %d, flags = 0x%02x, size = %d",
                                h.getMessageClass(), h.getMessageType(), m.getClass().getSimpleName(), h.getMessageOwnerId(), h.getSourceControllerAddress(), h.getDestControllerAddress(), h.getSourceConnectionId(), h.getDestConnectionId(), h.getFlags(), h.getMessageSize()));
                        if (m instanceof RecordFileType) {
                            RecordFileType rft = (RecordFileType) m;
                            short fileType = rft.getFileType();
                            sb.append(", fileType = ").append(fileType);

                        }
                        if (m instanceof RecordIdType) {
                            RecordIdType rec = (RecordIdType) m;
                            int recordId = rec.getRecordId();
                            sb.append(", recId = " + recordId);

                        }
                        Logger.getLogger(Connection.class.getName()).log(Level.INFO, sb.toString());

                    }

                    return m;
                } else {
                    log("Unsupported message type:  " + h.getMessageType());

                }

            }
        }

        return null;
    }

    private String peekResponse() throws IOException {
        int bytesread;
        long readstarttime = new Date().getTime();
        do {

            bytesread = mChannel.read(inBuf);
            if (Math.abs(new Date().getTime() - readstarttime) >= TIMEOUT_READ) {
                log("peekResponse timeout inMessageQueueSize: "
                        + inMsgs.size());
                throw new ConnectionTimeoutException();
            }

        } while (bytesread <= 0);

        byte[] m = new byte[bytesread];
        ByteBuffer b = inBuf.asReadOnlyBuffer();
        b.flip();
        b.get(m);
        return new String(m);
    }

    private Message doGetMessage(boolean forcewait) throws IOException {
        // Check if buffered message in and return

        if (!inMsgs.isEmpty()) {            
            return processOneInMessage();
        }

        int bytesread;

        long readstarttime = new Date().getTime();
        do {

            bytesread = mChannel.read(inBuf);

            if (Math.abs(new Date().getTime() - readstarttime) >= TIMEOUT_READ) {
                log("doGetMessage timeout inMessageQueueSize: "
                        + inMsgs.size());
                throw new ConnectionTimeoutException();
            }

            if (bytesread > 0) {

                inBuf.flip();
                
                while (inBuf.hasRemaining()) {
                    byte[] m = try_extract_one_message(inBuf);
                    if (m != null) {
                        inMsgs.add(m);
                    }else{
                        break;
                    }
                }
                inBuf.compact();
                
                if (!inMsgs.isEmpty()) {
                    return processOneInMessage();
                }

            }

        } while (inBuf.position() != 0 || forcewait);
        

        return null;

    }

    private void doSendMessage(Message m) throws IOException {

        // set some necessary header information
        MessageHeader h = m.getHeader();

        h.setSourceConnectionId(DEFAULT_CONNECTION_ID);
        h.setSourceControllerAddress(endPointControllerAddress);
        if (!secureMode && (h.getFlags() & 1) == 1) {
            h.setFlags(h.getFlags() ^ 1);
        }
        if (!ControllerAddress.isValidControllerAddress(h.getDestControllerId())) {
            h.setDestControllerAddress(endPointControllerAddress);
        }

        sendBuf.clear(); // prepare for message write

        // write the message.
        m.writeObject(sendBuf);

        int size = sendBuf.position(); // this is the message size
        boolean doencrypt = secureMode && ((h.getFlags() & 0x01) == 1);

        // message digest is calculated without any padding
        byte[] digestdata = new byte[size - 44];
        sendBuf.position(44);
        sendBuf.get(digestdata);

        // after this the MD5 (16 bytes) will be written at its offset
        sendBuf.position(28);
        // Write a checksum of calculated data (after offset 44)
        // The data may be padded by zeros until the size is multiple of 16 for crypting
        if (doencrypt && digestdata.length % 16 != 0) {
            int padlen = digestdata.length + 16 - (digestdata.length % 16);
            byte[] pad = new byte[padlen];

            System.arraycopy(digestdata, 0, pad, 0, digestdata.length);

            sendBuf.put(calculate_md5(pad));
        } else {
            // digest is calculated from the original data
            sendBuf.put(calculate_md5(digestdata));
        }

        // if encryption is enabled, encrypt the message and replace the
        // unencrypted data
        if (doencrypt) {
            // message data from offset 28
            byte[] plain = new byte[size - 28];
            sendBuf.position(28);

            sendBuf.get(plain);

            try {
                byte[] encrypted = cryptProvider.messageEncrypt(plain);

                // this is the new size with header included
                size = 12 + encrypted.length;

                sendBuf.position(12);
                sendBuf.put(encrypted);
                sendBuf.rewind();
                h.updateMessageSize(size, sendBuf);

            } catch (GeneralSecurityException ex) {
                log(String.format("Failed to encrypt message 0x%02x:0x%02x (%s), %s", h.getMessageClass(), h.getMessageType(), m.getClass().getSimpleName(), ex.getMessage()));
                return;
            }

        }

        sendBuf.rewind();

        if (doLog) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Sending 0x%02x:0x%02x (%s), ownerid = %d, srcControllerAddr = %s, destControllerAddr = %s, srcConnId = %d, dstConnId = %d, flags = 0x%02x, size = %d",
                    h.getMessageClass(), h.getMessageType(), m.getClass().getSimpleName(), h.getMessageOwnerId(), h.getSourceControllerAddress(), h.getDestControllerAddress(), h.getSourceConnectionId(), h.getDestConnectionId(), h.getFlags(), size));
            if (m instanceof RecordFileType) {
                RecordFileType rec = (RecordFileType) m;
                sb.append(", fileType = ").append(rec.getFileType());
            }
            if (m instanceof RecordIdType) {
                RecordIdType rec = (RecordIdType) m;
                sb.append(", recId = " + rec.getRecordId());
            }
            Logger.getLogger(Connection.class.getName()).log(Level.INFO, sb.toString());


        }

        mChannel.send(sendBuf, size);

    }

    private void doSendMessage(Message m, short ownerid) throws IOException {
        m.getHeader().setMessageOwnerId(ownerid);
        doSendMessage(m);
    }

    private MessageQueue findMessageQueueById(List<MessageQueue> qs, int qid) {
        threadLock.lock();
        try {
            for (MessageQueue q : qs) {
                if (qid == q.getId()) {
                    return q;
                }
            }
        } finally {
            threadLock.unlock();
        }
        return null;
    }

    private void log(String msg) {
        Logger.getLogger(Connection.class.getName()).log(Level.INFO, msg);
    }

    private static int resolve_connectionexception(ConnectException e) {
        String m = e.getMessage().toLowerCase();
        if (m.contains("connection refused")) {
            return Connection.ERROR_CONNECTION_DENIED;
        } else if (m.contains("connection timed out")) {
            return Connection.ERROR_CONNECTION_TIMEOUT;
        } else {

            return Connection.ERROR_UNKNOWN;
        }

    }

    private void setIsOpen(boolean value) {
        isOpen = value;
    }

    public void addConnectionEventListener(ConnectionEventListener l) {
        if (!connListeners.contains(l)) {
            connListeners.add(l);
        }
    }

    public List<ConnectionEventListener> getAllConnectionEventListeners() {
        List<ConnectionEventListener> tmplist = new ArrayList<>(connListeners.size());
        tmplist.addAll(connListeners);
        return tmplist;
    }

    /**
     * Closes the connection and waits for the worker thread to finish. Does
     * nothing if a close is already in progress. Closing a connection is
     * a long running task that may take a while to complete, because all other
     * resources must clean up first.
     *
     */
    public void close() {
        if (!isClosing) {
            isClosing = true;

            try {
                while (workerThread != null && workerThread.isAlive()) {
                    workerThread.join();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                workerThread = null;
                isClosing = false;
            }

        }
    }

    public MessageQueue createMessageQueue() {
        return createMessageQueue("Vapi-call");
    }

    /**
     * Use this method to get a new, empty message queue to handle send/receive
     * messages from this connection. A new message queue is created which is
     * then added to a queue of all message queues that is handled by this
     * connection.
     *
     * @return A reference to the newly created queue, or null if no queue id
     * is available.
     */
    public MessageQueue createMessageQueue(String callingclass) {
        int availid = -1;

        threadLock.lock();
        try {
            for (int i = lastCreatedId + 1; i
                    <= MAX_MESSAGE_QUEUES; i++) {
                if (findMessageQueueById(mQs, i) == null && i != SELF_MESSAGE_OUTPUT_OWNERID) {
                    // free id found, take it
                    availid = i;
                    break;
                }
            }
            if (availid == -1) {
                for (int i = 0; i <= lastCreatedId; i++) {
                    if (findMessageQueueById(mQs, i) == null && i != SELF_MESSAGE_OUTPUT_OWNERID) {
                        // free id found, take it
                        availid = i;
                        break;
                    }
                }
            }

            if (availid == -1) {
                Logger.getLogger(Connection.class.getName()).log(Level.WARNING,
                        "Unable to create a new message queue, maximum number of queues is reached.");
                return null;

            } else {
                MessageQueue q = new MessageQueue(availid, outQs, callingclass);
                mQs.add(q);
                lastCreatedId = availid;
                return q;
            }
        } finally {
            threadLock.unlock();
        }
    }

    public long getBytesReceived() {
        return mChannel.getBytesReceived();
    }

    public long getBytesSent() {
        return mChannel.getBytesSent();
    }

    public SystemContext getSystemContext() {
        return systemContext;
    }

    public Date getConnectedSince() {
        return mChannel.getConnectedSince();
    }

    public ControllerAddress getConnectionEndPointAddress() {
        synchronized (endPointControllerAddressLockObject) {
            return endPointControllerAddress;
        }
    }

    public int getConnectionAttempts() {
        return connectAttempts;
    }

    public EncryptionKeyProvider getEncryptionKeyProvider() {
        return cryptProvider;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public boolean channelIsOpen() {
        boolean result = false;
        if (mChannel != null) {
            result = mChannel.isActive();
        }
        return result;
    }

    public boolean inSecureMode() {
        return secureMode;
    }

    /**
     * Enables logging of sent and received messages.
     *
     * @param enabled If <b>true</b>, sent and received messages are logged
     */
    public void logMode(boolean enabled) {
        doLog = enabled;
    }

    /**
     * Starts a worker thread that connects to the endpoint, trying up to the
     * configured number of connection attempts. Logs a warning if a previous
     * worker thread is still alive.
     *
     */
    public void open() {

        String connname = toString();
        if (workerThread != null && workerThread.isAlive()) {
            Logger.getLogger(Connection.class.getName()).log(Level.WARNING, "workerThread is still alive while another open() is requested.");
        }
        workerThread = new Thread(new ConnectionWorkerThread(connname));
        workerThread.setName("Vaka-Connection-Thread");
        workerThread.start();
    }

    /**
     * Removes a connection event listener.
     *
     * @param l Listener to remove
     */
    public void removeConnectionEventListener(ConnectionEventListener l) {
        connListeners.remove(l);
    }

    public void removeAllConnectionEventListeners() {
        connListeners.clear();
    }

    /**
     * Removes a message queue from this connection.
     *
     * @param q
     */
    public void removeMessageQueue(MessageQueue q) {
        threadLock.lock();
        try {
            q.close();
            mQs.remove(q); // remove from queue list
        } finally {
            threadLock.unlock();
        }

    }

    public void setConnectionAttempts(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException();
        }
        connectAttempts = value;
    }

    public void setSecureMode(boolean value) {
        secureMode = value;
    }

    /**
     * Prints connection messages and queues registered with this
     * pico.comm.Connection.
     *
     * @return Dump of message queue contents
     */
    public String printMessageQueue() {

        StringBuilder sb = new StringBuilder();
        threadLock.lock();
        try {
            sb.append(getClass().getName()).append(".printMessageQueue - input queue\n");
            mQs.forEach((MessageQueue m) -> {
                sb.append(m.printQueue()).append("\n");
            });
            sb.append("printMessageQueue - output queue\n");
            sb.append(outQs.printQueue());
        } finally {
            threadLock.unlock();
        }
        return sb.toString();
    }

}
