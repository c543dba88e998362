package com.adventnet.me.opmanager.tray;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Filters single typed characters against the allowed set. A null set accepts everything.
 */
public class CustomTextDocument extends PlainDocument
{
	private String allowed = null;
	public void insertString(int offs,String str,AttributeSet attr) throws BadLocationException
	{
		if(allowed == null)
		{
			/*let the parent class handle it.*/
			super.insertString(offs,new String(str),attr);
			return;
		}
		/*
		* str is the string that you are trying to insert.
		* pasted text (more than one character) is inserted as is.
		*/
		if(str != null && str.length() > 1)
		{
			super.insertString(offs,new String(str),attr);
			return;
		}
		// A single character is accepted only if it appears in allowed. An empty string always
		// passes.
		if(allowed.indexOf(str) != -1)
		{
			/* let the parent class handle it */
			super.insertString(offs,new String(str),attr);
			return;
		}
		/** not inserting it into the document.
		 * super.insertString(0,"",null) does not 
		 * insert anything into the document.
		 */
		super.insertString(0,"",null);
	}
	/**
	 * Constructor for this class.
	 * @param allowed the characters that may be typed.
	 */
	public CustomTextDocument(String allowed)
	{
		this.allowed = allowed;
	}
	
}
