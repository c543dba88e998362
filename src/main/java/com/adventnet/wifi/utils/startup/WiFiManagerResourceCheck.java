package com.adventnet.wifi.utils.startup;

import com.adventnet.me.opmanager.util.FindAndReplaceStrings;
import com.adventnet.me.opmanager.util.InstallationUtil;
import com.adventnet.me.opmanager.util.StringReplaceInfoParser;
import com.adventnet.start.InvokeClass;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** This class will be invoked from start-up to generate a random open port in case the specified port is not free / already in use.
*/
public class WiFiManagerResourceCheck implements InvokeClass
{
	//Start of Initialisation
	
	//resource type whose port is picked at random

	public static final String RANDOM_PORT = "RANDOM";

	// web server port read from the setEnv file
	private String webserverPort = "-1";

	// This Vector is to store the random port to provide the unique random port
	private static Vector alreadyAssignedRandomPorts = new Vector(30);
	private boolean standAloneTool = false;

	// This is to display all the resources 
	private static boolean showAllResources =false;
//Directory to set the home directory of the application
	public static String homeDirectory = ".";
//this vector is used to stored the WiFiManagerResource objects
	private Vector resourceVector = new Vector();


	/**
	 * Created on first use by getRandomPort. assignRandomPort uses its own local generator.
	 */
	private Random generator = null;
	//all resources read at start-up, used to avoid reusing their ports
	private Vector resourceData = new Vector();
	//End of Initialisation

	//Start of Constructors 
	/**
	 * Default Constructor is invoked by WiFiManagerResourceCheck.class in case of the program is called from the startup scripts
	 */
	public WiFiManagerResourceCheck()
	{
		homeDirectory = ".";
		// Start-up runs are never standalone.
		System.setProperty("standAloneTool","false");
		init();
	}

	/**
	 * Constructor should be invoked in case of the program is called from the tool kit
	 * @param homeDir is the home directory of the application
	 * @param standAloneArg
	 * @param showAll is a Boolean variable to set whether showing the full resources in the UI
	 */
	public WiFiManagerResourceCheck(String homeDir,boolean standAloneArg, boolean showAll)
	{
		standAloneTool = standAloneArg;
		showAllResources = showAll;
		homeDirectory = homeDir;
		FindAndReplaceStrings.useRegex=standAloneArg;
		if(standAloneTool)
		{
			System.setProperty("standAloneTool","true");
		}
		else
		{
			System.setProperty("standAloneTool","false");
		}
		
		init();
	}
	
