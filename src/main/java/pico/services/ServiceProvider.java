/*
 * Wraps one Connection with its own MessageQueue for request/response traffic and keeps that queue
 * in step with the connection. The constructor registers this object as a connection listener and
 * creates the queue. onConnect replaces the queue and onDisconnect drops it, so mQ is null between
 * a disconnect and the next connect. The request and wait methods go through mQ and check each
 * reply against the caller's allowed message classes, turning queue failures into PicoException
 * codes. close detaches the queue and the listener from the connection.
 */
package pico.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.Connection;
import pico.comm.ConnectionEventListener;
import pico.comm.MessageQueue;
import pico.comm.MessageQueueClosedException;
import pico.comm.MessageQueueException;
import pico.comm.MessageQueueTimeoutException;
import pico.comm.dap.Message;
import pico.utils.PicoException;

/**
 * Provides helper methods for common message communication operations and
 * monitors the connection object for network changes.
 */
public class ServiceProvider implements ConnectionEventListener {

    private static final Logger LOG = Logger.getLogger(ServiceProvider.class.getName());
    private final Connection connection;
    private MessageQueue mQ;

    public ServiceProvider(Connection c) {
        this(c, "ServiceProvider constructor");
    }

    /**
     * Registers as a listener before creating the queue; callingClass becomes the label passed to
     * createMessageQueue.
     */
    public ServiceProvider(Connection c, String callingClass) {
        connection = c;
        connection.addConnectionEventListener(this);
        mQ = c.createMessageQueue(callingClass);
    }

    /**
     * Calls close when the object is collected, so a provider that was never closed still detaches
     * from the connection.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
    
    public Connection getConnection() {
        return connection;
    }

    public MessageQueue getMessageQueue() {
        return mQ;
    }

    /**
     * Removes the queue only while one is held. After onDisconnect set mQ to null, only the
     * listener is removed.
     */
    public void close() {
        if (connection != null) {
            if (mQ != null) {
                connection.removeMessageQueue(mQ);
            }
            connection.removeConnectionEventListener(this);
        }
    }

    /**
     * Posts without waiting for a reply; a MessageQueueException becomes code 6.
     */
    public void postMessage(Message m) throws PicoException {
        try {
            mQ.postMessage(m);
        } catch (MessageQueueException ex) {
            throw new PicoException(6, ex, null);
        }
    }

    /**
     * Delegates with timeout -1 and, through requestResponseWithTimeout, never returns null.
     */
    public Message requestResponse(Message request, Class... possibleresponses)
            throws PicoException {
        return requestResponseWithTimeout(request, -1, possibleresponses);
    }

    /**
     * @return not null response message
     * @throws PicoException if response timed out
     */
    public Message requestResponseWithTimeout(Message request,
            int timeout, Class... possibleresponses) throws PicoException {

        // requestResponse returns null only for a queue timeout, which this overload turns into
        // code 8.
        Message result = requestResponse(request, timeout, possibleresponses);
        if (result == null) {
            throw new PicoException(8);
        }
        return result;
    }

    /**
     * Posts the request and waits for the next message on this queue; when classes are given, the
     * reply must be an instance of one, or it is logged and code 6 is thrown. A queue timeout
     * returns null instead; interruption maps to code 7 and other queue errors to 6.
     */
    public Message requestResponse(Message request, int timeout, Class... possibleresponses)
            throws PicoException {
        try {
            Message recmsg = mQ.postAndWaitForMessage(request, timeout);

            if (possibleresponses != null 
                    && possibleresponses.length > 0) {
                for (Class c : possibleresponses) {
                    if (c.isInstance(recmsg)) {
                        return recmsg;
                    }
                }

                LOG.log(Level.SEVERE, "Error unexpected msg received in queue = "
                        + mQ.getId() + ", response message = " + (recmsg != null ? recmsg.print() : "null"));
                throw new PicoException(6);

            } else {
                return recmsg;
            }

        } catch (InterruptedException ex) {
            throw new PicoException(7, ex, null);
        } catch (MessageQueueTimeoutException ex) {
            return null;
        } catch (MessageQueueException ex) {
            throw new PicoException(6, ex, null);
        } 
    }

