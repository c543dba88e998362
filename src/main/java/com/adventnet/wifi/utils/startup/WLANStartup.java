package com.adventnet.wifi.utils.startup;

import java.net.InetSocketAddress;
import java.net.Socket;

public class WLANStartup
{
	/**
	 * Method to check whether a server already answers on the given port of this machine
	 * @param port is the web server port
	 * @return true if a connection to the port is accepted; false otherwise or if port is not a port number.
	 */
	public static boolean isWiFiManagerAlreadyRunning(String port)
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress("localhost", Integer.parseInt(port.trim())), 2000);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch(Exception exc){}
		}
	}
}
