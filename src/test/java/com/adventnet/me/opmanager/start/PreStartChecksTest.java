/*
 * Runs two pre-start checks in this JVM and answers the dialogs they open through TestUtil.answer.
 * IsServerAlreadyRunning is checked against the WEBSERVER_PORT written into setEnv.bat in the
 * working directory, and the shipped text is restored in a finally block. ShowShutdownStatus is
 * checked for asking before shutdown and for keeping its progress thread alive until terminated is
 * called.
 */
package com.adventnet.me.opmanager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.TestUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PreStartChecksTest {

    @Test
    public void serverStartsOnlyWhileWebPortOfSetEnvBatIsFree() throws Exception {
        File setEnvBat = new File("setEnv.bat");
        String shipped = Files.readString(setEnvBat.toPath());
        // Port 0 lets the system pick a free port, which this socket then holds, so the first
        // check finds it occupied.
        try (ServerSocket taken = new ServerSocket(0)) {
            // setEnv.sh keeps its free ports, so the port resource check finds nothing to do
            Files.writeString(setEnvBat.toPath(), shipped.replaceAll("WEBSERVER_PORT=\\d+", "WEBSERVER_PORT=" + taken.getLocalPort()));
            // The answerer polls from its own thread, so it must start before the call that opens
            // the dialog; it clicks OK and gives back the dialog's message.
            FutureTask<String> message = TestUtil.answer("OK");
            assertFalse(new IsServerAlreadyRunning().canStartProcess());
            assertEquals("Port " + taken.getLocalPort() + " needed for OpManager has been occupied by some other application.", message.get(10, TimeUnit.SECONDS));
            message.cancel(true);

            // Closing the socket frees the same port number, so the rewritten file now names a
            // free port and the check must allow the start.
            int free = taken.getLocalPort();
            taken.close();
            Files.writeString(setEnvBat.toPath(), shipped.replaceAll("WEBSERVER_PORT=\\d+", "WEBSERVER_PORT=" + free));
            assertTrue(new IsServerAlreadyRunning().canStartProcess());
        } finally {
            Files.writeString(setEnvBat.toPath(), shipped);
        }
    }

    private Thread progressThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Found by its name, since the test holds no reference to the thread the status dialog
            // starts.
            if (t.getName().equals("ShowShutDownStatusThread")) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void shutdownAsksFirstAndShowsProgressUntilTerminated() throws Exception {
        ShowShutdownStatus refused = new ShowShutdownStatus();
        FutureTask<String> question = TestUtil.answer("Cancel");
        assertFalse(refused.canStartProcess());
        assertEquals("Do you want to shut down the OpManager server?", question.get(10, TimeUnit.SECONDS));
        // Answering Cancel refuses the start and leaves the progress window hidden.
        assertFalse(refused.isVisible());

        ShowShutdownStatus status = new ShowShutdownStatus();
        TestUtil.answer("OK");
        assertTrue(status.canStartProcess());
        assertTrue(status.isVisible());
        Thread progress = progressThread();
        Thread.sleep(500);
        assertTrue(progress.isAlive());
        assertTrue(status.jLabel1.getText().startsWith("Shutting Down.."));
        // terminated must end the progress thread, which is given 2 seconds to stop.
        status.terminated();
        progress.join(2000);
        assertFalse(progress.isAlive());
        status.dispose();
    }
}
