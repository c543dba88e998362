/*
 * Tests PortChecker's status codes for a port held by a ServerSocket, the same port after release,
 * out-of-range ports and an unknown protocol, then the message each code maps to. Binding port 0
 * lets the system pick the port, so no fixed number is needed.
 */
package com.adventnet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class PortCheckerTest {

    private PortChecker checker = new PortChecker();

    @Test
    public void reportsPortStatus() throws Exception {
        int port;
        try (ServerSocket held = new ServerSocket(0)) {
            port = held.getLocalPort();
            // While the socket is open, the TCP check reports occupied and isPortFree agrees.
            assertEquals(PortChecker.PORT_OCCUPIED, checker.checkPortStatus("localhost", port, "TCP"));
            assertFalse(checker.isPortFree("localhost", port));
        }
        // Once the socket is closed, the port reads free both for ALL and for UDP.
        assertEquals(PortChecker.PORT_FREE, checker.checkPortStatus("localhost", port, "ALL"));
        assertTrue(checker.isPortFree("localhost", port, "UDP"));
        // 0 and 70000 lie outside 1-65535, so both report invalid regardless of protocol.
        assertEquals(PortChecker.PORT_INVALID, checker.checkPortStatus("localhost", 0, "TCP"));
        assertEquals(PortChecker.PORT_INVALID, checker.checkPortStatus("localhost", 70000, "ALL"));
        // An unrecognised protocol name yields 100, a value with no named constant here.
        assertEquals(100, checker.checkPortStatus("localhost", port, "SCTP"));
    }

    @Test
    public void messagesOfEachStatus() {
        assertEquals("Port:80 is free", PortChecker.getPortStatusMessage(PortChecker.PORT_FREE, "80"));
        assertEquals("Web Server port 80 is not free, Please specify an alternate port ", PortChecker.getPortStatusMessage(PortChecker.PORT_OCCUPIED, "80"));
        assertTrue(PortChecker.getPortStatusMessage(PortChecker.PORT_PERMISSIONDENIED, "80").startsWith("Unable to use port 80.Ports 1-1024"));
        assertEquals("Port 0 is invalid. Valid range is 1-65535. ", PortChecker.getPortStatusMessage(PortChecker.PORT_INVALID, "0"));
        assertEquals("Unknown exception while accessing port:80", PortChecker.getPortStatusMessage(PortChecker.PORT_UNKNOWNEXCEPTION, "80"));
        // A code with no message maps to an empty string.
        assertEquals("", PortChecker.getPortStatusMessage(100, "80"));
    }
}
