/*
 * Shows a splash window with a progress bar while a server process starts, and turns that
 * process's stdout and stderr text into progress messages, dialogs and JVM exits. Output chunks
 * arrive through processOutput and processError. Stdout is kept whole in strBuf and per status
 * line in lineBuf, and stderr is kept in errBuf. A status line is looked up in startmsgs.conf,
 * which gives comma-separated resource keys. A background StatusDisplayer queues those keys, looks
 * their text up in the resource bundle and shows them on the bar. Startup counts as finished once
 * both the end string and the license string have appeared, and terminated picks a final dialog
 * before exiting.
 */
package com.adventnet.me.opmanager.start;

import com.adventnet.me.opmanager.util.GenUtil;
import com.adventnet.start.OutputProcesser;
import com.adventnet.start.StartupUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import jdbc.CreateWebNmsDB;

public class StartServerOutputProcesser implements OutputProcesser {
   
    private String fileName = "StartupMessages";
    /**
     * Stays null when the StartupMessages properties file cannot be opened or read; all dialog
     * titles, dialog texts and StatusDisplayer captions are looked up here.
     */
    static PropertyResourceBundle resourceBundle = null;
    private JProgressBar progressBar;
    JWindow jw = new JWindow();
    /**
     * Collects all stderr text and is cleared only when the primary-server message ends it;
     * processError and terminated both match against it.
     */
    private StringBuffer errBuf = new StringBuffer();
    /**
     * Holds all stdout text and is never cleared, so isProcessFinished and terminated can search
     * the whole run.
     */
    private StringBuffer strBuf = new StringBuffer();
    /**
     * Holds stdout text since the last status line that was handled; it is cleared after a line is
     * passed on or after a trap warning.
     */
    private StringBuffer lineBuf = new StringBuffer();
    
    /**
     * isProcessFinished only accepts an entry when strBuf ends with it, not when it appears
     * earlier.
     */
    private String[] endStrings = { "OpManager modules started successfully" };
    private static final String STARTUP_MESSAGE_FILE = "./conf/startmsgs.conf";
    private Properties msgProps = new Properties();
    private StatusDisplayer pgThread;
    private String licStr = "License check successful";
    /**
     * Set independently of licSucceed, so the end string and the license string may appear in
     * either order.
     */
    private boolean procSucceed = false;
    private boolean licSucceed = false;

    /**
     * Constructor.
     */
    public StartServerOutputProcesser() {
        FileInputStream property_fstream = null;
        try {
            // Resolved against the working directory, as are the conf file and splash image paths
            // below.
            String strResourceFilePath = "." + File.separator + "html" + File.separator
                    + this.fileName + ".properties";
            property_fstream = new FileInputStream(
                    strResourceFilePath);
            resourceBundle = new PropertyResourceBundle(property_fstream);
        } catch (FileNotFoundException ex) {
            System.out.println(ex);
        } catch (IOException ex) {
            System.out.println(ex);
        } finally {
            GenUtil.close(property_fstream);
        }
        jw.getContentPane().setLayout(new BorderLayout());
        // Loaded before the displayer thread starts, so the first setStatusText call can already
        // be mapped.
        this.msgProps = this.getAsProps(STARTUP_MESSAGE_FILE);
        JLabel label = new JLabel();
        ImageIcon image = new ImageIcon("./images/splash.png");
        Image splashImg = image.getImage();
        int imageWidth = splashImg.getWidth(image.getImageObserver());
        int imageHeight = splashImg.getHeight(image.getImageObserver());
        label.setIcon(image);
        label.setSize(imageWidth, imageHeight);
        this.progressBar = new JProgressBar();
        this.progressBar.setStringPainted(true);
        this.progressBar.setBackground(Color.white);
        this.progressBar.setForeground(new Color(255, 128, 0));
        // The extra 15 pixels of height leave room for the progress bar under the image.
        this.jw.setSize(imageWidth, (imageHeight + 15));
        this.jw.getContentPane().add(label, BorderLayout.CENTER);
        this.jw.getContentPane().add(progressBar, BorderLayout.SOUTH);
        StartupUtil.centerWindow(this.jw);
        this.jw.setVisible(true);
        // Started before the first setStatusText so that queued keys are drained as soon as they
        // arrive.
        this.pgThread = new StatusDisplayer();
        this.pgThread.start();
        this.setStatusText("Initializing server modules");
    }

