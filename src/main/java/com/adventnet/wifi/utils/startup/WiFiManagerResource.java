package com.adventnet.wifi.utils.startup;

/** A resource of WiFiManager that needs a port: its port from the setEnv file and the new port given to it. */
public class WiFiManagerResource
{
	private int portNumber;
	private int newPortNumber;
	private String name;
	private String processId;
	private String type;
	private String description;
	private int lowerLimit;
	private boolean status = false;

	public WiFiManagerResource(int portNumber, String name, String processId, String type, String description)
	{
		this.portNumber = portNumber;
		this.newPortNumber = portNumber;
		this.name = name;
		this.processId = processId;
		this.type = type;
		this.description = description;
	}

	public int getPortNumber()
	{
		return portNumber;
	}

	public int getNewPortNumber()
	{
		return newPortNumber;
	}

	public void setNewPortNumber(int newPortNumber)
	{
		this.newPortNumber = newPortNumber;
	}

	public String getProcessName()
	{
		return name;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	public int getLowerLimit()
	{
		return lowerLimit;
	}

	public void setLowerLimit(int lowerLimit)
	{
		this.lowerLimit = lowerLimit;
	}

	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	/**
	 * Checks whether the new port is free and keeps that as the status
	 * @return true if the new port is free
	 */
	public boolean checkStatus()
	{
		status = WiFiManagerResourceCheck.checkStatus(newPortNumber);
		return status;
	}
}
