/*
 * Lets a type report an integer record identifier.
 */
package pico.comm.dap.messages;

public interface RecordIdType
{
	public int getRecordId();
}