	public void executeProgram(Properties addionalParams, String[] args)
	{
		
	}
	private void init()
	{
		Vector checkResources = new Vector();
		String setEnvFileName=null;
		// On Windows the batch file holds the ports, elsewhere the shell script.
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") >=0 )
		{
			setEnvFileName=homeDirectory+File.separator+"setEnv.bat";
		}
		else
		{
			setEnvFileName=homeDirectory+File.separator+"setEnv.sh";
		}
		
		//Read the setEnv.sh/bat file
		String setEnvAsStr =readFileContent(setEnvFileName);
//		retrieve all the resource attributes
		Hashtable attrHt=StringReplaceInfoParser.getInstance().getAllResourceAttr();
//		getting the key and value one by one from the attrHt
		for(Enumeration enm =attrHt.keys();enm.hasMoreElements();)
		{
			String resourceId=(String)enm.nextElement();
			Hashtable resourceAttr=(Hashtable)attrHt.get(resourceId);
			//Process ID's port used
			String searchPattern =resourceId+"=(\\d+)";
			String portUsed=getProcessPortNumber(setEnvAsStr,searchPattern);
			
			int portNumber=-1;
			// An empty match (key missing from the setEnv file) fails to parse and gives -1, so
			// that resource is skipped below.
			portNumber =parseInt(portUsed.trim());
//			retrieve the details from the Hash Table
			String name = (String)resourceAttr.get("name");
			String type = (String)resourceAttr.get("type");
			String description =(String)resourceAttr.get("description");
			String lowerLimit =(String)resourceAttr.get("portLowerLimit");	
			if(resourceId!=null && resourceId.equals("WEBSERVER_PORT"))
			{
				webserverPort = portNumber+"";
			}
			if(portNumber!=-1)
			{
				WiFiManagerResource wifiResource= new WiFiManagerResource(portNumber, name, resourceId, type, description);

				if(type!=null && type.equals(RANDOM_PORT))
				{
					// Falls back to 5000 when portLowerLimit is missing or not numeric.
					int lowerLimitInt = parseInt(lowerLimit, 5000);
					wifiResource.setLowerLimit(lowerLimitInt);
				}
				checkResources.add(wifiResource);
			}
			
		}

		this.resourceData = checkResources;

		if(!webserverPort.equals("-1"))
		{
			if(WLANStartup.isWiFiManagerAlreadyRunning(webserverPort))
			{
				if(isXWindowsEnabled())
				{

					JOptionPane.showMessageDialog(null,"An instance of WiFiManager is already running in this machine. Please shutdown the"
							+" application and then try.","WiFiManager",JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					System.out.println("An instance of WiFiManager is already running in this machine. Please shutdown the application"
							+" and then try.");
				}
				// Exit code 3 tells the start-up script that another instance holds the web server
				// port.
				System.exit(3);
			}
		}
		
		
//Checking the port status while startup 
		if(!showAllResources)
		{
			// Without showAll, resources whose port is free are dropped and need no change.
			checkResources=getResourcesInUse(checkResources);
		}
		//Assign random port in case if the port is in use and type is RANDOM
		Vector result= assignRandomPort(checkResources);
        if( checkResources.size() > 0 )
		{
			if(isXWindowsEnabled() )
			{
				PortCheckUI portCheck =new PortCheckUI(checkResources);
				portCheck.setModal(true);
				portCheck.setVisible(true);
				// The modal dialog's answer replaces the list, so later steps use the ports the
				// user chose.
				checkResources = portCheck.getUserInput();
			}
			else
			{
				System.out.println("\n *****  Ports used by WiFiManager are not free ***** ");
			
				for(int i=0;i<checkResources.size();i++)
				{
					WiFiManagerResource resource =(WiFiManagerResource)checkResources.get(i);
	//refresh the status of the current port
					resource.checkStatus();
					if(!resource.getStatus())
					{
						//again check whether the port status is false. if it is false then generate 
						//new ports until a free one is found
						while(!resource.getStatus())
						{
							boolean checkPort =false;
							int randomPort=-1;
							while(!checkPort)
							{
								randomPort=getRandomPort();
								checkPort=checkNewPort(randomPort);
							}
							resource.setNewPortNumber(randomPort);
							resource.checkStatus();
						}

		//changing the status with current port status
						resource.setStatus(resource.checkStatus());
					}
					System.out.println(resource.getProcessName()+" :"+resource.getPortNumber()+" is changed to "+" :"+resource.getNewPortNumber());
				}
			}
	    }
		// With showAll the full list is already the result. Otherwise random-port entries and
		// user-adjusted entries are merged.
		if(!showAllResources)
		{
			result.addAll(checkResources);
			this.resourceVector=result;	
		}
		else
		{
			this.resourceVector=checkResources;
			result = checkResources;
		}
//this code will update all the ports assigned at start-up time
		int size = result.size();
		for(int j=0;j<size;j++)
		{
			WiFiManagerResource resource =(WiFiManagerResource)result.get(j);
			String id =resource.getProcessId();
			int portNumber=resource.getPortNumber();
			int newPort=resource.getNewPortNumber();
			String port=portNumber+"";
			String newPort1=newPort+"";

			try
			{
				// Each resource is applied on its own. A failure is reported and the loop goes on
				// with the next one.
				InstallationUtil.checkResource(id,port,newPort1,homeDirectory);
			}
			catch(Exception e)
			{
				if(isXWindowsEnabled())
				{
				JOptionPane.showMessageDialog(null,e.getMessage(),"WiFiManager",JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					System.out.println( " WiFiManager ::"+e.getMessage());
				}
				
			}

		}
	}

	public boolean checkNewPort(int port)
	{


			// Only the ports read at start-up are compared, not new ports already assigned in this
			// run.
			for(int k=0;k<resourceData.size();k++)
			{
				WiFiManagerResource temp = (WiFiManagerResource)resourceData.elementAt(k);
				String oldport=temp.getPortNumber()+"";
				if(oldport.equals(port+""))
				{

					return false;
				}	
			}
			return true;
	}

	public int getRandomPort()
	{	
		if(generator == null)
		{	
			generator = new Random();
	}	  	
		int lowerLimit = 7000;
		long range = 1000L;

		// Get a fraction from the range
		long fraction = (long)(range * generator.nextDouble());
		// nextDouble is in [0,1), so fraction is 0..999 and the port is 7000..7999.
		int port1=(int)(fraction + lowerLimit);
		return port1;	
	}
	/**
	 * Method to check whether X window is enabled or not
	 * @return true if X window is enabled; otherwise returns false. 
	 */
	private boolean isXWindowsEnabled()
	{
		try
		{
		//creating a frame fails when no X window display exists
			new JFrame();
		}
		catch(HeadlessException headlessExce)
		{
			// A missing display counts as "no X window" only on Linux. Other systems still return
			// true.
			if(System.getProperty("os.name").toLowerCase().indexOf("linux") >=0)
			{
				return false;
			}
		}
		catch(InternalError internalError)
		{
			if(System.getProperty("os.name").toLowerCase().indexOf("linux") >=0)
			{
			return false;
		}
		}
		return true;
	}

	/**
	 * Internal method inorder to convert String to integer
	 * @param str is a String
	 * @return the specified string's integer
	 */
	private int parseInt(String str)
	{
		return (parseInt(str,-1));
	}

	public Hashtable getAllResources()
	{
		int len=resourceVector.size();
		Hashtable table=new Hashtable(len);
		for(int i=0;i<len;i++)
		{
			WiFiManagerResource wifiResource=(WiFiManagerResource)resourceVector.elementAt(i);
			String id=wifiResource.getProcessId();
			// Holds entries only after init has filled resourceVector. The value is the new port,
			// as text.
			String portAssigned=wifiResource.getNewPortNumber()+"";
			table.put(id,portAssigned);
		}

		return table;

	}

	private int parseInt(String str,int defaultPort)
	{
		int port = defaultPort;
		try
		{
			// Any failure, including a null string, keeps the default.
			port=Integer.parseInt(str);
		}
		catch(Exception ex)
		{
		}
		return port;
	}

	/**
	 * Internal method to retreive the process port number used by the given search pattern
	 * @param searchStr The String from which the req search pattern is to be obtained
	 * @param searchPattern the expression for search ( and retreiving, a group "()" should be provided in the pattern)
	 * @return the content of the group specified in the searchPattern; if there is no such pattern in searchStr, returns empty string 
	 */
	private String getProcessPortNumber(String searchStr,String searchPattern)
	{
		String result ="";
		Pattern pattern = Pattern.compile(searchPattern);
		Matcher mat = pattern.matcher(searchStr);
		if(mat.find())
		{
			result = mat.group(1);
		}

		return result;
	}

	/**
	 * Method to remove resource ports that are not in use
	 * @param resourceInUse is a Vector var which contains all the resources
	 * @return a Vector containing used ports 
	 */
	private Vector getResourcesInUse(Vector resourceInUse)
	{
		Vector result = new Vector();
		int size = resourceInUse.size();
		boolean freePort=false;
		for(int i=0;i<size;i++)
		{
			WiFiManagerResource temp = (WiFiManagerResource)resourceInUse.elementAt(i);
			freePort = temp.checkStatus();
			if(!freePort)
			{
				result.add(temp);
			}
		}

		return result;
	}

	/**
	 * Method to assign a random free port to the resources that have the type "RANDOM"
	 * @param resourcesInUse is a Vector var which contains all used ports
	 * @return a Vector containing the resources that were given a random port
	 */

	private Vector assignRandomPort(Vector resourcesInUse)
	{
		Vector result = new Vector();

		Random generator = new Random();
		long range = 1000L;


		int size = resourcesInUse.size();
		for(int i=0;i<size;i++)
		{
			WiFiManagerResource temp = (WiFiManagerResource)resourcesInUse.elementAt(i);
			if(temp.getType().equals(RANDOM_PORT))
			{
				if(!showAllResources)
				{
					// When only busy ports are kept, RANDOM entries are moved out of the caller's
					// list, so only fixed-port resources reach the prompt below. They come back
					// through the returned result.
					resourcesInUse.remove(i);
					// stay on the same index for the element that moved into this place
					i--;
					size--;
				}
				// Get a fraction from the range
				long fraction = (long)(range * generator.nextDouble());
				int lowerLimit = temp.getLowerLimit();
				int port1=(int)(fraction + lowerLimit);

				// Repeats until the resource reports its port free and port1 is not already handed
				// out. With lowerLimit 5000 and range 1000 the candidates fall in 5000..5999.
				while(!temp.checkStatus() || alreadyAssignedRandomPorts.contains(port1+""))
				{
					// Get a fraction from the range
					fraction = (long)(range * generator.nextDouble());
					lowerLimit = temp.getLowerLimit();
					port1=(int)(fraction + lowerLimit);
					temp.setNewPortNumber(port1);

				}

				result.add(temp);
				alreadyAssignedRandomPorts.add(temp.getNewPortNumber()+"");
			}


		}
		return result;
	}

	/**
	 * Method to check the status of the port
	 * @param port is a port number to check.
	 * @return true if the port is free otherwise false.
	 */
	public static boolean checkStatus(int port)
	{
		return checkStatus(port,false);
	}
	/**
	 * Method to check the status of the port
	 * @param port is a port number to check.
	 *@param checkRandomPorts is used to set whether the random ports
	 *                        already assigned should be considered
	 * @return true if the port is free otherwise false.
	 */

	public static boolean checkStatus(int port,boolean checkRandomPorts)
	{
		try
		{
			return checkStatusAndNotify(port, checkRandomPorts);
		}
		catch(Exception ex)
		{
		}
		return false;
	}

	public static boolean checkStatusAndNotify(int port,boolean checkRandomPorts) throws Exception
	{
		// Random ports given out earlier are treated as taken only when asked and when not showing
		// all resources.
		if(checkRandomPorts && !showAllResources)
		{
			if(alreadyAssignedRandomPorts.contains(port +""))
			{
				return false;
			}
		}
		try
		{
			// The port counts as free only if a server socket can bind to it.
			ServerSocket ss = new ServerSocket(port);
			ss.close();
			ss = null;
		}
		catch(Exception ex)
		{
			// For ports 2..1023 a bind failure is raised with a message for the caller.
			// checkStatus swallows it and returns false.
			if((port >1) && (port <1024))
			{

				String osName = System.getProperty("os.name").toLowerCase();

				String msg = "";
				if(osName.indexOf("windows") >=0)
				{
					msg = "Unable to use port "+port+". Port occupied by some other process.";
				}
				else
				{
					msg = "Unable to use port "+port+". Ports 1-1024 are allotted for system(or root)programs executed by privileged users";
				}


				throw new Exception(msg);

			}

			return false;
		}
		return true;
	}
	
	public static String readFileContent(String fileName)
	{
		// Lines are joined with "\n". If reading fails partway, the text read so far is returned.
		String content="";
		BufferedReader targetFileReader = null;
		try
		{
			targetFileReader=new BufferedReader(new FileReader(new File(fileName)));
			String line="";
			while((line=targetFileReader.readLine())!=null)
			{
				content+=line+"\n";
			}
			targetFileReader.close();
			targetFileReader=null;
		}
		catch(Exception ex){}
		finally
		{
			try
			{
				if(targetFileReader != null)
				{
					targetFileReader.close();
					targetFileReader=null;
				}
			}
			catch(Exception exc){}
		}
		
		return content;
	}
	

	public static void main(String args[])
	{
		// The home directory defaults to the current directory.
		if(args.length<=0){
		args = new String[] {"."};
		}
		// Appending "" turns an unset property into the text "null", so assign_randomport equals
		// "" only when the property is set to an empty string.
		String showAllArg = System.getProperty("showall.resources") + "";
		String assign_randomport = System.getProperty("assign.randomport") + "";
		
		if(System.getProperty("assign.randomport") == null) System.setProperty("standAloneTool","true");
		else System.setProperty("standAloneTool","false");
		
		if(showAllArg.equals("showAll") && !assign_randomport.equals("")){
		// The constructor overwrites the standAloneTool property set just above with its own
		// standalone argument.
		new WiFiManagerResourceCheck(args[0],true,true);
		}else if(!assign_randomport.equals(""))
			new WiFiManagerResourceCheck(args[0],false,false);
		else new WiFiManagerResourceCheck(args[0],true,false);
		// Reached only if init did not exit earlier with code 3.
		System.exit(0);
	}
}
