package com.adventnet.me.opmanager.start;

import com.adventnet.start.ProductTrayIcon;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Asks for confirmation, then shows a dialog with a growing label and progress bar until the
 * process terminates.
 */
public class ShowShutdownStatus extends JDialog implements com.adventnet.start.OutputProcesser {

  /**
   * Volatile because it is set by whatever reports termination and read by the animation thread.
   */
  volatile boolean isTerminated;

  /** Creates the shutdown status dialog */
  public ShowShutdownStatus() {
    this(OpManagerStatus.dummyFrame,false);
    System.out.println("Init ShowShutdownStatus");
  }

  /** Creates the shutdown status dialog */
  public ShowShutdownStatus(java.awt.Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();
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
   * To be called whenever reached the end string
   **/
  public void endStringReached() {
  }

  /**
   * Called when ever the opmanager is terminated
   **/
  public void terminated() {
    isTerminated=true;
  }
  
  public boolean canStartProcess() {
    int retVal =JOptionPane.showConfirmDialog(OpManagerStatus.dummyFrame,com.adventnet.start.StartupUtil.getString("Do you want to Shut down OpManager server"),com.adventnet.start.StartupUtil.getString("Product Name"), JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
    // JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK passes this check.
    if(retVal == JOptionPane.YES_OPTION) {
      Thread th = new Thread("ShowShutDownStatusThread") {
        public void run() {
          // Adds 3 every 200 ms and appends a dot to the label. With the default maximum of 100
          // the bar is full after about 34 ticks, roughly 7 seconds.
          while(!isTerminated) {
            try{
              Thread.sleep(200);
            }catch(Exception ex){}
            jLabel1.setText(jLabel1.getText()+".");
	    jProgressBar1.setValue(jProgressBar1.getValue()+3);
          }
        }
      };
      th.start();
      // Through the no-argument constructor the dialog is not modal, so this returns at once and
      // shutdown can start.
      setVisible(true);
      ProductTrayIcon.cleanTray();
      return true;
    }
    return false;
  }
  
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
    private void initComponents() {
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        setTitle(com.adventnet.start.StartupUtil.getString("Shuting Down..."));
        getContentPane().add(jProgressBar1, java.awt.BorderLayout.CENTER);

        jLabel1.setText(com.adventnet.start.StartupUtil.getString("Shuting Down."));
        jLabel1.setPreferredSize(new java.awt.Dimension(34, 25));
        getContentPane().add(jLabel1, java.awt.BorderLayout.NORTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 300x80 dialog. For example, a 1920x1080 screen puts it at 810, 500.
        setBounds((screenSize.width-300)/2,(screenSize.height-80)/2,300,80);
    }
  
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Modal here so that it can be shown standalone.
                new ShowShutdownStatus(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }
    
    javax.swing.JLabel jLabel1;
    javax.swing.JProgressBar jProgressBar1;
    
}
