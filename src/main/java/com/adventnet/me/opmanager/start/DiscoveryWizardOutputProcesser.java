package com.adventnet.me.opmanager.start;

import com.adventnet.start.OutputProcesser;

/**
 * Output processer for the discovery wizard process; finishes once the end string is printed.
 */
public class DiscoveryWizardOutputProcesser implements OutputProcesser{
		private StringBuffer strBuf = new StringBuffer();
		private StringBuffer errBuf = new StringBuffer();
	  private static String checkForFileName = "./conf/startup.txt";
		
	  private String[] endStrings={
		"Quitting"
	 };
	public DiscoveryWizardOutputProcesser() {
		
	}
	
	/** Process String from the input stream of the any process   */
	public boolean processOutput(String processInput) {
            strBuf.append(processInput);
	return isProcessFinished();
	}

	public boolean isProcessFinished() {
        for(int i=0;i<endStrings.length;i++) {
            // The process is finished once everything printed so far ends with "Quitting". strBuf
            // keeps the whole output for the life of this processer.
            if (endStrings[i] != null && strBuf.toString().endsWith(endStrings[i])) {
                System.out.println("");
                return true;
            }
        }
        return false;
    }

	/**
	 * Return true if the process encountered any errors
	 **/
	public boolean processError(String processInput){
		// Error output is only collected. It is never reported and never ends the process.
		errBuf.append(processInput);
		return false;
	}
	/**
	 * Called when ever the process is terminated
	 **/
	public void terminated(){
	}
	/**
	 * To be called whenever reached the end string
	 **/
	public void endStringReached(){
	}   
}
