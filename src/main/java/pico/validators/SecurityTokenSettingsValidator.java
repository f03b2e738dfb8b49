/*
 * Range-checks token settings through ValidationHelper.validateValue: the invalidation time
 * against 0 and 365, and the personal code length against 4 and 8. The PROPERTY_ constants name
 * the checked property for that helper.
 */
package pico.validators;

import pico.data.ValidationException;
import pico.data.ValidationHelper;
import pico.data.Validator;
import pico.types.SecurityTokenSettings;

public class SecurityTokenSettingsValidator extends Validator<SecurityTokenSettings>{
   
    public static final String PROPERTY_INVALIDATION_TIME = "invalidationTime";
    public static final String PROPERTY_PERSONAL_CODE_LENGTH = "personalCodeLength";
    public static final String PROPERTY_DEFAULT_ENCODING = "defaultEncoding";
   
    @Override
    public void validate(SecurityTokenSettings object) throws ValidationException
    {
        // a personal code length of 0 is not range-checked
        if (object.getPersonalCodeLength()!=0)
            ValidationHelper.validateValue(object.getPersonalCodeLength(), 4, 8, PROPERTY_PERSONAL_CODE_LENGTH);
       
        // The invalidation time is checked even when the personal code length is 0.
        ValidationHelper.validateValue(object.getInvalidationTime() , 0, 365, PROPERTY_INVALIDATION_TIME);

    }
}
