package com.cyrenex.itzam;

import java.io.IOException;

/**
 * Standard exception type thrown by most Itzam methods. It provides
 * a simple string "error" and can "wrap" the underlying exception
 * responsible for the error if one exisits.
 */

public class ItzamException extends IOException
{
    private static final long serialVersionUID = 1L;
    /**
     * Stays null for the no-argument and message-only constructors.
     */
    private Throwable m_underlying_exception;
    
    public ItzamException()
    {}
    
    public ItzamException(String message)
    {
        super(message);
        m_underlying_exception = null;
    }
    
    /**
     * The cause is stored only in this field and never handed to IOException, so getCause()
     * returns null; read it with getUnderlyingException().
     */
    public ItzamException(String message, Throwable t)
    {
        super(message);
        m_underlying_exception = t;    
    }
    
    public Throwable getUnderlyingException()
    {
        return m_underlying_exception;
    }
}

// end of file
