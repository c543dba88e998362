/*
 * Draws each table body cell as a new borderless JButton with the value left-aligned in the
 * default wizard font. Rows are striped white and light grey, and selected rows get a lavender
 * background.
 */
package com.adventnet.me.opmanager.tray;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomCellRenderer extends DefaultTableCellRenderer{
	public Component getTableCellRendererComponent(JTable table,Object value ,boolean isSelected,boolean hasFocus,int row, int column)
	{

		// Called only for its side effects on this renderer; the component actually returned is
		// the new button.
		super.getTableCellRendererComponent(table, value, isSelected,hasFocus,row,column);

		JButton renderer = null;
		

		// String concatenation turns a null value into the text "null".
		renderer  =  new JButton(""+value);
		renderer.setBorderPainted(false);			
		renderer.setFont(DiscoveryWizardUtil.getDefaultFont());
		renderer.setHorizontalTextPosition(JLabel.LEFT);
		renderer.setHorizontalAlignment(JLabel.LEFT);

		// Row 0 is white and row 1 grey; the selection check after this overrides either stripe.
		if(row%2==0)
			renderer.setBackground(Color.white);
		else
			renderer.setBackground(new Color(229,229,229));
		if(isSelected)
			renderer.setBackground(new Color(204,204,255));
	
		return renderer;
	}

}
