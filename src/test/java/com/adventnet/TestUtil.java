package com.adventnet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers of the tests: answering the dialogs a job opens, and running a class in a child JVM. */
public class TestUtil {

    /** Answers the next option pane that shows with its button of that text; the task gives its message. */
    public static FutureTask<String> answer(final String buttonText) {
        // Polls every 100 ms until a showing dialog holds an option pane with a button of that
        // text. It never ends on its own, so callers cancel it or take its result.
        FutureTask<String> task = new FutureTask<>(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only showing JDialogs are searched, so a pane in a hidden or disposed dialog
                    // is skipped.
                    JOptionPane pane = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
                    if (pane != null) {
                        for (AbstractButton b : findAll(pane, AbstractButton.class)) {
                            if (buttonText.equals(b.getText())) {
                                // The click runs on the event thread, where Swing components
                                // belong, and the message is returned without waiting for the
                                // click.
                                SwingUtilities.invokeLater(b::doClick);
                                return String.valueOf(pane.getMessage());
                            }
                        }
                    }
                }
                Thread.sleep(100);
            }
        });
        Thread t = new Thread(task);
        // Daemon, so a task that is never answered does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return task;
    }

    /**
     * Answers the first match in depth-first order, or null when there is none.
     */
    public static <T> T find(Container c, Class<T> type) {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Depth-first, with a match listed before the matches inside it. The container passed in is
     * not itself tested.
     */
    public static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    /** Runs a main class of the build in a child JVM from the home; answers {exit code, output}. */
    public static Object[] runJava(boolean withDisplay, String... args) throws Exception {
        // The classpath is relative to the working directory, so the tests must run from the
        // project home.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/classes" + File.pathSeparator + "target/lib/*"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (!withDisplay) {
            // Removing DISPLAY leaves the child JVM without an X display.
            pb.environment().remove("DISPLAY");
        }
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is drained to the end before waitFor, so a child that fills its pipe cannot
        // block. Stderr is merged into it.
        p.getInputStream().transferTo(out);
        return new Object[] { p.waitFor(), out.toString() };
    }
}
