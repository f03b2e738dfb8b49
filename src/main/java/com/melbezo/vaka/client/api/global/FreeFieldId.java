package com.melbezo.vaka.client.api.global;

/**
 * Identifies a free field of a person.
 */
public enum FreeFieldId {

    /**
     * The first free field.
     */
    Field1,

    /**
     * The second free field.
     */
    Field2,

    /**
     * The second free field, when it holds an email address.
     */
    FieldEmail,

    /**
     * The numeric free field.
     */
    FieldNumeric;
}
