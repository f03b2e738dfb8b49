/*
 * Holds one node of a Pico system: its address, install state, capability and serial bytes for the
 * attached and the installed hardware, network settings, levels, versions, and a map of child
 * nodes keyed by adjusted sub-address. Constructors fill it from a detection message, a node info
 * message or a discovery record, mostly by going through the private constructor.
 * assignAsInstalled and assignAttributes take attributes from another node, and clone builds a
 * copy with a recursively cloned sub-node map. Taking a node offline with setOnline also takes its
 * sub-nodes offline. Role checks go to NodeAddress, except isTcu, which also uses tcuAddr and a
 * capability bit.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pico.comm.NetworkUtils;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.comm.dap.messages.DeviceDetectedMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.discovery.DiscoveryInfo;
import pico.comm.discovery.SetupServices;
import pico.types.Capabilities;
import pico.utils.ArrayHelper;
import pico.utils.StringHelper;

/**
 * Represent a node (device) in a Pico system
 */
public class DeviceNode implements Cloneable {

    /**
     * Constructors from a detection message set Attached, discovery constructors set Undefined,
     * assignAsInstalled sets Installed, and hasReplacedDevice only reports a replacement in the
     * Replaced state.
     */
    public enum InstallState {

        Undefined, Attached, Installed, Replaced, ClevelMismatch, Replacing
    }

    public String typeName;
    public String name                 = "";
    /**
     * Private so that it changes only through setOnline or assignAsInstalled; setOnline(false)
     * also clears the flag on every sub-node.
     */
    private boolean online;
    public InstallState installState      = InstallState.Undefined;
    public NodeAddress nodeAddress;
    // -1 when no TCU address is set.
    public int tcuAddr                   = -1;
    /**
     * The attached pair describes the hardware now on the node and the installed pair the hardware
     * recorded as installed; hasReplacedDevice compares the two serials.
     */
    public byte[] attachedCaps;
    public byte[] attachedSerial;
    public byte[] installedCaps;
    public byte[] installedSerial;
    public DeviceNode replacee;
    /**
     * All five addresses start as the wildcard address rather than null, and print calls
     * getHostAddress on each of them.
     */
    public Inet4Address ip             = NetworkUtils.getWildcardAddress();
    public Inet4Address gateway        = NetworkUtils.getWildcardAddress();
    public Inet4Address netmask        = NetworkUtils.getWildcardAddress();
    public Inet4Address ethWanIp       = NetworkUtils.getWildcardAddress();
    public Inet4Address ethWanNetmask  = NetworkUtils.getWildcardAddress();
    public boolean useWanDhcp;                                   // Use DHCP on the wan card
    public boolean activeLanDhcp;
    public String hostName             = "";
    public int bLevel;
    public int cLevel;
    public int domainAddr;
    public int location;
    /**
     * Keys come from SubAddress.getAdjustedSubAddr or NodeAddress.getAdjustedSubAddr, so a lookup
     * must use the same adjusted form that putSubNode stored.
     */
    private HashMap<Integer, DeviceNode> subNodes          = new HashMap<>();
    /**
     * CLEVEL_UNDETERMINED (-1) is kept apart from CLEVEL_UNKNOWN (0).
     */
    public static final int CLEVEL_UNDETERMINED  = -1;
    public static final int CLEVEL_UNKNOWN       = 0;
    public static final int BLEVEL_UNKNOWN       = 0;
    public short xData;
    public int timeSchedule = -1;
    public long fwVersion;
    public long hwVersion;

    /**
     * Creates an Attached node whose domain address is passed in separately rather than taken from
     * m.nodeAddr, then overwrites the wildcard LAN, WAN and gateway addresses and xData with the
     * values from the message.
     */
    public DeviceNode(DeviceDetectedMessage m, int domainaddr) {
        this(domainaddr, m.nodeAddr, InstallState.Attached, m.capabilities, m.serial, m.getBlevel(), m.getClevel(), m.firmwareVersion, m.hardwareVersion, m.typeName);
        ip = m.getEthLanIp();
        netmask = m.getEthLanNetmask();
        gateway = m.getGateway();
        ethWanIp = m.getEthWanIp();
        ethWanNetmask = m.getEthWanNetmask();
        xData = m.xData;
    }

