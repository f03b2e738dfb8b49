package com.melbezo.vaka.client.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.exceptions.LoginFailedException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.AccessControlService;
import com.melbezo.vaka.client.api.services.Service;
import com.melbezo.vaka.client.backend.logger.VakaLogger;

class ConnectionJobsTest extends StandInTestBase {

    @Test
    void connectAndWatchTheLink() throws Exception {
        // Latches let the test wait for listener callbacks that may run on another thread, with a
        // 5-second limit on each wait.
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch disconnected = new CountDownLatch(1);
        Connection c = VakaConnectionCreator.createVakaConnection("127.0.0.1", standIn.getPort());
        c.addConnectionListener(new ConnectionEventListener() {
            @Override
            public void onConnect(Connection connection) {
                connected.countDown();
            }

            @Override
            public void onDisconnect(Connection connection, ConnectionErrorReason reason) {
                disconnected.countDown();
            }
        });
        c.openTry(1);
        assertTrue(c.isOpen());
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        c.close();
        // Closing the connection must raise onDisconnect, not only change isOpen.
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));

        // The port is bound and then released at once, so it is very likely that nothing listens
        // on it when the connection is attempted.
        int free;
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        Connection nowhere = VakaConnectionCreator.createVakaConnection("127.0.0.1", free);
        assertThrows(CouldNotConnectException.class, () -> nowhere.openTry(1));
    }

    @Test
    void logInAndOut() throws Exception {
        Session s = login("admin", "password");
        s.logout();
        Connection c = connect();
        // The overload that takes the password as ISO-8859-1 bytes must log in the same way as the
        // String form.
        assertNotNull(c.getSession("admin", "password".getBytes(StandardCharsets.ISO_8859_1)));
        // A wrong password must raise LoginFailedException, not return null.
        assertThrows(LoginFailedException.class, () -> connect().getSession("admin", "wrong"));
    }

    @Test
    void firstLoginSetsUpTheControllerOnce() throws Exception {
        // The first admin login sets up the controller. The second login must find exactly one
        // copy of each default record, with no duplicates.
        login("admin", "password").logout();
        AccessControlService acs = (AccessControlService) login("admin", "password")
                .getService(Service.AvailableServices.ACCESS_CONTROL);
        assertEquals(1, acs.getDoorControllerList().size());
        assertEquals(List.of("All Access"), acs.getAccessGroupList().stream().map(g -> g.getName()).collect(Collectors.toList()));
        assertEquals(1, acs.getTimeScheduleList().size());
        // The single default domain has id 0.
        assertEquals(0, acs.getDomainList().get(0).getId());
        // The setup creates no users besides admin.
        assertEquals(List.of("admin"), acs.getUserList().stream().map(User::getName).collect(Collectors.toList()));
    }

    @Test
    void obtainEachServiceAndRefuseEventsToAPlainUser() throws Exception {
        Session admin = login("admin", "password");
        // An admin must be able to obtain every service. The service name is used as the failure
        // message.
        for (Service.AvailableServices name : Service.AvailableServices.values()) {
            assertNotNull(admin.getService(name), name.name());
        }
        AccessControlService acs = (AccessControlService) admin.getService(Service.AvailableServices.ACCESS_CONTROL);
        User plain = acs.createUser(User.Roles.User);
        plain.setName("guard");
        plain.setPassword("secret");
        acs.addUser(plain);
        Session guard = login("guard", "secret");
        // A user with the plain User role is refused the EVENT service when the service is
        // requested, not later when it is used.
        assertThrows(InsufficientPermissionsException.class, () -> guard.getService(Service.AvailableServices.EVENT));
    }

    @Test
    void closingAConnectionLogsAtInfoAndNotWhenOff() throws Exception {
        // The log level is a shared static setting. It is saved here and restored in finally so
        // that other tests keep their level.
        LoggingConstants.LogLevel before = LoggingConstants.Logging.Connection;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        VakaLogger.setOutputStream(log);
        try {
            LoggingConstants.Logging.Connection = LoggingConstants.LogLevel.INFO;
            connect().close();
            // At INFO, closing a connection writes this exact line, prefix included.
            assertTrue(log.toString(StandardCharsets.ISO_8859_1).contains("INFO : Closing the connection"));
            // The buffer is cleared so that the next assertion sees only output from the OFF case.
            log.reset();
            LoggingConstants.Logging.Connection = LoggingConstants.LogLevel.OFF;
            connect().close();
            assertFalse(log.toString(StandardCharsets.ISO_8859_1).contains("Closing the connection"));
        } finally {
            LoggingConstants.Logging.Connection = before;
            // The logger is put back on standard output. Without this it would keep writing into
            // this test's buffer.
            VakaLogger.setOutputStream(System.out);
        }
    }
}
