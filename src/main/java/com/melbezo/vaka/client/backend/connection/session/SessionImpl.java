/*
 * Logs a user into a controller over an open ConnectionImpl and hands out service backends for
 * that login. The constructor opens the pico session, gathers its data, system and hardware
 * handles, enables the hardware manager, and then finds the matching database user or, on an empty
 * controller reached with the default credentials, creates it and seeds the database. On any
 * database or pico failure during this, releaseOpenedSession undoes only the steps already taken
 * before LoginFailedException is thrown. getService builds, registers and initializes a new
 * backend on each call and records it so close can shut every one down; close and getService share
 * syncLock.
 */
package com.melbezo.vaka.client.backend.connection.session;

import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.exceptions.LoginFailedException;
import com.melbezo.vaka.client.api.exceptions.NoSuchServiceException;
import com.melbezo.vaka.client.api.exceptions.ServiceNotIncludedInBuildException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.Service;
import com.melbezo.vaka.client.backend.connection.ConnectionImpl;
import com.melbezo.vaka.client.backend.data.LoggedInUser;
import com.melbezo.vaka.client.backend.data.UserImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.services.ServiceBackend;
import com.melbezo.vaka.client.backend.system.SetupTask;
import com.melbezo.vaka.client.backend.utils.ClassReflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.services.LoginService;
import pico.comm.services.RemoteService;
import pico.db.DBException;
import pico.db.DbUser;
import pico.db.UserInfo;
import pico.services.DataServices;
import pico.services.SessionManager;
import pico.services.SystemServices;
import pico.services.hardware.HardwareManager;
import pico.utils.PicoException;

