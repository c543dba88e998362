package com.adventnet.me.opmanager.beans;

import com.adventnet.me.opmanager.tray.CustomTextDocument;

import javax.swing.JTextField;

/** A text field for an IPv4 address: only digits and dots can be typed. */
public class IPTextField extends JTextField
{
	public IPTextField()
	{
		super(new CustomTextDocument("0123456789."), null, 15);
	}
}
