/*
 * Validates administrative user records. validate checks that the name is present, within length
 * and unique in the admin file; validateCurrentUserWhenUpdating stops the session's own user from
 * changing its role or privileges; validatePassword enforces a length range. The three methods are
 * independent, so a caller that needs all the rules must call each one.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.backend.data.UserImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class UserValidator extends ValidatorWithAccessToServices<UserImpl> {


    public UserValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(UserImpl user) throws ValidationException,DBException{
        // The null check must come first, since the later checks call methods on the name.
        if (user.getName() == null) {
            throw new ValidationException(
                            ValidationException.Reason.NULL_VALUE,
                            "Name",
                            "User name must not be null");
        }
        // A name of 21 or more characters fails, so the empty-name check below only sees names of
        // at most 20.
        if (user.getName().length() > 20) {
             throw new ValidationException(
                            ValidationException.Reason.INVALID_LENGTH,
                            "Name",
                            "User name can be at most 20 characters long.");
        }
        if (user.getName().equals("")) {
             throw new ValidationException(
                            ValidationException.Reason.NO_VALUE,
                            "Name",
                            "User name must be atleast 1 character long, cannot be \"\"");
        }
        
        // The database lookup runs only after every local name check has passed.
        if (getServiceBackend().getDataServices().nameInUse(FileType.ADMIN_FILE,user.getName(), user.getId())){
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains User record with name " + user.getName() + ", record name must be unique.");
        }
    }

    /**
     * Compares the updated user with its stored version and leaves the name and password
     * unchecked.
     */
    public void validateCurrentUserWhenUpdating(UserImpl user, UserImpl oldUser) throws ValidationException{
        if (user.getRole() != oldUser.getRole()) {
            throw new ValidationException(
                    ValidationException.Reason.INVALID_VALUE,
                    "Role",
                    "Cannot change role of the current user of the session.");
        }
        // Equal sizes plus containsAll are required; old {A, B} and new {A, C} have the same size
        // but fail containsAll.
        if (!(user.getPrivileges().size() == oldUser.getPrivileges().size()) || !user.getPrivileges().containsAll(oldUser.getPrivileges())) {
            throw new ValidationException(
                    ValidationException.Reason.INVALID_VALUE,
                    "Privileges",
                    "Cannot change privileges of the current user of the session.");
        }
    }

    /**
     * A password must be 4-10 characters long.
     *
     * @param password password to validate
     * @throws ValidationException if the password is empty or has an invalid length
     */
    public void validatePassword(String password) throws ValidationException {
        // An empty password gets NO_VALUE rather than INVALID_LENGTH.
        if (password.equals("")) {
            throw new ValidationException(
                    ValidationException.Reason.NO_VALUE,
                    "password",
                    "A user must have a password.");
        }
        // Both bounds are inclusive: "abcd" and any 10-character password pass, while "abc" and
        // any 11-character password fail.
        if (4 <= password.length() && password.length() <= 10) {
            return;
        }
        throw new ValidationException(
                ValidationException.Reason.INVALID_LENGTH,
                "password",
                "A user password must be in between 4 and 10 characters in length.");
    }
}
