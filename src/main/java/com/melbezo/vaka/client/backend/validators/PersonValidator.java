/*
 * Checks a person against the database and the system settings after the person's own validate
 * method has run. The name must be free, PersonalCode tokens must match the configured settings,
 * the numeric free field must hold only digits when it is configured as generic, and any
 * organisation group must exist. Each rule throws on its first failure, so a call reports at most
 * one ValidationException.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.global.FreeFieldType;
import com.melbezo.vaka.client.backend.data.PersonImpl;
import com.melbezo.vaka.client.backend.data.SecurityTokenImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.OrganisationGroupInfo;
import pico.services.OrganisationGroupServices;
import pico.types.SecurityTokenSettings;

public class PersonValidator extends ValidatorWithAccessToServices<PersonImpl> {


    public PersonValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(PersonImpl p) throws ValidationException, DBException{
        // Runs first, so record-level failures surface before any database or settings lookup.
        p.validate(); /*Validate internal originated records*/

        // Person names use their own lookup rather than the file-type name lookup the other
        // validators use.
        if (getServiceBackend().getDataServices().personNameInUse(p.getName(),p.getId()) ) {
            throw new ValidationException(
                        ValidationException.Reason.NOT_EXCLUSIVE,
                        "Name",
                        "Database already contains person with name " + p.getName() + ", person name must be unique.");
        }

        // Only the additional tokens are checked here; a person with none never fetches the
        // settings.
        for (SecurityToken sTtmp : p.getAdditionalSecurityTokens()) {
            SecurityTokenImpl sT = (SecurityTokenImpl)sTtmp;
            if (sT.getType() == SecurityToken.TokenType.PersonalCode){
                // The settings are fetched again for each PersonalCode token found.
                SecurityTokenSettings sTS = getServiceBackend().getSystemServices().getSecurityTokenSettings();

                if (sTS.isPersonalCodeEnabled() == false) {
                    throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "SecurityToken type",
                        "PersonalCodes are configured to not be allowed in the system but " + sT.getName() + " has one.");
                }

                // The key length must equal the configured length exactly; with a length of 6, the
                // key "1234" fails as 4 long.
                if (sT.getKey().length() != sTS.getPersonalCodeLength()){
                    throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "SecurityToken key (PIN)",
                        "Incorrect PIN length, your key is " + sT.getKey().length() + " long but system is configured for a length of " + sTS.getPersonalCodeLength());
                }
            }
        }
        // The pattern also matches an empty string, so an empty free field passes, while "12a"
        // fails with PARSING_ERROR.
        if (getServiceBackend().getSystemServices().getClientSystemSettings().getFreeNumberFieldType() == FreeFieldType.Generic.getValue() 
                && !p.getFreeField(FreeFieldId.FieldNumeric).matches("^[0-9]*$"))
        {
            throw new ValidationException(ValidationException.Reason.PARSING_ERROR,
                    "FieldNumeric", "Numeric FreeField with value '" + p.getFreeField(FreeFieldId.FieldNumeric) +"' is not a numeric value.");
        }

        // A null organisation group skips the lookup entirely.
        if (p.getOrganisationGroup() != null) {
            try {
                OrganisationGroupServices ogs = new OrganisationGroupServices(getServiceBackend().getDataServices());
                // A null result and a NoSuchRecordException from this lookup are both reported as
                // the same INVALID_VALUE failure.
                OrganisationGroupInfo g = ogs.getInfo(p.getOrganisationGroup());
                if (g == null) {
                    throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "OrganisationGroup",
                        "OrganisationGroup Id references a non existing OrganisationGroup.");
                }
            } catch (NoSuchRecordException e) {
                /*Organisation group not valid*/
                throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "OrganisationGroup",
                        "OrganisationGroup Id references a non existing OrganisationGroup.");
            }
        }
    }
}
