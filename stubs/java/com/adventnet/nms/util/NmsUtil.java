// Stand-in for the Web NMS platform's NmsUtil (not served by any registry): only the members this
// project calls. The server fields are set by the product's server, or by examples/ in its place.
package com.adventnet.nms.util;

import com.adventnet.start.StartupUtil;

import java.util.Vector;

public class NmsUtil {

    /** the product's home: the working directory */
    public static String AIM_ROOT = ".";

    /** set by the server once its modules are started */
    public static volatile boolean webNMSModulesStarted = false;

    /** the server's modules, each a RunProcessInterface */
    public static Vector runProcessModules = new Vector();

    /** the key's text, or the key itself where there is none */
    public static String GetString(String key) {
        return StartupUtil.getString(key);
    }

    /** the server is not here, so no start of it is a fresh one */
    public static boolean isFreshStart() {
        return false;
    }
}