    /**
     * Takes the domain address from the NodeAddress and leaves bLevel at 0.
     */
    public DeviceNode(NodeAddress a, InstallState s, byte[] caps, byte[] serial, int clevel, long fwversion, long hwversion, String typename, String name) {
        this(a.getDomainAddr(), a, s, caps, serial, 0, clevel, fwversion, hwversion, typename);
        this.name = name;
    }

    /**
     * Installed caps and serial are set to the same arrays as the attached ones, so
     * hasReplacedDevice stays false until one pair is reassigned.
     */
    private DeviceNode(int domainaddr, NodeAddress a, InstallState s, byte[] caps, byte[] serial, int blevel, int clevel, long fwversion,
                       long hwversion, String typename) {
        nodeAddress = a;
        installState = s;
        attachedCaps = caps;
        attachedSerial = serial;
        installedCaps = caps;
        installedSerial = serial;
        cLevel = clevel;
        bLevel = blevel;
        fwVersion = fwversion;
        hwVersion = hwversion;
        typeName = typename;
        domainAddr = domainaddr;
    }

    /**
     * Builds the address from the header's source controller address and the message's
     * sub-address. Install state stays Undefined and the installed caps and serial stay null.
     */
    public DeviceNode(DeviceNodeInfoMessage m) {
        nodeAddress = new NodeAddress(m.getHeader().getSourceControllerAddress(), m.subAddress);
        domainAddr = nodeAddress.getDomainAddr();
        attachedCaps = m.capabilities;
        attachedSerial = m.serial;
        cLevel = m.getClevel();
        bLevel = m.bLevel;
        fwVersion = m.firmwareVersion;
        hwVersion = m.hardwareVersion;
        typeName = m.typeName;
        xData = m.xdata;
    }

    public DeviceNode(DiscoveryInfo d, short system) {
        // The discovery node number is split by the system's maximum doors per domain: if
        // getDomainMaxDoors returned 16, node 35 would give 2 and 3 as the first two NodeAddress
        // arguments.
        this(new NodeAddress(d.node / SetupServices.getDomainMaxDoors(system), d.node % SetupServices.getDomainMaxDoors(system), 6),
             InstallState.Undefined, d.capabilities, d.mac, (int) d.cLevel, d.firmwareVersion, d.hardwareVersion, d.productType, d.controllerName);
        ip = d.getIp();
        gateway = d.getGateway();
        netmask = d.getNetmask();
        domainAddr = nodeAddress.getDomainAddr();
    }

    /**
     * Builds the node from a discovery record without a system type, so the NodeAddress is made
     * straight from d.node.
     */
    public DeviceNode(DiscoveryInfo d) {
        this(new NodeAddress(d.node), InstallState.Undefined, d.capabilities, d.mac, (int) d.cLevel, d.firmwareVersion, d.hardwareVersion, d.productType, d.controllerName);
        // isWan says which of the record's two IP and netmask pairs is the WAN pair; the other
        // pair goes to the LAN fields.
        if (d.isWan) {
            ethWanIp = d.getIp();
            ethWanNetmask = d.getNetmask();
            ip = d.getIp2();
            netmask = d.getNetmask2();
        } else {
            ip = d.getIp();
            netmask = d.getNetmask();
            ethWanIp = d.getIp2();
            ethWanNetmask = d.getNetmask2();
        }
        activeLanDhcp = d.activateLanDhcp;
        useWanDhcp = d.useDhcp;
        gateway = d.getGateway();
        // The record's domainId replaces the domain address that the delegated constructor took
        // from the NodeAddress.
        domainAddr = d.domainId;
        // Setting tcuAddr to a non-negative node number makes isTcu return true from then on.
        if (d.isTcu) {
            tcuAddr = d.node;
            location = d.location;
        }
    }

    /**
     * bLevel, cLevel and both versions are 0, and typeName is empty.
     */
    public DeviceNode(int domainaddr, NodeAddress a, InstallState s, byte[] caps, byte[] serial) {
        this(domainaddr, a, s, caps, serial, 0, 0, 0, 0, "");
    }

