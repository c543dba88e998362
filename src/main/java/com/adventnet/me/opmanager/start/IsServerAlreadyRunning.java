package com.adventnet.me.opmanager.start;

import com.adventnet.wifi.utils.startup.WiFiManagerResourceCheck;
import com.jeans.trayicon.WindowsTrayIcon;

import java.net.ServerSocket;

import javax.swing.JOptionPane;

public class IsServerAlreadyRunning implements com.adventnet.start.OutputProcesser {


  /**
   * Refuses startup if a WiFiManager tray instance is running or the server port cannot be bound.
   * A busy trap port 162 only produces a warning.
   */
  public boolean canStartProcess() {
     WiFiManagerResourceCheck rescheck = new WiFiManagerResourceCheck();
     if (WindowsTrayIcon.isRunning("WiFiManager")) {
        JOptionPane.showMessageDialog(OpManagerStatus.dummyFrame,com.adventnet.start.StartupUtil.getString("InstanceAlreadyRunningMessage"),com.adventnet.start.StartupUtil.getString("ProductName"),JOptionPane.ERROR_MESSAGE);
        return false;
     }
     else {
       /** check that the server port is not used by any other process */
        int port = Integer.parseInt(com.adventnet.start.StartupUtil.getServerPort("."));
        if(isPortOccupied(port)) {
                JOptionPane.showMessageDialog(OpManagerStatus.dummyFrame,com.adventnet.start.StartupUtil.getString("Port")+" "+port+" "+com.adventnet.start.StartupUtil.getString("needed for opmanager has been occupied by some other application."),com.adventnet.start.StartupUtil.getString("ProductName"),JOptionPane.ERROR_MESSAGE);
                return false;
        }

    /** check for the trap port - 162 is not use by someother process **/
	if(isPortOccupied(162)){
		// The warning is shown on its own thread so that startup goes on without waiting for the
		// user to close it.
		Thread th = new Thread() {
			public void run(){
				JOptionPane.showMessageDialog(OpManagerStatus.dummyFrame,
				com.adventnet.start.StartupUtil.getString("Trap Warning Message"),
				com.adventnet.start.StartupUtil.getString("ProductName"),
				JOptionPane.WARNING_MESSAGE);
			}
		};
		th.start();
		return true;
	}
     }
     return true;
   }


	/** Returns true if the given port cannot be bound **/
    private boolean isPortOccupied(int port) {
        // Any exception counts as occupied, not only "address in use". A successful bind is closed
        // at once so the server can take the port later.
        try {
            ServerSocket ss = new ServerSocket(port);
            ss.close();
            ss = null;
            return false;
        } 
        catch (Exception ee) {
            return true; 
        }
    }
	


  /** Process String from the input stream of the opmanager */
  public boolean processOutput(String op) {
    return false;
  }

  /**
   * Return true if the process encountered any errors
   **/
  public boolean processError(String op) {
    return false;
  }

  /**
   * Called when ever the opmanager is terminated
   **/
  public void terminated() {

  }

  /**
   * To be called whenever reached the end string
   **/
  public void endStringReached() {
  }

}
