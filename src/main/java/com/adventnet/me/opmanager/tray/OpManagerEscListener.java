/*
 * Closes a window when an action arrives whose command equals the text given at construction, by
 * hiding and then disposing it. If the exit flag is set, it then ends the JVM with status 1.
 */
package com.adventnet.me.opmanager.tray;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

public class OpManagerEscListener implements ActionListener,Serializable
{

	private String cancelText="Cancel";
	private Window window;
	private boolean exit=false;
	public OpManagerEscListener(Window win,String text,boolean exit)
	{
		cancelText=text;
		window=win;
		this.exit=exit;
	}


	public void actionPerformed(java.awt.event.ActionEvent e) 
	{
		if(e.getActionCommand().equals(cancelText))
		{
			window.setVisible(false);
			window.dispose();
			if(exit)
			{
				System.exit(1);
			}
		}
		
	}
}
