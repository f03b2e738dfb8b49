/*
 * Declares the hardware manager service: discovery and device tracking switched on and off with
 * SERVICE flags, listener registration, device install and removal, inventory queries and online
 * state checks. Its default methods build on inventorySystem to list online DCUs and find the
 * highest firmware version among them. The static helpers format a device's display number and
 * query DeviceNodeInfoMessage replies over a session, where getDeviceNodeInfoForNodes maps node
 * addresses to their nodes and delegates the messaging to getDeviceNodeInfo.
 */
package pico.services.hardware;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import pico.comm.dap.ControllerAddress;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.dap.messages.RequestDeviceNodeInfoMessage;
import pico.db.DBObject;
import pico.services.ServiceProvider;
import pico.services.Session;
import pico.utils.PicoException;

public interface HardwareManager {

    /**
     * UNIT_ values are bit flags combined with OR; UNIT_ALL is zero.
     */
    public static final int UNIT_ALL = 0;
    public static final int UNIT_DOORS = 0x01;
    public static final int UNIT_CCUS = 0x02;

    public static final int UNIT_TCUS = 0x04;

    public static final int SERVICE_ALL = -1;
    public static final int SERVICE_NONE = 0;
    public static final int SERVICE_DISCOVERY = 0x01;
    public static final int SERVICE_DEVICETRACKER = 0x02;

    public static final int INVENTORY_FILTER_ALL = 0;
    public static final int INVENTORY_FILTER_INSTALLED = 1;
    public static final int INVENTORY_FILTER_NOTINSTALLED = 2;

    public static final int INVALID_NODE_ADDRESS = -1;

    public void getNewDevices();

    public void notifyListenersFoundNewDCU();

    public void updateOnlineState();

    public void addDeviceListener(DeviceListener nhl);

    public void setDeviceListenersOptionalFlag(boolean isoptional);

    public void removeDeviceListener(DeviceListener nhl);

    public void addListener(HardwareManagerListener l);

    public void removeListener(HardwareManagerListener l);

    public HardwareConfiguration getConfiguration();

    public DeviceNode getDeviceNode(NodeAddress a) throws PicoException;

    public DeviceNodeInfoMessage getDeviceNodeInfoMessage(NodeAddress a) throws PicoException;

    public DiagnosticsMessage getNodeDiagnostics(NodeAddress a) throws PicoException;

    public boolean hasSupportForExtendedPersons();

    public DBObject installDevice(DeviceNode d) throws PicoException;

    public DBObject installDeviceNoRegistration(DeviceNode d) throws PicoException;

    public List<DeviceNode> inventorySystem(int filterflag, int units, boolean incbusy);

    public void unInstallDevice(DeviceNode d) throws PicoException;

    public void setAutoDiscoveryEnabled(boolean incdoor);

    public void enable(int serviceflag);

    public void disable(int serviceflag);

    public void fireDeviceAttached(DeviceNode d, ControllerAddress c);

    public void checkOnlineStateChange(int domain, BitSet onlineset, Collection<DeviceNode> ns);

    public void close();

    public default List<DeviceNode> getOnlineDevices(int hardwareunit) {
        // Accepts UNIT_ALL or any combination of UNIT_DOORS, UNIT_CCUS and UNIT_TCUS (0 to 7).
        if ((hardwareunit & ~(UNIT_DOORS | UNIT_CCUS | UNIT_TCUS)) != 0) {
            throw new IllegalArgumentException();
        }

        // Passes false for incbusy, then keeps only online DCUs with cLevel 30 or more, so CCU and
        // TCU entries requested through the unit flags are dropped as well.
        List<DeviceNode> ds = inventorySystem(HardwareManager.INVENTORY_FILTER_INSTALLED, hardwareunit, false);
        ds.removeIf(d -> !d.isDcu() || d.cLevel < 30 || !d.isOnline());
        return ds;
    }

