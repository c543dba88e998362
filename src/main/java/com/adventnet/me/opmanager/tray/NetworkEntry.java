/*
 * Shows a modal dialog where the user types a network address and a netmask, checks them, and then
 * either appends them as a new row to a table model given by the caller or, in edit mode,
 * overwrites the row at a given index. The constructors only store the table, the values to edit
 * and the mode. The components are built later by init, which setVisible(true) calls and which
 * runs initVariables, setUpGUI, setUpProperties and setUpConnections in that order. Button clicks
 * go through handleAction, which validates with checkAndAddIPAddress and records the outcome in
 * isCancelled and valueChanged, for the caller to read once the modal dialog returns.
 */
package com.adventnet.me.opmanager.tray;

import com.adventnet.apiutils.ParameterChangeListener;
import com.adventnet.apiutils.ParameterObject;
import com.adventnet.apiutils.Utility;
import com.adventnet.me.opmanager.beans.IPTextField;
import com.adventnet.me.opmanager.util.GenUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public class NetworkEntry extends JDialog  implements ParameterChangeListener
{
  /**
   * Set once init has built the components, so later shows skip the build. The running flag only
   * tracks calls to start and stop.
   */
  private boolean initialized = false;
  private Applet  applet = null;
  private boolean running = false;

  JPanel Top = null;
  JPanel JPanel1 = null;
  JPanel JPanel21 = null;
  JLabel heading = null;
  JSeparator JSeparator22 = null;
      IPTextField ipAddress = null;
      IPTextField netMask = null;
  JLabel ipadd = null;
  JLabel nmask = null;
  JLabel JLabel3 = null;
  JCheckBox isDHCP = null;
      JPanel JPanel2 = null;
      JPanel JPanel3 = null;
	JButton addButton = null;
	JButton closeButton = null;
	JSeparator JSeparator1 = null;
  GridBagConstraints cons = new GridBagConstraints();
  Insets inset;
	private ParameterObject po = null;

 	/**
 	 * Base name of the properties file that init loads from the html folder under the working
 	 * directory.
 	 */
 	private String  localePropertiesFileName="DiscoveryWizard";
        /**
         * Static, so every instance shares whichever bundle an init call loaded last.
         */
        static PropertyResourceBundle resourceBundle = null;
	/**
	 * Starts true, so closing by Escape or by the window frame leaves the dialog reported as
	 * cancelled. Only a successful add or update sets it to false.
	 */
	private boolean isCancelled = true;
	/**
	 * Edit mode and the table row it rewrites. Only the five-argument constructor sets these.
	 */
	private boolean modify = false;
	private int modifyIndex = 0;
	private DefaultTableModel tableModel = null;
	/**
	 * Values to pre-fill in edit mode. init applies them after the fields are built.
	 */
	private String ipaddr = null;
	private String netmask = null;
	/**
	 * Set once a row has been added to or updated in the table model.
	 */
	private boolean valueChanged = false;

	/**
	 * @return	whether the value is changed or not
	 */
	public boolean isValueChanged() 
	{
		return valueChanged;
	}

	/**
	 * @return	whether the dialog is cancelled or not
	 */
	public boolean isCancelled() 
	{
		return isCancelled;
	}

  public void setVisible(boolean b) 
  {
  	// On a later show the address field is reset before init runs, and init's pre-fill then
  	// restores the edit value if there is one. On the first show the fields do not exist yet, so
  	// this step is skipped.
  	if(ipAddress != null)
	{
		ipAddress.setText("0.0.0.0");
		ipAddress.requestFocus();
	}
      	if (b) 
	{
          init();
          start();
        }
        else 
	{
          stop();
        }
        super.setVisible(b);
  }    
  public void stop() 
  {
        if (!running) 
	{
          return;
        }
        running = false;
  }
  public void start() 
  {
        if (running) 
	{
          return;
        }
        running = true;
  }
  public void init() 
  {
        // The bundle is reloaded on every call, before the initialized check. A failed load is
        // only printed, and it keeps the previous bundle, or null on the first load.
        FileInputStream   fis = null;
	try
	{
        	fis = new FileInputStream("." + File.separator + "html" + File.separator + localePropertiesFileName + ".properties");
        	resourceBundle = new PropertyResourceBundle(fis);
	}
	catch(Exception e){
		System.out.println("opmanagertreeui exception: "+e);  
	}
	finally {
		GenUtil.close(fis);
	}               


  	if (initialized)
    		return;
	// Size comes from the preferred size before any component is added, plus fixed offsets. For
	// example, a preferred size of 100 by 50 gives 494 by 261.
	setSize(getPreferredSize().width + 394, getPreferredSize().height + 211);
	setTitle("Add Network");

	Container container = getContentPane();
	container.setLayout(new BorderLayout());
	try
	{
  		// Order matters: the components must exist before they are laid out, and properties and
  		// listeners are then applied to the laid-out components.
  		initVariables();
  		setUpGUI(container);

		setUpProperties();
		setUpConnections();		  		
	}
	catch(Exception e)
	{
    			showStatus("Error in init method",e);
	}
  	initialized = true;
        // Escape fires the listener with the close-button text as its action command, which is the
        // same text the listener compares against. So Escape hides and disposes the dialog, and
        // the false flag keeps it from exiting.
        OpManagerEscListener escListener = new OpManagerEscListener(this,
                        resourceBundle.getString("opmanagerclient.networkui.CloseButton"),
                        false);
        setModal(true);
        setResizable(false);
        KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        getRootPane().registerKeyboardAction(escListener,
                                                                                resourceBundle.getString("opmanagerclient.networkui.CloseButton"),
                                                                                escStroke,
                                                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
        DiscoveryWizardUtil.centerWindow(this);
	// All three calls set the default button on the same root pane, so Enter anywhere in the
	// dialog triggers Add or Update.
	addButton.getRootPane().setDefaultButton(addButton);
	ipAddress.getRootPane().setDefaultButton(addButton);
	netMask.getRootPane().setDefaultButton(addButton);

	// Edit values given to the constructor override the reset done in setVisible.
	if(ipaddr != null)
	{
		ipAddress.setText(ipaddr);
	}
	if(netmask != null)
	{
		netMask.setText(netmask);
	}
	// Chosen on every init call, after the one-time build, so the button, heading and title always
	// follow the current mode.
	if(modify == true)
	{
		addButton.setText(resourceBundle.getString("opmanagerclient.networkui.UpdateButton"));
		addButton.setMnemonic('U');
		heading.setText(resourceBundle.getString("opmanagerclient.networkui.EditNetworkLabel"));
		setTitle(resourceBundle.getString("opmanagerclient.networkui.EditNetworkLabel"));
	}
	else
	{
		addButton.setText(resourceBundle.getString("opmanagerclient.networkui.AddButton"));
		addButton.setMnemonic('A');
		heading.setText(resourceBundle.getString("opmanagerclient.networkui.AddNetworkLabel"));
		setTitle(resourceBundle.getString("opmanagerclient.networkui.AddNetworkLabel"));
	}
	ipAddress.requestFocus();
		
   }
  
	/**
	 * @return	The network address and the netmask
	 */
	public Properties getProperties() 
	{
		// Reads the fields as they are now, so call it after the dialog returns with isCancelled
		// false. setUpProperties hides and unchecks the DHCP checkbox, so isDHCP stays "false"
		// unless other code selects it.
		Properties props = new Properties();
		props.setProperty("Network",ipAddress.getText());
		props.setProperty("Netmask",netMask.getText());
		if(isDHCP.isSelected()==true)
		{
			props.setProperty("isDHCP","true");
		}
		else
		{
			props.setProperty("isDHCP","false");
		}
		return props;
	}

  public String getParameter(String key) 
  {
	        // Looks the key up in the parameter object first. If that gives nothing, it asks the
	        // applet, and only when there is no applet does it use the shared Utility parameters.
	        if ((po != null) && (po.getParameter(key) != null))
	          return (String) po.getParameter(key);
	   	String name = null;
	   	if (applet  != null)
	     		name = applet.getParameter(key);
  		else
	     		name = (String) Utility.getParameter(key);
	   	return name;
  }
	
	public void setUpProperties()
	{
                // Each bean gets literal defaults inside its own try block, so one failure is
                // printed and the remaining beans are still set up. The localized text from the
                // bundle is then set outside the try and replaces the literal.
                try
                {
                	JPanel1.setBackground(new Color( -2105377));
		}
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + JPanel1,e);
                }
                try
                {
                	JPanel21.setBackground(new Color( -2105377));
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + JPanel21,e);
                }
                try
                {	
			heading.setHorizontalAlignment(JLabel.LEFT);
			heading.setForeground(Color.black);
			heading.setHorizontalTextPosition(JLabel.RIGHT);
			heading.setBackground(new Color( -2105377));
			heading.setOpaque(true);
			heading.setText("Add Network Address");
			heading.setFont(DiscoveryWizardUtil.getDefaultFont());
		}
                catch (Exception e)
		{       
    			showStatus("Exception while setting properties for bean " + heading,e);
                }		
		heading.setFont(DiscoveryWizardUtil.getDefaultFont());
		// This getString call and the later ones are not guarded, so a missing bundle stops the
		// method at this point and init's catch reports it.
		heading.setText(resourceBundle.getString("opmanagerclient.networkui.title"));
               try
                {
                        ipAddress.setBorder(new LineBorder(new Color( -16764109),1));
			ipAddress.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + ipAddress,e);
                }
                try
                {
                        netMask.setBorder(new LineBorder(new Color( -16764109),1));
			netMask.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + netMask,e);
                }
		
                try
                {
                	ipadd.setHorizontalAlignment(JLabel.LEFT);
			ipadd.setForeground(Color.black);
			ipadd.setHorizontalTextPosition(JLabel.RIGHT);
			ipadd.setBackground(new Color( -2105377));
			ipadd.setOpaque(true);
			// setLabelFor together with the mnemonic lets Alt+N move focus to the address field.
			// The netmask label does the same with M.
			ipadd.setLabelFor(ipAddress);
			ipadd.setText("Network Address");
			ipadd.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + ipadd,e);
                }
		ipadd.setFont(DiscoveryWizardUtil.getDefaultFont());		
		ipadd.setText(resourceBundle.getString("opmanagerclient.networkui.NetworkAddressLabel"));
		ipadd.setDisplayedMnemonic('N');
               try
                {
                	nmask.setHorizontalAlignment(JLabel.LEFT);
			nmask.setForeground(Color.black);
			nmask.setHorizontalTextPosition(JLabel.RIGHT);
			nmask.setBackground(new Color( -2105377));
			nmask.setOpaque(true);
			nmask.setText("Netmask");
			nmask.setLabelFor(netMask);
			nmask.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + nmask,e);
                }
		nmask.setText(resourceBundle.getString("opmanagerclient.networkui.NetmaskLabel"));
		nmask.setDisplayedMnemonic('M');
               try
                {
                        JLabel3.setHorizontalAlignment(JLabel.LEFT);
			JLabel3.setForeground(Color.black);
			JLabel3.setHorizontalTextPosition(JLabel.RIGHT);
			JLabel3.setBackground(new Color( -2105377));
			JLabel3.setOpaque(true);
			JLabel3.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + JLabel3,e);
                }
		JLabel3.setFont(DiscoveryWizardUtil.getDefaultFont());
                try
                {
                        isDHCP.setHorizontalTextPosition(JLabel.RIGHT);
			isDHCP.setText("DHCP Network");
			isDHCP.setBackground(new Color( -2105377));
			isDHCP.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + isDHCP,e);
                }
		isDHCP.setText(resourceBundle.getString("opmanagerclient.networkui.DHCPNetwork"));
		// The DHCP option is left unchecked and hidden here.
		isDHCP.setSelected(false);
		isDHCP.setVisible(false);
               try
                {
			JPanel2.setBackground(new Color( -2105377));
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + JPanel2,e);
                }
               try
                {
			JPanel3.setBackground(new Color( -2105377));
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + JPanel3,e);
                }
               try
                {
                        addButton.setHorizontalTextPosition(JLabel.RIGHT);
			addButton.setBackground(new Color( -2105377));
			addButton.setText("Add");
			addButton.setMnemonic(KeyEvent.VK_A);
			addButton.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + addButton,e);
                }
		addButton.setFont(DiscoveryWizardUtil.getDefaultFont());
		addButton.setText(resourceBundle.getString("opmanagerclient.networkui.AddButton"));
               try
                {
                        closeButton.setHorizontalTextPosition(JLabel.RIGHT);
			closeButton.setBackground(new Color( -2105377));
			closeButton.setText("Close");
			closeButton.setFont(DiscoveryWizardUtil.getDefaultFont());
                }
                catch (Exception e)
                {
                        showStatus("Exception while setting properties for bean " + closeButton,e);
                }	
		closeButton.setFont(DiscoveryWizardUtil.getDefaultFont());
		closeButton.setText(resourceBundle.getString("opmanagerclient.networkui.CloseButton"));

		// Widens components beyond their preferred widths by fixed amounts and keeps their
		// heights. It runs after the localized text is set, so the extra width is added to the
		// width of the final text.
		closeButton.setPreferredSize(new Dimension(closeButton.getPreferredSize().width + 8, closeButton.getPreferredSize().height + 0));
		addButton.setPreferredSize(new Dimension(addButton.getPreferredSize().width + 18, addButton.getPreferredSize().height + 0));
		JPanel2.setPreferredSize(new Dimension(JPanel2.getPreferredSize().width + 145, JPanel2.getPreferredSize().height + 0));
		JPanel1.setPreferredSize(new Dimension(JPanel1.getPreferredSize().width + 12, JPanel1.getPreferredSize().height + 0));
	}
    
  public void initVariables()
  {
  	// A parameter object given through setParameterObject before init is kept. Every component is
  	// created anew, and listener registration comes last.
  	if (po == null)
    		po = new ParameterObject();   
  	Top = new JPanel();
	JPanel1 = new JPanel();
	JPanel21 = new JPanel();
	heading = new JLabel();
	JSeparator22 = new JSeparator();
       	ipAddress = new IPTextField();
       	netMask = new IPTextField();
	ipadd = new JLabel();
	nmask = new JLabel();
	JLabel3 = new JLabel();
	isDHCP = new JCheckBox();
        JPanel2 = new JPanel();
        JPanel3 = new JPanel();
	addButton = new JButton();
	closeButton = new JButton();
	JSeparator1 = new JSeparator();
  	initializeParameters();

  }

  public void setUpGUI(java.awt.Container target)
  {
    	// JPanel1 uses a GridBagLayout. The heading sits in row 0, the labels in column 0 and the
    	// fields in column 1 at rows 1 and 3, and the checkbox at row 4. The empty JLabel3 in row
    	// 5 has vertical weight, so it takes the spare height and keeps the rows at the top.
    	target.add(Top,"Center");
    	Top.setLayout(new BorderLayout(0,0));
    	Top.add(JPanel1,"Center");
	JPanel1.setLayout(new GridBagLayout());
	// The shared cons is rewritten before each add. GridBagLayout stores a copy when a component
	// is added, so reusing cons does not change earlier components.
	inset = new Insets(10,10,10,10);setConstraints(0,0,GridBagConstraints.REMAINDER,1,1.0,0.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,inset,0,0);JPanel1.add(JPanel21, cons);
	JPanel21.setLayout(new GridBagLayout());
	inset = new Insets(0,0,0,0);setConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,inset,0,0);JPanel21.add(heading, cons);
	inset = new Insets(5,5,0,5);setConstraints(1,0,GridBagConstraints.REMAINDER,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);JPanel21.add(JSeparator22, cons);
	inset = new Insets(20,10,10,30);setConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);JPanel1.add(ipAddress, cons);
	inset = new Insets(10,10,10,30);setConstraints(1,3,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);JPanel1.add(netMask, cons);
	inset = new Insets(20,20,10,10);setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,inset,0,0);JPanel1.add(ipadd, cons);
	inset = new Insets(10,20,10,10);setConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,inset,0,0);JPanel1.add(nmask, cons);
	inset = new Insets(0,0,0,0);setConstraints(1,5,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.VERTICAL,inset,0,0);JPanel1.add(JLabel3, cons);
	inset = new Insets(20,20,10,10);setConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,inset,0,0);JPanel1.add(isDHCP, cons);
    	// The button strip sits below, with the separator in row 0 and the Add/Close pair in row
    	// 1, anchored to the right.
    	Top.add(JPanel2,"South");
        JPanel2.setLayout(new GridBagLayout());
        inset = new Insets(5,10,5,5);setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,inset,0,0);JPanel2.add(JPanel3, cons);
        JPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,10,5));
        JPanel3.add(addButton);
        JPanel3.add(closeButton);
	inset = new Insets(5,5,5,5);setConstraints(0,0,GridBagConstraints.REMAINDER,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);JPanel2.add(JSeparator1, cons);
  }

  public void setUpConnections()
  {
    		// One listener serves both buttons, and handleAction tells them apart by the event
    		// source.
    		AddCloseAction AddCloseAction1 = new AddCloseAction();
        	addButton.addActionListener(AddCloseAction1);
        	closeButton.addActionListener(AddCloseAction1);	
        	// Leaving the address field replaces the netmask with one derived from the address,
        	// overwriting any mask typed earlier.
        	FocusLostAction FocusLostAction1 = new FocusLostAction(this);
  		ipAddress.addFocusListener(FocusLostAction1);
        	EnterAction EnterAction1 = new EnterAction(this);
        	ipAddress.addKeyListener(EnterAction1);
        	netMask.addKeyListener(EnterAction1);
  }
  public void showStatus(String status) 
  {
    	System.out.println("Internal Error :" + status);
  }

  public void showStatus(String status, Exception e) 
  {
    	System.out.println("Internal Error :" + status);
	e.printStackTrace();
  }
	/**
	 * Forwards to the parameter object only when one exists. If none has been set or created yet,
	 * the values are dropped.
	 */
	public void setProperties(Properties prop) 
	{
		if (po != null) 
		{
			po.setParameters(prop);
		}
	}

  private void initializeParameters() 
  {
    	// Registers this dialog for parameter changes; destroy removes it again.
    	if (po != null)
    		po.addParameterChangeListener(this);
  }

  public void destroy() 
  {
	 if (po != null)
    		po.removeParameterChangeListener(this);
  }
	public void setParameterObject(ParameterObject po) 
	{
		this.po = po;
	}
	
	public void parameterChanged(ParameterObject po) 
	{
	}
 
	public void setDialogTitle(String title)
	{
		this.setTitle(title);
	}

	/**
	 * Edit-mode constructor: index is the table row to overwrite, and ipadd/nmask are its current
	 * values, used to pre-fill the fields.
	 */
	public NetworkEntry(JDialog frame,String ipadd,String nmask,DefaultTableModel table,int index)
	{
		super(frame,true);
		this.tableModel = table;	
		this.ipaddr = ipadd;
		this.netmask = nmask;
		this.modify = true;
		this.modifyIndex = index;
		pack();
	}

	public NetworkEntry(JDialog frame,DefaultTableModel table)
	{
		super(frame,true);
		this.tableModel = table;	
		this.modify = false;
		pack();
	}

	public NetworkEntry(JFrame frame,DefaultTableModel table)
	{
		super(frame,true);
		this.tableModel = table;	
		this.modify = false;
		pack();
	}

	/**
	 * Without a table model, add mode still validates the input but stores no row, and the
	 * duplicate check finds nothing.
	 */
	public NetworkEntry()
	{
		pack();
	}

	public NetworkEntry(Applet applet)
	{
		this.applet = applet;
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	/**
	 * Copies every argument into the shared cons. The Insets object is stored by reference, which
	 * is why setUpGUI creates a new one for each component.
	 */
	public void setConstraints(int col,int row,int wid,int hei,double we_x,double we_y,int anchor,int fill,Insets inset,int i,int j)
  	{
		cons.gridx = col;
		cons.gridy = row;
		cons.gridwidth = wid;
		cons.gridheight = hei;
		cons.weightx = we_x;
		cons.weighty = we_y;
		cons.anchor = anchor;
        	cons.fill = fill;
        	cons.insets = inset;
		cons.ipadx = i;
		cons.ipady = j;	
  	}
	class AddCloseAction implements ActionListener,Serializable
	{
	
		AddCloseAction()
		{
		}
		public void actionPerformed(ActionEvent event)
		{
			NetworkEntry.this.handleAction(event);
		}
	}
	public void handleAction(ActionEvent event)
	{
		// A successful add only hides the dialog, so the caller can still read the fields through
		// getProperties. The close button also disposes the dialog.
		if (event.getSource() == addButton)
	        {
			if(checkAndAddIPAddress()==true)
			{
  				isCancelled = false;
				hide();
			}
		}
		if (event.getSource() == closeButton)
		{
  			isCancelled = true;
			hide();
			dispose();
		}
	}
	private boolean checkIfAlreadyPresent(String ip)
	{
		if(ip!=null)
		{
			if(tableModel != null)
			{
				int rows = tableModel.getRowCount();
				for(int k=0;k<(rows);k++)
				{
					String nwVal = (String)tableModel.getValueAt(k,0);
					// the row being edited may keep its own address
					if(nwVal.equals(ip) && !(modify && k == modifyIndex))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	private boolean checkAndAddIPAddress()
	{
		String ipText = ipAddress.getText();
		String ipMask = netMask.getText();
	
		// The duplicate check runs first, so an entry that is both a duplicate and invalid gets
		// the duplicate message. Each failure puts focus back on the field at fault and leaves the
		// table unchanged.
		if(checkIfAlreadyPresent(ipText.trim())==true)
		{
			JOptionPane.showMessageDialog(this,resourceBundle.getString("opmanagerclient.networkui.NetworkExistsErrorMessage"),resourceBundle.getString("ProductName"),JOptionPane.INFORMATION_MESSAGE);
			ipAddress.requestFocus();
			return false;
		}
		if(DiscoveryWizardUtil.isIPValid(ipText) == false)
		{
			JOptionPane.showMessageDialog(this,resourceBundle.getString("opmanagerclient.networkui.InvalidNetAddMessage"),resourceBundle.getString("ProductName"),JOptionPane.INFORMATION_MESSAGE);
			ipAddress.requestFocus();
			return false;
		}
		if(DiscoveryWizardUtil.isNetmaskValid(ipMask)==false)
		{
			JOptionPane.showMessageDialog(this,resourceBundle.getString("opmanagerclient.networkui.InvalidNetmaskMessage"),resourceBundle.getString("ProductName"),JOptionPane.INFORMATION_MESSAGE);
			netMask.requestFocus();
			return false;
		}
		Vector row = null;
		// Edit mode writes the address and mask into columns 0 and 1 of the stored row. Add mode
		// appends a new two-element row instead.
		if(modify == true)
		{

			tableModel.setValueAt(ipText,modifyIndex,0);
			tableModel.setValueAt(ipMask,modifyIndex,1);
		}
		else
		{
			row = new Vector();
			row.addElement(ipText);
			row.addElement(ipMask);
			if(tableModel != null)
			{
				tableModel.addRow(row);
			}
		}
		valueChanged = true;
		return true;
	}
	static class EnterAction extends KeyAdapter implements Serializable
	{
		private final NetworkEntry entry;
		
		EnterAction(NetworkEntry entry) 
	        {
			this.entry = entry;
		}
		public void keyTyped(KeyEvent e) 
		{
        		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			{
			}		
		}
	}
	
	static class FocusLostAction extends FocusAdapter implements Serializable	
	{
		private final NetworkEntry entry; 

		FocusLostAction(NetworkEntry entry)
		{
			this.entry = entry;
		}
		/**
		 * The class is static, so it reaches the dialog's fields through the stored reference. The
		 * address is trimmed before the netmask is derived from it.
		 */
		public void focusLost(FocusEvent e) 
		{
			String ip = entry.ipAddress.getText().trim();
			String netMask = DiscoveryWizardUtil.getNetmask(ip);
		    	entry.netMask.setText(netMask);
		}
	}	
}
