/*
 * Hands records from producer threads to a listener on the thread that runs run. add queues a
 * record and wakes the runner, which delivers queued records in the order they were added. After
 * stop, run delivers what is left and then calls endOfStream, which it also calls when
 * interrupted.
 */
package pico.services;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.db.DBInfoRecord;

/**
 * This task will deliver the read records asynchronously to the reading application via
 * a listener interface.
 *
 */
class StreamingRecordsTask implements Runnable {

    /**
     * Cleared only by stop; once it is false, run exits as soon as the queue is empty.
     */
    private boolean isRunning = true;

    private final Lock mLock = new ReentrantLock();
    /**
     * Signalled by add and stop to wake a run that is blocked on an empty queue.
     */
    private final Condition notEmpty = mLock.newCondition();

    private final List<DBInfoRecord> mRecords = Collections.synchronizedList(new LinkedList<DBInfoRecord>());
    private final StreamInfoRecordListener mListener;


    public StreamingRecordsTask(StreamInfoRecordListener l) {
        if (l == null) throw new IllegalArgumentException("Listener must not be null.");
        this.mListener = l;
    }


    /**
     * Add the given record to be delivered by the task.
     * @param r The record to be handled.
     */
    public void add(DBInfoRecord r) {
        // Adding and signalling under mLock means a runner that has just found the queue empty
        // still holds the lock until await releases it, so the new record's signal cannot be
        // missed.
        try {
            mLock.lock();
            synchronized ( mRecords ) {
                mRecords.add(r);
            }
            notEmpty.signal();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Stop this task, which waits for more input.
     */
    public void stop () {
        try {
            mLock.lock();
            this.isRunning = false;
            notEmpty.signal();
        }finally {
            mLock.unlock();
        }
    }


    public boolean isRunning() {
        return this.isRunning;
    }


    @Override
    public void run() {
        try {
            while ( isRunning || ! mRecords.isEmpty() ) {
                try {
                    mLock.lock();
                    // Rechecks after every wake-up, which covers spurious wake-ups and the signal
                    // from stop.
                    while(isRunning && mRecords.isEmpty()) {
                        notEmpty.await();
                    }

                    synchronized ( mRecords ) {
                        while ( ! mRecords.isEmpty() ) {
                            // onData runs while mLock and the list monitor are held, so add blocks
                            // until the current batch is delivered and a slow listener stalls
                            // producers.
                            mListener.onData( mRecords.remove(0) );
                        }
                    }
                } finally {
                    mLock.unlock();
                }
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(StreamingRecordsTask.class.getName()).log(Level.INFO, "was interrupted", ex);
        } finally {
            // endOfStream is called once, whether run ends after draining or through interruption.
            if ( mListener != null )
                mListener.endOfStream();
        }
    }
    
}
