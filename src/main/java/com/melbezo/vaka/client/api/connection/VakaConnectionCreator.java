package com.melbezo.vaka.client.api.connection;

import com.melbezo.vaka.client.backend.connection.ConnectionImpl;

/**
 * A class that can be used to create new connections to VAKA services. The connections
 * are represented as {@link Connection} interface. To create a connection, it must be
 * given either an IP address (assumes port 80) or an IP-port pair. 
 */
public class VakaConnectionCreator {

	/**
	 * Uses Connection.DEFAULT_PORT, which is 80.
	 */
	public static Connection createVakaConnection (String IP) {
		return createVakaConnection(IP, Connection.DEFAULT_PORT);
	}
	
	/**
	 * Each call builds a new connection object, so two calls with the same address do not share
	 * one.
	 */
	public static Connection createVakaConnection (String IP, int port) {
		return new ConnectionImpl(IP, port);
	}
}
