package pico.services;

import java.util.ArrayList;
import java.util.Date;

import pico.comm.Connection;
import pico.comm.SystemContext;
import pico.db.DbUser;

/**
 * Represents a session of a logged user. Contains user information, roles of the
 * user and the mode in which a user is working (eg. installmode - in which
 * the user has increased privilege to manage system configuration). 
 * 
 * A session is created by calling SessionManager.openSession().
 */
public class Session {

    private final ArrayList<SessionListener> sessionListeners;
    private final Connection connection;
    private final SystemContext systemContext;
    private int domainAddress;
    private final Date loginTime;
    private DbUser mUser;
    private final boolean defaultLogin;
    private boolean installerMode;

    private ServiceManager serviceManager;
    private DataServices dataServices;
    private SystemServices systemServices;

    /**
     * Package-private and used by SessionManager. The session stays incomplete until open()
     * supplies the user, domain and DataServices.
     */
    Session(Connection c, Date logintime, boolean defaultlogin) {
        sessionListeners = new ArrayList<>();
        connection = c;
        systemContext = c.getSystemContext();
        defaultLogin = defaultlogin;
        this.loginTime = logintime;
        systemServices = new SystemServices(this);
    }

    /**
     * Has no connection, so getConnection returns null for sessions built this way.
     */
    public Session(SystemContext c, SystemServices ss) {
        sessionListeners = new ArrayList<>();
        connection = null;
        systemContext = c;
        loginTime = new Date();
        systemServices = ss;
        defaultLogin = false;
    }

    void open(int domainaddr, DbUser u, boolean installermode, DataServices ds) {
        domainAddress = domainaddr;
        mUser = u;
        // installerMode changes only for users with privilege 2. Otherwise it keeps its prior
        // value, which is false on a new session.
        if (u.hasPrivilege(2)) { //allow only this user to enter install mode
            installerMode = installermode;
        }
        dataServices = ds;
    }

    /**
     * Takes a snapshot so listeners run without holding the lock, and so add or remove during
     * notification does not disturb the iteration.
     */
    private ArrayList<SessionListener> createSessionListenerList() {
        ArrayList<SessionListener> result = new ArrayList<>();
        synchronized (sessionListeners) {
            result.addAll(sessionListeners);
        }
        return result;
    }

    private void fireUserChanged() {
        final ArrayList<SessionListener> ls = createSessionListenerList();
        final Session s = this;
        if (ls.isEmpty()) {
            return;
        }

        // Listeners are notified in registration order on a new thread, so setLoginName returns
        // before they run.
        Thread t = new Thread(() -> {
            for(SessionListener l : ls){
                l.onUserChanged(s);
            }
        });
        t.setName("Thread Session fireUserChange");
        t.start();
    }

    public void addSessionListener(SessionListener l) {
        synchronized (sessionListeners) {
            sessionListeners.add(l);
        }
    }

    /**
     * Check if role 'role' can manage users with role 'roletomanage'
     */
    public static boolean canManageRole(int role, int roletomanage) {
        // Role 2 manages every role and role 1 manages only role 1. For example, canManageRole(1,
        // 2) is false.
        if (role == 2) {
            return true;
        }
        if (role == 1
                && roletomanage == 1) {
            return true;
        }
        return false;
    }

    public boolean canManageRole(int roletomanage) {
        return canManageRole(mUser.getRole(), roletomanage);
    }

    /**
     * Listeners are cleared first so that no change is reported after close. Each field is nulled,
     * so a repeated close skips what was already closed.
     */
    public void close() {
        synchronized (sessionListeners) {
            sessionListeners.clear();
        }
        if (serviceManager != null) {
            serviceManager.close();
            serviceManager = null;
        }
        // Each field is taken and nulled under the lock, so the synchronized getters never hand
        // out a closed service. The closing runs outside the lock: shutdownRemote takes the
        // SystemServices lock, under which initRemote calls getDataServices.
        DataServices ds;
        synchronized (this) {
            ds = dataServices;
            dataServices = null;
        }
        if (ds != null) {
            ds.close();
        }
        SystemServices ss;
        synchronized (this) {
            ss = systemServices;
            systemServices = null;
        }
        if (ss != null) {
            ss.shutdownRemote();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public int getDomainAddress() {
        return domainAddress;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    /**
     * Not synchronized. The instance is created lazily and then reused for the session's lifetime.
     */
    public ServiceManager getServiceManager() {
        //returns the same service manager for the session
        if (serviceManager == null) {
            serviceManager = new ServiceManager(this);
        }
        return serviceManager;
    }

    public SystemContext getSystemContext() {
        return systemContext;
    }

    public boolean isFactor100() {
        return systemContext.isFactor100();
    }

    public boolean isPico() {
        return systemContext.isPico();
    }

    public int getClevel() {
        return systemContext.getClevel();
    }

    public DbUser getUser() {
        return (DbUser) mUser.cloneInstance();
    }

    public boolean isDefaultLogin() {
        return defaultLogin;
    }

    public boolean inInstallerMode() {
        if (mUser != null) {
            // Role 1 and default logins are always in installer mode. Role 2 is in installer mode
            // only if it was requested at open. All others, and any session before open, are not.
            if (mUser.inRoleOf(1) || isDefaultLogin()) {
                return true;
            } else if (mUser.inRoleOf(2)) { //only admin can set installer mode 
                return installerMode;
            }
        }
        return false;
    }

    public void removeSessionListener(SessionListener l) {
        synchronized (sessionListeners) {
            sessionListeners.remove(l);
        }
    }

    public synchronized void setLoginName(String loginname) {
        // A change only in letter case neither updates the name nor notifies listeners.
        if (!mUser.getLoginName().equalsIgnoreCase(loginname)) {
            mUser.setLoginName(loginname);
            fireUserChanged();
        }
    }

    /**
     * @return null if the session is closed
     */
    public synchronized DataServices getDataServices() {
        return dataServices;
    }

    public synchronized SystemServices getSystemServices() {
        return systemServices;
    }

    public void restartSystemServices() {
        restartSystemServices("Vapi");
    }

    public void restartSystemServices(String caller) {
        systemServices.shutdownRemote();
        systemServices.initRemote(caller);
    }
}
