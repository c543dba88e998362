/*
 * Checks the output processers behind the server and client splash windows by feeding them text
 * one character at a time, as StreamReader does. The server processer must map known lines to
 * progress-bar texts and ignore unknown lines. It reports its end only when the license and
 * modules-started strings have both been seen, in either order. The client processer must report
 * its end on LoginScreen followed by Visible.
 */
package com.adventnet.me.opmanager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.start.OutputProcesser;

import javax.swing.JProgressBar;

import org.junit.Test;

public class SplashTest {

    /** Feeds the text one character at a time, as the stream reader does; answers the last reply. */
    private boolean feed(OutputProcesser op, String text) {
        boolean finished = false;
        for (int i = 0; i < text.length(); i++) {
            finished = op.processOutput(text.substring(i, i + 1));
            // A true reply before the last character fails the test, so each finish is tied to the
            // final character of the text.
            assertFalse("finished before the end of the text", finished && i < text.length() - 1);
        }
        return finished;
    }

    /** Waits until the progress bar shows the text, as its displayer thread takes the messages in turn. */
    private void shows(JProgressBar bar, String text) throws Exception {
        // Polls at most 50 times every 100 ms, allowing about 5 seconds.
        for (int i = 0; i < 50 && !text.equals(bar.getString()); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, bar.getString());
    }

    @Test
    public void serverSplashShowsMappedTextsAndFinishesOnlyWithBothStrings() throws Exception {
        StartServerOutputProcesser op = new StartServerOutputProcesser();
        // Index 1 of the content pane holds the progress bar.
        JProgressBar bar = (JProgressBar) op.jw.getContentPane().getComponent(1);
        assertTrue(op.jw.isVisible());
        shows(bar, "Initializing server modules...");
        assertFalse(feed(op, "\r\nPolling module [ Started ] \r\n"));
        shows(bar, "Polling module started");
        assertFalse(feed(op, "An unmapped line\r\n"));
        // The pause gives the displayer thread time to show anything the unmapped line caused; the
        // bar must still hold the previous text.
        Thread.sleep(1200);
        assertEquals("Polling module started", bar.getString());

        assertFalse(feed(op, "OpManager modules started successfully\r\n"));
        assertTrue(feed(op, "License check successful"));
        op.endStringReached();
        assertFalse(op.jw.isVisible());
        // the other order finishes too, on the end string
        assertFalse(feed(op, "\r\nLicense check successful\r\n"));
        assertTrue(feed(op, "OpManager modules started successfully"));
    }

    @Test
    public void clientSplashEndsAtLoginScreen() {
        ClientOutputProcesser op = new ClientOutputProcesser();
        // LoginScreen alone does not finish; only the following " Visible" completes the end
        // string.
        assertFalse(feed(op, "Connecting\nLoginScreen"));
        assertTrue(feed(op, " Visible"));
        op.endStringReached();
    }
}
