/*
 * Holds the handles that each backend service shares: the logged-in user, the connection, data and
 * system services, the session and its service manager. One of the two registerServices methods
 * must run before any getter is used; the getters that read through a stored handle fail until
 * then. The second form copies another backend's handles, so several services can share one set.
 * The services in this document call getCurrentUser, getDataServices, getConnection and getSession
 * for privilege checks and database access.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.exceptions.NotYetImplementedException;
import com.melbezo.vaka.client.api.services.Service;
import com.melbezo.vaka.client.backend.connection.ConnectionImpl;
import com.melbezo.vaka.client.backend.data.LoggedInUser;

import pico.comm.Connection;
import pico.services.DataServices;
import pico.services.ServiceManager;
import pico.services.Session;
import pico.services.SystemServices;
import pico.services.hardware.HardwareManager;

public class ServiceBackend implements Service {
    private LoggedInUser    user;
    private ConnectionImpl vakaconnection;
    private DataServices    dataService;
    private SystemServices  systemServices;
    private Session         session;
    private ServiceManager  serviceManager;

    /**
     * The service manager is read from the session, so session must not be null here.
     */
    public final void registerServices(LoggedInUser user,
                                       ConnectionImpl connection,
                                       DataServices dataService,
                                       SystemServices systemServices,
                                       Session session) {
        this.user = user;
        this.vakaconnection = connection;
        this.dataService = dataService;
        this.systemServices = systemServices;
        this.session = session;
        this.serviceManager = session.getServiceManager();
    }

    /**
     * The source backend must already be registered; otherwise its null handles are copied as they
     * are.
     */
    public final void registerServices(ServiceBackend serviceBackend) {
        this.user = serviceBackend.getCurrentUser();
        this.vakaconnection = serviceBackend.getVakaConnection();
        this.dataService = serviceBackend.getDataServices();
        this.systemServices = serviceBackend.getSystemServices();
        this.session = serviceBackend.getSession();
        this.serviceManager = serviceBackend.getServiceManager();
    }
    
    /**
     * This throws NotYetImplementedException unless a subclass overrides it. The services in this
     * document override it to create their logger and lock.
     */
    public void init() {
        throw new NotYetImplementedException();
    }

    public LoggedInUser getCurrentUser() {
        return user;
    }

    /**
     * This fails with a NullPointerException if no connection has been registered yet.
     */
    public Connection getConnection() {
        return vakaconnection.getConnection();
    }

    public ConnectionImpl getVakaConnection() {
        return vakaconnection;
    }

    public DataServices getDataServices() {
        return dataService;
    }
    
    public SystemServices getSystemServices() {
        return systemServices;
    }
    
    /**
     * This also fails with a NullPointerException before registerServices has set the service
     * manager.
     */
    public HardwareManager getHardwareManager() {
        return serviceManager.getHardwareManager();
    }
    
    public Session getSession() {
        return session;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public void close() {
        // Subclasses implement cleanup via this method
        throw new NotYetImplementedException();
    }

}
