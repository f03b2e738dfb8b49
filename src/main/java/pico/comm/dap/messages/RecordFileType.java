/*
 * Lets a type report a file type as a short.
 */
package pico.comm.dap.messages;

public interface RecordFileType
{
    public short getFileType();
}
