package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.backend.validators.ValidationException;

import pico.services.Session;

/**
 * Common base of the backend data objects: a record id, a name limited to maxNameLength
 * characters, and the session the object belongs to.
 */
public abstract class ACObject {

    /**
     * The record number, or -1 for an object that is not yet stored.
     */
    private int id;
    private final int maxNameLength;
    private String name;
    private final Session session;

    public ACObject(int id, int maxNameLength, Session session) {
        this.id = id;
        this.maxNameLength = maxNameLength;
        this.session = session;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Names longer than maxNameLength throw, with a ValidationException as the cause. Null is
     * stored as given.
     */
    public void setName(String name) {
        if (name != null && name.length() > maxNameLength) {
            throw new IllegalArgumentException("Name too long, maximum length is " + maxNameLength,
                    new ValidationException(ValidationException.Reason.INVALID_LENGTH, "Name", "Name too long"));
        }
        this.name = name;
    }

    public Session getSession() {
        return session;
    }
}
