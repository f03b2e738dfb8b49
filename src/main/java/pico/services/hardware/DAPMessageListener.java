/*
 * Callback that receives one DAP message of type T.
 */
package pico.services.hardware;

import pico.comm.dap.Message;

interface DAPMessageListener<T extends Message> {
    void message(T msg);
}
