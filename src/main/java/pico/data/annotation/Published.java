package pico.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member as published. Retained at runtime so it can be read by
 * reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Published {

    /**
     * Defaults to an empty array when no context values are given.
     */
    int[] context() default {};
}
