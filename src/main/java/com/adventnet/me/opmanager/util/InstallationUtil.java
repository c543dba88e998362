package com.adventnet.me.opmanager.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class InstallationUtil {

	/**
	 * Writes the new port of the resource in place of the old one in each file that
	 * conf/StringReplaceInfo.xml lists for it.
	 */
	public static void checkResource(String id, String port, String newPort, String homeDirectory) throws Exception {
		if (port.equals(newPort)) {
			return;
		}
		Hashtable attrs = (Hashtable) StringReplaceInfoParser.getInstance().getAllResourceAttr().get(id);
		Vector files = (Vector) attrs.get("files");
		for (int i = 0; i < files.size(); i++) {
			String[] fileInfo = (String[]) files.elementAt(i);
			String fileName = homeDirectory + File.separator + fileInfo[0];
			try {
				FindAndReplaceStrings.replaceString(fileName, fileInfo[1] + port, fileInfo[1] + newPort);
			} catch (Exception e) {
				throw new Exception("Unable to change the port of " + attrs.get("name") + " from " + port + " to " + newPort
						+ " in " + fileName + " : " + e.getMessage());
			}
		}
	}
}
