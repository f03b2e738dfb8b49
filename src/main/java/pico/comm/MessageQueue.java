package pico.comm;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import pico.comm.dap.Message;

/**
 * Provides one message queue for one user thread to another, used to 
 * implement the DAP Message passing.  Messages are posted to this
 * queue by the other thread and can be read by this thread using
 * the blocking read(wait) call.
 *
 */

public class MessageQueue
{
    /**
     * Used when waitMessage gets a negative timeout: 2 * 60 * 1000 = 120000 ms.
     */
    private static final long TIMEOUT_WAITMESSAGE = 2 * 60 * 1000; // 2 minutes
    
    /**
     * Kept as a short, so a queue_id outside -32768..32767 wraps and getId() can differ from the
     * constructor argument. It is stamped on each posted message as its owner id.
     */
    private final short id;
    private final ConcurrentLinkedQueue<Message> inQ;
    /**
     * Peer queue that postMessage delivers to. It must be non-null before postMessage is called.
     */
    private final MessageQueue outQ;

    /**
     * Guards closed and pairs with inMsgAvailCondition. Adds take this lock, so a waiter cannot
     * miss a signal between its poll and its await.
     */
    private final ReentrantLock inLock;
    private final Condition inMsgAvailCondition;

    private boolean closed;   
    private String creator;
    
    public MessageQueue(int                 queue_id,
                        MessageQueue        outQueue,
                        String              creatorInfo)
    {
        id = (short)queue_id;
        inQ = new ConcurrentLinkedQueue<>();
        outQ = outQueue;
        
        inLock = new ReentrantLock();
        inMsgAvailCondition = inLock.newCondition();
        creator = creatorInfo;
    }    

    public int getId()
    {
        return (int)id;
    }

    public String getCreator()
    {
        return creator;
    }
    
    /**
     * Drops m and returns false once this queue is closed; postMessage turns that into
     * MessageQueueClosedException for the sender. Holds both this object's monitor and inLock.
     */
    public synchronized boolean addMessage(Message m)
    {
        inLock.lock();
        try
        {
            if(!isClosed())
            {
                inQ.add(m);
                inMsgAvailCondition.signal();
                return true;
            }
        }
        finally
        {
            inLock.unlock();
        }
        
        return false;
    }

    /**
     * clear() clears all queued messages from the queue.
     */

    public void clear()
    {
        inLock.lock();
        try
        {
            if(!isClosed())
                inQ.clear();
        }
        finally
        {
            inLock.unlock();
        }    
    }
    
    /**
     * Closing is one-way. After it, waitMessage throws even while messages are still queued.
     */
    public void close()
    {
        // closes this MessageQueue (prevents further use and I/O)
        inLock.lock();
        try
        {
            closed = true;
            // unblock wait on condition - thread will wake, notice closed flag
            inMsgAvailCondition.signal();
        }
        finally
        {
            inLock.unlock();
        }
    }

    /**
     * inLock is reentrant, so methods already holding it can call this.
     */
    public boolean isClosed()
    {
        inLock.lock();
        try
        {
            return closed;
        }
        finally
        {
            inLock.unlock();
        }
    }
    
    /**
     * peekMessage() returns the first queued message to the caller without
     * removing it from the queue. Returns null if queue is empty.
     * 
     *
     * @return the first queued message or null
     */    
    
    public Message peekMessage()
    {
        // Reads without inLock; the head can change as soon as this returns.
        return inQ.peek();
    }

    /**
     * postMessage() posts a message to the other MessageQueue.
     * @param m
     * @throws MessageQueueException
     */

    public void postMessage(Message m) throws MessageQueueException
    {
        if(isClosed())
            throw new MessageQueueClosedException();

        // set this outQueue id so receiver can respond
        m.getHeader().setMessageOwnerId(id);
        // The owner id is set before delivery, so the receiver sees it. A closed peer gives the
        // same exception as a closed sender.
        if(!outQ.addMessage(m))
            throw new MessageQueueClosedException();
    }

