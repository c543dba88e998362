/*
 * Tests the StartupUtil helpers: looking up tray texts by key, reading the web server port from
 * setEnv.bat, reading a file as text, and sending System.out and System.err to logs/startout.log.
 * The stream test changes state for the whole JVM. It therefore saves and restores both streams,
 * and it trims the log back to its earlier length, or deletes it, before asserting.
 */
package com.adventnet.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textsOfTrayIconProperties() {
        // A lowercase key yields the stored text with its own capitalization, and an unknown key
        // is returned unchanged.
        assertEquals("needed for OpManager has been occupied by some other application.",
                StartupUtil.getString("needed for opmanager has been occupied by some other application."));
        assertEquals("No such key", StartupUtil.getString("No such key"));
    }

    @Test
    public void serverPortAndFileContentOfSetEnvBat() throws Exception {
        // The current directory is expected to give 8060.
        assertEquals("8060", StartupUtil.getServerPort("."));
        File setEnvBat = new File(tmp.getRoot(), "setEnv.bat");
        Files.writeString(setEnvBat.toPath(), "@echo off\r\nset WEBSERVER_PORT=9191\r\nset OTHER=1\r\n");
        assertEquals("9191", StartupUtil.getServerPort(tmp.getRoot().getPath()));
        // readFileContent joins lines with \n, so CRLF line ends come back as LF; a missing file
        // gives "".
        assertEquals("@echo off\nset WEBSERVER_PORT=9191\nset OTHER=1\n", StartupUtil.readFileContent(setEnvBat.getPath()));
        assertEquals("", StartupUtil.readFileContent(new File(tmp.getRoot(), "none").getPath()));
    }

    @Test
    public void systemStreamsGoToStartoutLogWithTheDate() throws Exception {
        File log = new File("logs/startout.log");
        boolean existed = log.exists();
        // The earlier length marks where this test's output begins, so only the new bytes are
        // checked.
        long length = log.length();
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            StartupUtil.initSystemStreams(".");
            System.out.println("an output line");
            System.err.println("an error line");
        } finally {
            // Flushing before the streams are restored makes sure the buffered lines reach the log
            // before it is read.
            System.out.flush();
            System.err.flush();
            System.setOut(out);
            System.setErr(err);
        }
        byte[] all = Files.readAllBytes(log.toPath());
        String written = new String(all, (int) length, all.length - (int) length);
        if (existed) {
            // Cutting the file back to the saved length removes this test's lines and keeps what
            // the file held before.
            try (RandomAccessFile raf = new RandomAccessFile(log, "rw")) {
                raf.setLength(length);
            }
        } else {
            log.delete();
        }
        String[] lines = written.split("\n");
        // Each line starts with a date whose first two words have three characters each, then " :
        // " and the printed text; out and err both land in the same file, in print order.
        assertTrue(written, lines[0].matches("\\w{3} \\w{3} .* :  an output line"));
        assertTrue(written, lines[1].matches("\\w{3} \\w{3} .* :  an error line"));
    }
}
