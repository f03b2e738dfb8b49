/*
 * Static helpers used within the package to work on DeviceNodeContainer objects and raw node maps:
 * clearing, merging and cloning containers, finding a node by its NodeAddress, deciding whether a
 * newly seen node matches a stored one, and turning an online bit set into per-node states.
 * Lookups go from the controller address to the CCU, TCU or DCU entry and, for other addresses,
 * down into the DCU's sub nodes. getChangedStates both reports and applies online changes.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pico.comm.dap.NodeAddress;
import pico.utils.ArrayHelper;

class HardwareHelper {

    static void clearDeviceMap(DeviceNodeContainer c) {
        c.clear();
    }

    static void addDeviceMap(DeviceNodeContainer x, DeviceNodeContainer y) {
        x.putAll(y);
    }

    static DeviceNodeContainer cloneDeviceMap(DeviceNodeContainer c) {
        return c.cloneThis();
    }

    static DeviceNode lookupDcuDevice(DeviceNodeContainer c, NodeAddress a) {
        DeviceNode n = null;
        // At sub address 6 the DCU entry is returned even when null; other sub addresses need a
        // DCU that has sub nodes, else null.
        DeviceNode root = c.getDcuDeviceNode(a.getDcuAddr());
        // raw sub address 6 addresses the DCU itself
        if (a.getRawSubAddr() == 6) {
            n = root;
        } else if (root != null) {
            if (root.hasSubNodes()) {
                n = root.getSubNode(a);
            }
        }

        return n;
    }

    static DeviceNode lookupCcuDevice(DeviceNodeContainer c, NodeAddress a) {
        return c.getCcuDeviceNode(a.getCcuAddr());
    }

    static DeviceNode lookupDcuDevice(Map<Integer, DeviceNode> dm, NodeAddress a) {
        DeviceNode root = dm.get(a.getDcuAddr());
        if (a.getRawSubAddr() == 6) {
            return root;
        } else if (root != null) {
            if (root.hasSubNodes()) {
                return root.getSubNode(a);
            }
        }
        return null;
    }

    static DeviceNode lookupDevice(DeviceNodeContainer c, DeviceNode d) {
        if (c == null) {
            return null;
        }

        // Checked in order CCU, TCU, then DCU or sub node; d must not be null, only c is checked.
        if (d.isCcu()) {
            return c.getCcuDeviceNode(d.nodeAddress.getCcuAddr());
        }

        if (d.isTcu()) {
            return c.getTcuDeviceNode(d.tcuAddr);
        }

        NodeAddress a = d.nodeAddress;
        DeviceNode dcu = c.getDcuDeviceNode(a.getDcuAddr());
        if (dcu != null) {
            if (a.isDcuAddr()) {
                return dcu;
            } else {
                if (dcu.hasSubNodes()) {
                    return dcu.getSubNode(a);
                }
            }
        }

        return null;
    }

    static DeviceNode lookupDevice(DeviceNodeContainer c, NodeAddress a, Inet4Address ip, byte[] serial) {
        if (c == null) {
            return null;
        }
        if (a.isCcuAddr()) {
            return c.getCcuDeviceNode(a.getCcuAddr());
        }

        // A DCU address goes through the lookup that also receives ip and serial; any other
        // address needs its DCU to have sub nodes before the sub node is searched.
        if (a.isDcuAddr()) {
            DeviceNode dcu = c.getDcuDeviceNode(a.getDcuAddr(), ip, serial);
            if (dcu != null) {
                return dcu;
            }
        } else {
            DeviceNode dcu = c.getDcuDeviceNode(a.getDcuAddr());
            if (dcu != null) {
                if (dcu.hasSubNodes()) {
                    return dcu.getSubNode(a);
                }
            }
        }

        return null;
    }

    static final byte[] minusone = new byte[]{0, 0, ~0, ~0, ~0, ~0};

    /**
     * Only module addresses are changed: null stays null, a serial equal to minusone becomes six
     * zero bytes, and any other keeps bytes 2 to 5 with the first two zeroed, so {9,9,1,2,3,4}
     * becomes {0,0,1,2,3,4}.
     */
    private static byte[] adjust_serial(NodeAddress a, byte[] serial) {
        if (a.isModuleAddr()) {
            if (serial == null) {
                return serial;
            }
            if (ArrayHelper.isEqualArray(minusone, serial)) {
                return new byte[]{0, 0, 0, 0, 0, 0};
            }
            byte[] result = new byte[6];
            System.arraycopy(serial, 2, result, 2, 4);
            return result;
        }
        return serial;
    }

    static boolean isSameDevice(DeviceNode stored, DeviceNode n) {
        byte[] storedattachedserial = adjust_serial(stored.nodeAddress, stored.attachedSerial);
        byte[] attachedserial = adjust_serial(n.nodeAddress, n.attachedSerial);
        byte[] storedinstalledserial = adjust_serial(stored.nodeAddress, stored.installedSerial);
        // An Installed stored node is matched on its installed caps and serial, Attached or
        // Replaced on its attached ones, each against n's attached caps and serial; any other
        // state is never the same device.
        switch (stored.installState) {
            case Installed:
                return (ArrayHelper.isEqualArray(stored.installedCaps, n.attachedCaps)
                        && ArrayHelper.isEqualArray(storedinstalledserial, attachedserial));
            case Attached:
            case Replaced:
                return (ArrayHelper.isEqualArray(stored.attachedCaps, n.attachedCaps)
                        && ArrayHelper.isEqualArray(storedattachedserial, attachedserial));

        }
        return false;
    }

    /**
     * Keyed by DCU address, so nodes sharing one collapse into one entry; a null bit set marks
     * every node offline.
     */
    static Map<Integer, Boolean> onlinesetToMap(Collection<DeviceNode> ns, BitSet onlineset) {
        Map<Integer, Boolean> m = new HashMap<>();
        for (DeviceNode n : ns) {
            int a = n.nodeAddress.getDcuAddr();
            if (onlineset == null) {
                m.put(a, false);
            } else {
                m.put(a, onlineset.get(a));
            }
        }

        return m;
    }

    /**
     * onlineset must not be null; null nodes and nodes outside the domain are skipped. Example:
     * domain 2, an offline node at DCU address 5 with bit 5 set gets setOnline(true) and an entry
     * mapping its address to true.
     */
    static Map<NodeAddress, Boolean> getChangedStates(int domain, BitSet onlineset, Collection<DeviceNode> ns) {
        Map<NodeAddress, Boolean> changedstates = new HashMap<>();
        for (DeviceNode n : ns) {
            if (n == null) {
                continue;
            }
            NodeAddress a = n.nodeAddress;
            if (a.getDomainAddr() == domain) {
                // domain -1 is keyed by CCU address, others by DCU address
                int k = domain == -1 ? a.getCcuAddr() : a.getDcuAddr();
                boolean isonline = onlineset.get(k);
                if (n.isOnline() != isonline) {
                    n.setOnline(isonline);
                    changedstates.put(a, isonline);
                }
            }
        }
        return changedstates;
    }
}
