// Stands in for the door controller device's network discovery (UDP 3087, DiscoveryInfo datagrams).
package stubs.controller;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.discovery.DiscoveryInfo;

/**
 * Answers a discovery request (type 1) with its own DiscoveryInfo, sent to the request's source
 * address and its responsePort, and takes a configuration (type 2) addressed to its MAC: from then
 * on it reports the new IP address, netmask, gateway and name. Binds the wildcard address, so it
 * must only run inside a network namespace that the run made itself. Its DAP stand-in is reached at
 * {@link #getDapAddress()}.
 */
public final class DiscoveryResponder implements Closeable {
    public static final int PORT = 3087;

    private final DiscoveryInfo info = new DiscoveryInfo(DiscoveryInfo.STRUCT_VERSION3);
    private final int dapPort;
    private final DatagramSocket socket;
    private volatile int answers;

    public DiscoveryResponder(byte[] mac, Inet4Address ip, int dapPort) throws IOException {
        this.dapPort = dapPort;
        info.type = DiscoveryInfo.DISCOVERY_TYPE_DISCOVER;
        info.node = 0;
        info.productType = "F100";
        info.controllerName = "stand-in";
        info.cLevel = 35;
        info.setMAC(mac);
        info.setIp(ip);
        info.setNetmask((Inet4Address) InetAddress.getByAddress(new byte[]{-1, -1, -1, 0}));
        info.setGateway((Inet4Address) InetAddress.getByAddress(new byte[4]));
        socket = new DatagramSocket(null);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(PORT));
        Thread t = new Thread(this::serve, "discovery-responder");
        t.setDaemon(true);
        t.start();
    }

    public synchronized Inet4Address getIp() {
        return info.getIp();
    }

    public InetSocketAddress getDapAddress() {
        return new InetSocketAddress(getIp(), dapPort);
    }

    /** Number of discovery requests answered so far. */
    public int answers() {
        return answers;
    }

    private void serve() {
        byte[] buf = new byte[DiscoveryInfo.getStructSize(DiscoveryInfo.STRUCT_VERSION3)];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                DiscoveryInfo req = new DiscoveryInfo();
                req.readObject(ByteBuffer.wrap(buf));
                if (!req.validateCookie()) {
                    continue;
                }
                if (req.type == DiscoveryInfo.DISCOVERY_TYPE_DISCOVER) {
                    byte[] reply = new byte[buf.length];
                    synchronized (this) {
                        info.writeObject(ByteBuffer.wrap(reply));
                    }
                    int port = req.responsePort > 0 ? req.responsePort : p.getPort();
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), port));
                    answers++;
                } else if (req.type == DiscoveryInfo.DISCOVERY_TYPE_NEW_PARAMS && Arrays.equals(req.mac, info.mac)) {
                    synchronized (this) {
                        info.setIp(req.getIp());
                        info.setNetmask(req.getNetmask());
                        info.setGateway(req.getGateway());
                        info.controllerName = req.controllerName;
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
