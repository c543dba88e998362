// Stand-in for the OpManager server's OnLineDemoXMLParser: the server is not here, so this is never an online demo.
package com.adventnet.me.opmanager.server.util;

public class OnLineDemoXMLParser {

    private static OnLineDemoXMLParser parser = new OnLineDemoXMLParser();

    public static OnLineDemoXMLParser getInstance() {
        return parser;
    }

    public boolean isOnLineDemo() {
        return false;
    }
}
