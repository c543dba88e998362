/*
 * Runs ShowProgress as the product server would and checks when its splash closes. The first test
 * calls executeProgram in its own thread, registers one module and sets the shared NmsUtil state
 * step by step. The finally block resets that static state so later tests start from the defaults.
 * The second test runs ShowProgressHost in a child JVM and checks its output and exit code.
 */
package com.adventnet.me.opmanager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.TestUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.awt.Window;
import java.util.Properties;

import javax.swing.JWindow;

import org.junit.Test;

public class ShowProgressTest {

    private volatile boolean initialized = false;

    private JWindow splash() {
        for (Window w : Window.getWindows()) {
            // The splash is told apart from other windows as a showing JWindow whose content pane
            // holds exactly two components.
            if (w instanceof JWindow && w.isShowing() && ((JWindow) w).getContentPane().getComponentCount() == 2) {
                return (JWindow) w;
            }
        }
        return null;
    }

    @Test
    public void splashWaitsForModulesStartedAndInitialized() throws Exception {
        Properties params = new Properties();
        params.setProperty("SplashImageFileName", "./images/splash.png");
        params.setProperty("BackgroundColor", "255-255-255");
        params.setProperty("ForegroundColor", "255-128-0");
        params.setProperty("StartupMsgsFileName", "./conf/serverstartmsgs.conf");
        NmsUtil.runProcessModules.addElement((RunProcessInterface) () -> initialized);
        // executeProgram blocks until the splash closes, so whether this thread is alive tells
        // whether it still waits.
        Thread server = new Thread(() -> new ShowProgress().executeProgram(params, new String[0]));
        try {
            server.start();
            Thread.sleep(1500);
            JWindow splash = splash();
            assertTrue(splash != null);
            NmsUtil.webNMSModulesStarted = true;
            Thread.sleep(1500);
            // Modules started but the module not yet initialized must keep the splash waiting.
            assertTrue(server.isAlive());
            initialized = true;
            server.join(5000);
            assertFalse(server.isAlive());
            assertFalse(splash.isShowing());
        } finally {
            NmsUtil.webNMSModulesStarted = false;
            NmsUtil.runProcessModules.clear();
        }
    }

    @Test
    public void hostExampleShowsSplashThenShutDownWrapperEndsJvmWithZero() throws Exception {
        // Needs a display; the printed line shows executeProgram returned, and exit code 0 comes
        // from ShutDownWrapper ending the child JVM.
        Object[] result = TestUtil.runJava(true, "ShowProgressHost");
        assertTrue(String.valueOf(result[1]), String.valueOf(result[1]).contains("Splash closed, shutting down"));
        assertEquals(0, result[0]);
    }
}
