/*
 * Shows a splash window with a progress bar while the server starts, moving it forward as startup
 * flags and modules report progress. executeProgram builds the window from the additional params
 * (image, colors, message file) and then calls showProgress on the same thread, which blocks until
 * every run-process module reports it is initialized. Each half-second tick shows the next message
 * from the message file, looked up through StartupUtil.getString, until the messages run out. The
 * window is hidden and its references cleared at the end.
 */
package com.adventnet.me.opmanager.start;

import com.adventnet.me.opmanager.util.GenUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.start.InvokeClass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * This displays the progress of the server startup in a splash window
 */
public class ShowProgress implements InvokeClass {

   private JProgressBar progressBar;
   private JWindow jw = new JWindow();
   private Properties msgProps = new Properties();


    /**
     * initialiases the splash images.
     * and display's the progress by getting the messages which denotes the start-up modules
     * which were initialised. 
     *
     * @param   addionalParams  the addional params. 
     * @param   args The arguments sent to main() method.
     */
   public void executeProgram(Properties addionalParams, String[] args) {
      jw.getContentPane().setLayout(new BorderLayout());
      JLabel jlabel = new JLabel();
      ImageIcon image= new ImageIcon(addionalParams.getProperty("SplashImageFileName"));
      Image img = image.getImage();
      int width= img.getWidth(image.getImageObserver());
      int height= img.getHeight(image.getImageObserver());
      jlabel.setIcon(image);                                                                                                                                                             
      jlabel.setSize(width,height);
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      progressBar.setBackground(getColor(addionalParams.getProperty("BackgroundColor")));
      progressBar.setForeground(getColor(addionalParams.getProperty("ForegroundColor")));
      // The height adds 15 pixels so the bar fits below the image.
      jw.setSize(width,height+15);
      jw.getContentPane().add(jlabel,BorderLayout.CENTER);
      jw.getContentPane().add(progressBar,BorderLayout.SOUTH);
      com.adventnet.start.StartupUtil.centerWindow(jw);
      jw.setVisible(true);
      showProgress(getMessageVector(addionalParams.getProperty("StartupMsgsFileName")));
   }

   /**
    * Expects "r-g-b", so "255-128-0" gives Color(255,128,0); null gives white. Fewer than three
    * parts throws NoSuchElementException, and a part outside 0 to 255 makes Color throw
    * IllegalArgumentException.
    */
   private Color getColor(String colorString) {
      if(colorString == null) {
          return Color.white;
      }
      StringTokenizer strtok = new StringTokenizer(colorString,"-");
      int r = Integer.parseInt(strtok.nextToken());
      int g = Integer.parseInt(strtok.nextToken());
      int b = Integer.parseInt(strtok.nextToken());
      return new Color(r,g,b);
   }
   
   /**
    * Keeps the text before the first comma on each line: "Loading,x" gives "Loading", while ",x"
    * gives "x" because StringTokenizer skips leading delimiters; blank lines add nothing. On a
    * read error the messages read so far are returned.
    */
   private ArrayList getMessageVector(String messageFileName) {
      ArrayList msgLst = new ArrayList();     
      RandomAccessFile rafile = null;
      try {
          rafile = new RandomAccessFile(messageFileName,"r");
	  String line = null;
	  while((line=rafile.readLine()) != null) {
	      StringTokenizer st = new StringTokenizer(line,",");
	      if(st.hasMoreTokens()) {
		  String strValue = st.nextToken();
		  msgLst.add(strValue); 
	      }		  
	  }
      }catch(Exception ex) {
	  System.err.println("Exception while reading Startup messages conf file");
	  ex.printStackTrace();
      } finally {
	  GenUtil.close(rafile);
      }
      return msgLst;
   }
   /**
    * Shows the status of the startup process
    */
   public void showProgress(ArrayList msgs) {
       // One iterator spans both phases, so messages continue from where the first phase stopped.
       Iterator msgIterator=msgs.iterator();
       int progressCount = 0;
       // First phase polls the static started flag every 500 ms; the count grows without limit,
       // but setValue keeps it within the bar's default 0 to 100 range.
       while (!NmsUtil.webNMSModulesStarted) {
           if (msgIterator.hasNext()) {
               progressBar.setString(com.adventnet.start.StartupUtil.getString(msgIterator.next().toString()));
           }
           progressBar.setValue(progressCount);
           progressCount = progressCount+1;
           try {
              Thread.sleep(500);
           }catch(Exception ex){}
       }
       // Second phase waits on each module in turn until it reports it is initialized.
       Enumeration processmodules = NmsUtil.runProcessModules.elements();
       while(processmodules.hasMoreElements()) {
           RunProcessInterface runproc = (RunProcessInterface)processmodules.nextElement();
           while(!runproc.isInitialized()) {
              if (msgIterator.hasNext()) {
                  progressBar.setString(com.adventnet.start.StartupUtil.getString(msgIterator.next().toString()));
              }
              progressBar.setValue(progressCount);
              // Stops at 90 so the bar never looks finished; after that each tick appends a dot to
              // the text to show activity.
              if (progressCount < 90) {
				  progressCount = progressCount+1;
			  }else{
				  progressBar.setString(progressBar.getString()+".");
			  }
              try {
              Thread.sleep(500);
               }catch(Exception ex){}
          } 
       }
       // Jumps to 95, then to 100 after one second, before the window is hidden.
       progressBar.setValue(95);
       progressBar.setString(com.adventnet.start.StartupUtil.getString("Server Started.  Starting client..."));
       try { 
         Thread.sleep(1000);
       }catch(Exception ex){}

       progressBar.setValue(100);
       jw.setVisible(false);
       progressBar=null;
       jw=null;
    }
}