    /**
     * Leaves every field at its initialiser, so nodeAddress and all four byte arrays stay null.
     */
    public DeviceNode() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        DeviceNode d = (DeviceNode) super.clone();
        // The clone gets its address, byte arrays and sub-node map from cloneThis and
        // ArrayHelper.cloneByteArray, not the references held by this node.
        d.nodeAddress = nodeAddress.cloneThis();
        d.attachedCaps = ArrayHelper.cloneByteArray(attachedCaps);
        d.attachedSerial = ArrayHelper.cloneByteArray(attachedSerial);
        d.installedCaps = ArrayHelper.cloneByteArray(installedCaps);
        d.installedSerial = ArrayHelper.cloneByteArray(installedSerial);
        // Cloning the sub-nodes calls cloneThis on each child, so the whole tree below this node
        // is cloned.
        d.subNodes = clone_devicemap(subNodes);
        return d;
    }

    /**
     * Returns null for a null map. Otherwise it makes a new HashMap with the same keys, each value
     * replaced by its cloneThis result.
     */
    private static HashMap<Integer, DeviceNode> clone_devicemap(Map<Integer, DeviceNode> dm) {
        if (dm == null) {
            return null;
        }
        HashMap<Integer, DeviceNode> result = new HashMap<>();
        dm.forEach((k, v) -> {result.put(k, v.cloneThis());});
        return result;
    }

    /**
     * Lets callers clone without handling the checked exception. The result is null only if clone
     * throws CloneNotSupportedException.
     */
    public DeviceNode cloneThis() {
        try {
            return (DeviceNode) clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Turns this node's record into an installed one for d's hardware. The installed caps and
     * serial point to the same arrays as the new attached ones, which are d's own arrays. The node
     * is marked offline without cascading, because its sub-nodes are dropped. Address, network
     * settings and bLevel are kept.
     */
    public void assignAsInstalled(DeviceNode d) {
        attachedCaps = d.attachedCaps;
        attachedSerial = d.attachedSerial;
        cLevel = d.cLevel;
        installedCaps = attachedCaps;
        installedSerial = attachedSerial;
        installState = InstallState.Installed;
        fwVersion = d.fwVersion;
        hwVersion = d.hwVersion;
        online = false;
        typeName = d.typeName;
        subNodes.clear();
    }

    /**
     * Unlike assignAsInstalled, this keeps the install state, installed caps and serial, online
     * flag and sub-nodes, so afterwards the attached and installed serials can differ.
     */
    public void assignAttributes(DeviceNode d) {
        attachedCaps = d.attachedCaps;
        attachedSerial = d.attachedSerial;
        cLevel = d.cLevel;
        fwVersion = d.fwVersion;
        hwVersion = d.hwVersion;
        typeName = d.typeName;
    }

    public boolean hasSubNodes() {
        return !subNodes.isEmpty();
    }

    public Iterator<DeviceNode> getSubNodeIterator() {
        return subNodes.values().iterator();
    }

    /**
     * Adjusts a raw sub-address before the lookup. The NodeAddress overload below uses the
     * address's already adjusted value instead.
     */
    public DeviceNode getSubNode(int subaddr) {
        int a = SubAddress.getAdjustedSubAddr(subaddr);
        return subNodes.get(a);
    }

    public DeviceNode getSubNode(NodeAddress a) {
        int sa = a.getAdjustedSubAddr();
        return subNodes.get(sa);
    }

    public DeviceNode putSubNode(DeviceNode d) {
        // Returns the node stored before under the same key, or null.
        int a = SubAddress.getAdjustedSubAddr(d.nodeAddress.getAdjustedSubAddr());
        return subNodes.put(a, d);
    }

    public void putAllSubNodes(DeviceNode d) {
        // Replaces the whole map with d's entries; the child objects are shared with d, not
        // cloned.
        subNodes.clear();
        subNodes.putAll(d.subNodes);
    }

    public DeviceNode removeSubNode(NodeAddress a) {
        int sa = a.getAdjustedSubAddr();
        return subNodes.remove(sa);
    }

    public DeviceNode removeSubNode(DeviceNode d) {
        return removeSubNode(d.nodeAddress);
    }

    public void clearSubNodes() {
        subNodes.clear();
    }

    public boolean hasReplacedDevice() {
        // Arrays.equals compares contents and treats two nulls as equal, so a Replaced node whose
        // serials hold the same bytes does not count.
        return installState == InstallState.Replaced && !Arrays.equals(installedSerial, attachedSerial);
    }

    /**
     * Check if device is dummy
     *
     * @return true if this object is a dummy device, false other wise.
     */
    public boolean isDummyDevice() {
        // A node is a dummy when both attached arrays hold only zero bytes, checked against
        // zero-filled arrays of the same length. Both arrays must be non-null, since their lengths
        // are read.
        return Arrays.equals(attachedSerial, new byte[attachedSerial.length])
            && Arrays.equals(attachedCaps, new byte[attachedCaps.length]);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isOffline() {
        return !online;
    }

    /**
     * Going offline cascades recursively through all sub-nodes, but going online only changes this
     * node.
     */
    public void setOnline(boolean value) {
        this.online = value;
        if (!value) {
            subNodes.forEach((k, v) -> {v.setOnline(value);});
        }
    }

    public boolean isDcu() {
        return nodeAddress.isDcuAddr();
    }

    public boolean isCcu() {
        // A node with a CCU address counts as a CCU only when isTcu is false.
        return nodeAddress.isCcuAddr() && !isTcu();
    }

    public boolean isTcu() {
        // Because && binds tighter than ||, the null check guards only the capability test. With
        // tcuAddr -1 and null caps the result is false, and with tcuAddr 0 it is true whatever the
        // caps.
        return tcuAddr > -1 || attachedCaps != null && Capabilities.checkCapability(attachedCaps, Capabilities.INFOTERMINALCAPABILITY);
    }

    public boolean isDoorTerminal() {
        return nodeAddress.isDoorTerminalAddr();
    }

    public boolean isModule() {
        return nodeAddress.isModuleAddr();
    }

    /**
     * Writes every field on one line, then each sub-node on its own line after its key, using the
     * child's print recursively.
     */
    public String print() {
        StringBuilder sb = new StringBuilder();
        sb.append("typeName: ").append(typeName)
            .append(", name: ").append(name)
            .append(", online: ").append(online)
            .append(", installState: ").append(installState.toString())
            .append(", nodeAddress: ").append(nodeAddress)
            .append(", tcuAddress: ").append(tcuAddr)
            .append(", attachedCaps: ").append(StringHelper.byteArrayToHexString(attachedCaps))
            .append(", attachedSerial: ").append(StringHelper.byteArrayToHexString(attachedSerial))
            .append(", ip: ").append(ip.getHostAddress())
            .append(", gateway: ").append(gateway.getHostAddress())
            .append(", netmask: ").append(netmask.getHostAddress())
            .append(", ethWanIp: ").append(ethWanIp.getHostAddress())
            .append(", ethWanNetmask: ").append(ethWanNetmask.getHostAddress())
            .append(", useWanDhcp: ").append(useWanDhcp)
            .append(", activeLanDhcp: ").append(activeLanDhcp)
            .append(", hostName: ").append(hostName)
            .append(", bLevel: ").append(bLevel)
            .append(", cLevel: ").append(cLevel)
            .append(", domainAddr: ").append(domainAddr)
            .append(", xData: ").append(xData)
            .append(", fwVersion: ").append(fwVersion)
            .append(", hwVersion: ").append(hwVersion);
        Set<Integer> keySet = subNodes.keySet();
        if (!keySet.isEmpty()) {
            sb.append("\n -SubNodes-");
            Iterator<Integer> subNodeItr = keySet.iterator();
            Integer key;
            while (subNodeItr.hasNext()) {
                key = subNodeItr.next();
                sb.append("\n - ").append(key).append(": ").append(subNodes.get(key).print());
            }
        }
        return sb.toString();
    }
}
