/*
 * Wraps a hardware DeviceNode and exposes its firmware version, online state, name, type name and
 * device category. Every value is read from the wrapped node at the moment of the call.
 * getSubDeviceNodes wraps only direct children, so walking deeper means calling it again on each
 * returned wrapper.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.VakaDeviceNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pico.services.hardware.DeviceNode;

public class VakaDeviceNodeImpl implements VakaDeviceNode {

    protected DeviceNode deviceNode;

    public VakaDeviceNodeImpl(DeviceNode deviceNode) {
        this.deviceNode = deviceNode;
    }

    @Override
    public long getFirmwareVersion() {
        return deviceNode.fwVersion;
    }

    @Override
    public boolean isOnline(){
        return deviceNode.isOnline();
    }

    public String getDeviceTypeName() {
        return "";
    }

    @Override
    public List<VakaDeviceNode> getSubDeviceNodes() {
        // Returns an empty list, not null, when the node has no sub-nodes.
        List<VakaDeviceNode> vakaDevices = new ArrayList<>();
        if (deviceNode.hasSubNodes()) {
            Iterator<DeviceNode> subitr = deviceNode.getSubNodeIterator();
            while (subitr.hasNext()) {
                DeviceNode sub = subitr.next();
                // Sub-nodes whose type name is empty are left out of the list.
                if(!sub.typeName.equals("")) vakaDevices.add(new VakaDeviceNodeImpl(sub));
            }
        }
        return vakaDevices;
    }

    @Override
    public String getName() {
        return deviceNode.name;
    }

    @Override
    public String getTypeName() {
        return deviceNode.typeName;
    }

    @Override
    public DeviceType getType() {
        // The checks run in this order and the first match wins; a node that matches none of them
        // yields null.
        if(deviceNode.isCcu()) return DeviceType.Ccu;
        if(deviceNode.isDcu()) return DeviceType.Dcu;
        if(deviceNode.isModule()) return DeviceType.Module;
        if(deviceNode.isDoorTerminal()) return DeviceType.Terminal;
        if(deviceNode.isTcu()) return DeviceType.Informationterminal;
        return null;
    }

    public DeviceNode getDeviceNode() {
        return deviceNode;
    }
}
