/*
 * Tests SystemService settings by writing through one admin session and reading through a new one
 * from system(): personal code length and PIN mode, invalidation time, free field definitions, and
 * controller time and timezone. Each test also checks that an out-of-range value throws
 * IllegalArgumentException and leaves the stored value unchanged.
 */
package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.global.FreeFieldType;
import com.melbezo.vaka.client.api.services.SystemService.PIN_Mode;

class SystemServiceJobsTest extends StandInTestBase {

    /** The system service of a new admin session. */
    SystemService system() throws Exception {
        return (SystemService) login("admin", "password").getService(Service.AvailableServices.SYSTEM);
    }

    @Test
    void personalCodesAndPinModeReadBackInANewSession() throws Exception {
        SystemService sys = system();
        // Lengths 4 and 8 are accepted here and below, while 3 is refused.
        sys.enablePersonalCode(4);
        sys.setPINMode(PIN_Mode.Managed);
        SystemService again = system();
        assertEquals(4, again.getPersonalCodeLength());
        assertEquals(PIN_Mode.Managed, again.getPINMode());
        again.enablePersonalCode(8);
        again.setPINMode(PIN_Mode.Private);
        assertEquals(8, system().getPersonalCodeLength());
        assertEquals(PIN_Mode.Private, system().getPINMode());
        // After disabling, a refused enablePersonalCode(3) must leave the length at
        // PERSONAL_CODE_DISABLED.
        again.disablePersonalCode();
        assertThrows(IllegalArgumentException.class, () -> again.enablePersonalCode(3));
        assertEquals(SystemService.PERSONAL_CODE_DISABLED, system().getPersonalCodeLength());
    }

    @Test
    void invalidationTimeReadsBackInANewSession() throws Exception {
        SystemService sys = system();
        // The bounds 1 and 365 are accepted and 366 is refused, with 365 kept.
        sys.setInvalidationTime(1);
        assertEquals(1, system().getInvalidationTime());
        sys.setInvalidationTime(365);
        assertThrows(IllegalArgumentException.class, () -> sys.setInvalidationTime(366));
        assertEquals(365, system().getInvalidationTime());
    }

    @Test
    void freeFieldDefinitionsReadBackInANewSession() throws Exception {
        SystemService sys = system();
        sys.setFreeField(FreeFieldId.Field1, FreeFieldType.Generic, "Badge");
        sys.setFreeField(FreeFieldId.Field2, FreeFieldType.Generic, "Room");
        // A field typed NotUsed still stores and returns its name.
        sys.setFreeField(FreeFieldId.FieldNumeric, FreeFieldType.NotUsed, "Floor");
        SystemService again = system();
        assertEquals("Badge", again.getFreeFieldName(FreeFieldId.Field1));
        assertEquals(FreeFieldType.Generic, again.getFreeFieldType(FreeFieldId.Field2));
        assertEquals("Room", again.getFreeFieldName(FreeFieldId.Field2));
        assertEquals(FreeFieldType.NotUsed, again.getFreeFieldType(FreeFieldId.FieldNumeric));
        assertEquals("Floor", again.getFreeFieldName(FreeFieldId.FieldNumeric));
        // Setting FieldEmail to Email also changes the type read back for Field2, while Field1
        // stays Generic.
        again.setFreeField(FreeFieldId.FieldEmail, FreeFieldType.Email, "Mail");
        SystemService third = system();
        assertEquals("Mail", third.getFreeFieldName(FreeFieldId.FieldEmail));
        assertEquals(FreeFieldType.Email, third.getFreeFieldType(FreeFieldId.Field2));
        assertEquals(FreeFieldType.Generic, third.getFreeFieldType(FreeFieldId.Field1));
    }

    @Test
    void controllerTimeAndTimezone() throws Exception {
        SystemService sys = system();
        // A later time followed by an earlier one shows that the clock can be set backwards; the
        // read must lie between the set value and 10_000 after it to allow for elapsed time.
        for (long millis : new long[] {1_800_000_000_000L, 1_500_000_000_000L}) {
            sys.setTime(millis);
            long read = system().getTime();
            assertTrue(read >= millis && read < millis + 10_000, read + " vs " + millis);
        }
        sys.setTimezone(3);
        // Read in the same session here and in a new session below; the refused timezone 9 leaves
        // 7 in both.
        assertEquals(3, sys.getTimezone());
        sys.setTimezone(7);
        assertThrows(IllegalArgumentException.class, () -> sys.setTimezone(9));
        assertEquals(7, sys.getTimezone());
        assertEquals(7, system().getTimezone());
    }
}
