/*
 * Declares a store of device nodes in three groups: CCU and TCU nodes are filed under one int
 * address, while DCU nodes are filed under an address, IP and serial together. DCU nodes can then
 * be found or removed by address, by serial, by both, or by all three, and cloneThis and putAll
 * copy whole stores.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.Collection;

public interface DeviceNodeContainer extends Cloneable {

    public void clear();

    public DeviceNodeContainer cloneThis();

    public DeviceNode getCcuDeviceNode(int ccuaddr);

    public DeviceNode getTcuDeviceNode(int tcuaddr);

    public DeviceNode getDcuDeviceNode(int dcuaddr);

    public DeviceNode getDcuDeviceNode(byte[] serial);

    public DeviceNode getDcuDeviceNode(int dcuaddr, byte[] serial);

    public DeviceNode getDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial);

    public Collection<DeviceNode> getCcuDeviceNodes();

    public Collection<DeviceNode> getTcuDeviceNodes();

    public Collection<DeviceNode> getDcuDeviceNodes();

    public void putAll(DeviceNodeContainer other);

    public void putCcuDeviceNode(int addr, DeviceNode d);

    public void putTcuDeviceNode(int addr, DeviceNode d);

    public void putDcuDeviceNode(int dcuaddr, Inet4Address ip, byte[] serial, DeviceNode d);

    public DeviceNode removeCcuDeviceNode(int addr);

    public DeviceNode removeTcuDeviceNode(int addr);

    public DeviceNode removeDcuDeviceNode(int addr);

    public void removeDcuDeviceNodes(byte[] serial);

    public DeviceNode getFirstOnlineDcuDeviceNode(int dcuaddr);
}
