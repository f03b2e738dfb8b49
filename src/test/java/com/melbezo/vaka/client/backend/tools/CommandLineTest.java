/*
 * Expects findParam to match an option ignoring case and a "-" or "/" prefix, giving the words up
 * to the next option. A bare option gives an empty array and an absent one gives null.
 */
package com.melbezo.vaka.client.backend.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CommandLineTest {

    @Test
    void findParamGivesTheValuesOfEachOption() {
        CommandLine c = new CommandLine(new String[]{"-host", "a", "b", "/Port", "80", "-quiet"});
        assertArrayEquals(new String[]{"a", "b"}, c.findParam("HOST"));
        assertArrayEquals(new String[]{"80"}, c.findParam("port"));
        assertArrayEquals(new String[0], c.findParam("quiet"));
        assertNull(c.findParam("user"));
    }
}
