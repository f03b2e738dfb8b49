/*
 * Changes the encryption key shared with the system's controllers in two rounds over one
 * ServiceProvider. changeEncryptionKey first requires every inventoried device node to be online,
 * then sends NewEncryptionKeyMessage to each node, stopping at the first failure, and then
 * CommitNewEncryptionKeyMessage to each node. After the commit round, the key is stored in the
 * database when isFactor100 is true, and the connection's key provider switches to it. Outcomes
 * are returned as the KEY_CHANGE_ codes. Static helpers derive a 16-byte key from a passphrase and
 * zero a key array.
 */
package pico.services;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.ControllerAddress;
import pico.comm.dap.MessageHeader;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.CommitNewEncryptionKeyMessage;
import pico.comm.dap.messages.NewEncryptionKeyMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.db.Domain;
import pico.db.SystemConfig;
import pico.services.hardware.DeviceNode;
import pico.utils.PicoException;

public final class SecurityService extends SessionContextedService
{

    private static final Logger LOG = Logger.getLogger(pico.services.SecurityService.class.getName());

    /**
     * Return codes of changeEncryptionKey. COMMIT_PARTIAL means some commits failed, but the key
     * was still stored and adopted.
     */
    public static final int KEY_CHANGE_SUCCESS = 0;
    public static final int KEY_CHANGE_ALL_NODES_NOT_ONLINE = 1;
    public static final int KEY_CHANGE_INIT_CHANGE_FAILED = 2;
    public static final int KEY_CHANGE_COMMIT_FAILED = 3;
    public static final int KEY_CHANGE_COMMIT_PARTIAL = 4; // some nodes failed commit

    /**
     * Accepted passphrase lengths in bytes, both bounds inclusive.
     */
    public static final int KEYPHRASE_MIN_LEN = 8;
    public static final int KEYPHRASE_MAX_LEN = 16;

    public SecurityService(Session s)
    {
        super(s);
    }

    /**
     * Checks if all controllers in system are online. Must be called before update of key.
     */
    private boolean checkAllControllersOnline(List<DeviceNode> ns)
    {
        // ns is an output list: it is emptied, then refilled with every inventoried node, offline
        // ones included.
        ns.clear();

        List<DeviceNode> doors = getSession().getServiceManager().getHardwareManager().inventorySystem(1, 1, true);

        LOG.log(Level.INFO, "Check if all DCU nodes are online:");
        boolean isanyoffline = false;
        for (DeviceNode d : doors)
        {
            if (!d.isOnline())
            {
                LOG.log(Level.WARNING, String.format("Device Node %s , addr: %s is NOT online", d.name, d.nodeAddress.toString()));
                isanyoffline = true;
            }
            else
                LOG.log(Level.INFO, String.format("Device Node %s , addr: %s is online", d.name, d.nodeAddress.toString()));
            ns.add(d);
        }
        return !isanyoffline;
    }

    private int completeKeyTransaction(ServiceProvider s, List<DeviceNode> ns, byte[] key) throws PicoException
    {
        ControllerAddress endpoint = s.getConnection().getConnectionEndPointAddress();
        int endPointNodeListIndex = -1;
        // Locates the node this connection talks through. On Pico sessions it must be in the list,
        // otherwise IllegalArgumentException is thrown.
        for (int i = 0; i < ns.size(); i++)
        {
            DeviceNode d = ns.get(i);
            if (d.nodeAddress.asControllerAddress().equals(endpoint))
            {
                endPointNodeListIndex = i;
            }
        }

        if (getSession().isPico() && endPointNodeListIndex == -1)
            throw new IllegalArgumentException();

        /**
         * Complete protocol to each node.
         */
        CommitNewEncryptionKeyMessage commitkeymsg = new CommitNewEncryptionKeyMessage(new ControllerAddress());

        // One commit message is reused for all nodes, and only its destination header changes per
        // node.
        int nofnodessentto = 0;
        int nofnodesfailed = 0;

        boolean isf100 = getSession().isFactor100();

        for (DeviceNode d : ns)
        {
            commitkeymsg.getHeader().setDestControllerAddress(d.nodeAddress.asControllerAddress());

            LOG.log(Level.WARNING, String.format("Sending CommitNewEncryptionKeyMessage to Device Node %s , address %s", d.name, d.nodeAddress.toString()));

            ResultMessage r = (ResultMessage) s.requestResponse(commitkeymsg, 5000, new Class[]
            {
                ResultMessage.class
            });

            ++nofnodessentto;

            if (r == null || !r.isOK())
            {
                if (r == null)
                    LOG.log(Level.WARNING, String.format("Device Node %s, address %s did not respond on CommitNewEncryptionKeyMessage Request.", d.name, d.nodeAddress.toString()));
                else
                    LOG.log(Level.WARNING, String.format("CommitNewEncryptionKeyMessage Request failed on device node %s , address %s", d.name, d.nodeAddress.toString()));

                ++nofnodesfailed;
                // A failure on the first node aborts at once. When isFactor100 is false, so does a
                // failure on the endpoint node. Other failures are counted, and the round
                // continues.
                if (nofnodessentto == 1 || (!isf100 && d.nodeAddress.asControllerAddress().equals(endpoint)))
                {
                    LOG.log(Level.WARNING, "First commit failed. Abort.");
                    return KEY_CHANGE_COMMIT_FAILED; //The calling endpoint failed. Breakout
                }
            }
        }

        if (nofnodesfailed > 0)
        {
            LOG.log(Level.SEVERE, String.format("%d nodes failed commit. The failed controllers will probably not be reachable.", nofnodesfailed));
        }

        /**
         * Store key in the session's domain or in the system configuration.
         */
        if (isf100)
        {
            DataServices ds = getSession().getDataServices();
            // getClevel values up to 32 store the key in the session's domain record; higher
            // values store it in the default system configuration.
            if(getSession().getClevel() <= 32)
            {
                Domain d = ds.domainGet(getSession().getDomainAddress());
                d.setCryptKey(key);
                ds.storeRecord(d);
            }
            else
            {
                SystemConfig sc = ds.systemGet(SystemConfig.RECORD_NUMBER_DEFAULT);
                sc.setCryptKey(key);
                ds.systemStore(sc);
            }

            LOG.log(Level.INFO, "Stored new encryption key in default domain.");
        }

        // Switched only after the commit round, so the commit messages still go out under the key
        // in use before.
        s.getConnection().getEncryptionKeyProvider().setKey(key);

        // For example, with 5 nodes and one failure on a node that is neither first nor the
        // endpoint, the key is stored and adopted and 4 is returned.
        return nofnodesfailed == 0 ? KEY_CHANGE_SUCCESS : KEY_CHANGE_COMMIT_PARTIAL;
    }

