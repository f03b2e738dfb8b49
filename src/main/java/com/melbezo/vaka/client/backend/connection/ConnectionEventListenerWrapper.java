/*
 * Adapts a single API connection listener to the pico listener interface: each pico event is
 * forwarded with the stored ConnectionImpl in place of the pico source, and the integer disconnect
 * reason is turned into a ConnectionErrorReason.
 */
package com.melbezo.vaka.client.backend.connection;

class ConnectionEventListenerWrapper implements pico.comm.ConnectionEventListener {

    com.melbezo.vaka.client.api.connection.ConnectionEventListener listener;
    ConnectionImpl connection;

    public ConnectionEventListenerWrapper(com.melbezo.vaka.client.api.connection.ConnectionEventListener l, ConnectionImpl c) {
        listener = l;
        connection = c;
    }

    @Override
    public void onConnect(pico.comm.Connection source) {
        listener.onConnect(connection);
    }

    @Override
    public void onDisconnect(pico.comm.Connection source, int reason, Object data) {
        // The raw data argument is dropped; only the reason code reaches the API listener.
        listener.onDisconnect(connection, com.melbezo.vaka.client.api.connection.ConnectionEventListener.ConnectionErrorReason.create(reason));
    }
}
