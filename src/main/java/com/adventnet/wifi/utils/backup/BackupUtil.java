/*
 * Static helpers for backup and restore: checking files, copying text files, collecting file and
 * directory names from an XML description, walking directory trees, and running the external
 * programs that start MySQL, start the server, dump the database and create a database. Command
 * lines are chosen by os.name in getCommand, getStartMysqlCommand and createDatabase.
 * executeCommand and the Unix branch of executeDumpCommand run commands with output and errors
 * merged, echo that text to stderr, and treat an exit status of 0 or below as success. printError
 * dumps a failed process's error stream. The MySQL user name and password are read from
 * WiFiManagerBackUp.
 */
package com.adventnet.wifi.utils.backup;

import com.adventnet.me.opmanager.util.GenUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class BackupUtil 
{
	/**
	 * Checks run in order and stop at the first failure, with the reason printed to stderr, so
	 * copyFile also refuses a source that is readable but not writable.
	 */
	protected static  boolean isEveryThingOk(File file) 
	{ 
		if(!file.exists())
		{
			System.err.println("The File: "+file+" "+"does not exist");
			return false;
		}
		if(!file.isFile())
		{
			System.err.println(String.valueOf(file)+" : "+"is not a file");
			return false;
		}
		if(!file.canRead())
		{
			System.err.println("The File: "+file+" "+"does not have read permission");
			return false;
		}
		if (!file.canWrite()) {
			System.err.println("The File: " + file+" "+"does not have write permission");
			return false;
		}
		return true;
	}

	/**
	 * The copy is read and written line by line, so every line in the copy ends with the platform
	 * separator that println writes, including a last line that had none. Null arguments, or a
	 * source that fails isEveryThingOk, leave the target untouched, and exceptions are printed
	 * rather than thrown.
	 */
	protected static void copyFile(File referenceFile,File copyAsFile) 
	{
		if(referenceFile == null || copyAsFile == null)
		{
			return;
		}
		BufferedReader reader =  null;
		PrintWriter writer = null;
		if(isEveryThingOk(referenceFile))
		{
			try
			{
				reader = new BufferedReader(new FileReader(referenceFile));
				writer = new PrintWriter(new BufferedWriter(
						new FileWriter(copyAsFile)));
				String inputLine = null;
				while((inputLine = reader.readLine()) != null)
				{
					writer.println(inputLine);
				}
			}
			catch (Exception e) 
			{
				System.err.println("Exception while copying file "+referenceFile.getAbsolutePath()+" "+"as"+" "+copyAsFile.getAbsolutePath());
				e.printStackTrace();
			}
			finally 
			{
				try 
				{
					// Any exception while closing is swallowed, so this method never throws to its
					// caller.
					reader.close();
					writer.flush();
					writer.close();
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}
	/**
	 * StringTokenizer drops empty tokens between adjacent commas, and each token is trimmed: "a,
	 * b,,c" gives [a, b, c].
	 */
	protected static Vector getFilesFromString(String fileNames)
	{
		Vector filesVector = new Vector();
		StringTokenizer stk = new StringTokenizer(fileNames,",");
		while(stk.hasMoreTokens())
		{
			filesVector.addElement(stk.nextToken().trim());
		}
		return filesVector;
	}
	/**
	 * Depth-first walk that adds each directory before its contents, so a parent always comes
	 * before its children in the vector. A path that is neither a file nor a directory, such as
	 * one that does not exist, adds nothing.
	 */
	protected static void recurseAndGetTheFiles(File root, Vector allFilesVector)
	{
		if (root.isFile()) 
		{
			allFilesVector.addElement(root);
			return;
		}
		if (root.isDirectory()) 
		{
			allFilesVector.addElement(root);
			File[] children = root.listFiles();
			for (int i = 0; i < children.length; i++) 
			{
				recurseAndGetTheFiles(children[i],allFilesVector);
			}
		}
	}
	/**
	 * Joins the FILE_NAMES and DIR_NAMES attributes of every FILES_TO_BACKUP or FILES_TO_RESTORE
	 * child of the root into comma lists under the keys "file" and "dir". For example, two such
	 * elements with FILE_NAMES "a" and "b" give file -> "a,b".
	 */
	protected static Hashtable getAllFileNames(String xmlFile) 
	{
		Hashtable filesHash = new Hashtable();
		XMLDataReader xmlDataReader = new XMLDataReader(xmlFile,false);
		XMLNode xmlnode = null;
		Vector xmlNodes = xmlDataReader.getRootChildNodes();
		Enumeration e = xmlNodes.elements();
		String filesNames = null,dirNames = null;
		boolean firstFlag = true;
		while(e.hasMoreElements()) 
		{
			xmlnode = (XMLNode)e.nextElement();
			// node type 4 is skipped
			if (xmlnode.getNodeType() ==  4) 
			{
					continue;
			}
			String nodeName = xmlnode.getNodeName();
			if (!(nodeName.equals("FILES_TO_BACKUP") || nodeName
					.equals("FILES_TO_RESTORE"))) 
			{
				continue;
			}
			// The first matching element starts each list and later ones append after a comma, so
			// element order in the XML is kept.
			if (firstFlag) 
			{
				filesNames = (String) xmlnode
						.getAttribute("FILE_NAMES");
				dirNames = (String) xmlnode
						.getAttribute("DIR_NAMES");
			} else 
			{
				filesNames += "," + (String) xmlnode
						.getAttribute("FILE_NAMES");
				dirNames += ","
						+ (String) xmlnode.getAttribute("DIR_NAMES");
			}
			firstFlag = false;
		}
		// A key is left out while its joined value is still null, as when no matching element
		// exists, so callers must handle a missing key.
		if(filesNames != null) 
		{
			filesHash.put("file",filesNames);
		}
		if(dirNames != null) 
		{
			filesHash.put("dir",dirNames);
		}
		return filesHash;
	}
	
	/**
	 * Returns after a fixed six-second pause whether or not the startup command has finished or
	 * succeeded.
	 */
	public static void startMysql()
	{
		try
		{
			System.out.println("starting mysql ");
			RunMysql runMsql=new RunMysql();
			runMsql.start();
			Thread.sleep(6000);					
		}
		catch(Exception ioex)
		{
			ioex.printStackTrace();
		}
	
	}
	
	/**
	 * Runs the command from getStartMysqlCommand, built from the mysql.home and nms.home
	 * properties, and waits for it to end. A positive exit status dumps the process's error
	 * stream.
	 */
	private static class RunMysql extends Thread
	{
		public RunMysql()
		{
			super("BackUp_Mysql");
		}
		public void run()
		{
			try
			{				
				int  exitVal= -1;				
				Properties prop=System.getProperties();
				String home= System.getProperty("nms.home");				
				String sqlhome = System.getProperty("mysql.home");			
				Process proobj=Runtime.getRuntime().exec(getStartMysqlCommand(sqlhome,home));
				exitVal= proobj.waitFor();
				if(exitVal > 0)
				{
					printError(proobj);
				}	
			}
			catch(Exception ex)
			{
				ex.printStackTrace();	
			}	
		}
	}
	
	// This method is for starting WiFiManager server
	public static boolean startWiFiManager()
	{
		// Runs the .bat launcher on Windows and the .sh launcher on every other system from
		// nms.home/bin through executeCommand, and returns its result. Any exception gives false.
		try
		{
			Properties prop=System.getProperties();
			String home= System.getProperty("nms.home");
			String osname = prop.getProperty("os.name");
			String cmd = null;
			if (osname != null && osname.startsWith("Windows")) 
			{	
				cmd = "StartWiFiManagerServer.bat ";
			}else
			{
				cmd = "StartWiFiManagerServer.sh";
			}
			if (cmd == null)
			{
				return true;
			}
			return executeCommand(getCommand(home+File.separator+"bin", cmd));			
		}	
		catch(Exception ioex)
		{
			ioex.printStackTrace();
			return false;
		}
		
	}
	
	
	
	/**
	 * The command is resolved against home/bin and run through the interpreter that getCommand
	 * picks.
	 */
	public static boolean executemysqlCommand(String cmd, String home) throws Exception
	{		
		return executeCommand(getCommand(home+File.separator+"bin", cmd));
	}
	
	/**
	 * Dumps the WiFiManagerDB database to backup.sql in backupDir, connecting through the
	 * mysql.socket file in home on the given port. The ">" redirect needs a shell, so the line
	 * runs under cmd /c on Windows and under sh -c elsewhere.
	 */
	public static boolean executeDumpCommand( String home,
			String mysqlPort,
			String backupDir) throws Exception
	{
		
		System.err.println( "DEBUG : backupDir == " + backupDir );
		try
		{
			Properties prop = System.getProperties();
			String osName = prop.getProperty("os.name");
			System.err.println( "DEBUG: BackUp run on OS: " + osName );
			if (osName != null && osName.startsWith( "Windows")) 
			{	
				// The quotes around the output path keep a backupDir that contains spaces together
				// as one shell word.
				String cmd = "mysqldump -u " +
					WiFiManagerBackUp.getMysqlUserName()
					+ " --socket=" +
					home + "\\mysql.socket " 				
					+ " -e --comments=0 --port=" +
					mysqlPort + 
					" WiFiManagerDB > " 
					+"\"" + backupDir		
					+ "\\backup.sql\"";	
				return executeCommand(getCommand(home+File.separator+"bin", cmd ));
			}
			else 
			{	
				String cmd = "mysqldump -u " +
				WiFiManagerBackUp.getMysqlUserName()
				+ " --socket=" +
				home + "/mysql.socket " 				
				+ " -e --comments=0 --port=" +
				mysqlPort + 
				" WiFiManagerDB > "
				+"\"" + backupDir
				+ "/backup.sql\"";					
						
				// Same interpreter form as getCommand's Unix branch, run inline with errors merged
				// into the output.
				String dumpcmd = home+File.separator+"bin/"+cmd;									
				
				Process  proobj=new ProcessBuilder("sh", "-c", dumpcmd).redirectErrorStream(true).start();
				DataInputStream in = new DataInputStream(proobj.getInputStream());
				boolean tContinue =true;	    	        
				byte[] buf=new byte[256];			
				try
				{
					int cbRead;
					while((cbRead=in.read(buf)) != -1)
					{
						// This String constructor turns each byte into the char with that low
						// byte, so non-ASCII output shows as Latin-1 characters. A text line may
						// also be split across two 256-byte reads.
						System.err.println(new String(buf,0,0,cbRead));     	  	
					}		
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					GenUtil.close(in);
				}					
				int test=proobj.waitFor();
				System.out.println("process output=="+test);		
				// Exit status 0 or below counts as success. A positive status goes through
				// printError and then returns false.
				if(test <= 0)
				{
					return true;
				}
				else
				{
					printError(proobj);
				}
				return false;
			}
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
			return false;
		}
		
		
	}
	
	/**
	 * Prints each argument, runs the array with errors merged into the output, echoes that text to
	 * stderr, waits, and returns true for an exit status of 0 or below. A null array, a positive
	 * status or an exception gives false.
	 */
	public static boolean executeCommand(String[] cmd) throws Exception
	{
		if(cmd == null)
		{
			System.err.println( "Command is null");
			Thread.dumpStack();
			return false;
		}
			
		try
		{
			for(int i=0;i<cmd.length;i++)
			{
				System.err.println("DEBUG: Execute Command["+i+"]="+cmd[i]);
			}
			// the error stream is read with the output, so that neither fills up and stops the command
			Process  proobj=new ProcessBuilder(cmd).redirectErrorStream(true).start();
			DataInputStream in = new DataInputStream(proobj.getInputStream());
			boolean tContinue =true;	    	        
			byte[] buf=new byte[256];			
			try
			{
				int cbRead;
				while((cbRead=in.read(buf)) != -1)
				{
					System.err.println(new String(buf,0,0,cbRead));     	  	
				}		
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally 
			{
				GenUtil.close(in);
			}					
			// waitFor is reached only after the output stream ends, so reading first keeps a
			// chatty process from blocking on a full pipe.
			int test=proobj.waitFor();
			System.out.println("process output=="+test);		
			if(test <= 0)
			{
				return true;
			}
			else
			{
				printError(proobj);
			}
			return false;
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
		}
		return false;		
	}
	
	/**
	 * Builds a single command string for Runtime.exec. For example, path "/opt/app" and mysqlhome
	 * "/opt/mysql" on Linux give "sh /opt/app/bin/startMySQL.sh /opt/mysql".
	 */
	public static String getStartMysqlCommand(String mysqlhome,String path)
	{
		// Backslash forms serve only the Windows branches; the Unix branch uses the arguments
		// unchanged.
		String appPath = path.replace('/', '\\');
    	String mysqlhometmp = mysqlhome.replace('/', '\\');    	
    	String commandToExecute="";
    	// Any name that starts with Windows and lacks 95 and 98 counts as NT-family, so a name
    	// such as "Windows 10" takes this branch.
    	if (System.getProperty("os.name").equalsIgnoreCase("windows nt") || 
    				System.getProperty("os.name").equalsIgnoreCase("windows 2000") || 
    				System.getProperty("os.name").equalsIgnoreCase("windows xp")   ||
    				System.getProperty("os.name").equalsIgnoreCase("Windows 2003") ||
    				(System.getProperty("os.name").startsWith("Windows") && System.getProperty("os.name").indexOf("95") < 0 && System.getProperty("os.name").indexOf("98") < 0))
    	{
    		// cmd /c strips one outer pair of quotes, so the doubled quotes leave the quoted
    		// script path and argument intact.
    		commandToExecute = "cmd /c "+"\"\""+appPath+"\\bin\\startMySQL\""+" \""+mysqlhometmp+"\"\"" ;
    	}
    	else if (System.getProperty("os.name").indexOf("95") >= 0 || 
    	System.getProperty("os.name").indexOf("98") >= 0 ) 
    	{
    	     commandToExecute = "command.com /c "+"\""+appPath+"\\bin\\startMySQL\""+" "+"\""+mysqlhometmp+"\"";
    	}
    	else if (System.getProperty("os.name").equals("SunOS")
    				||System.getProperty("os.name").startsWith("Linux")
    				||!System.getProperty("os.name").startsWith("Windows"))
    	{
    		commandToExecute = "sh " + path + "/bin/startMySQL.sh "+mysqlhome;
    	}
     	return commandToExecute;
	}	
	
	/**
	 * Copies the process's error stream to stderr in 256-byte pieces and closes it. Read errors
	 * are printed, not thrown.
	 */
	public static void printError(Process _pro) throws Exception
	{	    	   
    		DataInputStream in = new DataInputStream(_pro.getErrorStream());
    		boolean tContinue =true;	    	        
    		byte[] buf=new byte[256];
    		
    		try
    		{
    			int cbRead;
    			while((cbRead=in.read(buf)) != -1)
    			{
    			      System.err.println(new String(buf,0,0,cbRead));     	  	
    			}		
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    		finally
    		{
    			GenUtil.close(in);
    		}
    }
	
	/**
	 * The whole command line is put in the last array element, so cmd /c, command.com /c or sh -c
	 * parses its arguments and redirects. For example, ("/opt/app/bin", "x.sh") on Linux gives
	 * ["sh", "-c", "/opt/app/bin/x.sh"].
	 */
	public static String[] getCommand(String path,String command)
	{
		// Converted copies serve only the Windows forms; the Unix form joins the original path and
		// command with "/".
		String appPath = path.replace('/', '\\');
		String cmd = command.replace('/','\\');
		
		if (System.getProperty("os.name").equalsIgnoreCase("windows nt") || 
				System.getProperty("os.name").equalsIgnoreCase("windows 2000")|| 
				System.getProperty("os.name").equalsIgnoreCase("windows xp") ||
				System.getProperty("os.name").equalsIgnoreCase("Windows 2003") ||
				(System.getProperty("os.name").startsWith("Windows") && System.getProperty("os.name").indexOf("95") < 0 && System.getProperty("os.name").indexOf("98") < 0))
		{
			return new String[]{"cmd","/c", appPath + "\\" + cmd};
		}
		else if (System.getProperty("os.name").indexOf("95") >= 0 || 
				System.getProperty("os.name").indexOf("98") >= 0 ) 
		{
			return new String[]{"command.com ","/c",appPath + "\\" + cmd};
		}
		else if (System.getProperty("os.name").equals("SunOS")
				||System.getProperty("os.name").startsWith("Linux")
				||!System.getProperty("os.name").startsWith("Windows"))
		{
			return new String[]{"sh", "-c", path + "/" + command};
		}
		return null;
	}
	
	/**
	 * Runs mysqladmin from mysqlhome/bin with credentials, port and host to create dataBaseName,
	 * and treats an exit status of 0 or below as success. The process output is not read here, and
	 * exceptions give false.
	 */
	public static boolean createDatabase(String mysqlhome, String mysqlPort,String dBServerName
			,String dataBaseName)
	{
		try
		{
			// Only the Windows branches use this backslash path, and only the NT-family one quotes
			// the executable. Linux and other systems use mysqlhome as given.
			String appPath = mysqlhome.replace('/', '\\');
			String commandToExecute="";
			if (System.getProperty("os.name").equalsIgnoreCase("windows nt") || 
					System.getProperty("os.name").equalsIgnoreCase("windows 2000") || 
					System.getProperty("os.name").equalsIgnoreCase("windows xp")   ||
					System.getProperty("os.name").equalsIgnoreCase("Windows 2003") ||
					(System.getProperty("os.name").startsWith("Windows") && System.getProperty("os.name").indexOf("95") < 0 && System.getProperty("os.name").indexOf("98") < 0))
			{
				commandToExecute = "\""+appPath+"\\bin\\mysqladmin\"";
				commandToExecute = addUserAndPassword(commandToExecute);
				commandToExecute = commandToExecute+" --port="+mysqlPort+" -h "+dBServerName+" create "+dataBaseName;
			}
			else if (System.getProperty("os.name").indexOf("95") >= 0 || 
					System.getProperty("os.name").indexOf("98") >= 0 ) 
			{
				commandToExecute = appPath+"/bin/mysqladmin ";
				commandToExecute = addUserAndPassword(commandToExecute);
				commandToExecute = commandToExecute+" --port="+mysqlPort+" -h "+dBServerName+" create "+dataBaseName;
			}
			else if (System.getProperty("os.name").startsWith("Linux"))
			{
			
				commandToExecute = mysqlhome+"/bin/mysqladmin ";
				commandToExecute = addUserAndPassword(commandToExecute);
				commandToExecute = commandToExecute+" --port="+mysqlPort+" -h "+dBServerName+" create "+dataBaseName;
			}
			else if (System.getProperty("os.name").equals("SunOS") || !System.getProperty("os.name").startsWith("Windows"))
			{
				commandToExecute = mysqlhome+"/bin/mysqladmin ";	
				commandToExecute = addUserAndPassword(commandToExecute);
				commandToExecute = commandToExecute+" --port="+mysqlPort+" -h "+dBServerName+" create "+dataBaseName;
			}
			Process  createDBProcess = Runtime.getRuntime().exec(commandToExecute);			
			int exitVal= createDBProcess.waitFor(); 
			System.err.println("DEBUG : createDBProcess exitVal == "+exitVal);
			if( exitVal <=0 )
			{
				return true;
			}			
			return false;
		}
		catch(Exception  ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds "-u" followed by the user name, and adds --password= only when the password is non-null
	 * and not blank after trimming. For example, user "root" with an empty password gives "... -u
	 * root".
	 */
	private static String addUserAndPassword(String commandToExecute) 
	{
		commandToExecute =commandToExecute + " -u "+WiFiManagerBackUp.mysqlUserName;
		if(WiFiManagerBackUp.mysqlPassword != null && !WiFiManagerBackUp.mysqlPassword.trim().equals(""))
		{
			commandToExecute =commandToExecute +" --password=" + WiFiManagerBackUp.mysqlPassword;
		}
		return commandToExecute;
	}
}
