package pico.services;

/**
 * The user service of a session, kept by the ServiceManager under SERVICE_USER.
 */
public final class UserService extends SessionContextedService
{
    public UserService(Session s)
    {
        super(s);
    }
}
