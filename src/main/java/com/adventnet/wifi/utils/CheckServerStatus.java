/*
 * Exits with status 1 when the WLANStartup check finds a server already running on the port named
 * by the webserver.port system property, and with 0 otherwise or when that port is "-1".
 */
package com.adventnet.wifi.utils;

import com.adventnet.wifi.utils.startup.WLANStartup;

public class CheckServerStatus
{	
	public static void main(String[] args) throws Exception
	{
		String port = System.getProperty("webserver.port");
		if(!"-1".equals(port))
		{
			if(WLANStartup.isWiFiManagerAlreadyRunning(port))
			{
				System.exit( 1 );
			}
			else
			{
				System.exit( 0 );
			}
		}
		else
		{
			System.exit( 0 );
		}
	}
}
