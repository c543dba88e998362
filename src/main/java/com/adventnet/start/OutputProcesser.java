/*
 * Callbacks that receive a process's output and error text, plus end-string and termination
 * events; starting is allowed by default.
 */
package com.adventnet.start;

public interface OutputProcesser {

	public default boolean canStartProcess() {
		return true;
	}

	public boolean processOutput(String processOutput);
	
	public boolean processError(String processError);

	public void endStringReached();
	
	public void terminated();
}
