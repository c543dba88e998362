/*
 * Startup action that logs its call to standard error, then asks the Java Service Wrapper to stop
 * with exit code 0.
 */
package com.adventnet.start;

import java.util.Properties;

import org.tanukisoftware.wrapper.WrapperManager;

public class ShutDownWrapper implements InvokeClass{
	public void executeProgram(Properties operationalParams,String[] args)
	{
		System.err.println(" ShutDownWrapper :  executeProgram called.... ");
		WrapperManager.stop(0);

	}
}
