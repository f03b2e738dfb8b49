/*
 * Turns a RemoteServiceException into a PicoException by error code: 1, 2 and 3 map to 6, 8 and 7,
 * anything else to 1, with the original exception passed along.
 */
package pico.utils;

import pico.comm.services.RemoteService;

public class ExceptionUtils {

    public static PicoException ConvertException(RemoteService.RemoteServiceException ex) {
        switch (ex.getErrorCode()) {
            case 1:
                return new PicoException(6, ex, null);

            case 2:
                return new PicoException(8, ex, null);

            case 3:
                return new PicoException(7, ex, null);

            default:
                return new PicoException(1, ex, null);

        }
    }
}
