package com.melbezo.vaka.client.backend.utils;

import java.lang.reflect.InvocationTargetException;

public class ClassReflection {

    private ClassReflection() {
    }

    /**
     * Creates an instance of the named class through its no-argument constructor. A missing
     * constructor or one that throws is reported as InstantiationException.
     */
    public static Object createObject(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> c = Class.forName(className);
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException | InvocationTargetException e) {
            InstantiationException ie = new InstantiationException(className + ": " + e);
            ie.initCause(e);
            throw ie;
        }
    }
}
