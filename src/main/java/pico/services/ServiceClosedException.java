/*
 * Unchecked exception whose message names the closed service's class.
 */
package pico.services;

public class ServiceClosedException extends RuntimeException
{
    public ServiceClosedException(String servicename)
    {
        super(String.format("Service %s is closed.", servicename));
    }
}
