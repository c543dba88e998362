package com.adventnet.start;

import java.awt.SystemTray;
import java.awt.TrayIcon;

/**
 * The product's icons in the desktop's system tray.
 */
public class ProductTrayIcon {

	/** Removes the icons this program put in the system tray, where the desktop has one. */
	public static void cleanTray() {
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			TrayIcon[] icons = tray.getTrayIcons();
			for (int i = 0; i < icons.length; i++) {
				tray.remove(icons[i]);
			}
		}
	}
}
