/*
 * Checks the name rules of LocationImpl and VakaUriImpl. Setters act on record wrappers, and
 * validators are built with a null service.
 */
package com.melbezo.vaka.client.backend.validators;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melbezo.vaka.client.backend.data.LocationImpl;
import com.melbezo.vaka.client.backend.data.VakaUriImpl;

import org.junit.jupiter.api.Test;

import pico.comm.SystemContext;
import pico.db.DbLocation;
import pico.db.DbUriFile;

/** The location and URI rules that are checked before any controller is asked. */
class LocationAndUriRulesTest {

    /**
     * Every record in these tests is built with this SystemContext.
     */
    private final SystemContext f100 = new SystemContext(SystemContext.SYSTEM_F100, 0, 35);

    @Test
    void locationNeedsANameOfAtMost64Characters() {
        // The empty name passes setName and is refused by validate with INVALID_VALUE. A
        // 65-character name is refused by setName itself, with a ValidationException as the cause,
        // while 64 characters pass.
        LocationImpl location = new LocationImpl(new DbLocation(f100), null);
        // The name check comes before any database lookup, so no service is needed.
        LocationValidator validator = new LocationValidator(null);
        location.setName("");
        ValidationException empty = assertThrows(ValidationException.class, () -> validator.validate(location));
        assertEquals(ValidationException.Reason.INVALID_VALUE.getValue(), empty.getReason());

        IllegalArgumentException tooLong = assertThrows(IllegalArgumentException.class, () -> location.setName("n".repeat(65)));
        assertInstanceOf(ValidationException.class, tooLong.getCause());
        assertDoesNotThrow(() -> location.setName("n".repeat(64)));
    }

    @Test
    void uriNeedsADisplayNameWithinTheRecordLimits() {
        VakaUriImpl uri = new VakaUriImpl(new DbUriFile(f100), null);
        VakaUriValidator validator = new VakaUriValidator(null);
        // The empty display name is refused with INVALID_VALUE. A name of exactly
        // MAX_URI_DISPLAYNAME_LEN characters must validate, even with the null service.
        uri.setDisplayName("");
        ValidationException empty = assertThrows(ValidationException.class, () -> validator.validate(uri));
        assertEquals(ValidationException.Reason.INVALID_VALUE.getValue(), empty.getReason());
        uri.setDisplayName("d".repeat(DbUriFile.MAX_URI_DISPLAYNAME_LEN));
        assertDoesNotThrow(() -> validator.validate(uri));
    }
}
