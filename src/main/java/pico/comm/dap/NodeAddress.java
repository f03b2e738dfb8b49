/*
 * Represents a node in one of three forms: a CCU address, a domain-master address, or a domain,
 * local DCU and sub-address triple. Any field that does not apply holds INVALID_ADDRESS.
 * Constructors fill in one form, including one from a ControllerAddress, and asControllerAddress
 * converts back. The predicates classify the address mostly by which fields are valid and by the
 * sub-address value, which SubAddress interprets. equals and hashCode cover all four fields, so
 * the class works as a map key.
 */
package pico.comm.dap;

public class NodeAddress {

    private int ccuAddr;
    private int domainAddr;
    private int localdcuAddr;
    private int subAddr;

    /**
     * Every constructor first sets unused fields to this value, and isCcuAddr and
     * isDomainMasterAddr test against it.
     */
    public static final int INVALID_ADDRESS = -1;
    public static final int SUBADDRESS_CONTROLLER = 6;

    /**
     * Splits a record number into 50 DCUs per domain and gives it the controller sub-address; 123
     * becomes domain 2, local DCU 23, sub-address 6, and getDcuAddr turns that back into 123.
     */
    public static NodeAddress dcuAddrFromRecnbr(int recnbr) {
        return new NodeAddress(recnbr / 50, recnbr % 50);
    }

    public NodeAddress() {
        ccuAddr = INVALID_ADDRESS;
        domainAddr = INVALID_ADDRESS;
        localdcuAddr = INVALID_ADDRESS;
        subAddr = INVALID_ADDRESS;
    }

    public NodeAddress(int ccuaddr) {
        ccuAddr = ccuaddr;
        domainAddr = INVALID_ADDRESS;
        localdcuAddr = INVALID_ADDRESS;
        subAddr = INVALID_ADDRESS;
    }

    public NodeAddress(int domainaddr, int localdcuaddr, int subaddr) {
        ccuAddr = INVALID_ADDRESS;
        domainAddr = domainaddr;
        localdcuAddr = localdcuaddr;
        subAddr = subaddr;
    }

    public NodeAddress(int domainaddr, int localdcuaddr) {
        ccuAddr = INVALID_ADDRESS;
        domainAddr = domainaddr;
        localdcuAddr = localdcuaddr;
        subAddr = SUBADDRESS_CONTROLLER;
    }

    /**
     * The checks run in order and the first match wins; if none match, all four fields stay
     * INVALID_ADDRESS.
     */
    public NodeAddress(ControllerAddress c) {
        ccuAddr = NodeAddress.INVALID_ADDRESS;
        domainAddr = NodeAddress.INVALID_ADDRESS;
        localdcuAddr = NodeAddress.INVALID_ADDRESS;
        subAddr = NodeAddress.INVALID_ADDRESS;
        if (c.isCcuAddress()) {
            ccuAddr = c.getLocalControllerId();
        } else if (c.isDomainMaster()) {
            domainAddr = c.getDomainAddress();
        } else if (c.isDcuAddress()) {
            domainAddr = c.getDomainAddress();
            localdcuAddr = c.getLocalControllerId();
            subAddr = SUBADDRESS_CONTROLLER;
        }
    }

    /**
     * The given sub-address is applied only to DCU addresses; CCU and domain-master forms keep
     * sub-address INVALID_ADDRESS.
     */
    public NodeAddress(ControllerAddress c, int subaddr) {
        this(c);
        if (c.isDcuAddress()) {
            subAddr = subaddr;
        }
    }

    /**
     * Copies the four fields into a new instance rather than calling Object.clone, so the class
     * does not need to implement Cloneable.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        NodeAddress clone = new NodeAddress();
        clone.ccuAddr = ccuAddr;
        clone.domainAddr = domainAddr;
        clone.localdcuAddr = localdcuAddr;
        clone.subAddr = subAddr;
        return clone;
    }

    /**
     * A domain-master address falls into the second branch and passes INVALID_ADDRESS as the local
     * id; the sub-address is dropped in both branches.
     */
    public ControllerAddress asControllerAddress() {
        if (isCcuAddr()) {
            return new ControllerAddress(getCcuAddr());
        } else {
            return new ControllerAddress(domainAddr, localdcuAddr);
        }
    }

