/*
 * Checks that Itzam.main prints exactly the licence text, then the about text, then one line
 * separator, and that the output includes the version string.
 */
package com.cyrenex.itzam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ItzamTest {

    @Test
    void mainPrintsLicenceThenAbout() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Itzam.main(new String[0]);
        } finally {
            // Restored in finally so that later tests print to the real console even when main
            // throws.
            System.setOut(out);
        }
        String printed = buf.toString();
        // An exact match, so any extra output from main, even a trailing blank line, fails this
        // assertion.
        assertEquals(Itzam.LICENSE + Itzam.ABOUT + System.lineSeparator(), printed);
        assertTrue(printed.contains("Itzam/Java " + Itzam.VERSION));
    }
}
