/*
 * Base for services that act within one Session: it requires a non-null session and reads the
 * connection, the system value and the platform checks from that session on each call rather than
 * caching them.
 */
package pico.services;

import pico.comm.Connection;
import pico.comm.SystemContext;

public class SessionContextedService extends Service {
    private final Session mSession;
    
    public SessionContextedService(Session s)
    {
        if(s == null)
            throw new NullPointerException();
        mSession = s;
    }
    
    protected Connection getConnection()
    {
        return mSession.getConnection();
    }
    
    protected Session getSession()
    {
        return mSession;
    }
    
    protected final short getSystem()
    {
        return mSession.getSystemContext().getSystem();
    }
    
    public final SystemContext getSystemContext()
    {
        return mSession.getSystemContext();
    }
    
    protected final boolean isFactor100()
    {
        return getSession().isFactor100();
    }
    
    protected final boolean isPico()
    {
        return getSession().isPico();
    }
}
