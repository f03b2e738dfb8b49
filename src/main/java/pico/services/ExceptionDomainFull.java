/*
 * Signals that a domain cannot take more organisation groups. The message is built either from a
 * given string or from a localized template naming the domain.
 */
package pico.services;

import pico.db.Domain;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class ExceptionDomainFull extends Exception {

    public enum I18NStrings implements TranslationEnum {

        STR_ERROR_DOMAIN_IS_FULL(
                "<html>Domain <i>%s</i> is full, no more organisation groups"
                + " can be added to the location.");
        private final String value;

        private I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Looks up a translation keyed by the constant's name, while getNative supplies the
            // built-in HTML text.
            return Localizer.translate(name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }

    }

    public ExceptionDomainFull(String msg) {
        super(msg);
    }

    public ExceptionDomainFull(Domain d) {
        // The translated template's %s receives the domain name.
        super(String.format(
                I18NStrings.STR_ERROR_DOMAIN_IS_FULL.toString(), d.getName()));
    }
}
