/*
 * Static name checks that throw ValidationException. validateDBOName allows 1 up to the file
 * type's maximum length from the session's system context, then rejects a name in use for that
 * type, with record ignorerecnbr left out of the search. validateObjectName checks only for 1 to
 * maxlen characters.
 */
package pico.validators;

import pico.data.ValidationException;
import pico.data.ValidationHelper;
import pico.db.DBException;
import pico.db.FileType;
import pico.services.Session;

public class ValidationServices {
    public static void validateDBOName(String name, short filetype, Session s, int ignorerecnbr) throws DBException, ValidationException {
        ValidationHelper.validateString(name, 1, FileType.maxNameLength(s.getSystemContext(), filetype), null, 0, null);
        if (s.getDataServices().nameInUse(filetype, name, ignorerecnbr)) throw new ValidationException(2, name);
    }

    public static void validateObjectName(String name, int maxlen) throws ValidationException {
        ValidationHelper.validateString(name, 1, maxlen, null, 0, null);
    }
}
