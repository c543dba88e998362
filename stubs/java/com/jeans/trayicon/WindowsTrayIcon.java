// Stand-in for the native Windows tray library's WindowsTrayIcon: only the member this project calls,
// answered from this machine's process list instead of the Windows API.
package com.jeans.trayicon;

public class WindowsTrayIcon {

    /** @return whether another process of this machine runs with the name in its command line */
    public static boolean isRunning(String name) {
        long self = ProcessHandle.current().pid();
        return ProcessHandle.allProcesses().anyMatch(p -> p.pid() != self
                && p.info().commandLine().orElse("").indexOf(name) != -1);
    }
}
