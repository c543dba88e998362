/*
 * Shows one row per resource with its name, description, current port and an editable new-port
 * field. Pressing OK checks the fields in order, and the first field that fails shows an error and
 * takes the focus. Only when every field passes are the new ports and a true status written into
 * the resources and the dialog disposed. The caller then reads the changed resources through
 * getUserInput.
 */
package com.adventnet.wifi.utils.startup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Asks the user for new ports for the resources whose ports are not free. */
public class PortCheckUI extends JDialog implements ActionListener
{
	private Vector resources;
	private JTextField[] portFields;
	JButton okButton = new JButton("OK");

	public PortCheckUI(Vector resources)
	{
		this.resources = resources;
		setTitle("WiFiManager");
		// One header row plus one row per resource, four columns each; two resources give a 3 x 4
		// grid.
		JPanel listPanel = new JPanel(new GridLayout(resources.size() + 1, 4, 10, 5));
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		listPanel.add(new JLabel("Name"));
		listPanel.add(new JLabel("Description"));
		listPanel.add(new JLabel("Port"));
		listPanel.add(new JLabel("New Port"));
		// Field i belongs to resources.get(i), and both loops in actionPerformed depend on that
		// index match.
		portFields = new JTextField[resources.size()];
		for(int i=0;i<resources.size();i++)
		{
			WiFiManagerResource resource = (WiFiManagerResource)resources.get(i);
			listPanel.add(new JLabel(resource.getProcessName()));
			listPanel.add(new JLabel(resource.getDescription()));
			listPanel.add(new JLabel(resource.getPortNumber()+""));
			// The field starts with the new port, which the resource sets equal to its current
			// port until it is changed.
			portFields[i] = new JTextField(resource.getNewPortNumber()+"", 6);
			listPanel.add(portFields[i]);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("  The following ports needed by WiFiManager are not free. Please give new ports."), BorderLayout.NORTH);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		// Enter in any field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The ports are gathered first so that no resource is changed unless every field passes.
		int[] newPorts = new int[portFields.length];
		for(int i=0;i<portFields.length;i++)
		{
			String msg = null;
			try
			{
				newPorts[i] = Integer.parseInt(portFields[i].getText().trim());
				// A false result from the check is reported as the port being in use.
				if(!WiFiManagerResourceCheck.checkStatusAndNotify(newPorts[i], true))
				{
					msg = "Port "+newPorts[i]+" is in use. Please give another port.";
				}
			}
			catch(NumberFormatException nfe)
			{
				msg = portFields[i].getText()+" is not a port number.";
			}
			catch(Exception ex)
			{
				msg = ex.getMessage();
			}
			if(msg != null)
			{
				JOptionPane.showMessageDialog(this, msg, "WiFiManager", JOptionPane.ERROR_MESSAGE);
				portFields[i].requestFocus();
				// Returning here leaves the later fields unchecked and every resource unchanged.
				return;
			}
		}
		for(int i=0;i<portFields.length;i++)
		{
			WiFiManagerResource resource = (WiFiManagerResource)resources.get(i);
			resource.setNewPortNumber(newPorts[i]);
			resource.setStatus(true);
		}
		dispose();
	}

	/** @return the resources with the new ports given to them */
	public Vector getUserInput()
	{
		// This is the same Vector given to the constructor, changed in place once OK succeeds and
		// holding the original values before that.
		return resources;
	}
}
