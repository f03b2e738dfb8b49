package com.cyrenex.itzam;

/**
 * Defines an object that decides if an object meets some criteria.
 */

public interface Selector
{
    /**
     * Returns true when the subject meets this selector's criteria.
     */
    public boolean select(Itzamable subject);
}
