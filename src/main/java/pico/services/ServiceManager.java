package pico.services;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.services.hardware.HardwareManager;
import pico.services.hardware.HardwareManager100;
import pico.services.hardware.HardwareManagerPico;

/**
 * Provides access to all Pico services
 */
public final class ServiceManager extends Service
{
    /**
     * These ids are the keys of mServices, and each id holds at most one service. Only 0, 1 and 3
     * have getters below.
     */
    public static final int SERVICE_HARDWARE_MANAGER = 0;
    public static final int SERVICE_SECURITY_SERVICE = 1;
    public static final int SERVICE_UPDATE_SERVICE = 2;
    public static final int SERVICE_USER = 3;
    public static final int SERVICE_USER_SETTINGS = 4;
    public static final int SERVICE_BACKUP = 5;
    private Session mSession;
    private final HashMap<Integer, Service> mServices;
    
    public ServiceManager(Session s)
    {
        if(s == null)
            throw new NullPointerException();
        mSession = s;
        mServices = new HashMap<>();
    }
    
    /**
     * Add a service
     * @param serviceid The id which uniquely identifies the service
     * @param s An implementation of Service
     * @return The provided Service instance s
     */
    public Service addService(int serviceid, Service s)
    {
        // put replaces any service already stored under the id. The replaced service is not closed
        // here.
        mServices.put(serviceid, s);
        return s;
    }
    
    public Service getService(int serviceid)
    {
        // Returns null when nothing is registered under the id.
        return mServices.get(serviceid);
    }

    /**
     * Errors are logged and not rethrown, so one failing service does not stop close() from
     * reaching the rest.
     */
    private static void safe_close_service(Service s) {
        try {
            s.close();
        } catch (Exception ex) {
            Logger.getLogger(ServiceManager.class.getName()).log(Level.WARNING, 
            String.format("Failed to close service %s", s.getClass().getName()));
            Logger.getLogger(ServiceManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public synchronized void close()
    {
        // Services that are already closed are skipped. The map is cleared afterwards, so
        // getService returns null for every id.
        mServices.values().stream().filter((s) -> (!s.isClosed())).forEach((s) -> {            
            safe_close_service(s);
        });
        mServices.clear();
        super.close();
    }
    
    /**
     * Return the hardware manager. Create if it does not exists.
     * @return Hardware manager connected with this system
     */
    public synchronized HardwareManager getHardwareManager()
    {
        checkClosed();
        HardwareManager m = (HardwareManager)getService(SERVICE_HARDWARE_MANAGER);
        if(m != null)
            return m;
        // Created on first request and cached. The implementation depends on isFactor100 of the
        // session. Synchronization keeps two threads from creating two instances.
        return (HardwareManager)addService(SERVICE_HARDWARE_MANAGER, mSession.isFactor100() ? 
        new HardwareManager100(mSession) : new HardwareManagerPico(mSession));        
    }
    
    /**
     * Return the security service. Create if it does not exists.
     * @return SecurityService instance
     */
    public synchronized SecurityService getSecurityService()
    {
        checkClosed();
        SecurityService s = (SecurityService)getService(SERVICE_SECURITY_SERVICE);
        return s == null ? (SecurityService)addService(SERVICE_SECURITY_SERVICE, new SecurityService(mSession)) : 
        s;
    }
    
    public synchronized UserService getUserService() {
        checkClosed();
        UserService s = (UserService)getService(SERVICE_USER);
        return s == null ? (UserService)addService(SERVICE_USER, new UserService(mSession)) : s;
    }
}
