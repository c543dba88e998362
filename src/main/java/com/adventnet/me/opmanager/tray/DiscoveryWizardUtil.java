package com.adventnet.me.opmanager.tray;

import com.adventnet.start.StartupUtil;

import java.awt.Font;
import java.awt.Window;

public class DiscoveryWizardUtil
{
	public static Font getDefaultFont()
	{
		return StartupUtil.getFont();
	}

	public static void centerWindow(Window win)
	{
		StartupUtil.centerWindow(win);
	}

	/**
	 * @return the four numbers of a dotted address, or null if it is not four numbers 0-255
	 */
	private static int[] getOctets(String address)
	{
		if(address == null)
		{
			return null;
		}
		String[] parts = address.trim().split("\\.", -1);
		if(parts.length != 4)
		{
			return null;
		}
		int[] octets = new int[4];
		for(int i=0;i<4;i++)
		{
			if(!parts[i].matches("\\d{1,3}"))
			{
				return null;
			}
			octets[i] = Integer.parseInt(parts[i]);
			if(octets[i] > 255)
			{
				return null;
			}
		}
		return octets;
	}

	/** An address is valid when it is four numbers 0-255, the first not 0 */
	public static boolean isIPValid(String ip)
	{
		int[] octets = getOctets(ip);
		return octets != null && octets[0] != 0;
	}

	/** A netmask is valid when its ones are contiguous from the left */
	public static boolean isNetmaskValid(String netmask)
	{
		int[] octets = getOctets(netmask);
		if(octets == null)
		{
			return false;
		}
		int mask = (octets[0] << 24) | (octets[1] << 16) | (octets[2] << 8) | octets[3];
		int hostBits = ~mask;
		return mask != 0 && (hostBits & (hostBits + 1)) == 0;
	}

	/**
	 * @return the default netmask of the address's class, or an empty string for an invalid address
	 */
	public static String getNetmask(String ip)
	{
		if(!isIPValid(ip))
		{
			return "";
		}
		int first = getOctets(ip)[0];
		if(first < 128)
		{
			return "255.0.0.0";
		}
		if(first < 192)
		{
			return "255.255.0.0";
		}
		return "255.255.255.0";
	}
}
