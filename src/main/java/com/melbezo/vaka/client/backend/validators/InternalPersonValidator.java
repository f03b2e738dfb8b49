/*
 * Checks a person record on its own, without database access: token identity and numeric keys, the
 * name, the validity window, and the count and uniqueness of access entries. The two-argument
 * validate first applies checks that depend on security token settings and then delegates to the
 * one-argument validate. The flag set by reportMainNameFound decides whether a null person name is
 * allowed, so it must be called before validate for a name to be required. Once set, the flag
 * stays set on that instance.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.backend.data.PersonImpl;
import com.melbezo.vaka.client.backend.data.SecurityTokenImpl;

import java.util.HashSet;

import pico.db.PersonMetrics;
import pico.types.SecurityTokenSettings;

public class InternalPersonValidator implements Validator<PersonImpl> {


    public InternalPersonValidator() {
    }


    /**
     * Starts true, which lets a null person name pass validateName; reportMainNameFound clears it,
     * and nothing on this instance sets it back.
     */
    private boolean buildingPerson_mainRecordNotYetFound = true;
    public void reportMainNameFound() {
        buildingPerson_mainRecordNotYetFound = false;
    }

    /**
     * Takes into account system settings whether PIN or SecurityTokenSettings
     * @param p person to validate
     * @param sts current security token settings
     * @throws ValidationException if the person is not valid
     */
     public void validate(PersonImpl p, SecurityTokenSettings  sts) throws ValidationException {

        // Mifare and ProximityTag main tokens get the PIN check below, PersonalCode main tokens
        // get the code length check. Both throw
        // IllegalStateException rather than ValidationException, so callers must handle both.
        boolean isprivatepin = sts.getPrivatePinMode();
        // Only Mifare and ProximityTag main tokens need a PIN; a null main token skips both
        // settings checks.
        if(p.getMainSecurityToken() != null && (p.getMainSecurityToken().getType() == SecurityToken.TokenType.Mifare || 
                p.getMainSecurityToken().getType() == SecurityToken.TokenType.ProximityTag))
        {
            // When private PIN mode is off, a PIN code of 0 is rejected.
            if(!isprivatepin && p.getPINPrivate().getCode() == 0)
                throw new IllegalStateException("Not a valid PIN for managed mode");
        }
        // Only applies while personal codes are enabled; with a configured length of 4, a key of 6
        // characters fails here and a shorter key passes.
        if(p.getMainSecurityToken() != null && p.getMainSecurityToken().getType() == SecurityToken.TokenType.PersonalCode && sts.isPersonalCodeEnabled() && p.getMainSecurityToken().getKey().length() > sts.getPersonalCodeLength() )
            throw new IllegalStateException("Personal code is longer than system setting");
         // The settings checks run first, so a settings failure is reported before any general
         // failure.
         validate(p);
        
    }
    
    @Override
    public void validate(PersonImpl p) throws ValidationException{

        SecurityTokenImpl mainPointer = p.getMainSecurityToken();

        /*All security tokens must be unique objects*/
        for (SecurityToken sTtmp : p.getAdditionalSecurityTokens()) {
            SecurityTokenImpl sT = (SecurityTokenImpl)sTtmp;
            if (mainPointer == sT) {
                throw new ValidationException(
                        ValidationException.Reason.NOT_EXCLUSIVE,
                        "SecurityToken pointer",
                        "Each SecurityToken in Person must point to an unique object.");
            }
        }

        // Scans the list once per token, so each token object may appear only once; for a list [a,
        // b, a], the outer pass for a meets a twice and throws.
        for (SecurityToken sT : p.getAdditionalSecurityTokens()) {
            boolean foundItself = false; /*Should only meet itself at most once*/
            for (SecurityToken inner_sT : p.getAdditionalSecurityTokens()) {
                if (inner_sT == sT) {
                    if (foundItself == true) {
                        throw new ValidationException(
                                ValidationException.Reason.NOT_EXCLUSIVE,
                                "SecurityToken pointer",
                                "Each SecurityToken in Person must point to an unique object.");
                    } else {
                        foundItself = true;
                    }
                }
            }

            // An empty key is reported as NO_VALUE before parsing, so it gets its own reason
            // rather than PARSING_ERROR.
            if (sT.getKey().equals("")) {
                throw new ValidationException(
                        ValidationException.Reason.NO_VALUE,
                        "SecurityToken key",
                        "A SecurityToken key must have a numeric value.");
            }

            try {
                // Accepts a leading sign, so "-12" passes; a key beyond int range such as
                // "9999999999" fails with PARSING_ERROR. Only the additional tokens' keys reach
                // this check.
                Integer.parseInt(sT.getKey());
            } catch (NumberFormatException e) {
                throw new ValidationException(
                        ValidationException.Reason.PARSING_ERROR,
                        "SecurityToken key",
                        "Could not parse SecurityToken key as a numeric value.");
            }
        }

        // A null name is allowed only while the flag is still true; the name is checked as a
        // person name of at most 32 characters.
        validateName(p.getName(),buildingPerson_mainRecordNotYetFound,false,"person",32);

        // Equal start and stop times pass; only a start later than the stop fails.
        if (p.getValidityStartTime() > p.getValidityStopTime()) {
            throw new ValidationException(
                    ValidationException.Reason.INVALID_VALUE,
                    "{validityStartTime, validityStopTime}",
                    "validityStartTime must be smaller or equal to validityStopTime.");
        }

        // Zero is accepted; only negative values fail.
        if (p.getValidityStartTime() < 0L) {
            throw new ValidationException(
                    ValidationException.Reason.INVALID_VALUE,
                    "validityStartTime",
                    "must be larger than 0.");
        }

        if (p.getValidityStopTime() < 0L) {
            throw new ValidationException(
                    ValidationException.Reason.INVALID_VALUE,
                    "validityStopTime",
                    "must be larger than 0.");
        }

        // The limit comes from PersonMetrics for the person's systemContext, and exceeding it
        // throws INVALID_LENGTH.
        if (p.getAccessEntriesIntegers().size() > PersonMetrics.getMetrics(p.systemContext).MAX_ACCESS_GROUPS) {
            throw new ValidationException(ValidationException.Reason.INVALID_LENGTH, "AccessEntries","A Person can have at most " + 
                    PersonMetrics.getMetrics(p.systemContext).MAX_ACCESS_GROUPS  + " access entries. Found " + p.getAccessEntriesIds().length);
        }

        // Holds the ids already seen, so a repeated id is caught on its second occurrence.
        HashSet<Integer> accessEntrySet = new HashSet<Integer>();
        for (Integer id : p.getAccessEntriesIntegers()) {
            if (accessEntrySet.contains(id)) {
                throw new ValidationException(ValidationException.Reason.NOT_EXCLUSIVE, "AccessEntry id","AccessEntries id must be unique, a Person can not have duplicate AccessEntries.");
            }
            // An id of -1 is never added to the set.
            if(id != -1) //if default id (not set)
                accessEntrySet.add(id);

            boolean foundItself = false; /*Should only meet itself at most once, but if duplicate ids then it would meet twice (with the foundItself check)*/

            // The id is unboxed for each comparison, and a second match in the int id array
            // throws.
            for (int inner_id : p.getAccessEntriesIds()) {
                if (inner_id == id) {
                    if (foundItself == true) {
                        throw new ValidationException(ValidationException.Reason.NOT_EXCLUSIVE, "AccessEntry pointer","Each AccessEntry in Person must point to an unique object.");
                    } else {
                        foundItself = true;
                    }
                }
            }
        }
    }


    /**
     * Person name and domain name is validated by this method.
     *
     * @param name name to validate
     * @param canBeNull true if name can be null
     * @param SecurityToken true if this is the main name of a security token.
     * @param field "person" or "domain".
     * @throws ValidationException if error
     */
    private void validateName(String name,boolean canBeNull, boolean SecurityToken,String field,int maxNameLength) throws ValidationException{
        // A null name passes silently when canBeNull is true, and every other check is skipped.
        if (name == null){
            if (!canBeNull){
                throw new ValidationException(
                ValidationException.Reason.NULL_VALUE,
                "Name",
                "A " + field + " must have a name, the name cannot be null or \"\"");
            }
        }
        else{
             /*null is for not yet implemented (for main names only)*/
            if (name.length() == 0 && SecurityToken == false) {
                    throw new ValidationException(
                            ValidationException.Reason.INVALID_VALUE,
                            "Name",
                            "A " + field + " name must not be \"\".");
            }

            // Only a name of exactly one space is rejected; two spaces pass this check.
            if (name.equals(" ")){
                    throw new ValidationException(
                            ValidationException.Reason.INVALID_VALUE,
                            "Name",
                            "A " + field + " name must not be \" \".");
            }

            // Length counts Java chars, so a 33-character name fails with the limit of 32.
            if (name.length() > maxNameLength) {
                throw new ValidationException(
                        ValidationException.Reason.INVALID_LENGTH,
                        "Name",
                        "A "+field+" must be at most "+maxNameLength+"characters");
            }

            if (name.length() > maxNameLength){
                throw new ValidationException(
                        ValidationException.Reason.INVALID_LENGTH,
                        "Name",
                        "A "+field+" must be at most "+maxNameLength+"characters");
            }
        }
    }
}
