/*
 * Base for services with a one-way closed flag; subclasses call checkClosed to reject use after
 * close.
 */
package pico.services;

public class Service 
{
    private boolean isClosed;

    protected void checkClosed()
    {
        if(isClosed())
            throw new ServiceClosedException(getClass().getName());
    }
    
    public void close()
    {
        isClosed = true;
    }

    public boolean isClosed()
    {
        return isClosed;
    }
}
