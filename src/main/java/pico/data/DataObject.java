package pico.data;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.data.annotation.Published;
import pico.io.StringConverter;

/**
 * This class is the superclass of all data object classes in PiCo, and represents
 * a general object with data persistence in binary and textual format, and an in-memory cloning mechanism that
 * allows subclasses to house most of the marshalling code for both formats.
 * <br><br>
 * While the implementation code of DataObject subclasses remains mostly the same for both binary and textual formats, the use case differs:
 * when marshalling onto a string, subclasses must mark their published properties
 * with the Published annotation; only annotated getters/setters are taken into account by the property methods of this class.
 */
public class DataObject implements Storable, Cloneable {

    private static final int PROP_ACCESSOR_TYPE_GETTER = 0;
    private static final int PROP_ACCESSOR_TYPE_SETTER = 1;

    private static final String[] PROP_ACCESSOR_METHOD_PREFIX = new String[]{"get", "set"};

    /**
     * Keeps a copy of the state of this DataObject that can later be compared against for checking.
     */
    private DataObject cloneOfThis;

    /**
     * Object constructor. Calls internalInit() for internal initialization.
     */
    public DataObject() {
        internalInit();
    }

    /**
     * Reads the object from a byte buffer.
     *
     * @param b null is not allowed.
     * @throws IOException an exception occurred while reading
     */
    public DataObject(ByteBuffer b) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        // Subclass fields filled by readObject must not have initializers, because those run after
        // this constructor returns and would overwrite the values read.
        initFromBuffer(b);
    }

    /**
     * Returns public methods, inherited ones included, that pass isPropertyAccessorMethod for the
     * given type; methods without the Published annotation are never returned.
     */
    private Method[] getPropertyAccessorMethods(final int type) {
        final Class<?> thisClass = this.getClass();
        return Arrays.stream(thisClass.getMethods()).filter(x -> isPropertyAccessorMethod(x, type)).toArray(Method[]::new);
    }

    /**
     * Returns the setter whose name after the three-letter prefix equals the getter's, for example
     * getBalance and setBalance, or null if none. The getter prefix length also cuts setter names
     * because both prefixes are three characters.
     */
    private Method findMatchingSetterMethod(final Method getmethod, final Method[] setters) {
        /* determine the property name of the getter */
        final int len = PROP_ACCESSOR_METHOD_PREFIX[PROP_ACCESSOR_TYPE_GETTER].length();
        String getMethodPropName = getmethod.getName().substring(len);

        /* find the setter for this property */
        for (Method m : setters) {
            String setmethodpropname = m.getName().substring(len);
            if (getMethodPropName.equals(setmethodpropname)) {
                return m;
            }
        }
        return null;
    }

    private void internalClone() {
        try {
            // Object.clone copies fields shallowly, so array and object fields are shared with the
            // snapshot. This is why isModified skips array getters.
            cloneOfThis = (DataObject) clone();
        } catch (CloneNotSupportedException ex) {
            // DataObject implements Cloneable, so Object.clone does not throw here; if an override
            // throws, the previous snapshot is kept.
            Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void internalInit() {
    }

    /**
     * This method is used internally to determine if a method of the DataObject instance is a property accessor.
     * <br><br>To fulfill this requirement the method must:<br>
     * <br>1. Be public and begin with the "get" or "set" prefix, as selected by type, followed by a property name.
     * <br>2. Have the Published annotation set. It is vital that the method is tagged with the published annotation!!!
     * <br>3. Do not have any parameters if it is a getter, or one parameter if it is a setter
     *
     * @return true if the method passed in argument satisfies the requirements.
     */
    private boolean isPropertyAccessorMethod(final Method m, final int type) {
        // check for public
        int modifiers = m.getModifiers();
        // substring(3) relies on both prefixes being three characters; it rejects a method named
        // just "get" or "set".
        if (Modifier.isPublic(modifiers) && m.getName().indexOf(PROP_ACCESSOR_METHOD_PREFIX[type]) == 0
                && !m.getName().substring(3).isEmpty()) {
            // publish method
            if (m.getAnnotation(Published.class) != null) {
                // PROP_ACCESSOR_TYPE_GET need to have no paramaters, PROP_ACCESSOR_TYPE_SET need to have 1 parameter
                if ((type == PROP_ACCESSOR_TYPE_GETTER && m.getParameterTypes().length == 0)
                        || (type == PROP_ACCESSOR_TYPE_SETTER && m.getParameterTypes().length == 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches when either side lists no contexts, or when every requested context occurs in the
     * annotation. For example, annotation {1,2} with request {1} gives 1 match of 1, which is
     * true; request {1,3} gives 1 of 2, which is false.
     */
    private boolean isPublishedWithinContext(final Method m, final short[] context) {
        Published p = m.getAnnotation(Published.class);
        if (p != null) {
            // check that the context matches
            /*
            condition: 
            - context annotation on the property is NULL or EMPTY ==> always ON
            OR
            - 'context' param is NULL or EMPTY ==> always ON
            OR
            - each single context in 'context' param matches the annotated contexts on the property ==> ON
            */
            if (p.context() == null || p.context().length == 0 || context == null || context.length == 0) {
                return true;
            } else {
                int contextsfound = 0;
                // each single desired context has a matching annotated context
                for (int desired : context) {
                    for (int pubished : p.context()) {
                        if (pubished == desired) {
                            // A context repeated in the annotation is counted once per occurrence.
                            contextsfound++;
                        }
                    }
                }
                if (contextsfound == context.length) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * This method is called by initSpecialized() for initialization of the subclass object. In general, it should not be called directly by subclasses.
     */
    public void init() {
    }

    /**
     * Notifies the object of its record position within its parent table.
     *
     * @param recordnumber from 0 to the total number of records in the parent table-1.
     */
    protected void init(final int recordnumber) {
    }

    /**
     * This method is used internally by DataObject copy constructor, and it is performed in the following order:
     * <br>1. internalInit() is called for internal initialization
     * <br>2. Buffer is copied to fields
     * <br>3. store() is called to create the cloned copy for persistence checking.
     */
    protected final void initFromBuffer(final ByteBuffer b)
            throws IOException {
        internalInit();
        readObject(b);
        // The snapshot is taken after reading, so isModified is false right after construction
        // from a buffer.
        store();
    }

    /**
     * Calls init() for initialization of the subclass object.
     */
    protected final void initSpecialized() {
        init();
    }

    /**
     * Gets a reference to this object <b>cloneOfThis</b>.
     *
     * @return the object in the persistent state
     */
    protected Object getCopyOfThis() {
        // This is the snapshot itself, not a copy, and it is null until store() has run; changing
        // it changes what isModified and merge compare against.
        return cloneOfThis;
    }

    /**
     * Clones an array, making the result an array of the same component type and length. Array
     * elements have the same value as the original object if they are scalars, or the same reference if they are arrays.
     * Only the shallow content of the array is recreated. Note that if the array contains DataObject instances, then their cloneInstance method is called to provide a copy of the
     * object.
     *
     * @return The clone array.
     */
    public static Object cloneArray(final Object array) {
        if (array == null) {
            throw new NullPointerException();
        }
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException();
        }

        // Primitive arrays keep their type: Array.get boxes each element and Array.set unboxes it,
        // so int[]{1,2} becomes a new int[]{1,2}. Null elements fail instanceof and are copied as
        // null.
        Object arrayclone = Array.newInstance(array.getClass().getComponentType(), Array.getLength(array));
        for (int i = 0; i < Array.getLength(array); i++) {
            // retrieve the ith element
            Object obj = Array.get(array, i);
            if (obj instanceof DataObject) {
                Array.set(arrayclone, i, ((DataObject) obj).cloneInstance());
            } else {
                Array.set(arrayclone, i, obj);
            }
        }
        return arrayclone;
    }

    /**
     * Creates a clone of this object taking care of also cloning the internal cloneOfThis object (if any).
     * This operation should not be confused with the subtle differencies that <i>store()</i>, <i>restore()</i> and <i>merge()</i> operations have on the <i>cloneOfThis</i>
     * instance variable.
     * Here the aim is only to provide a clone of the object with no loss of information.
     *
     * @return the clone of this object, cast to an Object
     */
    public Object cloneInstance() {
        DataObject obj;

        try {
            obj = (DataObject) clone();
            if (cloneOfThis != null) {
                // Gives the copy its own snapshot, so later store() calls on either object do not
                // affect the other. Without this, the shallow clone would share one snapshot.
                obj.cloneOfThis = (DataObject) cloneOfThis.clone();
            } else {
                obj.cloneOfThis = null;
            }

            // clones of DataObject[] arrays must be done through the cloneArray method.
            // no hierarchical cloning of arrays exist at the moment.
            return obj;
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when clone() throws, so callers can receive null.
        return null;
    }

    /**
     * Copies the published properties to dest.
     *
     * @param dest is the reference of the destination object. It must be of the same class as this object or of a subclass of it.
     */
    public void copyPublishedTo(DataObject dest) {
        if (dest == null) {
            throw new NullPointerException();
        }

        // Setters are taken from this object's class and invoked on dest, so dest must be this
        // class or a subclass.
        if (!this.getClass().isAssignableFrom(dest.getClass())) {
            throw new IllegalArgumentException();
        }

        Method[] getters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_GETTER);
        Method[] setters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_SETTER);

        for (Method g : getters) {
            try {
                // Every published getter is copied regardless of context; a getter with no
                // matching setter is skipped.
                Object valuethis = g.invoke(this);
                String getmethodpropname = g.getName().substring(PROP_ACCESSOR_METHOD_PREFIX[PROP_ACCESSOR_TYPE_GETTER].length());

                // find matching setter
                for (Method s : setters) {
                    // assume all getters have one and only one setter	
                    String setmethodpropname = s.getName().substring(PROP_ACCESSOR_METHOD_PREFIX[PROP_ACCESSOR_TYPE_SETTER].length());
                    // now that i have the property name that is common to both, go ahead
                    if (getmethodpropname.equals(setmethodpropname)) {
                        s.invoke(dest, new Object[]{valuethis});
                        break;
                    }
                }

            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A failure is logged per property, and the loop goes on with the next getter.
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, "Cause " + ex.getCause() + " on method: " + g.getName(), ex);
            }
        }
    }

    /**
     * Returns the size of object when serialized into a ByteBuffer. Subclasses must override this method to ensure the correct behaviour of writeObject and readObject methods.
     * An estimation of the size of the object must be supplied, however when the binary format of the object has a pre-known length, this just suffices to be the exact size.
     *
     * @return the size in bytes of the required ByteBuffer for the object marshalling process.
     */
    public int dataSize() {
        // Subclasses with binary content must override this; the base class writes nothing.
        return 0;
    }

    /**
     * <p>A map of Property Names to the current values of the published properties. Properties whose getter returns null are left out.</p>
     *
     * <p>The property name is the getter name without the "get" prefix, for example:</p>
     *
     * <pre>@Published
     * public long getBalance() {
     *  return cents;
     * }</pre>
     *
     * <p>Would return the value under the property name "Balance".</p>
     *
     * @param context the desired contexts; null or empty selects all published properties
     * @return The map with the property names and values
     */
    public Map<String, Object> getPublishedProperties(final short[] context) {
        Map<String, Object> resultmap = new HashMap<>();
        Method[] getters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_GETTER);
        for (Method g : getters) {
            if (isPublishedWithinContext(g, context)) {
                try {
                    Object value = g.invoke(this);
                    // Null values are omitted, so a missing key means either null or not published
                    // in the context. Keys keep the getter's case, for example "Balance".
                    if (value != null) {
                        String prop_name = g.getName().substring(PROP_ACCESSOR_METHOD_PREFIX[PROP_ACCESSOR_TYPE_GETTER].length());
                        resultmap.put(prop_name, value);
                    }
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return resultmap;
    }

    public Map<String, Object> getPublishedProperties(final short context) {
        // Wraps a single context in an array, so only properties annotated with that context, or
        // with none, are returned.
        return getPublishedProperties(new short[]{context});
    }

    /**
     * Checks if the object has been modified since the time when store() method was called.<br>
     * <b>Important:</b> A call to store() or restore() must have been done before calling this method, otherwise the copy of the object in the persistent state is indeterminate!
     *
     * @return true if object has changed, otherwise false.
     */
    public boolean isModified() {
        Method[] getters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_GETTER);

        for (Method g : getters) {
            try {
                // The snapshot shares arrays with this object, so comparing them would not reveal
                // in-place changes.
                if (g.getReturnType().isArray()) {
                    /* never compare arrays here */
                    continue;
                } else {
                    Object valuethis = g.invoke(this);
                    // Needs cloneOfThis from a prior store() or from the buffer constructor.
                    Object valueclone = g.invoke(cloneOfThis);
                    if (valuethis != null && valueclone != null) {
                        // equality of basic 'declared' types is assumed, therefore calling equals is sufficient.
                        if (!valuethis.equals(valueclone)) {
                            return true;
                        }
                    } else if (!(valuethis == null && valueclone == null)) {
                        // only one is null, which means they should be different
                        return true;
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A reflection failure is logged, and that property counts as unchanged.
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, "Cause " + ex.getCause() + " on method " + g.getName(), ex);
            }
        }

        return false;
    }

    /**
     * Checks if this object has different properties than the <i>other</i> object.<br>
     * Unlike isModified(), this compares two different instances of a DataObject without using the store() and restore() mechanism.
     *
     * @param other the object to compare against
     * @return true if this object is different, false if they are equals.
     */
    public boolean isDifferent(final DataObject other) {
        Method[] getters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_GETTER);

        for (Method g : getters) {
            try {
                Object valuethis = g.invoke(this);
                // Getters of this class are invoked on other; if other lacks them, the
                // IllegalArgumentException is logged and that property is skipped.
                Object valueother = g.invoke(other);
                if (is_different(valuethis, valueother)) {
                    return true;
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return false;
    }

    private static boolean is_different(final Object a, final Object b) {
        // This also covers the case where both are null.
        if (a == b) {
            return false;
        } else if (a == null || b == null) {
            /* both can't be null as done before */
            return true;
        } else if (a instanceof byte[] && b instanceof byte[]) {
            return !Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof int[] && b instanceof int[]) {
            return !Arrays.equals((int[]) a, (int[]) b);
        } else if (a instanceof DataObject[] && b instanceof DataObject[]) {
            /* array of DataObjects */
            DataObject[] aarr = (DataObject[]) a;
            DataObject[] barr = (DataObject[]) b;

            if (aarr.length == barr.length) { // ok if different arrays have the same length, their elements may be different
                for (int i = 0; i < aarr.length; i++) {
                    DataObject doa = aarr[i];
                    DataObject dob = barr[i];
                    if (doa != null && dob != null) {
                        if (doa.isDifferent(dob)) {
                            return true;
                        }
                    } else {
                        // A null element in either array, even at the same index in both, counts
                        // as a difference.
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            } // array size change = modification
        } else if (a instanceof Object[] && b instanceof Object[]) {
            /* array(s) of Object */
            return !Arrays.deepEquals((Object[]) a, (Object[]) b);
        } else if (a.getClass().isArray() && b.getClass().isArray()) {
            return !Arrays.deepEquals(new Object[]{a}, new Object[]{b});
        } else {
            /* any other value */
            return !a.equals(b);
        }
    }

    /**
     * Merges the properties of this object that changed since the last store() to dest.
     *
     * <br><br><b>Note</b> Methods to set properties of dest are chosen from the DataObject method getters and setters according to the following rules:
     *
     * <br><br>getter methods must begin with "get"
     * <br>setter methods must begin with "set"
     * <br>setter methods must take 1 parameter
     * <br>both getter/setter methods must have the same property name
     * <br>property name is given from [get|set][PropertyName] and is case sensitive
     * <br>both methods must be public and have the "Published" annotation
     *
     * <br><br>The process is as follows:
     * <br>1.1 If the current value field differs from the value in the persistent state, then the value field is put on "dest".
     * <br>1.2 If the current value field is null, but the value in the persistent state is a non-null value, then the value field is put on "dest".
     * <br>1.3 In any other case the field is not put on "dest".
     *
     * @param dest the destination object. It must be assignable to this object's type, i.e. dest.class = this.class or must be a descendant of this.class.
     */
    public void merge(DataObject dest) {
        if (dest == null) {
            throw new NullPointerException();
        }
        if (!this.getClass().isAssignableFrom(dest.getClass())) {
            throw new IllegalArgumentException();
        }

        Method[] getters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_GETTER);
        Method[] setters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_SETTER);

        for (Method g : getters) {
            try {
                Object valuethis = g.invoke(this);
                Object valueclone = g.invoke(cloneOfThis);
                // Examples: current "A" with snapshot "B" sets "A"; current null with snapshot "B"
                // sets null; both null is skipped. Arrays compare by reference, so an array
                // changed in place and still shared with the snapshot is not merged.
                if (((valuethis != null) && !valuethis.equals(valueclone))
                        || ((valuethis == null) && (valueclone != null))) {
                    // get the corresponding setter and set it
                    Method s = findMatchingSetterMethod(g, setters);
                    if (s != null) {
                        s.invoke(dest, new Object[]{valuethis});
                    }
                }
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Restores the state of the object from the previously saved state.
     */
    public void restore() {
        // Needs a prior store(); only published properties that have setters are restored.
        cloneOfThis.copyPublishedTo(this);
    }

    /**
     * Stores the current state of the object.
     */
    public void store() {
        internalClone();
    }

    /**
     * <p>Sets the properties to value.</p>
     *
     * <p>Each setter's property name is looked up in lowercase in the map, properties are not decoded if the names do not match a property-accessor method.</p>
     *
     * @param properties The properties, these MUST be Strings.
     * @param c Converter
     * @see StringConverter#stringToObject(java.lang.reflect.Type, java.lang.String)
     */
    public void setPublishedProperties(final Map<String, String> properties, final StringConverter c) {
        Method[] setters = getPropertyAccessorMethods(PROP_ACCESSOR_TYPE_SETTER);
        for (Method s : setters) {
            /* determine the property name of the setter */
            String propname = s.getName().substring(PROP_ACCESSOR_METHOD_PREFIX[PROP_ACCESSOR_TYPE_SETTER].length());
            // the map keys are expected in lowercase
            String propvalueasstring = properties.get(propname.toLowerCase());
            Class<?> valueType = s.getParameterTypes()[0];
            try {
                if (propvalueasstring != null) {
                    Object realpropvalue = c.stringToObject(valueType, propvalueasstring);
                    // A null conversion result leaves the property unchanged.
                    if (realpropvalue != null) {
                        s.invoke(this, new Object[]{realpropvalue});
                    }
                }
            } catch (IllegalAccessException ex) {
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                if (propname != null) {
                    Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, "Exception when invoking method with Property name: " + propname);
                }
                Logger.getLogger(DataObject.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Reads nothing, so b's position is unchanged when subclasses call super.readObject(b) first.
     */
    @Override
    public void readObject(ByteBuffer b)
            throws IOException {
    }

    /**
     * Writes nothing, so subclasses calling super.writeObject(b) first keep their own byte layout.
     */
    @Override
    public void writeObject(ByteBuffer b) {
    }

}
