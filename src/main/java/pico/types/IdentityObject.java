/*
 * Identifies objects by an int id; INVALID_ID equals Integer.MIN_VALUE.
 */
package pico.types;

public interface IdentityObject
{

	public  static final int INVALID_ID = -2147483648;
	
	public abstract int getId();
}
