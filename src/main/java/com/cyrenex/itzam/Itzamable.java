package com.cyrenex.itzam;

import java.nio.ByteBuffer;

/**
 * Interface defining the requirements necessary for instances of a 
 * class to persist their data using Itzam.
 */

public interface Itzamable
{
    public void     restore(ByteBuffer info, int length) throws ItzamException;
    public ByteBuffer persist() throws ItzamException;
    
    public int compare(Itzamable other) throws ItzamException;
    
    /**
     * Sets the capacity of buffers made by Itzam.getBufferFor, so it must not be negative.
     */
    public int getSize();
}

// end of file