    /**
     * Sends the new key to each node in list order. The first node that fails or does not reply
     * ends the round with false, and later nodes receive nothing.
     */
    private boolean startKeyTransaction(ServiceProvider sp, List<DeviceNode> ns, byte[] key) throws PicoException
    {

        /**
         * Start protocol to each node.
         */
        NewEncryptionKeyMessage newkeymsg = new NewEncryptionKeyMessage(new ControllerAddress(), key);

        MessageHeader h = newkeymsg.getHeader();
        for (DeviceNode d : ns)
        {
            NodeAddress a = d.nodeAddress;

            h.setDestControllerAddress(a.asControllerAddress());

            LOG.log(Level.WARNING, String.format("Sending NewEncryptionKeyMessage to Device Node %s , addr: %s", d.name, a.toString()));

            ResultMessage r = (ResultMessage) sp.requestResponse(newkeymsg, 5000, new Class[]
            {
                ResultMessage.class
            });
            if (r == null || !r.isOK())
            {
                LOG.log(Level.WARNING, String.format("Device Node  %s , addr: %s did not respond on NewEncryptionKeyMessage Request. Abort", d.name, a.toString()));
                return false;
            }
        }

        return true;
    }

    /**
     * Method to initiate change of encryption key.
     */
    public int changeEncryptionKey(byte[] key) throws PicoException
    {
        if (key == null)
        {
            throw new NullPointerException();
        }
        // Keys shorter than 16 bytes are rejected; longer keys pass unchanged.
        if (key.length < 16)
        {
            throw new IllegalArgumentException();
        }

        List<DeviceNode> ns = new ArrayList<>();
        if (!checkAllControllersOnline(ns))
        {
            return KEY_CHANGE_ALL_NODES_NOT_ONLINE;
        }

        // A dedicated ServiceProvider on the session's connection carries both rounds and is
        // closed in finally on every path.
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());

        try
        {

            if (!startKeyTransaction(sp, ns, key))
            {
                return KEY_CHANGE_INIT_CHANGE_FAILED;
            }

            /**
             * Complete protocol to each node.
             */
            return completeKeyTransaction(sp, ns, key);
        }
        finally
        {
            sp.close();
        }
    }

    /**
     * A 16-byte passphrase is returned as the same array. Any other valid length yields the
     * 16-byte MD5 digest of the passphrase with its leading bytes overwritten by the passphrase.
     * For example, a 10-byte phrase gives those 10 bytes followed by digest bytes 10 to 15.
     */
    public static byte[] createEncryptionKeyFromKeyPhrase(byte[] keyphrase)
    {
        if (keyphrase == null)
        {
            throw new NullPointerException();
        }
        if (keyphrase.length < KEYPHRASE_MIN_LEN || keyphrase.length > KEYPHRASE_MAX_LEN)
        {
            throw new IllegalArgumentException();
        }

        if (keyphrase.length == 16)
        {
            return keyphrase;
        }

        try
        {
            MessageDigest d = MessageDigest.getInstance("MD5");
            d.update(keyphrase);
            byte[] hash = d.digest();

            System.arraycopy(keyphrase, 0, hash, 0, keyphrase.length);

            return hash;
        }
        catch (NoSuchAlgorithmException ex)
        {
            Logger.getLogger(SecurityService.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(String.format("Internal error (reference: %d", 9782345));
        }
    }

    /**
     * Overwrites every byte with zero in place; a null key throws NullPointerException.
     */
    public static void burnKey(byte[] key)
    {
        for (int i = 0; i < key.length; ++i)
        {
            key[i] = 0;
        }
    }
}