    /**
     * Turns the checked exception into a null return.
     */
    public NodeAddress cloneThis() {
        try {
            return (NodeAddress)clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NodeAddress) {
            NodeAddress a = (NodeAddress)obj;
            return (ccuAddr == a.ccuAddr) && (localdcuAddr == a.localdcuAddr) && (domainAddr == a.domainAddr) && (subAddr == a.subAddr);
        } else {
            return false;
        }
    }

    /**
     * Each field is offset by 30, so INVALID_ADDRESS adds 29; for an all-invalid address the hash
     * goes 3, 116, 3393, 98426, 2854383.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + (this.ccuAddr + 30);
        hash = 29 * hash + (this.domainAddr + 30);
        hash = 29 * hash + (this.localdcuAddr + 30);
        hash = 29 * hash + (this.subAddr + 30);
        return hash;
    }

    public int getCcuAddr() {
        return ccuAddr;
    }

    /**
     * Reverses dcuAddrFromRecnbr: local 23 in domain 2 gives 23 + 100 = 123. With both fields
     * invalid the result is -1 + -50 = -51.
     */
    public int getDcuAddr() {
        return localdcuAddr + getDomainAddr() * 50;
    }

    public int getLocalDcuAddr() {
        return localdcuAddr;
    }

    public int getDomainAddr() {
        return domainAddr;
    }

    public int getRawSubAddr() {
        return subAddr;
    }

    public int getAdjustedSubAddr() {
        return SubAddress.getAdjustedSubAddr(subAddr);
    }

    public boolean isCcuAddr() {
        return ccuAddr != INVALID_ADDRESS;
    }
    
    public boolean isDcuAddr() {
        return SubAddress.isControllerAddress(subAddr);
    }
    
    /**
     * Ignores domainAddr and subAddr, so an address built with the no-argument constructor also
     * passes this test.
     */
    public boolean isDomainMasterAddr() {
        return (localdcuAddr == INVALID_ADDRESS) && (ccuAddr == INVALID_ADDRESS);
    }

    public boolean isDoorTerminalAddr() {
        return SubAddress.isDoorTerminalAddress(subAddr);
    }
    
    public boolean isModuleAddr() {
        return SubAddress.isProperModuleAddress(subAddr) || SubAddress.isTerminalDtpAddress(subAddr);
    }

    /**
     * Only meaningful when isModuleAddr holds. Domain 1, local 3 gives DCU 53, so MODULE_B (9)
     * becomes 106 + 9 - 8 = 107 and MODULE_A_DTP (4) becomes 106 + 4 - 4 = 106, the same number
     * MODULE_A gives.
     */
    public int getAdjustedModuleAddr() {
        return (getDcuAddr() * 2) + subAddr - (SubAddress.isProperModuleAddress(subAddr) ? 8 : 4);
    }
        
    public boolean isTerminalAddr() {
        return SubAddress.isDoorTerminalAddress(subAddr) || SubAddress.isTerminalDtpAddress(subAddr);
    }

    /**
     * Domain 1, local 3, sub-address 6 prints as 01:03:06; a domain master prints its domain
     * followed by a fixed 255.
     */
    @Override
    public String toString() {
        if (isCcuAddr()) {
            return String.format("%02d", ccuAddr);
        } else if (isDomainMasterAddr()) {
            return String.format("%02d:%02d", domainAddr, 255);
        } else {
            return String.format("%02d:%02d:%02d", domainAddr, localdcuAddr, subAddr);
        }
    }

    public String print() {

        StringBuilder sb = new StringBuilder();
        String type = "";
        // The first matching test names the type, so an address with sub-address 6 is reported as
        // a DCU even if it would also pass a later test.
        if (this.isCcuAddr()) {
            type = "Ccu Addr";
        } else if (this.isDcuAddr()) {
            type = "Dcu Addr";
        } else if (this.isDomainMasterAddr()) {
            type = "Domain Master Addr";
        } else if (this.isDoorTerminalAddr()) {
            type = "Door Terminal Addr";
        } else if (this.isModuleAddr()) {
            type = "Module Addr";
        } else if (this.isTerminalAddr()) {
            type = "Terminal Addr";
        } else {
            type = "Unknown type";
        }
        sb.append(type).append(", ").append(this.toString()).append(", rawData (").append(ccuAddr).append(",").append(domainAddr).append(",").append(localdcuAddr).append(",").append(subAddr).append(")");
        return sb.toString();
    }
}
