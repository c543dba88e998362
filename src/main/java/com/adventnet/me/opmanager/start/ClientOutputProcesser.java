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
import java.util.PropertyResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * Output processer for the client process. It shows a splash window with a progress bar until the
 * login screen line is printed, and it reports the collected error output when the process ends.
 */
public class ClientOutputProcesser implements OutputProcesser {

    private String fileName = "TrayIcon";
    private static PropertyResourceBundle resourceBundle=null;
    private JProgressBar progressBar;
    private JWindow jw = new JWindow();
    private StringBuffer strBuf = new StringBuffer();
    private StringBuffer errBuf = new StringBuffer();
    private String[] endStrings={
	"LoginScreen Visible"
     };

    public ClientOutputProcesser(){
      FileInputStream fis = null;
      try
      {
       // The path is relative to the working directory, so the client must be started from the
       // install root. If the file cannot be read, resourceBundle stays null and the keys
       // themselves are shown as text.
       fis = new FileInputStream("."+File.separator+"html"+File.separator+fileName+".properties");
       resourceBundle = new PropertyResourceBundle(fis);
      }
      catch(FileNotFoundException fe)
      {
       System.out.println(fe);
      }
      catch(IOException io)
      {
       System.out.println(io);
      }
      finally
      {
       GenUtil.close(fis);
      }
      jw.getContentPane().setLayout(new BorderLayout());
      JLabel jlabel = new JLabel();
      ImageIcon image= new ImageIcon("./images/splash.png");
      Image img = image.getImage();
      int width= img.getWidth(image.getImageObserver());
      int height= img.getHeight(image.getImageObserver());
      jlabel.setIcon(image);
      jlabel.setSize(width,height);
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      progressBar.setBackground(Color.white);
      progressBar.setForeground(new Color(255, 128, 0));
      // The window is 15 pixels taller than the image to leave room for the progress bar. For
      // example, a 400x250 splash gives a 400x265 window.
      jw.setSize(width,height+15);
      jw.getContentPane().add(jlabel,BorderLayout.CENTER);
      jw.getContentPane().add(progressBar,BorderLayout.SOUTH);
      StartupUtil.centerWindow(jw);
      jw.setVisible(true);
      progressBar.setString(resourceBundle != null ? resourceBundle.getString("opmanagerclient.startclass.startMessage") : "opmanagerclient.startclass.startMessage");
    }

    /**
     * Process String from the input stream of the opmanager. Check for the end string from the opmanager server startup and
     * return true and false otherwise
     * @param output input string from the process
     * @return true if reached the end string else false
     **/
    public boolean processOutput(String output) {
        strBuf.append(output);
	return isProcessFinished();
    }

    public boolean isProcessFinished() {
        for(int i=0;i<endStrings.length;i++) {
            // This matches only when the accumulated output ends with the end string, so any text
            // that follows it in the same chunk prevents a match.
            if (endStrings[i] != null && strBuf.toString().endsWith(endStrings[i])) {
                System.out.println("");
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if the process encountered any errors
     * @param error error string from the process
     * @return true if errors else false
     **/
    public boolean processError(String error) {
	errBuf.append(error);
        return false;
    }

    /**
     * Called when ever the process is terminated
     **/
    public void terminated() {
	String error = errBuf.toString().trim();
        System.err.println("Error buffer from Client output processer "+error);
	// Only trimmed error text of 6 to 199 characters is shown, and never text that contains the
	// client shutdown notice.
	if(error.length() > 5 && error.length() < 200 && error.indexOf("Shutting down the Client") == -1) {
            JOptionPane.showMessageDialog(jw, error,resourceBundle != null ? resourceBundle.getString("OpManager") : "OpManager",JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * To be called whenever reached the end string
     **/
    public void endStringReached() {
        // jw is cleared afterwards, so repeated calls do nothing.
        if (jw != null) {
            jw.setVisible(false);
            jw.removeAll();
            jw=null;
        }
    }
}
