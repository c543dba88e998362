/*
 * Tests the startup resource check that finds busy ports and rewrites setEnv.sh and setEnv.bat
 * with free ones, along with its PortCheckUI dialog and the CheckServerStatus exit codes. Most
 * checks run the class in a separate JVM through TestUtil.runJava. That JVM gets a temporary home
 * holding the setEnv files and a copy of conf/StringReplaceInfo.xml. result[0] is the exit code
 * and result[1] is the captured output.
 */
package com.adventnet.wifi.utils.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.TestUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Binding to 0 lets the system choose a port, and closing the socket hands that port to the
     * caller unused.
     */
    private int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Returns the number after the first "id=" in the file; the assert fails when the key is
     * missing.
     */
    private int port(File file, String id) throws Exception {
        Matcher m = Pattern.compile(id + "=(\\d+)").matcher(Files.readString(file.toPath()));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Writes the shipped resources conf into the test's home, with that lower limit for the RANDOM port. */
    private void writeResourcesConf(String randomLowerLimit) throws Exception {
        new File(tmp.getRoot(), "conf").mkdir();
        // busyPortsGetFreePortsWrittenIntoTheirFiles passes 40000 and then expects the new RMI
        // port to lie in [40000, 41000).
        Files.writeString(new File(tmp.getRoot(), "conf/StringReplaceInfo.xml").toPath(),
                Files.readString(new File("conf/StringReplaceInfo.xml").toPath()).replace("30000", randomLowerLimit));
    }

    @Test
    public void busyPortsGetFreePortsWrittenIntoTheirFiles() throws Exception {
        int web = freePort();
        int rmi = freePort();
        File home = tmp.getRoot();
        File setEnvSh = new File(home, "setEnv.sh");
        File setEnvBat = new File(home, "setEnv.bat");
        Files.writeString(setEnvSh.toPath(), "WEBSERVER_PORT=" + web + "\nRMI_PORT=" + rmi + "\nexport WEBSERVER_PORT RMI_PORT\n");
        Files.writeString(setEnvBat.toPath(), "set WEBSERVER_PORT=" + web + "\r\n");
        // the home's own resources conf, read though the check runs from another directory
        writeResourcesConf("40000");

        // With both ports free, the check exits 0 and leaves both ports as written.
        Object[] result = TestUtil.runJava(false, "com.adventnet.wifi.utils.startup.WiFiManagerResourceCheck", home.getPath());
        assertEquals(0, result[0]);
        assertEquals(web, port(setEnvSh, "WEBSERVER_PORT"));
        assertEquals(rmi, port(setEnvSh, "RMI_PORT"));

        // the web port bound by another application that does not answer, the RMI port listened on
        try (Socket boundWeb = new Socket(); ServerSocket busyRmi = new ServerSocket(rmi)) {
            // The check runs inside the try, while both ports are held, since closing them would
            // free the ports again.
            boundWeb.bind(new InetSocketAddress(web));
            result = TestUtil.runJava(false, "com.adventnet.wifi.utils.startup.WiFiManagerResourceCheck", home.getPath());
        }
        assertEquals(String.valueOf(result[1]), 0, result[0]);
        int newWeb = port(setEnvSh, "WEBSERVER_PORT");
        // The new web port falls in 7000-7999 and the change is logged; setEnv.bat gets the same
        // port and keeps its CRLF line end.
        assertTrue(newWeb >= 7000 && newWeb < 8000);
        assertTrue(String.valueOf(result[1]).contains("Web Server :" + web + " is changed to  :" + newWeb));
        assertEquals("set WEBSERVER_PORT=" + newWeb + "\r\n", Files.readString(setEnvBat.toPath()));
        int newRmi = port(setEnvSh, "RMI_PORT");
        // The replacement RMI port comes from the raised random range.
        assertTrue(newRmi >= 40000 && newRmi < 41000);
    }

    @Test
    public void answeringWebServerEndsTheCheckWithThree() throws Exception {
        writeResourcesConf("30000");
        // A listening socket on WEBSERVER_PORT lets the check's connection succeed, which ends the
        // run with exit code 3.
        try (ServerSocket server = new ServerSocket(0)) {
            Files.writeString(new File(tmp.getRoot(), "setEnv.sh").toPath(), "WEBSERVER_PORT=" + server.getLocalPort() + "\n");
            Object[] result = TestUtil.runJava(false, "com.adventnet.wifi.utils.startup.WiFiManagerResourceCheck", tmp.getRoot().getPath());
            assertEquals(3, result[0]);
            assertTrue(String.valueOf(result[1]).contains("An instance of WiFiManager is already running"));
        }
    }

    @Test
    public void busyPrivilegedPortThrowsItsMessage() throws Exception {
        ServerSocket held = null;
        int port = 1000;
        // Tries to hold a port in 1000-1023; without privileges the first bind throws and the loop
        // stops, leaving that port free but still privileged.
        for (; held == null && port < 1024; port++) {
            try {
                held = new ServerSocket(port);
            } catch (Exception notRoot) {
                break;
            }
        }
        // After a successful bind the loop's port++ still runs once, so the held port is read from
        // the socket itself; after a break, port is already right.
        port = held == null ? port : held.getLocalPort();
        try {
            WiFiManagerResourceCheck.checkStatusAndNotify(port, false);
            fail();
        } catch (Exception e) {
            // The privileged-port message is expected both when the port is held and when it could
            // not be bound.
            assertEquals("Unable to use port " + port + ". Ports 1-1024 are allotted for system(or root)programs executed by privileged users", e.getMessage());
        } finally {
            if (held != null) {
                held.close();
            }
        }
    }

    @Test
    public void portCheckUIRefusesBusyPortAndTakesFreeOne() throws Exception {
        // The resource starts at 8060, and its new port stays 8060 while a typed port is refused.
        WiFiManagerResource resource = new WiFiManagerResource(8060, "Web Server", "WEBSERVER_PORT", "FIXED", "Port of the web server");
        Vector resources = new Vector();
        resources.add(resource);
        PortCheckUI ui = new PortCheckUI(resources);
        ui.setVisible(true);
        // The dialog's text field is found by its type.
        JTextField field = TestUtil.find(ui.getContentPane(), JTextField.class);
        try (ServerSocket busy = new ServerSocket(0)) {
            field.setText("" + busy.getLocalPort());
            FutureTask<String> message = TestUtil.answer("OK");
            // OK with a busy port shows the in-use message and keeps the dialog open.
            ui.okButton.doClick();
            assertEquals("Port " + busy.getLocalPort() + " is in use. Please give another port.", message.get(10, TimeUnit.SECONDS));
            assertTrue(ui.isDisplayable());
            assertEquals(8060, resource.getNewPortNumber());
        }
        int free = freePort();
        field.setText("" + free);
        // OK with a free port closes the dialog and stores that port as the resource's new port,
        // read back through getUserInput.
        ui.okButton.doClick();
        assertFalse(ui.isDisplayable());
        assertEquals(free, ((WiFiManagerResource) ui.getUserInput().get(0)).getNewPortNumber());
    }

    @Test
    public void checkServerStatusExitCodes() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            // CheckServerStatus reads webserver.port: it exits 1 while a server listens there, 0
            // once the server is closed, and 0 for -1.
            assertEquals(1, TestUtil.runJava(false, "-Dwebserver.port=" + port, "com.adventnet.wifi.utils.CheckServerStatus")[0]);
        }
        assertEquals(0, TestUtil.runJava(false, "-Dwebserver.port=" + port, "com.adventnet.wifi.utils.CheckServerStatus")[0]);
        assertEquals(0, TestUtil.runJava(false, "-Dwebserver.port=-1", "com.adventnet.wifi.utils.CheckServerStatus")[0]);
    }
}
