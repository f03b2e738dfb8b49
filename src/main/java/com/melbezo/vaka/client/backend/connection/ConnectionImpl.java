/*
 * Wraps a pico connection for one address and port, opens it, and hands out login sessions over
 * it. openTry claims the attempt under the pico connection's monitor and then waits on that
 * monitor for the inner listener's connect or disconnect event. getSessionPrivate waits on the
 * same monitor while an attempt is running, so the pico connection object is the shared lock and
 * the wake-up channel for both. Callers must open, or at least start opening, before asking for a
 * session; otherwise getSession throws IOException.
 */
package com.melbezo.vaka.client.backend.connection;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.connection.ConnectionEventListener;
import com.melbezo.vaka.client.api.connection.CouldNotConnectException;
import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.exceptions.LoginFailedException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.backend.connection.session.SessionImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionImpl implements Connection {

    //<editor-fold desc="Instance Fields" defaultstate="collapsed">
    private final pico.comm.Connection connection;
    private final String address;
    protected final VakaLogger logger;
    private SessionImpl session;
    private final ConnectionEventListenerInternal internalListener;
    private volatile boolean tryingToEstablishConnection = false; //We don't want to do more tries while trying to establish a connection, so we keep track of it here
    //</editor-fold>

    class ConnectionEventListenerInternal implements pico.comm.ConnectionEventListener {

        /**
         * A copy-on-write list lets listeners be added or removed while an event is being
         * delivered, because each loop walks a snapshot and never sees a concurrent-modification
         * error.
         */
        private final List<com.melbezo.vaka.client.api.connection.ConnectionEventListener> listeners;
        private final com.melbezo.vaka.client.api.connection.Connection connection;

        /**
         * The API connection given here is what listeners receive as the event source, rather than
         * the pico object.
         */
        public ConnectionEventListenerInternal(com.melbezo.vaka.client.api.connection.Connection c) {
            listeners = new CopyOnWriteArrayList<>();
            connection = c;
        }

        public void addListener(com.melbezo.vaka.client.api.connection.ConnectionEventListener l) {
            listeners.add(l);
        }

        public void removeListener(com.melbezo.vaka.client.api.connection.ConnectionEventListener l) {
            listeners.remove(l);
        }

        @Override
        public void onConnect(pico.comm.Connection source) {
            // source is the pico connection this listener was registered on in the constructor.
            // notifyAll wakes every thread waiting in openTry or getSessionPrivate.
            synchronized (source) {
                source.notifyAll();
            }
            for (com.melbezo.vaka.client.api.connection.ConnectionEventListener l : listeners) {
                l.onConnect(connection);
            }
        }

        @Override
        public void onDisconnect(pico.comm.Connection source, int reason, Object data) {
            // Waiters are woken before listeners run, so a failed attempt releases openTry and
            // getSessionPrivate even if a listener is slow.
            synchronized (source) {
                source.notifyAll();
            }
            // Uses the enclosing ConnectionImpl's logger, which the constructor sets before this
            // listener is registered.
            logger.log("Closing the connection", LoggingConstants.LogLevel.INFO);
            for (com.melbezo.vaka.client.api.connection.ConnectionEventListener l : listeners) {
                l.onDisconnect(connection, ConnectionEventListener.ConnectionErrorReason.create(reason));
            }
        }

    }

    //<editor-fold desc="Constructor" defaultstate="collapsed">
    /**
     * Creates an instance of the connection without actually opening the
     * connection.
     *
     *
     * @param address IP address
     * @param port portnumber
     */
    public ConnectionImpl(String address, int port) {
        // The logger is created first because the inner listener's onDisconnect writes to it once
        // it is registered below.
        logger = new VakaLogger(this, LoggingConstants.Logging.Connection);

        this.address = address;
        // Only builds the pico connection object; nothing is opened until open or openTry runs.
        connection = new pico.comm.Connection(address, port);

        internalListener = new ConnectionEventListenerInternal(this);
        // From here on every pico connect or disconnect event reaches the inner listener, which is
        // what ends the waits in openTry.
        connection.addConnectionEventListener(internalListener);
    }
    //</editor-fold>

    public pico.comm.Connection getConnection() {
        return this.connection;
    }

    @Override
    public synchronized void addConnectionListener(com.melbezo.vaka.client.api.connection.ConnectionEventListener listener) {
        internalListener.addListener(listener);
    }

    @Override
    public void close() {
        // The session is logged out before the pico connection is closed, so the logoff can still
        // use the open link; logout itself also sleeps for two seconds.
        logger.log("Closing the connection", LoggingConstants.LogLevel.INFO);
        if (session != null) {
            session.logout();
        }
        connection.close();
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public Session getSession(String username, byte[] password) throws LoginFailedException, IOException {
        // ISO-8859-1 maps each byte to exactly one character in the range 0 to 255, so bytes
        // {0x61, 0x62} become "ab" and no byte is lost.
        return getSessionPrivate(username, new String(password, StandardCharsets.ISO_8859_1));
    }

    @Override
    public Session getSession(String username, String password) throws LoginFailedException, UnsupportedEncodingException, IOException {
        return getSessionPrivate(username, password);
      
    }

    private Session getSessionPrivate(String username, String password) throws LoginFailedException, IOException
    {
        // While the link is not open, the method waits only if an attempt is running and fails at
        // once otherwise; an interrupted wait is logged and the loop checks again.
        while(!isOpen())
        {
            if (tryingToEstablishConnection) {
                try {
                    synchronized(connection){
                        // Both conditions are checked again while holding the monitor, so a notify
                        // sent between the outer check and this point cannot leave the thread
                        // waiting with no one left to wake it.
                        if (tryingToEstablishConnection && !isOpen()) {
                            connection.wait();
                        }
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(ConnectionImpl.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else{
                throw new IOException("No connection is open or being established.");
            }
        }
        

        // The loop can only exit with the link open, but the link may drop between that check and
        // this one.
        if(!isOpen())
        {
            throw new IOException("Connection not open!");
        }
        
        // The field keeps only the most recent session, and close logs out that one alone.
        this.session = new SessionImpl(this, username,password);
        return session;
    }
    
    @Override
    public boolean isOpen() {
        return connection.getIsOpen();
    }
    
    @Override
    public boolean isTryingToOpen(){
        return tryingToEstablishConnection;
    }
    
    @Override
    public synchronized void open() {
        // Retries single-attempt opens every two seconds and returns only once the link is open;
        // because the method is synchronized, concurrent open calls run one after another.
        while (!isOpen()) {
            try {
                this.openTry(1);
            } catch (CouldNotConnectException ex) {
                Logger.getLogger(ConnectionImpl.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    // An interrupted sleep is logged and the retry loop carries on.
                    Thread.sleep(2000);
                } catch (InterruptedException ex1) {
                    Logger.getLogger(ConnectionImpl.class.getName()).log(Level.SEVERE, null, ex1);
                }
            }
        }
    }

    @Override
    public void openTry(int attempts) throws CouldNotConnectException {
        boolean start;
        // Testing and setting the flag inside one monitor block ensures only one thread starts an
        // attempt; a caller that finds the link open or an attempt already running returns at once
        // without waiting or throwing.
        synchronized (connection) {
            start = !connection.getIsOpen() && !tryingToEstablishConnection;
            if (start) {
                tryingToEstablishConnection = true;
            }
        }
        if (start) {
            // The flag, set before the wait, makes getSessionPrivate wait for the attempt instead
            // of throwing.
            synchronized (connection) {
                // The attempt count is handed to pico; open() passes 1 and applies its own retry
                // loop on top.
                connection.setConnectionAttempts(attempts);
                // pico logging is switched on only when the logger level's integer value is above
                // 1.
                connection.logMode(logger.logLevel().intValue() > 1);
                connection.open();
                try {
                    // Blocks until onConnect or onDisconnect calls notifyAll. Because open() is
                    // called while this thread holds the monitor, the event thread cannot notify
                    // before this wait has released it. An interrupt ends the wait early, and the
                    // getIsOpen check below then reports a failure.
                    connection.wait();
                } catch (InterruptedException ex) { //Nothing can be done

                }
                // Clearing the flag and calling notifyAll under the monitor wakes threads in
                // getSessionPrivate, which then see either an open link or no attempt and throw.
                tryingToEstablishConnection = false;
                connection.notifyAll();
            }

            // Read outside the monitor; a link still closed here, whether from failure or
            // interrupt, becomes a CouldNotConnectException.
            if (!connection.getIsOpen()) {
                throw new CouldNotConnectException("Could not connect to controller @ IP: " + address);
            }
        }
    }

    @Override
    public synchronized void removeConnectionListener(ConnectionEventListener listener) {
        internalListener.removeListener(listener);
    }
}
