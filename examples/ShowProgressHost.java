// Example: does the product server's part for the InvokeClasses ShowProgress and ShutDownWrapper (the
// server is not here). It hands ShowProgress its splash settings, marks its modules started and, a few
// seconds later, its one module initialized; once the splash has closed it shuts down as the server
// would, through ShutDownWrapper, which ends the JVM.
import com.adventnet.me.opmanager.start.ShowProgress;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.start.ShutDownWrapper;

import java.util.Properties;

public class ShowProgressHost {

    private static volatile boolean initialized = false;

    public static void main(String[] args) throws Exception {
        Properties params = new Properties();
        params.setProperty("SplashImageFileName", "./images/splash.png");
        params.setProperty("BackgroundColor", "255-255-255");
        params.setProperty("ForegroundColor", "255-128-0");
        params.setProperty("StartupMsgsFileName", "./conf/serverstartmsgs.conf");
        NmsUtil.runProcessModules.addElement(new RunProcessInterface() {
            public boolean isInitialized() {
                return initialized;
            }
        });
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    NmsUtil.webNMSModulesStarted = true;
                    System.out.println("Modules started");
                    Thread.sleep(3000);
                    initialized = true;
                    System.out.println("Module initialized");
                } catch (InterruptedException ie) {
                }
            }
        }.start();
        new ShowProgress().executeProgram(params, args);
        System.out.println("Splash closed, shutting down");
        new ShutDownWrapper().executeProgram(new Properties(), args);
    }
}
