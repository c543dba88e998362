package com.adventnet.me.opmanager.start;

import javax.swing.JFrame;

/**
 * Holds the frame that the start-up and shutdown dialogs take as their parent.
 */
public class OpManagerStatus {
    public static JFrame dummyFrame = new JFrame();
}
