package pico.comm.dap;

import java.nio.ByteBuffer;

import pico.comm.io.Streamable;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**
 * The address of a controller (in a legacy-compatible way).
 * The address can either be in CCU format (bit 15 set, lower byte holds the CCU address)
 * or in DCU format (domain address in the upper byte, local controller id in the lower byte).
 **/

public class ControllerAddress implements Streamable {

    public static final int INVALID_DOMAIN_ADDRESS = 127;

    public static final int INVALID_CONTROLLER_ADDRESS = 255;

    public static final int DOMAIN_NULL = 0;

    /** Minimum valid controller address number. */
    static final int MIN_CONTROLLER_ADDRESS = 0;

    /** Minimum valid domain collector device index. */
    static final int MIN_DOMAIN_ADDRESS = 0;

    /** Maximum valid domain collector device index. */
    static final int MAX_DOMAIN_ADDRESS = 127;

    /** Maximum valid CCU address. */
    static final int MAX_CCU_ADDRESS = 255;

    /** Maximum valid DCU address. */
    static final int MAX_DCU_ADDRESS = 255;
    
    /** Maximum number of doors supported for the domain. */
    static final int DOMAIN_MAX_DOORS = 50;

    private int rawAddress;

    /**
     * Default constructor creating an address with an invalid domain and controller.
     */
    public ControllerAddress() {
        rawAddress = 0x7fff;
    }
    
    /**
     * Constructor constructs address from stream com.
     * 
     * @param buffer
     *            The ByteBuffer with the address.
     */
    public ControllerAddress(ByteBuffer buffer) {
        if(buffer == null) {
            throw new NullPointerException();
            
        }  
        readFromBuffer(buffer);
    }

    /**
     * Constructor creates address for PXC.
     * 
     * @param ccuaddress
     *            The domain collector device index of the CCU.
     */
    public ControllerAddress(int ccuaddress) {
        internalSetCcuAddress(ccuaddress);
    }

    /**
     * Constructor creates address for normal electronic
     * 
     * @param domainaddress
     *            The domain collector device index of the CCU.
     * @param dcuaddress
     *            The device index of the DCU.
     */
    public ControllerAddress(int domainaddress, int dcuaddress) {
        internalSetDcuAddress(domainaddress, dcuaddress);
    }

    private void internalSetCcuAddress(int ccuaddress) {
        if(ccuaddress < MIN_CONTROLLER_ADDRESS || ccuaddress > MAX_CCU_ADDRESS) {
            throw new IllegalArgumentException();
        }
        rawAddress = 0x8000 | ccuaddress;
    }

    private void internalSetDcuAddress(int domainaddress, int dcuaddress) {

        if(domainaddress > MAX_DOMAIN_ADDRESS || domainaddress < MIN_DOMAIN_ADDRESS || dcuaddress > MAX_DCU_ADDRESS
                || dcuaddress < MIN_CONTROLLER_ADDRESS) {
            throw new IllegalArgumentException();
        }
        rawAddress = (domainaddress << 8) + dcuaddress;
    }

    private boolean isCcuAddressingModeBitSet() {
        return (rawAddress & 0x8000) == 0x8000;
    }

    private void readFromBuffer(ByteBuffer in) {
        rawAddress = TypeReader.readUnsignedShort(in);
    }

    /**
     * Compare the raw addresses.
     * 
     * @param obj
     *            The address to compare to.
     * @return true if they identical, false otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj instanceof ControllerAddress) {
            return this.rawAddress == ((ControllerAddress) obj).rawAddress;
        }
        return false;
    }

    public static boolean isValidControllerAddress(int rawaddress) {
        return (rawaddress & 0xff) != 255;
    }

    /**
     * Getter method for the DCU-Address.
     * 
     * @return the DCU-Address.
     */
    public int getDcuAddress() {
        if(!isValidControllerAddress(rawAddress) || isCcuAddressingModeBitSet()) {
            return INVALID_CONTROLLER_ADDRESS;
        }
        return getDomainAddress() * DOMAIN_MAX_DOORS + getLocalControllerId();
    }

    /**
     * Getter method for the controller local ID. That is the position of the controller within all of controllers controlled by the same
     * device.
     * 
     * @return the controller local id, or INVALID_CONTROLLER_ADDRESS if invalid.
     */
    public int getLocalControllerId() {
        if(!isValidControllerAddress(rawAddress)) {
            return INVALID_CONTROLLER_ADDRESS;
        }

        return rawAddress & 0xff;
    }
    
    /**
     * @return the DomainAddress or INVALID_DOMAIN_ADDRESS if Invalid
     */
    public int getDomainAddress() {
        if(isCcuAddressingModeBitSet()) { // PXC
            return INVALID_DOMAIN_ADDRESS;
        }else {                   
            return (rawAddress & 0x7f00) >> 8;
        }
    }
      
    /**
     * @return the address - just one number, all flags in that
     */
    public int getRawAddress() {
        return rawAddress;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + this.rawAddress;
        return hash;
    }
    
    /**
     * @return is Ccu type address
     */
    public boolean isCcuAddress() {
        return isCcuAddressingModeBitSet();
    }
    
    /**
     * return is any domain master - regardless of the domain master position
     */
    public boolean isDomainMaster() {
        return !isCcuAddressingModeBitSet() && (rawAddress & 0xff) == 0xff;
    }
    
    /**
     * return is from domain master - children
     */
    public boolean isDcuAddress() {
        return !isCcuAddressingModeBitSet() && (rawAddress & 0xff) != 0xff;
    }

    /**
     * Returning controller address as string
     */
    @Override
    public String toString() {
        return String.format("%02x:%02x", (rawAddress & 0xff00) >> 8, (rawAddress & 0xff));
    }

    @Override
    public void readObject(ByteBuffer in) {
        readFromBuffer(in);
    }

    @Override
    public void writeObject(ByteBuffer out) {
        TypeWriter.writeUnsignedShort(rawAddress, out);
    }
}
