/*
 * Numeric result codes: zero means OK and one means ERROR.
 */
package pico.comm.dap;

public class ResultCode {
    public static int OK = 0;
    public static int ERROR = 1;
}
