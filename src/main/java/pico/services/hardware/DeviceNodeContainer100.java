/*
 * Implements the device node store with three HashMaps. DCU entries use a composite Key, so
 * several entries can share one address. Only a lookup that gives address, IP and serial uses the
 * hash key directly; the others scan every entry and return whichever match they meet first. clone
 * gives the copy new maps holding cloned nodes, while putAll shares node objects and needs the
 * other store to be this same class.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pico.utils.ArrayHelper;

final class DeviceNodeContainer100 implements DeviceNodeContainer {

    /**
     * Two keys are equal when the address matches, the IPs are both null or equal, and the serials
     * hold the same bytes, so a newly built array with the same bytes finds the entry. The serial
     * array is kept by reference, so its bytes must not change after a put.
     */
    static class Key {

        private final int nodeid;
        private final Inet4Address ip;
        private final byte[] serial;

        /**
         * Create a key
         *
         * @param nodeid All zeros if not used
         * @param ip Null if not used
         * @param serial All zeros if not used
         */
        public Key(int nodeid, Inet4Address ip, byte[] serial) {
            this.nodeid = nodeid;
            this.ip = ip;
            this.serial = serial;
        }

        @Override
        public int hashCode() {
            // Mixes the same three fields that equals compares. For address 1, null IP and null
            // serial: 23*5+1 = 116, then 23*116+0 = 2668, then 23*2668+0 = 61364.
            int hash = 5;
            hash = 23 * hash + nodeid;
            hash = 23 * hash + (ip != null ? ip.hashCode() : 0);
            hash = 23 * hash + Arrays.hashCode(serial);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Key y = (Key) obj;
            if (this.nodeid != y.nodeid) {
                return false;
            }
            // The reference test passes when both IPs are null or are the same object; otherwise
            // equals decides.
            if (this.ip != y.ip && (this.ip == null || !this.ip.equals(y.ip))) {
                return false;
            }
            if (!Arrays.equals(this.serial, y.serial)) {
                return false;
            }
            return true;
        }

    }

    private HashMap<Integer, DeviceNode> ccuDeviceNodeMap = new HashMap<>();
    private HashMap<Integer, DeviceNode> tcuDeviceNodeMap = new HashMap<>();
    private HashMap<Key, DeviceNode> dcuDeviceNodeMap = new HashMap<>();

    /**
     * Works for both key types. Each node is replaced by its cloneThis result, so the copy shares
     * no node objects with the source.
     */
    private static <K> HashMap<K, DeviceNode> clone_devicemap(HashMap<K, DeviceNode> dm) {
        if (dm == null) {
            return null;
        }
        HashMap<K, DeviceNode> result = new HashMap<>();
        dm.forEach((k, v) -> {result.put(k, v.cloneThis());});
        return result;
    }

    @Override
    protected Object clone() {
        try {
            DeviceNodeContainer100 cloned = (DeviceNodeContainer100) super.clone();
            cloned.ccuDeviceNodeMap = clone_devicemap(ccuDeviceNodeMap);
            cloned.tcuDeviceNodeMap = clone_devicemap(tcuDeviceNodeMap);
            cloned.dcuDeviceNodeMap = clone_devicemap(dcuDeviceNodeMap);
            return cloned;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void clear() {
        ccuDeviceNodeMap.clear();
        tcuDeviceNodeMap.clear();
        dcuDeviceNodeMap.clear();
    }

    @Override
    public DeviceNodeContainer cloneThis() {
        return (DeviceNodeContainer) clone();
    }

    @Override
    public DeviceNode getCcuDeviceNode(int ccuaddr) {
        return ccuDeviceNodeMap.get(ccuaddr);
    }

    @Override
    public DeviceNode getTcuDeviceNode(int tcuaddr) {
        return tcuDeviceNodeMap.get(tcuaddr);
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr) {
        DeviceNode result = null;
        // When several entries share the address, findAny returns one of them, and HashMap order
        // does not say which.
        Map.Entry<Key, DeviceNode> p = dcuDeviceNodeMap.entrySet().stream().filter(e -> e.getKey().nodeid == dcuaddr).findAny().orElse(null);
        if (p != null) {
            result = p.getValue();
        }
        return result;
    }

    @Override
    public DeviceNode getDcuDeviceNode(byte[] serial) {
        DeviceNode result = null;
        // Ignores address and IP; a match depends only on ArrayHelper.isEqualArray on the serials.
        Map.Entry<Key, DeviceNode> p = dcuDeviceNodeMap.entrySet().stream().filter(e -> ArrayHelper.isEqualArray(e.getKey().serial, serial)).findAny().orElse(null);
        if (p != null) {
            result = p.getValue();
        }
        return result;
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr, byte[] serial) {
        DeviceNode result = null;
        Map.Entry<Key, DeviceNode> p = dcuDeviceNodeMap.entrySet().stream().filter(e -> e.getKey().nodeid == dcuaddr && ArrayHelper.isEqualArray(e.getKey().serial, serial)).findAny().orElse(null);
        if (p != null) {
            result = p.getValue();
        }
        return result;
    }

    @Override
    public DeviceNode getDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial) {
        // An exact hash lookup needs both IP and serial. An IP given without a serial is ignored,
        // and the search falls back to the address alone.
        if (ip != null && serial != null) {
            return dcuDeviceNodeMap.get(new Key(dcuaddr, ip, serial));
        } else if (serial != null) {
            return getDcuDeviceNode(dcuaddr, serial);
        } else {
            return getDcuDeviceNode(dcuaddr);
        }
    }

    @Override
    public DeviceNode getFirstOnlineDcuDeviceNode(int dcuaddr) {
        // First check for attached
        for (Map.Entry<Key, DeviceNode> e : dcuDeviceNodeMap.entrySet()) {
            if (e.getKey().nodeid == dcuaddr) {
                if (e.getValue().installState == DeviceNode.InstallState.Attached) {
                    return e.getValue();
                }
            }
        }
        // Then check for online 
        for (Map.Entry<Key, DeviceNode> e : dcuDeviceNodeMap.entrySet()) {
            if (e.getKey().nodeid == dcuaddr) {
                if (e.getValue().isOnline()) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public Collection<DeviceNode> getDcuDeviceNodes() {
        // Returns the map's live values view: later changes to the map show through it, and
        // removing through the view removes from the store.
        return dcuDeviceNodeMap.values();
    }

    @Override
    public Collection<DeviceNode> getCcuDeviceNodes() {
        return ccuDeviceNodeMap.values();
    }

    @Override
    public Collection<DeviceNode> getTcuDeviceNodes() {
        return tcuDeviceNodeMap.values();
    }

    @Override
    public void putCcuDeviceNode(int addr, DeviceNode d) {
        ccuDeviceNodeMap.put(addr, d);
    }

    @Override
    public void putTcuDeviceNode(int addr, DeviceNode d) {
        tcuDeviceNodeMap.put(addr, d);
    }

    @Override
    public void putDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial, DeviceNode d) {
        // Replaces an entry only when address, IP and serial are all equal; a new IP or serial at
        // the same address adds another entry.
        dcuDeviceNodeMap.put(new Key(dcuaddr, ip, serial), d);
    }

    @Override
    public DeviceNode removeDcuDeviceNode(int addr) {
        // Removes and returns only the first entry met with this address; other entries at the
        // same address stay.
        Iterator it = dcuDeviceNodeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Key k = (Key) e.getKey();
            if (k.nodeid == addr) {
                DeviceNode d = (DeviceNode) e.getValue();
                it.remove();
                return d;
            }
        }
        return null;
    }

    @Override
    public void removeDcuDeviceNodes(byte[] serial) {
        // Unlike removeDcuDeviceNode, this removes every entry whose serial matches.
        Iterator it = dcuDeviceNodeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Key k = (Key) e.getKey();
            if (ArrayHelper.isEqualArray(k.serial, serial)) {
                it.remove();
            }
        }
    }

    /**
     * Scans the entries and removes the first one whose key equals addr, which gives the same
     * result as m.remove(addr).
     */
    private static DeviceNode remove_from_map(Map<Integer, DeviceNode> m, int addr) {
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            int k = (Integer) e.getKey();
            if (k == addr) {
                DeviceNode d = (DeviceNode) e.getValue();
                it.remove();
                return d;
            }
        }
        return null;
    }

    @Override
    public DeviceNode removeCcuDeviceNode(int addr) {
        return remove_from_map(ccuDeviceNodeMap, addr);
    }

    @Override
    public DeviceNode removeTcuDeviceNode(int addr) {
        return remove_from_map(tcuDeviceNodeMap, addr);
    }

    @Override
    public void putAll(DeviceNodeContainer other) {
        // Throws ClassCastException for any other DeviceNodeContainer implementation. Entries
        // under equal keys are overwritten, and node objects are shared with other rather than
        // cloned.
        ccuDeviceNodeMap.putAll(((DeviceNodeContainer100) other).ccuDeviceNodeMap);
        tcuDeviceNodeMap.putAll(((DeviceNodeContainer100) other).tcuDeviceNodeMap);
        dcuDeviceNodeMap.putAll(((DeviceNodeContainer100) other).dcuDeviceNodeMap);
    }
}
