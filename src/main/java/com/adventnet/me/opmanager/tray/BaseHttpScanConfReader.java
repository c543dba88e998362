/*
 * Loads and saves an XML settings file, conf/httpscan.conf under AIM_ROOT, which holds a status
 * flag, a line count, ports and username/password mappings. The constructor parses the file once
 * into fields. getUser and getPass return the live Vectors, so callers edit them in place before
 * writeHttpScanFile rebuilds the PORTS and CREDENTIALS children from a port string and those
 * Vectors and writes the file back. getInstance lazily creates one shared instance. Passwords that
 * start with the encrypt prefix go through Coding when read and again when written.
 */
package com.adventnet.me.opmanager.tray;

import com.adventnet.me.opmanager.util.GenUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BaseHttpScanConfReader{

	/**
	 * Marks stored passwords that went through Coding; st is its length, used to strip it off.
	 */
	private String encrypt="!@#$^";
	private int st=encrypt.length();

        /**
         * Returns the PORTNUM values joined with commas, or null if the file had no PORT elements.
         */
        public String getPort(){return portvalue;}
	public boolean getStatus(){return status;}
	public Vector getUser(){return userVect;}
	public Vector getPass(){return passVect;}
	/**
	 * DOM getAttribute gives an empty string when LINESTOSCAN is absent.
	 */
	public String getLinetoScan(){ return linetoscan; }
	public void setUser( Vector temp){ userVect =temp;}
	public void setPass( Vector temp){ passVect =temp;}

	private boolean status=false;
	private String portvalue=null;
	private String linetoscan=null;
	private String username = null;
	private String password= null;
	/**
	 * userVect and passVect are paired by index, one entry each per MAPPING element.
	 */
	private Vector userVect = new Vector();
	private Vector passVect = new Vector();
 	

public BaseHttpScanConfReader(){
		
		try{
		 DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		 docBuilderFactory.setIgnoringElementContentWhitespace(true);
		 docBuilderFactory.setValidating(false);	
		 DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		 // Any parse error is caught at the end of the constructor, leaving status false,
		 // portvalue null and both vectors empty.
		 Document doc = docBuilder.parse (new File(NmsUtil.AIM_ROOT+"/conf/httpscan.conf"));
		 Element rootElement = doc.getDocumentElement();
		 linetoscan = rootElement.getAttribute("LINESTOSCAN");
		 String statusStr = rootElement.getAttribute("STATUS");
		 // Only "TRUE", in any case, turns the status on.
		 if(statusStr.equalsIgnoreCase("TRUE"))
		 	status = true;
		else
			status = false;					
		 NodeList childList = rootElement.getChildNodes();
		 int totalchild = childList.getLength();
		 for(int s=0; s<childList.getLength() ; s++){
			  Node node = childList.item(s);
	        	  if(node.getNodeType() == Node.ELEMENT_NODE){
			  	 String ports = node.getNodeName();
			  	 if(ports.equalsIgnoreCase("PORTS"))
			  	 {
					NodeList portList = node.getChildNodes();
					for(int i=0;i<portList.getLength();i++)
					{
						Node portnode = portList.item(i);
	        	  			if(portnode.getNodeType() == Node.ELEMENT_NODE)
						{
							String port = portnode.getNodeName();
							if(port.equalsIgnoreCase("PORT"))
							{
							       // PORT elements with PORTNUM 80 and 8080 give "80,8080".
							       if(portvalue==null)
								portvalue=  ((Element)portnode).getAttribute("PORTNUM");
							       else
								portvalue = portvalue + "," + 	((Element)portnode).getAttribute("PORTNUM");
							}
						}
					}
				}
				else if(ports.equalsIgnoreCase("CREDENTIALS")){
					NodeList credentialList = node.getChildNodes();
					for(int i=0;i<credentialList.getLength();i++)
					{
						Node credentialnode = credentialList.item(i);
	        	  			if(credentialnode.getNodeType() == Node.ELEMENT_NODE)
						{
							String mapping = credentialnode.getNodeName();
							if(mapping.equalsIgnoreCase("MAPPING"))
							{
							       username=  ((Element)credentialnode).getAttribute("username");
							       password = ((Element)credentialnode).getAttribute("password");
							       // getAttribute returns an empty string rather than null for a
							       // missing password. Only prefixed values are converted; any
							       // other value is stored as read.
							       if((password!=null)&&(password.startsWith(encrypt)))
							       {
								     try{
												// An empty remainder is kept empty and not passed to
												// Coding.
												password = password.substring(st,password.length());
												if(!password.trim().equals(""))
													password = Coding.convertFromBase(password);
					
								         }catch(Exception e){
									 		// If conversion fails, the stored password is the text
									 		// with the prefix already stripped.
									 		System.err.println(NmsUtil.GetString("Exception occured during decrypt of the password in BaseHttpScanConfReader : "));
											 e.printStackTrace();
								         }			
							       }
								// A user and password are added even when conversion failed, which
								// keeps the two vectors the same length.
								userVect.addElement(username);
								passVect.addElement(password);
							}
						}
					}

				}
			    }
			}
			 
         }			
	 catch(Exception e)
	 {
		e.printStackTrace();
	 }

			
  }

	/**
	 * Sets portvalue and linetoscan first, so the getters report the new values even if the write
	 * fails. The credentials written come from the current userVect and passVect.
	 */
	public void writeHttpScanFile(String port,String line, boolean http)
	{
		portvalue = port;
		linetoscan = line;
		File filename = new File(NmsUtil.AIM_ROOT+"/conf/httpscan.conf");
		XmlDocument doc=null;
		FileOutputStream fos=null;
		try
		{
			  InputSource input = Resolver.createInputSource(filename);
			  DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();			  
			  DocumentBuilder builder= dfactory.newDocumentBuilder();
			  // The cast needs the factory to return the Crimson document type; otherwise the
			  // ClassCastException is caught below and the file is not written.
			  doc=(XmlDocument)builder.parse(input);			 				  

			// Changes will be done here
			doc.normalize();

			Element root = doc.getDocumentElement();
			 Attr status = doc.createAttribute("STATUS");
			 Attr linescan = doc.createAttribute("LINESTOSCAN");
			 String st=null;
			 if(http)
			 {
			 	st="TRUE";
			 }
			 else
			 {
				st="FALSE";
			 }
			 status.setValue(st);
			 linescan.setValue(line);
			root.setAttributeNode(status);
			root.setAttributeNode(linescan);

			NodeList childList = root.getChildNodes();
			int totalchild = childList.getLength();
			// Walks backwards so that removing a child does not shift the indexes still to be
			// visited.
			for(int s=totalchild-1; s>=0 ; s--){
			  Node node = childList.item(s);
	        	  if(node.getNodeType() == Node.ELEMENT_NODE){
			  	 String ports = node.getNodeName();
			  	 if(ports.equalsIgnoreCase("PORTS"))
			  	 {

					NodeList portList = node.getChildNodes();
					for(int i=portList.getLength()-1;i>=0;i--)
					{
						Node portnode = portList.item(i);
	        	  			if(portnode.getNodeType() == Node.ELEMENT_NODE)
						{
							String port1 = portnode.getNodeName();
							if(port1.equalsIgnoreCase("PORT"))
							{
							        node.removeChild(portnode);	
							}
						}
					}
					Vector portVect = new Vector();
					// Blank and repeated tokens are skipped: "80,90,80" gives PORT 80 and PORT 90.
					// Tokens are compared untrimmed, so " 80" and "80" both get written.
					StringTokenizer tokenizer = new StringTokenizer(port,",");
					while(tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken();
						if(token!=null && !token.trim().equalsIgnoreCase("") && !portVect.contains(token))
						{
							portVect.addElement(token);
        				 		Element port1 = doc.createElement("PORT");
        		 		 		Attr portnum = doc.createAttribute("PORTNUM");
						 	portnum.setValue(token);
							port1.setAttributeNode(portnum);
        						node.appendChild(port1);
						}
					}
			 	}
				else if(ports.equalsIgnoreCase("CREDENTIALS"))
				{

					NodeList credentialList = node.getChildNodes();
					for(int i=credentialList.getLength()-1;i>=0;i--)
					{
						Node credentialnode = credentialList.item(i);
	        	  			if(credentialnode.getNodeType() == Node.ELEMENT_NODE)
						{
							String mapping = credentialnode.getNodeName();
							if(mapping.equalsIgnoreCase("MAPPING"))
							{
							       node.removeChild(credentialnode);	
							}
						}
					}
					// passVect must have at least as many entries as userVect, and every entry
					// must be a String, because entries are cast and trimmed.
					for(int i=0;i<userVect.size();i++)
					{
        				 	Element mapping = doc.createElement("MAPPING");
        		 		 	Attr usrname = doc.createAttribute("username");
						String username = ((String)userVect.elementAt(i)).trim();
						usrname.setValue(username); 	
						mapping.setAttributeNode(usrname);
						Attr passwrd = doc.createAttribute("password");
						String password = ((String)passVect.elementAt(i)).trim();
						if(password!=null )
						if(!password.trim().equals(""))
						{
							try{
								password = Coding.convertToNewBase(password);
							}catch(Exception e){
						 	System.err.println(NmsUtil.GetString("Exception occured during encrypt of the password in BaseHttpScanConfReader : "));
							e.printStackTrace();
							}
						}
						// The prefix is added even to empty passwords or ones whose conversion
						// failed, so the constructor always takes the prefixed branch when reading
						// them back.
						password = encrypt+password;
						passwrd.setValue(password);
						mapping.setAttributeNode(passwrd);
						node.appendChild(mapping);		
					
					}
						 	
				}
			 	
			     }else{
				// Any other element directly under the root is dropped from the saved file.
				root.removeChild(node);
			     }
			 
			}
		
			// The file is opened, and so truncated, only after the updated document has been built
			// without error.
			fos = new FileOutputStream(filename);
 			doc.write(fos);			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			GenUtil.close(fos);
		}
		
	} 

	/**
	 * All three getInstance calls return the same object, so the added user and password are
	 * written along with ports 80 and 90, an empty line count and status TRUE.
	 */
	public static void main(String arg[])
 	{

	  Vector userList = getInstance().getUser();
	  userList.addElement("newuser");
	  Vector passList = getInstance().getPass();
	  passList.addElement("newpass");
	  getInstance().writeHttpScanFile("80,90","",true);	

 	}

	private static BaseHttpScanConfReader myInstance = null;
	/**
	 * Created on the first call; later calls return the same object and share its vectors.
	 */
	public static BaseHttpScanConfReader getInstance()
	{
		if(myInstance==null)
		{
			myInstance = new BaseHttpScanConfReader();	
		}	
		return myInstance;
	}

}