    /**
     * Text without an entry in msgProps is dropped silently; an entry's value may hold several
     * keys, e.g. "a,b" queues "a" and then "b".
     */
    private void setStatusText(String text) {
        String statusStr = null;
        text = text.trim();
        statusStr = this.msgProps.getProperty(text);
        if (statusStr != null) {
            this.pgThread.addMessage(statusStr);
        }
    }

    

    /**
     * Splits each line at its first "===" into a key and a value. A line with no separator uses
     * the whole line as both key and value, and a line whose value is blank is skipped. For
     * example "Started X ] === m1,m2" maps "Started X ]" to "m1,m2". On any read error the entries
     * read so far are returned.
     */
    public Properties getAsProps(String filestr) {
        Properties propsHolder = new Properties();
        RandomAccessFile rafObj = null;
        try {
            rafObj = new RandomAccessFile(filestr, "r");
            String inputline = null;
            while ((inputline = rafObj.readLine()) != null) {
                // the key and the message are separated by "===", so either may hold "="
                int separatorIndex = inputline.indexOf("===");
                String key = inputline;
                String value = inputline;
                if (separatorIndex != -1) {
                    key = inputline.substring(0, separatorIndex);
                    value = inputline.substring(separatorIndex + 3);
                }
                if (value.trim().equals("")) {
                    continue;
                }
                propsHolder.setProperty(key.trim(), value.trim());
            }
            return propsHolder;
        } catch (Exception ex) {
            System.err
                    .println("Exception while reading Startup messages conf file");
            ex.printStackTrace();
        } finally {
            GenUtil.close(rafObj);
        }
        // Reached only after an exception, returning the partial map.
        return propsHolder;
    }

