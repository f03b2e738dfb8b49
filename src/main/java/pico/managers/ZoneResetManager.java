/*
 * Sends zone reset messages over one connection, with the forgive flag chosen by the public method
 * that is called. Each send opens its own service provider and closes it afterwards. Connection
 * events toggle an abort flag, so sends are skipped while disconnected.
 */
package pico.managers;

import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.Connection;
import pico.comm.ConnectionEventListener;
import pico.comm.SystemContext;
import pico.comm.dap.messages.ZoneResetMessage;
import pico.services.ServiceProvider;
import pico.utils.PicoException;

public class ZoneResetManager implements ConnectionEventListener {
    private final Connection connection;
    private final SystemContext systemContext;
    /**
     * Set by onDisconnect and cleared by onConnect; it starts false, so sends go through before
     * any connection event arrives.
     */
    private boolean abort = false;
    
    public ZoneResetManager(SystemContext context, Connection conn) {
        this.systemContext = context;
        this.connection = conn;
    }
    
    public void resetZoneRollCall(int zone) {
        // Sends the same message as resetZoneNeutralize, with forgive false.
        sendResetCall(zone, false);
    }
    
    public void resetZoneForgive(int zone) {
        sendResetCall(zone, true /* forgive */);
    }
    
    public void resetZoneNeutralize(int zone) {
        sendResetCall(zone, false /* forgive */);
    }
    
    
    /**
     * Failures are logged rather than thrown, and the provider is closed even when the send is
     * skipped because of abort.
     */
    private void sendResetCall(int zone, boolean forgive) {
        ServiceProvider sp = new ServiceProvider(connection, this.getClass().getName() + ".sendResetCall");
        try {
            if (!abort) {
                sp.postMessage(new ZoneResetMessage(systemContext, zone, forgive));
            }
        } catch (PicoException ex) {
            Logger.getLogger(ZoneResetManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            sp.close();
        }
    }
    
    @Override
    public void onConnect(Connection src) {
        abort = false;
    }
    
    @Override
    public void onDisconnect(Connection src, int reason, Object data) {
        abort = true;
    }
}
