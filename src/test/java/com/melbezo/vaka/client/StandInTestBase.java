package com.melbezo.vaka.client;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.connection.VakaConnectionCreator;
import com.melbezo.vaka.client.api.connection.session.Session;

import stubs.controller.ControllerStandIn;

/**
 * Starts an empty stand-in controller on a free loopback port for each test, and closes the
 * connections the test opened.
 */
public abstract class StandInTestBase {

    protected ControllerStandIn standIn;
    private final java.util.List<Connection> connections = new java.util.ArrayList<>();

    @BeforeEach
    void startStandIn() throws IOException {
        standIn = new ControllerStandIn(0);
        standIn.start();
    }

    @AfterEach
    void stopStandIn() {
        for (Connection c : connections) {
            c.close();
        }
        standIn.stop();
    }

    protected Connection connect() throws Exception {
        Connection c = VakaConnectionCreator.createVakaConnection("127.0.0.1", standIn.getPort());
        connections.add(c);
        c.openTry(1);
        return c;
    }

    /** A session on a new connection. */
    protected Session login(String name, String password) throws Exception {
        return connect().getSession(name, password);
    }
}
