/*
 * Keeps a 48-bit set of subscribed database file types and sends it over the connection as a
 * subscription whenever it changes. A receiver thread handles incoming change messages, refreshing
 * each record in the session's data services before telling the registered listeners. enable must
 * be called once to start the thread, and disable interrupts it and waits for it to end. A Thread
 * cannot be started twice, so calling enable again throws.
 */
package pico.services;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.MessageQueueException;
import pico.comm.dap.Message;
import pico.comm.dap.messages.DBChangeMessage;
import pico.comm.dap.messages.EnableDbSubscription;
import pico.db.DBException;
import pico.utils.BitHelper;
import pico.utils.PicoException;

public class DbChangeManager extends SessionContextedService {
    /**
     * One bit per file type number; each filter change resends the whole set, not just the
     * difference.
     */
    private final BitSet filter = new BitSet(48);
    /**
     * Copy-on-write list, so listeners can be added or removed while the receiver thread iterates
     * over it.
     */
    private final List<DbChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final ReceiverThread receiverThread;
    
    public DbChangeManager(Session s) {
        super(s);
        receiverThread = new ReceiverThread();
    }
    
    public boolean addChangeListener(DbChangeListener l) {
        // Duplicates are refused and reported as false.
        if (!listeners.contains(l)) {
            return listeners.add(l);
        } else {
            return false;
        }
    }
    
    public boolean removeChangeListener(DbChangeListener l) {
        return listeners.remove(l);
    }

    public void enable() {
        receiverThread.start();
    }
    
    public void disable() {
        //cleanup (remote) subscription
        filter.clear();
        //stop local thread
        receiverThread.interrupt();
        //make sure thread has exited:
        final int RETRIES = 20, SLEEP_TIME_MS = 200;
        int deadLockPrevention = 0;
        // Polls up to 20 times at 200 ms each, so it waits at most about 4 seconds; an interrupted
        // sleep is logged and the loop continues.
        while (receiverThread.isAlive() && (deadLockPrevention++ < RETRIES)) {
            try {
                Thread.sleep(SLEEP_TIME_MS);
            } catch (InterruptedException ex) {
                Logger.getLogger(DbChangeManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Synchronized so that each edit and its resend run as one step against the other filter
     * methods.
     */
    public synchronized void filterAdd(BitSet newFileTypes) throws DBException {
        filter.or(newFileTypes);
        receiverThread.initDbSubscription();
    }

    public synchronized void filterRemove(BitSet newFileTypes) throws DBException {
        filter.andNot(newFileTypes);
        receiverThread.initDbSubscription();
    }

    public synchronized void filterClear() throws DBException {
        filter.clear();
        receiverThread.initDbSubscription();
    }

    private synchronized boolean filterAccept(DBChangeMessage m) {
        // Accepts only changed operations whose file type bit is set in the filter.
        return (m.operation == DBChangeMessage.OPERATION_CHANGED) && filter.get(m.getFileType());
    }
    
    private class ReceiverThread extends Thread {
        private final ServiceProvider sP;
        public ReceiverThread() {
            super();
            // The provider is opened when the manager is constructed, not when the thread starts.
            sP = new ServiceProvider(DbChangeManager.this.getSession().getConnection(), this.getClass().getName());
            this.setName("Thread - DbChangeManager.receiver");
        }
        private boolean initDbSubscription() throws DBException {
            try {
                // Sends the filter converted by BitHelper with length 48; a PicoException is
                // logged and reported as false.
                sP.postMessage(
                    new EnableDbSubscription(
                        DbChangeManager.this.getSession().getSystemContext(), 
                        BitHelper.getBitSetAsArray(DbChangeManager.this.filter, 48)
                    )
                );
                return true;
            } catch (PicoException ex) {
                Logger.getLogger(DbChangeManager.class.getName()).log(Level.SEVERE, null, ex);
            }
            return false;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Message m = sP.waitMessage(-1, false);
                    // Null and messages of other types are skipped; the loop ends on interruption
                    // or on a message queue failure.
                    if ((m != null) && (m instanceof DBChangeMessage)) {
                        DBChangeMessage cm = (DBChangeMessage)m;
                        DbChangeManager.this.getSession().getDataServices().updateRecord(cm.getFileType(), cm.recordNumber);
                        listeners.forEach((l) -> {
                            l.onDbObjectChanged(cm.getFileType(), cm.recordNumber);
                        });
                    }
                } catch (InterruptedException ex) {
                    break;
                } catch (MessageQueueException ex) {
                    break;
                }
               
            }
        }

        @Override
        public void interrupt() {
            // Closes the provider first, then sets the interrupt flag that the run loop checks.
            if (sP != null) {
                sP.close();
            }
            super.interrupt();
        }
    }
}
