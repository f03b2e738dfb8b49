package com.melbezo.vaka.client.api.global;

/**
 * Defines the type for a free field.
 */
public enum FreeFieldType	{
    
    /**
     * Defines that this field is not used.
     */
    NotUsed(0),
    
    /**
     * Defines that the field has a generic type.
     */
    Generic(3),
    
    /**
     * Defines that the fields is used for Email addresses.
     */
    Email(2);
    
    /**
     * This is the stored code. The codes do not follow declaration order: Generic is 3 and Email
     * is 2.
     */
    private final int value;
    
    private FreeFieldType(final int value) {
        this.value = value;
    }
    
    /**
     * Creates a FreeFieldType object from the defined value.
     * 
     * @param value The value that represents this FreeFieldType.
     * @return A FreeFieldType object.
     */
    public static FreeFieldType createFreeFieldType(final int value) {
        
        // Linear search over the constants where the first match wins, so codes must stay unique.
        for (FreeFieldType freeFieldType : FreeFieldType.values()) {
            if(value == freeFieldType.getValue()) {
                return freeFieldType;
            }
        }
        // Unknown codes such as 1 are rejected rather than mapped to NotUsed.
        throw new IllegalArgumentException("Illegal value parameter to "
                + "FreeFieldType()");
    }
    
    /**
     * Returns the internal value.    
     * 
     * @return the internal value.
     */
    public int getValue() {
        return this.value;
    }
}
