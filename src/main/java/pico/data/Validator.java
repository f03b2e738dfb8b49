package pico.data;

/**
 * This class is used to standardize the validation process of input data received from clients before processing them:
 * a validator class checks the validity of the values of a message class.
 * 
 * <br><br>The source code of a subclass is meant to be like this:
 * <code><pre>
 * public class MyValidator extends Validator&lt;MyCustomData&gt; {
 *      
 *      {@literal @}Override
 *      public void validate(MyCustomData myclass) throws ValidationException;
 * }
 * </pre></code>
 *
 * @param <T> a message class
 */
public abstract class Validator<T> {
   
    
    /**
     * This method validates the supplied data. This method must throw a ValidationException if
     * the data in T are not in a state that is desired by the application.
     * 
     * @param message the message class to validate
     * @throws ValidationException if inputs are not as desired
     */
    public abstract void validate(T message) throws ValidationException;
}
