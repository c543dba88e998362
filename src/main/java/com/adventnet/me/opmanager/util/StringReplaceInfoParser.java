package com.adventnet.me.opmanager.util;

import com.adventnet.wifi.utils.startup.WiFiManagerResourceCheck;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads conf/StringReplaceInfo.xml under the home of the port resource check: the resources
 * that need a port, and the files (relative to the home) where each port is written, after
 * the text given for that file.
 */
public class StringReplaceInfoParser {

	private static final String RESOURCE_INFO_FILE = "conf/StringReplaceInfo.xml";
	private static StringReplaceInfoParser parser = null;
	private Hashtable resourceAttrs = new Hashtable();

	private StringReplaceInfoParser() {
		try {
			DocumentBuilder dBuild = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
			Document doc = dBuild.parse(new File(WiFiManagerResourceCheck.homeDirectory, RESOURCE_INFO_FILE));
			NodeList resourceNodes = doc.getDocumentElement().getElementsByTagName("RESOURCE");
			for (int i = 0; i < resourceNodes.getLength(); i++) {
				Element resourceNode = (Element) resourceNodes.item(i);
				Hashtable attrs = new Hashtable();
				attrs.put("name", resourceNode.getAttribute("name"));
				attrs.put("type", resourceNode.getAttribute("type"));
				attrs.put("description", resourceNode.getAttribute("description"));
				attrs.put("portLowerLimit", resourceNode.getAttribute("portLowerLimit"));
				// each file as {file name, text before the port}
				Vector files = new Vector();
				NodeList fileNodes = resourceNode.getElementsByTagName("FILE");
				for (int j = 0; j < fileNodes.getLength(); j++) {
					Element fileNode = (Element) fileNodes.item(j);
					files.addElement(new String[] { fileNode.getAttribute("name"), fileNode.getAttribute("searchString") });
				}
				attrs.put("files", files);
				resourceAttrs.put(resourceNode.getAttribute("id"), attrs);
			}
		} catch (Exception e) {
			System.out.println("Exception while reading " + RESOURCE_INFO_FILE);
			e.printStackTrace();
		}
	}

	public static synchronized StringReplaceInfoParser getInstance() {
		if (parser == null) {
			parser = new StringReplaceInfoParser();
		}
		return parser;
	}

	/** @return resource id to a Hashtable of its attributes */
	public Hashtable getAllResourceAttr() {
		return resourceAttrs;
	}
}
