// Stand-in for the server framework's ConsoleOut: prints to the console.
package com.adventnet.mfw;

public class ConsoleOut {

    public static void println(String message) {
        System.out.println(message);
    }
}
