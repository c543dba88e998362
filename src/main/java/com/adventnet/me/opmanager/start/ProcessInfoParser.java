/*
 * Parses a process-info XML file, once at construction, into a table mapping each PROCESS
 * element's Name to a Vector of command lists. Each COMMAND becomes an ArrayList in a fixed order:
 * CDATA text, WaitForTerminate, OutputProcesser, the Variable values of its ENVIRONMENT-VARIABLE
 * children, then Name. OpManagerStarter reads these lists by index, so the order must not change.
 * main prints one process's commands for checking.
 */
package com.adventnet.me.opmanager.start;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessInfoParser {
	private static final String PROCESS = "PROCESS";
	private static final String COMMAND = "COMMAND";
	DocumentBuilder dBuild=null;
	Document doc =null;
	/**
	 * If two PROCESS elements share a Name, the later one replaces the earlier.
	 */
	Hashtable processInfos = new Hashtable();
	public ProcessInfoParser(String processInfoFile) throws Exception{
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
	// do not resolve external entities
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	dBuild = dbf.newDocumentBuilder();
	readXmlFile(processInfoFile);
	}

	void readXmlFile(String xmlFileName) throws Exception{
		File xmlFile = new File(xmlFileName);
		doc = dBuild.parse(xmlFile);
		Element parentNode = doc.getDocumentElement();
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList processNodes = parentNode.getElementsByTagName(PROCESS);
		int processNodeCount = processNodes.getLength();
		for(int i=0;i<processNodeCount; i++){
			Element processNode = (Element)processNodes.item(i);
			String processName = processNode.getAttribute("Name");
			NodeList commandNodes = processNode.getElementsByTagName(COMMAND);
			int commandNodeCount = commandNodes.getLength();
			Vector processCommands = new Vector(commandNodeCount);
			for(int j=0; j<commandNodeCount; j++){
				Element commandNode =(Element) commandNodes.item(j);
				String waitForTerminate = commandNode.getAttribute("WaitForTerminate");
				String outputProcesser =  commandNode.getAttribute("OutputProcesser");
                                String commandName =  commandNode.getAttribute("Name");
				// Stays empty if the command has no CDATA; with several CDATA sections the last
				// one wins.
				String commandToExecute = new String();
				Vector envVariables = new Vector(); 
				NodeList nodeValues = commandNode.getChildNodes();
				int nodeValuesCount = nodeValues.getLength();
				for(int k=0;k<nodeValuesCount;k++){
					Node nd = nodeValues.item(k);
					/** by default fetch any cdata that is there **/
					if(nd.getNodeType()== Node.CDATA_SECTION_NODE) {
						commandToExecute = nodeValues.item(k).getNodeValue();
					}
					// Only direct children are checked; a missing Variable attribute adds an empty
					// string.
					if(nd.getNodeName().equals("ENVIRONMENT-VARIABLE")){
						Element varElem =  (Element)nd;
						String value = varElem.getAttribute("Variable");
						envVariables.addElement(value);
					}
				}
				// Index order 0 to 4 is what OpManagerStarter relies on.
				ArrayList values = new ArrayList();
				values.add(commandToExecute);
				values.add(waitForTerminate);
				values.add(outputProcesser);
				values.add(envVariables);
                                values.add(commandName);
				processCommands.addElement(values);
			}
			processInfos.put(processName,processCommands);
		}

	}

	public Hashtable getAllProcessInfos(){
		return processInfos;
	}

	public Vector getProcessInfo(String processName){
		// Returns null for a name the file does not define.
		return (Vector)processInfos.get(processName);
	} 

	/**
	 * Expects the file path then the process name; prints every field except the command Name.
	 */
	public static void main(String[] args) throws Exception {
		ProcessInfoParser pi = new ProcessInfoParser(args[0]);
		Vector processInfo = pi.getProcessInfo(args[1]);
		Enumeration elements = processInfo.elements();
		while(elements.hasMoreElements()){
			ArrayList list = (ArrayList)elements.nextElement();
			System.out.println("Environment Varibles  "+list.get(3));
			System.out.println("Command  "+list.get(0));
			System.out.println("WaitForTerminate  "+list.get(1));
			System.out.println("OutputProcesser  "+list.get(2));
		}
	}
}
