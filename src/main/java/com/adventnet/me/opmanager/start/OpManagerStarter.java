/*
 * Launches, in order, the commands that a process-info XML file lists under the process name given
 * on the command line. main chooses the file, and executeProcess walks the command lists that
 * ProcessInfoParser built. For each command it may skip a discovery-wizard step, create an
 * optional output processer that can stop the whole run, start the command, and attach stream
 * readers. A shared volatile flag, set by an inner processer when the output reports termination
 * or its end string, holds the loop until one command is done before the next starts. A waited
 * command that exits with 1 makes the file be read again and the list restart.
 */
package com.adventnet.me.opmanager.start;

import com.adventnet.start.OutputProcesser;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class OpManagerStarter {
    /**
     * Static but also written by the one-argument constructor, so the last file given is the one
     * parsed again after an exit code of 1.
     */
    private static String processInfoFileName = "./conf/opmanager_processinfo.xml";
    private static String checkForFileName =  "./conf/startup.txt";
    private static final String DISCOVERYWIZARD = "DiscoveryWizard";
    private static ProcessInfoParser parser;
    /**
     * Set from the inner processer's callbacks and polled by executeProcess; volatile so the
     * polling loop sees a change made from another thread.
     */
    private volatile boolean previousProcessEnded;

    public OpManagerStarter() throws Exception {
        this(processInfoFileName);
    }

    public OpManagerStarter(String processInfoFileName) throws Exception {
        this.processInfoFileName = processInfoFileName;
        this.parser = new ProcessInfoParser(processInfoFileName);
    }

    public static void main(String args[]) throws Exception {
		// A process name is required; without one the starter exits with status 0.
		if(args.length < 1) {
			System.out.println("Useage : java OpManagerStarter <Process name>");
			System.exit(0);
		}
		// The optional second argument replaces the default file only if that path exists;
		// otherwise the default is kept.
		if(args.length > 1) {
			String tempPifile = args[1];
			File testFileObj = new File(tempPifile);
			if(testFileObj.exists()){
				processInfoFileName = tempPifile;
			}
			else {
				System.out.println("Wrong ProcessInfo conf File. Using default ProcessInfo File");
			}
		}
		// The no-argument constructor reads processInfoFileName after main may have replaced it,
		// so the chosen file is the one parsed.
		OpManagerStarter emst = new OpManagerStarter();
		emst.executeProcess(args[0]);	
		// Exits after executeProcess returns, including after any re-read runs.
		System.exit(0);
    }

    /*
     * Returns true if the file (startup.txt) does not exists... So that the presence of
     * file ensures that the discovery wizard has been run atleast once.. 
     */
    private boolean isFirstTime(){
        // Returns false only when the startup file exists; a failed check falls through to true,
        // so the wizard still runs.
        try{
            File checkFile = new File(checkForFileName);
            if ((checkFile != null) && (checkFile.exists())){
                System.out.println(" File Does not exists.. ");
                checkFile = null;
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception xpc){
            System.out.println("Exception while checking for startup file");
            xpc.printStackTrace();
        }
        return true;
   }

    /*
     * The function executes the commands specified for the processName...
     * This command can execute multiple commands...
     */
    protected String executeProcess(String processName) {
        boolean reRead = false;
        // Each element is the five-item list from ProcessInfoParser: command text, wait flag,
        // processer class, environment vector, command name, read below by those indexes.
        Vector commands = parser.getProcessInfo(processName);
        Enumeration enu = commands.elements();
        while(enu.hasMoreElements()) {
            // Reset for each command so the wait loop below waits on this command alone.
            previousProcessEnded = false;
            ArrayList commandAttrs =(ArrayList) enu.nextElement();
			try{
					String commandName = (String)commandAttrs.get(4);
					// A command named DiscoveryWizard is skipped once the startup file exists.
					if(commandName != null && commandName.equals(DISCOVERYWIZARD)){
						System.out.println(" In check for first Time...");
						if(!isFirstTime())
							continue;
					}

                    String opProc = commandAttrs.get(2).toString();
                    OutputProcesser opp = null;
                    // An empty OutputProcesser attribute means no processer; when one exists and
                    // refuses to start, break stops this and every later command.
                    if(opProc != null && !opProc.trim().equals("")) {
                            opp = (OutputProcesser)Class.forName(opProc).newInstance();
                            if(!opp.canStartProcess()) {
                                    break;
                            }
                    }
                    String command = commandAttrs.get(0).toString();
                    // Each entry goes to exec unchanged, which expects NAME=value strings; when
                    // this array is given, the child gets only these variables.
                    Vector envVarVect =(Vector) commandAttrs.get(3);
                    System.out.println("Executing command \n "+command+" \n with the environment variables "+envVarVect);
                    int envVarSize = envVarVect.size();
                    Process process = null;
                    if(envVarSize > 0) {
                            String[] envVars = new String[envVarSize];
                            int i=0;
                            Enumeration envVarEnum = envVarVect.elements();
                            while(envVarEnum.hasMoreElements()){
                                    envVars[i++] = envVarEnum.nextElement().toString();
                            }
                            process = Runtime.getRuntime().exec(command, envVars);
                    }
                    else{
                            // With no variables listed, the child inherits this process's
                            // environment.
                            process = Runtime.getRuntime().exec(command);
                    }
                    StreamReader insr = null;
                    StreamReader errsr = null;
                    insr = new StreamReader(process,true);
                    errsr = new StreamReader(process,false);
                    // The configured processer is attached to both readers so it receives both
                    // output and error text.
                    if(opp != null) {
                            insr.addOutputProcesser(opp);
                            errsr.addOutputProcesser(opp);
                    }
                    OutputProcesser op = new OutputProcesser() {
                        public boolean processOutput(String op) {
                            return false;
                        }
                        public boolean processError(String op) {
                            return false;
                        }
                        public void terminated() {
                            previousProcessEnded = true;
                        }
                        public void endStringReached() {
                            previousProcessEnded = true;
                        }
                    };
                    insr.addOutputProcesser(op);
                    errsr.addOutputProcesser(op);
                    insr.startReading();
                    errsr.startReading();
                    // Polls every 100 ms; an interrupt ends the wait early and the loop goes on to
                    // the exit handling.
                    while(!previousProcessEnded) {
                            try{
                                Thread.sleep(100);
                            }  
                            catch (InterruptedException iex){
                                    break;
                            }
                    }
					insr.removeOutputProcesser(op);
					errsr.removeOutputProcesser(op);
                    // Boolean.valueOf is true only for "true" in any case, so an empty or missing
                    // attribute means the exit code is never awaited.
                    boolean waitForTerminate = Boolean.valueOf(commandAttrs.get(1).toString()).booleanValue();
                    if(waitForTerminate) {
                        int exitValue = process.waitFor();
                        // Exit 2 or 3 ends the starter; exit 1 parses the file again and breaks,
                        // so the call below restarts the whole list; any other code moves on to
                        // the next command.
                        if(exitValue == 2 || exitValue == 3) {
                            System.exit(0); 
                        }
                        else if(exitValue == 1) {
                            parser = new ProcessInfoParser(processInfoFileName);
                            reRead = true;
                            break;
                        } 
                    }
			}catch(Exception e) {
                    // A failure in one command is logged and the loop continues with the next.
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
        }
        if(reRead) {
            // Recursion runs the newly parsed list from its first command, and repeats each time a
            // waited command exits with 1.
            executeProcess(processName);
        }
        return null;
    }
}
