// Stand-in for the AdventNet bean runtime's Utility (not served by any registry): the application's
// parameters are its system properties.
package com.adventnet.apiutils;

public class Utility {

    public static String getParameter(String key) {
        return System.getProperty(key);
    }
}
