/*
 * Contract for a startup action that runs with operational properties and command-line arguments.
 */
package com.adventnet.start;

import java.util.Properties;

public interface InvokeClass {
	
	public void executeProgram(Properties operationalParam, String[] args);
	
}
