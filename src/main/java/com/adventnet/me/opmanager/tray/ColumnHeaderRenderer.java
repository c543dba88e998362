/*
 * Draws every table header cell with one shared JButton, showing the column name in black on a
 * blue background. setIcon and setFont change that same button, so they apply to every column
 * rendered afterwards.
 */
package com.adventnet.me.opmanager.tray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColumnHeaderRenderer implements TableCellRenderer
{
	private JButton butt = new JButton();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String columnName = table.getColumnName(column);
		// the one button keeps the font and icon set on this renderer
		JButton headerRenderer = butt;
		headerRenderer.setText(columnName);
		// Top and bottom margins of 1 pixel and side margins of 7 pixels keep the header row
		// compact.
		headerRenderer.setMargin(new Insets(1,7,1,7));

		// blue colour..
		headerRenderer.setBackground(new Color(52,61,171));
		headerRenderer.setForeground(Color.black);

		return headerRenderer;
	}

	public void setIcon(Icon hIcon)	
	{
		butt.setIcon(hIcon);
	}
	public void setFont(Font headerFont)
	{
		butt.setFont(headerFont);
	}
	public Font getFont()
	{
		return butt.getFont();
	}

}
