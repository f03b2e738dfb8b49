/*
 * Wraps a ServiceProvider so that callers send a request and receive one of the listed response
 * types. Any PicoException the provider raises is rethrown as a RemoteServiceException carrying a
 * small numeric code. The provider is created in the constructor and is released by close().
 */
package pico.comm.services;

import pico.comm.Connection;
import pico.comm.dap.Message;
import pico.services.ServiceProvider;
import pico.utils.PicoException;

/**
 * Request and response over a connection, with the failures of ServiceProvider reported as
 * RemoteServiceException: 1 for an I/O error (PicoException 6), 2 for a time-out (8) and 3 for
 * an abort (7).
 */
public class RemoteService {

    private final ServiceProvider provider;

    public RemoteService(Connection c) {
        // getClass() gives the runtime class, so a subclass such as LoginService registers its
        // provider under the subclass's own name.
        provider = new ServiceProvider(c, getClass().getName());
    }

    public Message requestResponse(Message request, Class... possibleresponses)
            throws RemoteServiceException {
        try {
            // The reply is one of the classes in possibleresponses, so callers can cast it or test
            // it with instanceof.
            return provider.requestResponse(request, possibleresponses);
        } catch (PicoException ex) {
            throw new RemoteServiceException(ex);
        }
    }

    public void close() {
        provider.close();
    }

    public static class RemoteServiceException extends Exception {

        private final int errorCode;

        public RemoteServiceException(PicoException cause) {
            super(cause);
            switch (cause.getErrorCode()) {
                case PicoException.ERROR_IO:
                    errorCode = 1;
                    break;
                case PicoException.ERROR_IO_TIMEOUT:
                    errorCode = 2;
                    break;
                case PicoException.ERROR_ABORTED:
                    errorCode = 3;
                    break;
                default:
                    // Any other PicoException code becomes 0. Callers can use only codes 1 to 3 to
                    // tell the three known failures apart.
                    errorCode = 0;
            }
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