    /**
     * Accepts recmsg only if it is an instance of chosenresp; a message of another allowed class
     * is dropped, and the method waits again and recurses. Example with allowed {A, B} and chosen
     * B: an A arrives and is discarded, waitForMessage then gets a B, and the B is returned. A
     * message of no allowed class, or the null returned when the follow-up wait times out, ends in
     * code 6.
     */
    private Message checkPossibleResponses(Message recmsg,
            Class[] possibleresponses, Class chosenresp, int timeout) throws PicoException {
        boolean found = false;
        for (Class c : possibleresponses) {
            if (c.isInstance(recmsg)) {
                found = true;
                if (chosenresp.isInstance(recmsg)) {
                    return recmsg;
                }
            }
        }
        if (found) {
            Message m = waitForMessage(possibleresponses, timeout);
            return checkPossibleResponses(m, possibleresponses, chosenresp, timeout);
        } else {
            LOG.log(Level.SEVERE, "Error unexpected msg received in queue = "
                    + mQ.getId() + ", " + (recmsg != null ? recmsg : "null"));
            throw new PicoException(6);
        }
    }

    /**
     * Unlike requestResponse, only a timeout of the first wait returns null; later waits inside
     * checkPossibleResponses end in code 6 on timeout.
     */
    public Message requestSpecificResponse(Message request,
            int timeout, Class[] possibleresponses, Class chosenresp) throws PicoException {
        try {
            Message recmsg = mQ.postAndWaitForMessage(request, timeout);
            return checkPossibleResponses(recmsg, possibleresponses, chosenresp, timeout);
        } catch (InterruptedException ex) {
            throw new PicoException(7, ex, null);
        } catch (MessageQueueTimeoutException ex) {
            return null;
        } catch (MessageQueueException ex) {
            throw new PicoException(6, ex, null);
        } 
    }

    public Message waitMessage(int timeout, boolean throwExceptionOnTimeout) 
            throws InterruptedException, MessageQueueException {
        return mQ.waitMessage(timeout, throwExceptionOnTimeout);
    }

    public Message waitForMessage(Class[] messages, int timeout)
            throws PicoException {
        try {
            // Passing true makes a timeout arrive as MessageQueueTimeoutException, which is
            // returned below as null.
            Message recmsg = mQ.waitMessage(timeout, true);

            if (messages != null 
                    && messages.length > 0) {
                for (Class m : messages) {
                    if (m.isInstance(recmsg)) {
                        return recmsg;
                    }
                }
                // On a mismatch it logs the message, the expected class names and the connection's
                // queue dump before throwing code 6.
                LOG.log(Level.SEVERE, "Error unexpected msg received " + (recmsg != null ? recmsg.print() + "\n" : "null") +
                        " on queue " + mQ.getId());
                String s = "";
                for (Class c : messages) {
                    s = s + c.getSimpleName() + ", ";
                }
                LOG.log(Level.SEVERE, "Expected one of the following messages: " +s );
                LOG.log(Level.SEVERE, " error. Printing message queue\n" + connection.printMessageQueue());
                throw new PicoException(6);
            } else {
                return recmsg;
            }

        } catch (InterruptedException ex) {
            throw new PicoException(7, ex, null);
        } catch (MessageQueueClosedException ex) {
            throw new PicoException(7, ex, null);
        } catch (MessageQueueTimeoutException ex) {
            return null;
        } catch (MessageQueueException ex) {
            throw new PicoException(6, ex, null);
        }
    }
    //************* CONNECTION LISTENER *********//

    @Override
    public void onConnect(Connection src) {
        // Swaps in a fresh queue named after the runtime class, removing any old one first so the
        // connection does not keep both.
        if (connection != null) {
            if (mQ != null) {
                connection.removeMessageQueue(mQ);
            }
            mQ = connection.createMessageQueue(getClass().getName() + ".onConnect");
        } else {
            mQ = null;
        }
    }

    @Override
    public void onDisconnect(Connection source, int reason, Object data) {
        // mQ stays null until the next onConnect, so getMessageQueue returns null in between.
        if (connection != null && mQ != null) {
            connection.removeMessageQueue(mQ);
            mQ = null;
        }
    }
}
