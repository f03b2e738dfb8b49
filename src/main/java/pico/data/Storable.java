package pico.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * PiCo data access object interface.
 *
 * <p>
 * User defined (i.e. custom) classes may implement this interface to allow for their object data to be marshalled to a ByteBuffer.
 *
 */
public interface Storable {

    /**
     * This method is called to read the persistent state fields of the object. Implementations must adhere to these guidelines:
     * 
     * <ol>
     * <li>Make sure to first always call super.readObject() before reading data directly from the ByteBuffer
     * <li>The order in which data are written must be same as the one used to read data, i.e. if status is the first custom field written then it must be the first field read: do not invert orders in methods.
     * <li>Remember to read no more (bytes) than the data available in the ByteBuffer.
     * 
     * </ol>
     * 
     * Apart from reading/writing fields, only simple operations with no business logic should be performed inside readObject() and writeObject().
     *
     * In general <b>business logic must always stay out these two methods</b>, both of subclasses and superclasses! That is, no call to a foreign operation outside the
     * readObject and writeObject executing class should be performed anywhere inside these two methods.
     * <br><br>
     * Please read the following example.
     *
     * <code><br>
     * public void readObject(ByteBuffer b) throws IOException {<br>
     *     super.readObject(b);<br>
     *      myfield = b.getShort();                           // read a short field
     *      x = b.getInt();                                   // read an int field
     *      mystring = b.get_byte_string(MAX_STRING_SIZE);    // read a string field
     *      y = Gen.generate(x);                             // DISALLOWED: nothing is known about this operation, it could do block stuff inside, hence its position and execution time within here is uncertain.
     *      z = x + 10;                                       // SAFE: a simple operation with no business logic
     * }<br>
     * </code>
     *
     * In DataObject this method is called by the copy constructor DataObject(ByteBuffer b).
     *
     * @see pico.data.DataObject#DataObject(ByteBuffer b)
     * 
     * @param b the ByteBuffer to read the object from, with b.position() being the properly positioned byte where reading starts (i.e. do not set the position to 0)
     * @throws IOException if exception occurred during reading
     */
    public void readObject(ByteBuffer b)
            throws IOException;

    /**
     * Method to write custom data. Implementations must apply the same set of guidelines used for <b>readObject()</b>.
     *
     * @see pico.data.Storable#readObject
     * 
     * @param b the ByteBuffer to write the object into. b.position() is correctly set to the position where the object should be written, hence respect this when writing data on b
     * 
     * ATTENTION: exception must NEVER be allowed to propagate.
     */
    public void writeObject(ByteBuffer b);

}
