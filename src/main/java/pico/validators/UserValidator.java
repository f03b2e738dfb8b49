/*
 * Checks a DbUser before it is stored and throws a ValidationException, carrying a code and
 * property name, at the first failed rule. Each user's login name must be 1 to 20 characters.
 * "admin" in any case is reserved for role 2. When a user list is given, an existing record must
 * match a listed id, and no other listed user may share the name, ignoring case. Role 0 also needs
 * at least one privilege bit above the two lowest.
 */
package pico.validators;

import java.util.List;
import java.util.Locale;

import pico.comm.SystemContext;
import pico.data.ValidationException;
import pico.data.ValidationHelper;
import pico.data.Validator;
import pico.db.DbUser;
import pico.db.UserInfo;

public class UserValidator extends Validator<DbUser> {
    private final List<UserInfo> userInfos;

    public static final String PROPERTY_LOGINNAME = "loginName";
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_PRIVILEGES = "privileges";

    /**
     *
     * @param us - A list of all current other users - for duplicate checking. If equal to null then the check is omitted
     */
    public UserValidator(SystemContext c, List<UserInfo> us) {
        userInfos = us;
    }

    @Override
    public void validate(DbUser u) throws ValidationException{
        ValidationHelper.validateString(u.getLoginName(), 1, 20, null, 6, PROPERTY_LOGINNAME);
        if (u.getRole() != 2 && u.getLoginName().toLowerCase(Locale.ROOT).equals("admin")) {
            throw new ValidationException(4, PROPERTY_LOGINNAME);
        }
        if (userInfos != null) {
            // A record number of -1 marks a user with no record yet, so it is not looked up among
            // the known ids.
            if (u.getRecordNumber() != -1) {
                boolean valid = false;
                for (UserInfo ui: userInfos) {
                    if (u.getRecordNumber() == ui.getId()) {
                        valid = true;
                        break;
                    }
                }
                if (!valid) throw new ValidationException(4, PROPERTY_ID);
            }
            for (UserInfo ui: userInfos) {
                // Skipping the entry with the same id lets a user keep its own name on update,
                // while a new user (id -1) clashes with any listed name.
                if (ui.getName().equalsIgnoreCase(u.getLoginName()) && u.getRecordNumber() != ui.getId()) {
                    throw new ValidationException(2, PROPERTY_LOGINNAME);
                }
            }
        }
        // 0xFC keeps bits 2 to 7, so for role 0 privileges of 3 fail while 4 passes.
        if (u.getRole() == 0 && (u.getPrivileges() & 0xFC) == 0) {
            throw new ValidationException(1, PROPERTY_PRIVILEGES);
        }
    }
}