public class SessionImpl implements
        Session {

    //<editor-fold desc="Instance Fields" defaultstate="collapsed">
    private LoggedInUser user;
    private ConnectionImpl vakaconnection;
    private DataServices dataService;
    private SystemServices systemServices;
    private HardwareManager hardwareManager;
    private pico.services.Session session;
    private ServiceBackend serviceBackend;
    /**
     * Every backend returned by getService, kept so that close can close each of them.
     */
    private final ArrayList<ServiceBackend> services;

    /**
     * Guards construction, service creation and close so they do not overlap on the same session.
     */
    private final Object syncLock = new Object();

    VakaLogger logger;
    //</editor-fold>

    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public SessionImpl(ConnectionImpl vakaconnection, String username, String password) throws LoginFailedException {
        // The constructor holds syncLock throughout, so no other synchronized path on this object
        // can run halfway through setup.
        synchronized (syncLock) {
            this.vakaconnection = vakaconnection;
            logger = new VakaLogger(this, LoggingConstants.Logging.Session);
            boolean hardwareEnabled = false;
            try {
                vakaconnection.getConnection().getSystemContext();
                this.session = SessionManager.openSession(vakaconnection.getConnection(), username, password, 1);
                // A null session is treated as failed credentials.
                if (session == null) {
                    throw new LoginFailedException("Could not login");
                }

                dataService = session.getDataServices();

                hardwareManager = session.getServiceManager().getHardwareManager();
                systemServices = session.getSystemServices();
                systemServices.initRemote();

                serviceBackend = new ServiceBackend();
                // this.user is still null at this point; it is assigned only by the user lookup or
                // by initializeController further down.
                serviceBackend.registerServices(this.user, this.vakaconnection, this.dataService, this.systemServices, this.session);

                hardwareManager.enable(2);
                // The flag is set only after enable succeeds, so the cleanup path disables the
                // hardware only if it was actually enabled.
                hardwareEnabled = true;
                // The tracker learns the door controllers' online state only from this answer.
                hardwareManager.updateOnlineState();

                List<UserInfo> usersList = dataService.userList();

                // An empty controller logged into with the default credentials gets initialized
                if (!username.equals("admin") || !password.equals("password") || !usersList.isEmpty()) {
                    boolean found = false;
                    // The name match is exact and case-sensitive, and the first match wins.
                    for (UserInfo user : usersList) {
                        if (user.getName().equals(username)) {
                            found = true;
                            this.user = new LoggedInUser(new UserImpl(dataService.userGet(user.getRecordNumber()), session));
                            break;
                        }
                    }
                    if (!found) {
                        String msg = "Cannot find user with username, bug in VakaAPI.";
                        logger.log(msg, LoggingConstants.LogLevel.FATAL);
                        releaseOpenedSession(hardwareEnabled);
                        throw new LoginFailedException(msg);
                    }
                } else {
                    initializeController();
                }
            } catch (DBException e) {
                e.printStackTrace();
                String msg = "Could not fetch logged in user from database.";
                logger.log(msg, LoggingConstants.LogLevel.FATAL);
                releaseOpenedSession(hardwareEnabled);
                throw new LoginFailedException(msg);
            } catch (PicoException ex) {
                String msg = "Session Manager couldn't open session.";
                logger.log(msg, LoggingConstants.LogLevel.FATAL);
                releaseOpenedSession(hardwareEnabled);
                throw new LoginFailedException(msg);
            }

            // Reached only when setup succeeds; on any thrown LoginFailedException no object
            // exists to use this list.
            services = new ArrayList<>();
        }
    }

    /**
     * The LoginService is closed in the finally block whether the login succeeds or throws.
     */
    private synchronized void login(String username, byte[] password) throws LoginFailedException {
        logger.log("Creating LoginService and attempting to login with username :" + username, LoggingConstants.LogLevel.INFO);
        LoginService ls = new LoginService(vakaconnection.getConnection());
        try {
            ls.login(username, Arrays.toString(password));
            logger.log("User " + username + " successfully logged in.", LoggingConstants.LogLevel.INFO);
        } catch (RemoteService.RemoteServiceException ex) {
            logger.log(ex.getMessage(), LoggingConstants.LogLevel.ERROR);
            throw new LoginFailedException("Login has failed due to a thrown RemoteServiceException: " + ex.getMessage());
        } finally {
            logger.log("Closing LoginService", LoggingConstants.LogLevel.INFO);
            ls.close();
        }
    }
    //</editor-fold>

    @Override
    public synchronized void logout() {

        // The pico session is logged off before close releases the hardware, services and session;
        // the two-second sleep afterwards makes every logout, including the one inside
        // ConnectionImpl.close, take at least that long.
        SessionManager.logoff(session);
        this.close();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            Logger.getLogger(SessionImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public synchronized Service getService(Service.AvailableServices serviceName) throws NoSuchServiceException {
        ServiceBackend service;
        synchronized (syncLock) {

            if (serviceName == Service.AvailableServices.EVENT) {
                user.requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
            } else if (serviceName == Service.AvailableServices.SYSTEM || serviceName == Service.AvailableServices.ACCESS_CONTROL) {
                //No premission needed for this one
            } else if (serviceName == Service.AvailableServices.UPLOAD) {
                user.requirePrivileges(User.Roles.Installer, User.Roles.SystemAdmin);
            } else if (serviceName == Service.AvailableServices.LOCATION) {
                //No premission needed for this one
            }

            logger.log("Searching for service '" + serviceName + "'", LoggingConstants.LogLevel.DEBUG);
            // Each call creates a fresh instance, even for a name already requested, and every one
            // is added to services.
            service = this.createService(serviceName);
            // By now user is set, unlike the registration made for serviceBackend in the
            // constructor.
            service.registerServices(this.user, this.vakaconnection, this.dataService, this.systemServices, this.session);
            service.init();
            services.add(service);
        }
        return service;
    }

    /**
     * Unlike logout, this does not log off the pico session; it disables hardware, closes each
     * recorded service and the system services if still open, and then closes the session.
     */
    public void close() {
        synchronized (syncLock) {
            hardwareManager.disable(2);
            for (ServiceBackend service : services) {
                service.close();
            }
            if (systemServices != null && !systemServices.isClosed()) {
                systemServices.close();
            }
            this.session.close();
        }
    }

    /**
     * Each step is guarded because a failure can happen at any stage: if openSession throws, every
     * handle is still null and nothing runs; if userList throws, hardware is disabled, system
     * services closed and the session logged off and closed.
     */
    private void releaseOpenedSession(boolean hardwareEnabled) {
        if (hardwareEnabled && hardwareManager != null) {
            hardwareManager.disable(2);
        }
        if (systemServices != null && !systemServices.isClosed()) {
            systemServices.close();
        }
        if (session != null) {
            SessionManager.logoff(session);
            session.close();
        }
    }

    private ServiceBackend createService(Service.AvailableServices serviceName) throws ServiceNotIncludedInBuildException {
        //Made generic so when a new service is added its only added to the list of services in
        //the interface
        //No need to make a whole new if statement
        logger.log("Service '" + serviceName.name() + "' found in list, searching if service also is included in build", LoggingConstants.LogLevel.DEBUG);
        ServiceBackend service = null;

        try {
            // Any of the three reflection failures below leaves service null and ends in
            // ServiceNotIncludedInBuildException; other exceptions pass through.
            service = (ServiceBackend) ClassReflection.createObject(serviceName.getClassPath());
            logger.log("Service '" + serviceName.name() + "' found in build and an instance created", LoggingConstants.LogLevel.DEBUG);
        } catch (ClassNotFoundException e) {
            logger.log("Service '" + serviceName.name() + "' not found in build.", LoggingConstants.LogLevel.ERROR);
        } catch (InstantiationException e) {
            logger.log("Bug found, this should be an unreachable state: " + e.toString(), LoggingConstants.LogLevel.ERROR);
        } catch (IllegalAccessException e) {
            logger.log("Bug found, this should be an unreachable state: " + e.toString(), LoggingConstants.LogLevel.ERROR);
        }

        if (service == null) {
            throw new ServiceNotIncludedInBuildException(serviceName.name());
        }

        return service;

    }

    /**
     * Stores a SystemAdmin user with the same default credentials the constructor tested, wraps it
     * as the logged-in user, and only then has SetupTask seed the database through serviceBackend.
     */
    private void initializeController() throws DBException {
        DbUser admin = dataService.userCreate();
        admin.setLoginName("admin");
        admin.setPassword("password");
        admin.setRole(User.Roles.SystemAdmin.getValue());
        dataService.userStore(admin);
        user = new LoggedInUser(new UserImpl(admin, session));
        SetupTask setupTask = new SetupTask(serviceBackend);
        setupTask.initDatabase();
    }
}