    public boolean processOutput(String text) {
        strBuf.append(text);
        this.lineBuf.append(text);
        // A status line ends when lineBuf ends with "Started ] " or the chunk ends with a carriage
        // return. The chunk's last character is read, so text must be non-empty.
        if (this.lineBuf.toString().endsWith("Started ] ")
                || text.charAt(text.length() - 1) == '\r') {
            String statusStr = lineBuf.toString();
            // A fragment of five characters or fewer is kept and joined with the next chunk
            // instead of being looked up.
            if (statusStr.length() > 5) {
                this.setStatusText(statusStr);
                this.lineBuf.delete(0, this.lineBuf.length());
            }
        } else if (lineBuf.toString().endsWith(
                "Trying to connect to the Primary Server")) {
            this.setStatusText("Trying to connect to the Primary Server");
        } else if (lineBuf.toString().indexOf(
                "WARNING : Traps cannot be received on port") != -1) {
            // The modal dialog runs on its own thread so that processOutput returns without
            // waiting for the user.
            new Thread() {
                public void run() {
                    JOptionPane.showMessageDialog(jw, resourceBundle.getString("Trap Warning Message"), resourceBundle.getString("OpManager"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }.start();
            // Clearing lineBuf keeps the same warning text from matching again on the next chunk.
            lineBuf.delete(0, this.lineBuf.length());
        }
        return isProcessFinished();
    }

    /**
     * Returns true only on the call where both flags are set. It then clears both, so a later call
     * must see strBuf again end with an end string before it returns true again.
     */
    public boolean isProcessFinished() {
        for (int i = 0; i < this.endStrings.length; i++) {
            if (!this.procSucceed && this.endStrings[i] != null
                    && strBuf.toString().endsWith(this.endStrings[i])) {
                System.out.println("");
                this.procSucceed = true;
                break;
            }
        }
        if (!this.licSucceed && strBuf.toString().indexOf(this.licStr) != -1) {
            this.licSucceed = true;
        }
        if (this.procSucceed && this.licSucceed) {
            this.procSucceed = false; // Reset so the flags can be used again.
            this.licSucceed = false;
            return true;
        }
        return false;
    }

    public void endStringReached() {
        // The displayer thread may still be running after this; it exits only when its own
        // percentage reaches 100.
        this.progressBar.setValue(100);
        this.jw.setVisible(false);
    }

    /**
     * Each chunk is appended before matching, so a message split over several chunks is still seen
     * once complete. Every branch that shows a dialog then exits the JVM with status 0; otherwise
     * the method returns false.
     */
    public boolean processError(String text) {
        errBuf.append(text);
        String statusStr = errBuf.toString();
        if (statusStr.endsWith("Starting up as Primary Server and correcting the Server information in the Database.")) {
            // Dropping this text keeps the primary-server notice out of later matches and out of
            // the error dialog that terminated shows.
            errBuf.delete(0, this.errBuf.length());
        } else if (statusStr.endsWith(resourceBundle.getString(" needed by Web NMS is being used by some other application."))) {
            JOptionPane.showMessageDialog(jw, statusStr, resourceBundle.getString("OpManager"),JOptionPane.ERROR_MESSAGE);
            
            System.exit(0);
        }
        else if (statusStr.indexOf("This free edition of OpManager supports only")!=-1) {
            JOptionPane.showMessageDialog(jw, statusStr, resourceBundle.getString("OpManager"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        else if (statusStr.endsWith("SQLException")) {
			JOptionPane.showMessageDialog(jw,
					resourceBundle.getString("ProblemMessage"),
					resourceBundle.getString("ProblemwithMySQL"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
        return false;
    }

    public void terminated() {
    	// The branches are tested in order. This first one shows its dialog and then falls through
    	// to the exit at the end.
    	if (this.strBuf.indexOf("Connection to the Database is lost. Server is being Shut Down") != -1) {
    		JOptionPane.showMessageDialog(jw, resourceBundle.getString("Internal Server error. Please restart OpManager."), resourceBundle.getString("OpManager"), JOptionPane.ERROR_MESSAGE);
    		
    	}
    	else if (this.strBuf.indexOf(resourceBundle.getString("Web NMS Server Successfully Shut Down")) != -1) {
            // Only a normal shutdown returns without calling System.exit.
            return;
        }
        else if (this.errBuf.indexOf(resourceBundle.getString(" needed by Web NMS is being used by some other application.")) != -1) {
            JOptionPane.showMessageDialog(jw, this.errBuf.toString(), resourceBundle.getString("OpManager"),JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        else if (this.errBuf.indexOf("This free edition of OpManager supports only") != -1) {
            JOptionPane.showMessageDialog(jw, this.errBuf.toString(), resourceBundle.getString("OpManager"),JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        else {
            String errStr = this.errBuf.toString().trim();
            // Trimmed error text of 6 to 199 characters is shown as it is; anything shorter or
            // longer gets the generic message instead.
            if (errStr.length()>5 && errStr.length()<200) {
                JOptionPane.showMessageDialog(jw, errStr, resourceBundle.getString("OpManager"),JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(jw,resourceBundle.getString("Internal Server error. Please restart OpManager."), resourceBundle.getString("OpManager"), JOptionPane.ERROR_MESSAGE);
            } 
        	// Stop the bundled web server and MySQL before exiting.
        	try {
				// Each stop step has its own try, so a failure to stop the web server still lets
				// the database stop run.
				shutDownWebServer();
			} catch (Exception e) {
				System.err.println("########## PROBLEM IN STOPPING WEBSERVER. PLEASE KILL MANUALLY#############");
				e.printStackTrace();
			}
			try {
				stopmysqld();
			} catch (Exception e) {
				System.err.println("########## PROBLEM IN STOPPING MySQL. PLEASE KILL IT MANUALLY#############");
				e.printStackTrace();
			}
        }
        System.exit(0);
    }

    // ==================================================
    // Status Displayer to display status strings
    // ==================================================
    /**
     * Displays the current application status in progressbar thread.
     */
    class StatusDisplayer extends Thread {
        /**
         * Vector's methods are synchronized, so addMessage on the caller's thread and the removals
         * in run each hold the vector lock.
         */
        Vector pendingMsgs;
        /**
         * Rises by 2 per message shown, and the first message is shown at 0. The loop ends after
         * 50 messages, when the value reaches 100.
         */
        int percentage;

        /**
         * Constructor.
         */
        StatusDisplayer() {
            this.pendingMsgs = new Vector();
            this.percentage = 0;
        }

        /**
         * Add the given message to the messages vector.
         * 
         * @param msg the message that is to be added.
         */
        public void addMessage(String msg) {
            // StringTokenizer skips empty tokens, so "a,,b" queues only "a" and "b".
            StringTokenizer st = new StringTokenizer(msg, ",");
            while (st.hasMoreTokens()) {
                this.pendingMsgs.addElement(st.nextToken());
            }
        }

        /*
         * Sets the progressbar message to the message available in the
         * messages vector.
         */
        public void run() {
            // Shows one queued key about every 400 ms and checks an empty queue every 500 ms.
            while (true) {
                if (this.percentage >= 100) {
                    break;
                }
                if (this.pendingMsgs.size() > 0) {
                    String msg = this.pendingMsgs.remove(0).toString();
                    if (msg != null) {
                        // Each queued token is a key in the resource bundle. An unknown key makes
                        // getString throw MissingResourceException, which is not caught here and
                        // ends the thread.
                        progressBar.setString(resourceBundle.getString(msg.trim()));
                        progressBar.setValue(this.percentage);
                        try {
                            Thread.sleep(400);
                        } catch (Exception ex) {
                            // do nothing
                        }
                        this.percentage += 2;
                        continue;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    // do nothing
                }
            }
            // Reached only after 50 messages; the bar shows 98 and then 100 half a second later.
            progressBar.setValue(98);
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                // do nothing
            }
            progressBar.setValue(100);
        }
    }

    /**
     * Shutdown the bundled webserver , apache
     */
    private void shutDownWebServer(){

	try{
		String webServerPath  = "./apache/ShutdownWebSvr.bat";

		// The path is converted to backslashes and wrapped for cmd, with the directory argument
		// added below, giving cmd /c "".\apache\ShutdownWebSvr.bat" ".\apache"".
		String finalString = webServerPath.replace('/','\\');
		finalString  = "cmd /c \"\"" +finalString +"\"";

        // The script runs only if it exists; otherwise nothing happens.
        if(new File(webServerPath).exists())
        {

		String dirPath = "./apache";
		dirPath = dirPath.replace('/','\\');

		finalString    = finalString + " " + "\"" + dirPath + "\"" +"\"";

		System.out.println(finalString);

		Process process = Runtime.getRuntime().exec(finalString);
		// Blocks until the script exits, so terminated stops the database only after the web
		// server script has finished.
		process.waitFor();
        }

	}catch(Exception e)
	{
		System.err.println("ShutDown :Exception in shutting down WebServer");
		e.printStackTrace();
	}

   }
   
   /**
    * Stops the MySQL daemon.
    */
    private void stopmysqld() {

  		// for stop the mysqlD
  		String args1[] = new String[] { "NMS_HOME", ".", "URL",
  				"jdbc:mysql://localhost/OpManagerDB" };
  		// main is called first with the name/value pairs NMS_HOME "." and the database URL, and
  		// the isDemonstarted flag is set, before stopMysqld is called.
  		CreateWebNmsDB.main(args1);
  		CreateWebNmsDB.isDemonstarted = true;
  		CreateWebNmsDB.stopMysqld();
     }
  
}
