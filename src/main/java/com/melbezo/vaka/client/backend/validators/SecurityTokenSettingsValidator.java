package com.melbezo.vaka.client.backend.validators;

import pico.types.SecurityTokenSettings;

public class SecurityTokenSettingsValidator implements Validator<SecurityTokenSettings> {

    public static final String PROPERTY_INVALIDATION_TIME = "invalidationTime";
    public static final String PROPERTY_PERSONAL_CODE_LENGTH = "personalCodeLength";
    public static final String PROPERTY_DEFAULT_ENCODING = "defaultEncoding";

    /**
     * Validates instance of {@code SecurityTokenSettings} class.
     * @param object instance of {@code SecurityTokenSettings} class
     * @throws ValidationException if a setting is out of range
     */
    @Override
    public void validate(SecurityTokenSettings object) throws ValidationException {

        // A length of 0 skips the range check. Any other length must pass the 4 to 8 range check.
        if(object.getPersonalCodeLength() != 0){
            ValidationHelper.validateValue(object.getPersonalCodeLength(), 4, 8, PROPERTY_PERSONAL_CODE_LENGTH);
        }
        // The invalidation time is always range checked against 0 and 365.
        ValidationHelper.validateValue(object.getInvalidationTime(), 0, 365, PROPERTY_INVALIDATION_TIME);
    }


}
