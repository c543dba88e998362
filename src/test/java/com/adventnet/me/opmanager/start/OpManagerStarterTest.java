/*
 * Runs OpManagerStarter on process files written into a temporary folder, where each command is a
 * shell script that appends its name and $VALUE to ran.log, so the log shows which commands ran
 * and in what order. The helpers build on each other: command writes the script, cmd wraps it in a
 * COMMAND element with its attributes and environment, processFile puts those in a PROCESS named
 * Test, and run executes that process and returns the log. Two tests move conf/startup.txt or
 * ipconfig.txt in the working directory aside and put them back afterwards. The last test reads
 * the shipped conf/opmanager_processinfo.xml instead.
 */
package com.adventnet.me.opmanager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.start.OutputProcesser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpManagerStarterTest {

    /**
     * A fresh folder for each test means ran.log starts absent, so the log holds only the commands
     * of that test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A processor whose pre-start check refuses the start. */
    public static class Refusing implements OutputProcesser {
        /**
         * Returning false here is what refusedStartStopsThatCommandAndTheRest relies on: the
         * command carrying this processer and every command after it must leave no line in the
         * log.
         */
        public boolean canStartProcess() { return false; }
        public boolean processOutput(String s) { return false; }
        public boolean processError(String s) { return false; }
        public void endStringReached() { }
        public void terminated() { }
    }

    /** A processor that keeps what its command wrote to its error stream when it is told the command ended. */
    public static class ErrorAtEnd implements OutputProcesser {
        /**
         * Static because the test names only the class in the OutputProcesser attribute and never
         * holds the instance that receives the stream.
         */
        static String errorAtEnd;
        private StringBuffer errBuf = new StringBuffer();
        public boolean processOutput(String s) { return false; }
        public boolean processError(String s) { errBuf.append(s); return false; }
        public void endStringReached() { }
        /**
         * StreamReader calls terminated only after both streams of the process reach their end, so
         * the buffer then holds the whole error text.
         */
        public void terminated() { errorAtEnd = errBuf.toString(); }
    }

    private File log() {
        return new File(tmp.getRoot(), "ran.log");
    }

    /** A command running a script that appends its name (and the value of $VALUE) to ran.log, then does body. */
    private String command(String name, String body) throws Exception {
        File script = new File(tmp.getRoot(), name + ".sh");
        // With VALUE unset, the echoed line is the name followed by a space, which is why expected
        // logs read like "one \n".
        Files.writeString(script.toPath(), "echo \"" + name + " $VALUE\" >> " + log() + "\n" + body + "\n");
        // Running the script through sh means it needs no execute permission.
        return "sh " + script;
    }

    private String cmd(String name, String attrs, String command, String env) {
        // CDATA keeps the command text out of XML parsing, and env, if given, becomes child
        // elements after it.
        return "<COMMAND Name=\"" + name + "\" " + attrs + "><![CDATA[" + command + "]]>" + env + "</COMMAND>\n";
    }

    private File processFile(String commands) throws Exception {
        File f = new File(tmp.getRoot(), "processinfo.xml");
        Files.writeString(f.toPath(), "<PROCESS-INFO><PROCESS Name=\"Test\">\n" + commands + "</PROCESS></PROCESS-INFO>");
        return f;
    }

    private String run(File processFile) throws Exception {
        new OpManagerStarter(processFile.getPath()).executeProcess("Test");
        // An empty string means no command ran, since only the scripts create the log.
        return log().exists() ? Files.readString(log().toPath()) : "";
    }

    @Test
    public void runsCommandsInOrderWithTheirEnvironment() throws Exception {
        File f = processFile(cmd("One", "WaitForTerminate=\"true\"", command("one", ""), "<ENVIRONMENT-VARIABLE Variable=\"VALUE=first\"/>")
                + cmd("Two", "WaitForTerminate=\"false\"", command("two", ""), "<ENVIRONMENT-VARIABLE Variable=\"VALUE=second\"/>"));
        // Each command sees only the VALUE of its own ENVIRONMENT-VARIABLE, and One is waited for
        // before Two.
        assertEquals("one first\ntwo second\n", run(f));
    }

    @Test(timeout = 30000)
    public void waitedCommandWritingMoreThanThePipeHoldsEnds() throws Exception {
        // Writing 100000 lines to both stdout and stderr fills the finite pipe buffers, so the
        // waited command ends, and Two runs within the 30-second timeout, only if both streams are
        // read while the starter waits.
        File f = processFile(cmd("One", "WaitForTerminate=\"true\"", command("one", "seq 1 100000\nseq 1 100000 >&2"), "")
                + cmd("Two", "WaitForTerminate=\"false\"", command("two", ""), ""));
        assertEquals("one \ntwo \n", run(f));
    }

    @Test
    public void exitCodeOneRereadsTheFileAndStartsOver() throws Exception {
        File again = new File(tmp.getRoot(), "again.xml");
        // On the first run again.xml exists, so the script puts it in place of processinfo.xml and
        // exits 1. On the second run it is gone, so the script exits 0 and the reread file's next
        // command, three, runs. Two never runs.
        File f = processFile(cmd("One", "WaitForTerminate=\"true\"", command("one", "[ -f " + again + " ] || exit 0\nmv " + again + " " + tmp.getRoot() + "/processinfo.xml\nexit 1"), "")
                + cmd("Two", "WaitForTerminate=\"false\"", command("two", ""), ""));
        // the file read again runs 'three' after 'one'
        Files.writeString(again.toPath(), Files.readString(f.toPath()).replace(command("two", ""), command("three", "")));
        assertEquals("one \none \nthree \n", run(f));
    }

    @Test
    public void discoveryWizardRunsOnlyWhileStartupFileIsAbsent() throws Exception {
        // A relative path, resolved against the working directory; any existing file is moved
        // aside so the first run starts without it.
        File startup = new File("conf/startup.txt");
        File earlier = new File(tmp.getRoot(), "startup.txt");
        if (startup.exists()) {
            Files.move(startup.toPath(), earlier.toPath());
        }
        // The wizard's script creates the startup file, so the first run itself makes it present.
        String wizard = cmd("DiscoveryWizard", "WaitForTerminate=\"false\"", command("wizard", "touch " + startup.getAbsolutePath()), "");
        try {
            assertEquals("wizard \n", run(processFile(wizard)));
            assertTrue(startup.exists());
            // The log keeps the first run's line, and an unchanged log proves the wizard did not
            // run a second time.
            assertEquals("wizard \n", run(processFile(wizard)));
        } finally {
            startup.delete();
            if (earlier.exists()) {
                Files.move(earlier.toPath(), startup.toPath());
            }
        }
    }

    @Test
    public void refusedStartStopsThatCommandAndTheRest() throws Exception {
        File f = processFile(cmd("One", "WaitForTerminate=\"false\"", command("one", ""), "")
                + cmd("Two", "WaitForTerminate=\"false\" OutputProcesser=\"" + Refusing.class.getName() + "\"", command("two", ""), "")
                + cmd("Three", "WaitForTerminate=\"false\"", command("three", ""), ""));
        assertEquals("one \n", run(f));
    }

    @Test
    public void errorOfACommandThatExitsAtOnceIsReadBeforeItEnds() throws Exception {
        // The script writes this to stderr and exits at once with code 1, and the whole text must
        // still reach the processer before terminated.
        String error = "Cannot connect to the server on port 8060 " + "x".repeat(300);
        run(processFile(cmd("Client", "WaitForTerminate=\"false\" OutputProcesser=\"" + ErrorAtEnd.class.getName() + "\"",
                command("client", "echo '" + error + "' >&2\nexit 1"), "")));
        assertEquals(error + "\n", ErrorAtEnd.errorAtEnd);
    }

    @Test
    public void discoveryWizardEndStringEndsTheWait() throws Exception {
        // The wizard prints the strings and then sleeps 20 seconds. Finishing under 10 seconds,
        // with Next still run, shows that the processer's end string ends the wait for that
        // command.
        File f = processFile(cmd("Wizard", "WaitForTerminate=\"false\" OutputProcesser=\"com.adventnet.me.opmanager.start.DiscoveryWizardOutputProcesser\"",
                command("wizard", "printf 'Saving\\nQuitting'\nsleep 20"), "")
                + cmd("Next", "WaitForTerminate=\"false\"", command("next", ""), ""));
        long start = System.currentTimeMillis();
        assertEquals("wizard \nnext \n", run(f));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void ipConfigOutputIsSavedUnchanged() throws Exception {
        File ipconfig = new File("ipconfig.txt");
        File earlier = new File(tmp.getRoot(), "ipconfig.txt");
        if (ipconfig.exists()) {
            Files.move(ipconfig.toPath(), earlier.toPath());
        }
        File f = processFile(cmd("IPConfig", "WaitForTerminate=\"false\" OutputProcesser=\"com.adventnet.me.opmanager.start.IPConfigOutputProcessor\"",
                command("ip", "printf 'lo: 127.0.0.1\\r\\neth0: 10.1.2.3\\n\\n'"), ""));
        try {
            run(f);
            assertEquals("lo: 127.0.0.1\r\neth0: 10.1.2.3\n\n", Files.readString(ipconfig.toPath()));
        } finally {
            ipconfig.delete();
            if (earlier.exists()) {
                Files.move(earlier.toPath(), ipconfig.toPath());
            }
        }
    }

    @Test
    public void parserReadsTheShippedProcesses() throws Exception {
        // The relative path is resolved against the working directory.
        ProcessInfoParser parser = new ProcessInfoParser("conf/opmanager_processinfo.xml");
        assertEquals(3, parser.getAllProcessInfos().size());
        Vector start = parser.getProcessInfo("StartOpManager");
        assertEquals(4, start.size());
        // Each command is an ArrayList: command text, wait flag as a string, processer class name,
        // environment list and, at index 4, the command's name.
        ArrayList mysql = (ArrayList) start.get(0);
        assertEquals("sh stubs/bin/startmysql.sh", mysql.get(0));
        assertEquals("true", mysql.get(1));
        assertEquals(IsServerAlreadyRunning.class.getName(), mysql.get(2));
        assertEquals("[MYSQL_HOME=./mysql]", mysql.get(3).toString());
        assertEquals("DiscoveryWizard", ((ArrayList) start.get(1)).get(4));
        assertEquals(ShowShutdownStatus.class.getName(), ((ArrayList) parser.getProcessInfo("ShutDown").get(0)).get(2));
        assertEquals("ip addr", ((ArrayList) parser.getProcessInfo("IPConfig").get(0)).get(0));
    }
}
