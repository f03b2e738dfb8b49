/*
 * Contract for checks that throw ValidationException when an object is invalid.
 */
package com.melbezo.vaka.client.backend.validators;

import pico.db.DBException;

public interface Validator<T> {

    void validate(T object) throws ValidationException, DBException;

}