    public default long getMaxFirmwareVersion(List<DeviceNode> online) {
        // Starts at -1, which is what an empty list returns.
        long result = -1;
        for (DeviceNode d : online) {
            long k = d.fwVersion;
            if (k > result) {
                result = k;
            }
        }
        return result;
    }

    public static String displayAddressForDevice(DeviceNode d) {
        NodeAddress a = d.nodeAddress;
        String result;
        if (d.isDcu()) {
            // DCU addresses wrap every 50 and count from 1: address 57 gives 57 % 50 + 1 = 8,
            // shown as 08.
            result = String.format("%02d", a.getDcuAddr() % 50 + 1);
        } else if (d.isCcu()) {
            result = String.format("%02d", a.getCcuAddr() + 1);
        } else if (d.isTcu()) {
            result = String.format("%02d", d.tcuAddr + 1);
        } else {
            // Any other device is labelled by its raw sub address.
            result = SubAddress.getLabel(a.getRawSubAddr());
        }

        return result;
    }

    public static Map<DeviceNode, DeviceNodeInfoMessage> getDeviceNodeInfoForNodes(Session s, List<DeviceNode> ns, int timeout) {
        // Collectors.toMap throws IllegalStateException if two nodes share a NodeAddress.
        Map<NodeAddress, DeviceNode> devicemap = ns.stream().
                collect(Collectors.toMap(n -> n.nodeAddress, n -> n));
        Map<NodeAddress, DeviceNodeInfoMessage> ms = HardwareManager.getDeviceNodeInfo(s, ns.stream().
                map(n -> n.nodeAddress), timeout);

        // Nodes whose reply did not arrive before the wait ended are absent from the returned map.
        return ms.entrySet().stream().
                collect(Collectors.toMap(e -> devicemap.get(e.getKey()), e -> e.getValue()));
    }

    public static Map<NodeAddress, DeviceNodeInfoMessage> getDeviceNodeInfo(Session s, Stream<NodeAddress> ns, int timeout) {
        Map<NodeAddress, DeviceNodeInfoMessage> result = new HashMap<>();

        // Duplicate addresses are dropped so each gets one request.
        List<NodeAddress> nss = ns.distinct().collect(Collectors.toList());

        List<RequestDeviceNodeInfoMessage> rs = new ArrayList<>();
        Map<Integer, NodeAddress> nodemap = new HashMap<>();
        nss.forEach(n -> {
            rs.add(new RequestDeviceNodeInfoMessage(n));
            int controllerid = n.asControllerAddress().getRawAddress();
            // Replies are matched by raw controller address, so addresses on the same controller
            // share one entry and only the last one put is awaited.
            nodemap.put(controllerid, n);
        }
        );

        ServiceProvider sp = new ServiceProvider(s.getConnection(), "HwMgr");
        Class[] expectedmsgs = new Class[]{DeviceNodeInfoMessage.class};
        try {
            for (RequestDeviceNodeInfoMessage r : rs) {
                // All requests are posted before any reply is awaited, so replies can arrive in
                // any order.
                sp.postMessage(r);
            }

            while (!nodemap.isEmpty()) {
                // Each wait is given the full timeout; a null reply ends the loop and the replies
                // received so far are returned.
                DeviceNodeInfoMessage resp = (DeviceNodeInfoMessage) sp.waitForMessage(expectedmsgs, timeout);
                if (resp == null) {
                    break;
                }
                int controllerid = resp.getHeader().getSourceControllerAddress().getRawAddress();
                result.put(nodemap.get(controllerid), resp);
                // Removing the answered controller is what lets the loop end once every controller
                // has replied.
                nodemap.remove(controllerid);
            }
        } catch (PicoException ex) {
            // A PicoException is logged and the partial result is still returned; finally closes
            // the provider in every case.
            Logger.getLogger(HardwareManager100.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            sp.close();
        }

        return result;
    }
}
