/*
 * Tests the discovery helpers in two ways. Pure checks call static SetupServicesVapi and
 * DiscoveryHelperImpl methods on hand-built DiscoveryInfo records.
 * findAndConfigureControllerInNamespace runs DiscoveryJobChild in a separate JVM inside a new
 * network namespace, so its broadcasts reach only the veth pair the script makes. The child prints
 * "key value" lines, which the parent filters and compares in order.
 */
package com.melbezo.vaka.client.backend.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pico.comm.discovery.DiscoveryInfo;

class DiscoveryHelperImplTest {

    /** Makes a network namespace with lo and a veth pair, then runs DiscoveryJobChild in it. */
    static final String NAMESPACE = "set -e; ip link set lo up; ip link add va type veth peer name vb;"
            + " ip addr add 10.213.0.1/24 dev va; ip addr add 10.213.0.2/24 dev vb; ip addr add 10.213.0.3/24 dev vb;"
            + " ip link set va up; ip link set vb up; exec \"$0\" \"$@\"";

    @Test
    void findAndConfigureControllerInNamespace() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The classpath is target/classes and target/test-classes, resolved against the working
        // directory, so the test expects compiled classes under the directory it runs from.
        String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
        Path log = Files.createTempFile("discovery-job", ".txt");
        // unshare -n starts sh in a new network namespace. The script gets java and its arguments
        // as $0 and $@, and exec replaces the shell with the JVM, so the process exit value is the
        // child's own.
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", NAMESPACE, java, "-cp", cp, DiscoveryJobChild.class.getName())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The test waits at most 150 seconds and kills a child still running. ended is then false,
        // and the && below keeps exitValue from being read on an unfinished process.
        boolean ended = p.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly();
        }
        // ISO-8859-1 decodes any byte sequence, so odd output cannot make reading the log fail.
        String out = Files.readString(log, StandardCharsets.ISO_8859_1);
        Files.delete(log);
        assertTrue(ended && p.exitValue() == 0, out);
        // Only result lines count, so other output such as logging is ignored. A "refused
        // interface" line matches none of these prefixes, so it fails the count.
        List<String> lines = out.lines().filter(l -> l.matches("(units|found|configured|unknown) .*")).toList();
        assertEquals(5, lines.size(), out);
        // The units line is "units <list size> <answers>". The list must hold one record after
        // removal by MAC, while the responder must have answered at least two requests.
        String[] units = lines.get(0).split(" ");
        assertEquals("1", units[1], "one record per MAC");
        assertTrue(Integer.parseInt(units[2]) >= 2, "the stand-in answered on several interfaces: " + lines.get(0));
        assertEquals(List.of("found 10.213.0.2", "configured true", "found 10.213.0.3", "unknown null"), lines.subList(1, 5), out);
    }

    /**
     * Builds a record whose MAC is 02:00:00:00:00 followed by the given byte, with the given node
     * address.
     */
    static DiscoveryInfo unit(int mac, int node) {
        DiscoveryInfo di = new DiscoveryInfo();
        di.mac = new byte[]{2, 0, 0, 0, 0, (byte) mac};
        di.node = node;
        return di;
    }

    @Test
    void nodeAddressChecks() {
        // Node addresses 0 through 9 are expected to be valid; -1 and 10 are not.
        assertFalse(SetupServicesVapi.isNodeAddressValid(-1));
        assertTrue(SetupServicesVapi.isNodeAddressValid(0));
        assertTrue(SetupServicesVapi.isNodeAddressValid(9));
        assertFalse(SetupServicesVapi.isNodeAddressValid(10));

        // a and b share node 1, and f shares node 3 with unit 7 in the existing list. c's 12 is
        // out of range, and d and e hold -1. The result ORs the invalid and conflict bits.
        DiscoveryInfo a = unit(1, 1), b = unit(2, 1), c = unit(3, 12), d = unit(4, -1), e = unit(5, -1), f = unit(6, 3);
        List<DiscoveryInfo> candidates = List.of(a, b, c, d, e, f);
        assertEquals(SetupServicesVapi.NODE_ADDRESS_USE_HAS_INVALID | SetupServicesVapi.NODE_ADDRESS_USE_HAS_CONFLICTS,
                SetupServicesVapi.validateNodeAddressUse(List.of(unit(7, 3)), candidates));
        assertTrue(a.flagNodeAddressConflict && b.flagNodeAddressConflict && f.flagNodeAddressConflict);
        // d and e share -1 yet neither is flagged as conflicting, while -1 still counts as invalid
        // for d.
        assertFalse(c.flagNodeAddressConflict || d.flagNodeAddressConflict || e.flagNodeAddressConflict, "-1 never conflicts");
        assertTrue(c.flagNodeAddressInvalid && d.flagNodeAddressInvalid && !a.flagNodeAddressInvalid);
        // A null existing list is accepted, and the two ends of the valid range, 0 and 9, give
        // NODE_ADDRESS_USE_OK.
        assertEquals(SetupServicesVapi.NODE_ADDRESS_USE_OK, SetupServicesVapi.validateNodeAddressUse(null, List.of(unit(1, 0), unit(2, 9))));

        // The search covers only the given list, so node 3 finds f. -1 finds nothing, although d
        // and e hold it.
        assertSame(f, SetupServicesVapi.findDiscoveryInfoByNodeAddress(candidates, 3));
        assertNull(SetupServicesVapi.findDiscoveryInfoByNodeAddress(candidates, -1));
        // With NetState Available, the conflict flag alone blocks configuration, and clearing it
        // makes the unit configurable.
        a.flagNetState = DiscoveryInfo.NetState.Available;
        assertFalse(SetupServicesVapi.isCUConfigurable(a), "conflict");
        a.flagNodeAddressConflict = false;
        assertTrue(SetupServicesVapi.isCUConfigurable(a));
    }

    @Test
    @SuppressWarnings("unchecked")
    void duplicateRemovalKeepsFirstRecordPerMac() throws Exception {
        // removeDuplicatesByMAC is private, hence the reflection. It is static, so it is invoked
        // with a null target.
        Method m = SetupServicesVapi.class.getDeclaredMethod("removeDuplicatesByMAC", List.class);
        m.setAccessible(true);
        DiscoveryInfo a = unit(1, 0), b = unit(2, 1), a2 = unit(1, 5);
        // a and a2 share a MAC, so a, the first one, is kept, and the input order is preserved.
        assertEquals(List.of(a, b), m.invoke(null, List.of(a, a2, b)));
        assertEquals(List.of(), m.invoke(null, List.of()));
    }

    @Test
    void matchingByMac() {
        DiscoveryInfo a = unit(1, 0), b = unit(2, 4);
        List<DiscoveryInfo> list = List.of(a, b);
        // The MAC is given as a new array, so the match compares content, not the array reference.
        assertSame(b, SetupServicesVapi.findDiscoveryInfoByMAC(list, new byte[]{2, 0, 0, 0, 0, 2}));
        assertNull(SetupServicesVapi.findDiscoveryInfoByMAC(list, new byte[]{2, 0, 0, 0, 0, 3}));
        // Identity needs both the MAC and the node to match, so b's MAC with node 0 finds nothing.
        assertSame(b, SetupServicesVapi.findDiscoveryInfoByIdentity(list, b.mac, 4));
        assertNull(SetupServicesVapi.findDiscoveryInfoByIdentity(list, b.mac, 0));
        // A five-byte MAC and a node of -1 are rejected as arguments, not treated as misses.
        assertThrows(IllegalArgumentException.class, () -> SetupServicesVapi.findDiscoveryInfoByMAC(list, new byte[5]));
        assertThrows(IllegalArgumentException.class, () -> SetupServicesVapi.findDiscoveryInfoByIdentity(list, b.mac, -1));

        // broadcast records are matched back by MAC: a zero or repeated MAC is refused before any send
        DiscoveryInfo zero = unit(0, 0), twin = unit(1, 1);
        // zero gets an all-zero MAC, and twin shares a's MAC. Both are marked as broadcast
        // responses for verifyControlUnits.
        zero.mac = new byte[6];
        for (DiscoveryInfo di : List.of(a, zero, twin)) {
            di.flagIsBroadcastResponse = true;
        }
        assertThrows(IllegalArgumentException.class, () -> SetupServicesVapi.verifyControlUnits(new ArrayList<>(List.of(zero)), true, null));
        assertThrows(IllegalArgumentException.class, () -> SetupServicesVapi.verifyControlUnits(new ArrayList<>(List.of(a, twin)), true, null));
    }

    @Test
    void addressMistakesThrowBeforeAnySend() {
        byte[] mac = DiscoveryJobChild.MAC;
        // A five-part address and a non-numeric part are expected to fail with these exact
        // exception types. No namespace is set up for this test.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DiscoveryHelperImpl.configureController(mac, "10.213.0.1.5"));
        assertThrows(NumberFormatException.class, () -> DiscoveryHelperImpl.configureController(mac, "10.213.x.5"));
    }
}
