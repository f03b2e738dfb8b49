/*
 * Checks CSVValidator.validate on semicolon-separated person rows, including the reason code and
 * method name that each refusal reports.
 */
package pico.validators;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pico.data.ValidationException;

class CSVValidatorTest {

    private final CSVValidator validator = new CSVValidator();

    @Test
    void acceptsWellFormedPersonRows() {
        // Rows with 8 and with 10 fields are both accepted. A field may join several values with
        // "|", be empty, or hold "*".
        String rows = "Anna Berg;1;12345;1234;2026-01-01 08:00;2027-01-01 08:00;Staff;1\n"
                + "Olli Aho;1|2;777|888;;*;;Staff;;Cleaners;5551234\n"
                + "Eva Lind;1;12346;;*;;Staff;;Cleaners;358401234567\n";
        assertDoesNotThrow(() -> validator.validate(rows));
    }

    @Test
    void rejectsEmptyTextAndShortRow() {
        // Empty text is refused by validate itself with reason 1. A four-field row is refused by
        // validateLine with reason 4.
        ValidationException empty = assertThrows(ValidationException.class, () -> validator.validate(""));
        assertEquals(1, empty.getReason());
        assertEquals("pico.validators.CSVValidator.validate", empty.getName());

        ValidationException shortRow = assertThrows(ValidationException.class,
                () -> validator.validate("Anna Berg;1;12345;1234"));
        assertEquals(4, shortRow.getReason());
        assertEquals("pico.validators.CSVValidator.validateLine", shortRow.getName());
    }
}