    /**
     * postAndWaitForMessage() posts a message to the other MessageQueue
     * (the queue opposite this one in the conversation between two threads)
     * and waits the default timeout for a response. Note
     * that the response is LIKELY NOT the NEXT item in this MessageQueue
     * because the other side can post messages to its various queues
     * and our side may have received messages on a different queue.
     */

    public Message postAndWaitForMessage(Message m) 
        throws InterruptedException, MessageQueueException
    {
        // use the default timeout
        return postAndWaitForMessage(m, -1);
    }

    /**
     * postAndWaitForMessage() posts a message to the other MessageQueue
     * (the queue opposite this one in the conversation between two threads)
     * and waits timeout-milliseconds for a response. Note
     * that the response is LIKELY NOT the NEXT item in this MessageQueue
     * because the other side can post messages to its various queues
     * and our side may have received messages on a different queue.
     */
    
    public Message postAndWaitForMessage(Message m, int msTimeout) 
        throws InterruptedException, MessageQueueException
    {
        // The reply is taken from the head of this queue, so any message already waiting here is
        // returned first.
        postMessage(m);
        return waitMessage(msTimeout, true);
    }
    
    /**
     * Removes by equals(); does nothing if m is absent, and does not check closed.
     */
    public void removeMessage(Message m)
    {
        inLock.lock();
        try 
        {
            inQ.remove(m);
        } 
        finally 
        {
            inLock.unlock();
        }
    }

    /**
     * waitMessage() waits until a message is available to be read
     * in this MessageQueue.
     * @timeout: timeout in milliseconds (negative for the default timeout)
     * @if throwExceptionOnTimeout == true an exception is thrown
     * on timeout, otherwise returns null
     */

    public Message waitMessage(int timeout, boolean throwExceptionOnTimeout) 
        throws InterruptedException, MessageQueueException
    {
        // timeout 0 polls once: await(0) returns false at once, so an empty queue times out
        // immediately. Each await gets the full waitTime again, so wakeups without a message
        // restart the wait.
        Message m = null;
        long waitTime = TIMEOUT_WAITMESSAGE;
        if(timeout >= 0) waitTime=timeout;

        // lock protects both closed flag and empty queue
        inLock.lock();
        try
        {
            // Re-polls after every wakeup, because await also returns on close() or a spurious
            // wakeup.
            while(m == null && !closed)
            {
                // return messsage, if there is any
                m = inQ.poll();
                
                // if no message wait waitTime until another thread
                // calls signal() to tell us that one has arrived.
                if(m == null)
                {
                    // false means the time ran out with no signal.
                    if(!inMsgAvailCondition.await(waitTime, TimeUnit.MILLISECONDS))
                    {
                        if(throwExceptionOnTimeout)
                            throw new MessageQueueTimeoutException();
                        return null;
                    }
                }
            }
            
            // Close wins: a message polled from a closed queue is never returned.
            if(closed)
                throw new MessageQueueClosedException();
            
            return m;            
        }
        finally
        {
            inLock.unlock();
        }
    }

    /**
     * Waits up to 120000 ms, then throws MessageQueueTimeoutException.
     */
    public Message waitMessage() 
        throws InterruptedException, MessageQueueException
    {
        return waitMessage(-1, true);
    }

    /**
     * Example: "MessageQueue id=3 creator=x [1] class: A, header class: ..., header type: ...".
     * From the second entry on, each starts on a new line.
     */
    public String printQueue()
    {
        StringBuilder sb = new StringBuilder();
                
        sb.append("MessageQueue id=").append(id).append(" creator=").append(creator);

        // lock protects both closed flag and empty queue
        int i = 1;
        inLock.lock();
        try
        {
            if(inQ.isEmpty())
            {
                sb.append(" [queue empty]");
            }
            else
            {
                String sep = "";
                for(Message m : inQ)
                {
                    sb.append(sep).append(" [").append(i++).append("]").append(" class: ").append(m.getClass().getSimpleName())
                            .append(", header class: ").append(m.getHeader().getMessageClass())
                            .append(", header type: ").append(m.getHeader().getMessageType());
                    sep = "\n";
                }    
            }
        }
        finally
        {
            inLock.unlock();
        }
        
        return sb.toString();
    }

   
}
