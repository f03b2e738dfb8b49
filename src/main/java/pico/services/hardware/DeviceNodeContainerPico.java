/*
 * Keeps device nodes in two maps keyed by integer address, one for CCU nodes and one for DCU
 * nodes, and serves the lookups, inserts and removals of the DeviceNodeContainer interface from
 * them. DCU lookups and inserts that also take an IP address or serial number go by address alone
 * and ignore the extra arguments. Copying goes through cloneThis, which rebuilds both maps node by
 * node, while putAll copies only references from another container.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.Collection;
import java.util.HashMap;

/**
 * A container of device nodes
 */
final class DeviceNodeContainerPico
        implements DeviceNodeContainer {

    /**
     * CCU nodes by CCU address; a second put for the same address replaces the earlier node.
     */
    private HashMap<Integer, DeviceNode> ccuDeviceNodeMap = new HashMap<>();
    private HashMap<Integer, DeviceNode> dcuDeviceNodeMap = new HashMap<>();

    /**
     * Builds a new map with the same keys, each holding a cloneThis copy of the node rather than
     * the node itself; a null map gives null.
     */
    private static HashMap<Integer, DeviceNode> clone_devicemap(HashMap<Integer, DeviceNode> dm) {
        if (dm == null) {
            return null;
        }

        HashMap<Integer, DeviceNode> result = new HashMap<>();
        dm.forEach((k, v) -> {
            DeviceNode node = result.put(k, v.cloneThis());
        });
        return result;
    }

    @Override
    protected Object clone() {
        try {
            // super.clone copies only the map references, so both maps are replaced right after;
            // without that the clone and this container would share them.
            DeviceNodeContainerPico cloned = (DeviceNodeContainerPico) super.clone();
            cloned.ccuDeviceNodeMap = clone_devicemap(ccuDeviceNodeMap);
            cloned.dcuDeviceNodeMap = clone_devicemap(dcuDeviceNodeMap);
            return cloned;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    public void clear() {
        ccuDeviceNodeMap.clear();
        dcuDeviceNodeMap.clear();
    }

    @Override
    public DeviceNodeContainer cloneThis() {
        return (DeviceNodeContainer) clone();
    }

    public DeviceNode getCcuDeviceNode(int ccuaddr) {
        return ccuDeviceNodeMap.get(ccuaddr);
    }

    /**
     * Returns the map's live values view, so later puts and removes show through it.
     */
    public Collection<DeviceNode> getDcuDeviceNodes() {
        return dcuDeviceNodeMap.values();
    }

    public Collection<DeviceNode> getCcuDeviceNodes() {
        return ccuDeviceNodeMap.values();
    }

    public void putCcuDeviceNode(int addr, DeviceNode d) {
        ccuDeviceNodeMap.put(addr, d);
    }

    public DeviceNode removeDcuDeviceNode(int addr) {
        return dcuDeviceNodeMap.remove(addr);
    }

    public DeviceNode removeCcuDeviceNode(int addr) {
        return ccuDeviceNodeMap.remove(addr);
    }

    /**
     * other must be a DeviceNodeContainerPico or the cast throws ClassCastException; its nodes are
     * added by reference and replace any entries with the same address.
     */
    public void putAll(DeviceNodeContainer other) {
        ccuDeviceNodeMap.putAll(((DeviceNodeContainerPico) other).ccuDeviceNodeMap);
        dcuDeviceNodeMap.putAll(((DeviceNodeContainerPico) other).dcuDeviceNodeMap);
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr) {
        return dcuDeviceNodeMap.get(dcuaddr);
    }

    @Override
    public DeviceNode getDcuDeviceNode(byte[] serial) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr, byte[] serial) {
        return getDcuDeviceNode(dcuaddr);
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial) {
        return getDcuDeviceNode(dcuaddr);
    }

    @Override
    public void putDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial, DeviceNode d) {
        dcuDeviceNodeMap.put(dcuaddr, d);
    }

    @Override
    public DeviceNode getFirstOnlineDcuDeviceNode(int dcuaddr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeDcuDeviceNodes(byte[] serial) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void putTcuDeviceNode(int addr, DeviceNode d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<DeviceNode> getTcuDeviceNodes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DeviceNode getTcuDeviceNode(int ccuaddr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DeviceNode removeTcuDeviceNode(int addr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
