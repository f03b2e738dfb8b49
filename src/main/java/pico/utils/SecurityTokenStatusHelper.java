package pico.utils;

import pico.db.DbPerson;
import pico.db.DbPersonInfo;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.types.SecurityToken;
import pico.types.SecurityTokenSettings;

public class SecurityTokenStatusHelper
{
    private enum I18NStrings implements TranslationEnum
    {
        STR_SECURITY_TOKEN_REASON_INACTIVE("It has not been used for %d days."),
        STR_SECURITY_TOKEN_REASON_BLACKLISTED("Blocked due to using the wrong PIN repeated times."),
        STR_SECURITY_TOKEN_REASON_BLACKLISTED_RF("Blocked due to suspected tampering of radio tag."),
        STR_SECURITY_TOKEN_REASON_APBVIOLATION("Anti-Pass-Back violation. Attempt to enter from the same direction twice."),
        STR_SECURITY_TOKEN_STATUS_DISABLED("Disabled"),
        STR_SECURITY_TOKEN_STATUS_OUTDATED("Outdated"),
        STR_SECURITY_TOKEN_STATUS_USABLE("OK");
        private final String value;
        I18NStrings(String v)
        {
            value = v;
        }
        @Override
        public String toString()
        {
            // The constant name is passed as the translation key, so renaming a constant changes
            // the key that is looked up. getNative keeps the English text.
            return Localizer.translate(name(), this);
        }
        @Override
        public String getNative() {
            return value;
        }
    }
    
    /**
     * Return true if person is AutoDisabled by control firmware
     * @param p person
     * @return True if autodisabled 
     */
    public static boolean isAutoDisabled(DbPerson p)
    {
        // Converts to the info record so that both overloads share a single flag check.
        return isAutoDisabled((DbPersonInfo) p.convertToInfoRecord());
    }

    /**
     * Return true if person is AutoDisabled by control firmware
     * @param p person
     * @return True if autodisabled 
     */
    public static boolean isAutoDisabled(DbPersonInfo p)
    {
        int flags = p.getFlags();
        // Any one of flags 8, 1 or 2 marks the person as auto-disabled. These are the same three
        // flags getAutoDisabledReasonText turns into a reason.
        if (FlagsHelper.isFlagSet(flags, 8) || FlagsHelper.isFlagSet(flags, 1) || FlagsHelper.isFlagSet(flags, 2))
            return true;
        return false;
    }
    
    /**
     * Return text reason why card auto-disabled
     * @param p person
     * @param ss security token settings
     * @return Text reason person is autodisabled by control firmware
     */
    public static String getAutoDisabledReasonText(DbPerson p, SecurityTokenSettings ss)
    {
        return getAutoDisabledReasonText((DbPersonInfo) p.convertToInfoRecord(), p.getToken().getTokenType(), ss);
    }

    /**
     * Return text reason why card auto-disabled
     * @param p person
     * @param t security token type
     * @param ss security token settings 
     * @return Text reason person is autodisabled by control firmware 
     */    
    public static String getAutoDisabledReasonText(DbPersonInfo p, SecurityToken.SecurityTokenType t, SecurityTokenSettings ss)
    {
        int flags = p.getFlags();
        // Flags are tested in the order 8, 2, 1. When several are set, only the first match is
        // reported.
        if (FlagsHelper.isFlagSet(flags, 8))
        {
            // The translated text must keep a %d placeholder, which takes the invalidation time.
            return String.format(I18NStrings.STR_SECURITY_TOKEN_REASON_INACTIVE.toString(), ss.getInvalidationTime());
        }
        if (FlagsHelper.isFlagSet(flags, 2))
            return I18NStrings.STR_SECURITY_TOKEN_REASON_APBVIOLATION.toString();
        if (FlagsHelper.isFlagSet(flags, 1))
        {
            if (t == SecurityToken.SecurityTokenType.Rf)
                return I18NStrings.STR_SECURITY_TOKEN_REASON_BLACKLISTED_RF.toString();
            else
                return I18NStrings.STR_SECURITY_TOKEN_REASON_BLACKLISTED.toString();
        }
        // Returned when none of flags 8, 2 or 1 is set, that is, when the person is not
        // auto-disabled.
        return "?";
    }
    
    public enum SecurityTokenStatus { AutoDisabled, Disabled, OutDated, Usable };
    
    /**
     * Finds status by checking person record flags
     * @param p person
     * @param acscurrenttimestamp ACS system time
     * @return status for token used by the person
     */
    public static SecurityTokenStatus getStatus(DbPerson p, long acscurrenttimestamp)
    {
        return getStatus((DbPersonInfo) p.convertToInfoRecord(), acscurrenttimestamp);
    }

    /**
     * Finds status by checking person record flags
     * @param p person
     * @param acscurrenttimestamp ACS system time
     * @return status for token used by the person
     */     
    public static SecurityTokenStatus getStatus(DbPersonInfo p, long acscurrenttimestamp)
    {
        int flags = p.getFlags();
        // Auto-disable wins over flags 4 and 64, so a record with flags 4 and 8 both set reports
        // AutoDisabled.
        if (isAutoDisabled(p))
            return SecurityTokenStatus.AutoDisabled;
        // Flag 4 is tested before flag 64, so a record that is both disabled and outdated reports
        // Disabled.
        if (FlagsHelper.isFlagSet(flags, 4))
            return SecurityTokenStatus.Disabled;
        else if (FlagsHelper.isFlagSet(flags, 64))
            return SecurityTokenStatus.OutDated;
        return SecurityTokenStatus.Usable;
    }
    
    /**
     * Returns readable string based on status
     * @param s status type
     * @return readable status
     */
    public static String getStatusText(SecurityTokenStatus s)
    {
        switch (s)
        {
            // AutoDisabled and Disabled show the same text. Use getAutoDisabledReasonText to tell
            // them apart.
            case AutoDisabled:
            case Disabled:
                return I18NStrings.STR_SECURITY_TOKEN_STATUS_DISABLED.toString();
            case OutDated:
                return I18NStrings.STR_SECURITY_TOKEN_STATUS_OUTDATED.toString();
            case Usable:
                return I18NStrings.STR_SECURITY_TOKEN_STATUS_USABLE.toString();
        }
        // Reached only for a status constant that has no case above.
        return "?";
    }
    
}
