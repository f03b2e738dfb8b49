/*
 * Static entry points that log a user in, build the Session for that login, log it off and change
 * its password. openSession first authenticates through LoginService, then create_session resolves
 * the session user from the user list, seeding a default administrator when needed, and opens the
 * Session with its domain and mode. openSession, logoff and setPassword are static synchronized,
 * so they run one at a time.
 */
package pico.services;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.Connection;
import pico.comm.dap.Message;
import pico.comm.dap.messages.ResultMessage;
import pico.comm.dap.messages.SetPasswordMessage;
import pico.comm.services.LoginService;
import pico.comm.services.RemoteService;
import pico.data.ValidationException;
import pico.data.ValidationHelper;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DbUser;
import pico.db.UserInfo;
import pico.utils.ExceptionUtils;
import pico.utils.FlagsHelper;
import pico.utils.PicoException;

/**
 * Opens and closes user sessions.
 */
public final class SessionManager {

    private static final Logger LOG = Logger.getLogger(SessionManager.class.getName());
    public static final String DEFAULT_USERNAME = "admin";
    public static final String DEFAULT_PASSWORD = "password";
    public static final String DEFAULT_USER_DISPLAYNAME = "Administrator";
    public static final int SESSION_OPTION_NONE = 0;
    public static final int SESSION_OPTION_INSTALLER_MODE = 1;

    /**
     * Returns null when no user record matches username; when the user list is empty the username
     * is ignored and a new default administrator with role 2 becomes the session user.
     */
    private static Session create_session(Connection c, String username, int options, boolean defaultlogin) throws PicoException {
        Session s = new Session(c, new Date(), defaultlogin);
        DataServices ds = new DataServices(s, 0);
        List<UserInfo> us = ds.userList();
        DbUser sessionuser;
        if (us.isEmpty()) {
            sessionuser = new DbUser(c.getSystemContext());
            sessionuser.setDisplayName(DEFAULT_USER_DISPLAYNAME);
            sessionuser.setLoginName(DEFAULT_USERNAME);
            sessionuser.setRole(2);
            sessionuser.store();
        } else {
            sessionuser = ds.userGetByName(username);
            // On a Factor100 system, a default login with no matching record creates the default
            // account and looks the name up again.
            if (sessionuser == null
                    && c.getSystemContext().isFactor100()
                    && defaultlogin) {
                setup_default_account(null, ds);
                sessionuser = ds.userGetByName(username);
            }
        }

        if(sessionuser == null)
            return null;
        
        // Both the installer flag in options and privilege 2 are required; for example, options 1
        // with a user lacking privilege 2 gives false.
        boolean installermode = FlagsHelper.isFlagSet(options,
                SESSION_OPTION_INSTALLER_MODE)
                && sessionuser.hasPrivilege(2);

        int currentdomain = determineCurrentDomain(ds);
        // -1 from determineCurrentDomain, meaning no cluster controller was found, falls back to
        // domain 0.
        if (currentdomain == -1){
            currentdomain = 0;
        }
            
        s.open(currentdomain, sessionuser, installermode, ds);
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, "Session created (login).");
        }
        return s;
    }

    private static void setup_default_account(String pwd, DataServices ds) throws PicoException {
        DbUser defaultuser = ds.userCreate();
        defaultuser.setLoginName(DEFAULT_USERNAME);
        defaultuser.setPassword(pwd != null ? pwd : DEFAULT_PASSWORD);
        defaultuser.setRole(2);
        ds.userStore(defaultuser);
    }

    /**
     * Factor100 systems take the domain of the cluster controller matching the connection end
     * point's local controller id, or -1 if there is none; other systems always use 0.
     */
    public static int determineCurrentDomain(DataServices ds) throws DBException {
        if (ds.getSystemContext().isFactor100()) {
            ClusterController c = ds.clusterControllerGetByNodeAddr(ds.getConnection().getConnectionEndPointAddress()
                    .getLocalControllerId());
            return c != null ? c.getDomainId() : -1;
        } else {
            return 0;
        }
    }

    /**
     * The LoginService is closed in finally on every path; remote errors are logged and converted.
     */
    private static boolean login(Connection c, String username,
            String pwd) throws PicoException {
        LoginService ls = new LoginService(c);
        try {
            return ls.login(username, pwd);
        } catch (RemoteService.RemoteServiceException ex) {
            Logger.getLogger(SessionManager.class.getName()).log(Level.SEVERE, null, ex);
            throw ExceptionUtils.ConvertException(ex);
        } finally {
            ls.close();
        }
    }

    public synchronized static Session openSession(Connection c,
            String username, String pwd, int options) throws PicoException {
        //Log in through LoginService first, then create the session
        if (login(c, username, pwd)) {
            // A default login needs both the exact default name and the exact default password,
            // compared case-sensitively.
            boolean isdefaultlogin = username.equals(DEFAULT_USERNAME)
                    && pwd.equals(DEFAULT_PASSWORD);
            return create_session(c, username, options, isdefaultlogin);
        }
        return null;
    }

    /**
     * Logs off remotely only; the Session is not closed here, and remote errors are logged and
     * swallowed.
     */
    public synchronized static void logoff(Session s) {
        LoginService ls = new LoginService(s.getConnection());
        try {
            ls.logoff();
            if(LOG.isLoggable(Level.INFO))
                LOG.log(Level.INFO, "Session closed (logoff).");
        } catch (RemoteService.RemoteServiceException ex) {
            Logger.getLogger(SessionManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            ls.close();
        }
    }

    public synchronized static boolean setPassword(Session s,
            String curpwd, String newpwd) throws PicoException {

        try {
            // Both passwords go through validateString with bounds 4 and 10; a validation failure
            // surfaces as a bare IllegalArgumentException.
            ValidationHelper.validateString(curpwd, 4, 10, null, 0, "");
            ValidationHelper.validateString(newpwd, 4, 10, null, 0, "");
            // The default password is refused in any letter case with code 272, which the catch
            // below does not take, so it reaches the caller.
            if (newpwd.equalsIgnoreCase(DEFAULT_PASSWORD)) {
                throw new PicoException(272);
            }
            RemoteService rs = new RemoteService(s.getConnection());
            try {

                Message result = rs.requestResponse(
                        new SetPasswordMessage(curpwd, newpwd),
                        new Class[]{ResultMessage.class});
                // ResultMessage is the only class passed as an accepted reply, and its isOK
                // decides the result.
                return ((ResultMessage) result).isOK();

            } catch (RemoteService.RemoteServiceException ex) {
                throw ExceptionUtils.ConvertException(ex);
            } finally {
                rs.close();
            }
        } catch (ValidationException ex) {
            throw new IllegalArgumentException();
        }
    }
}
