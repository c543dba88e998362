/*
 * Static helpers for a launcher and its tray UI: they send standard output and error to a
 * timestamped append-only log, centre windows, look up labels from a lazily loaded properties
 * bundle, supply a default font, and read the web server port from an environment script. The port
 * lookup depends on readFileContent, which rebuilds the script text with newline line ends.
 */
package com.adventnet.start;

import com.adventnet.me.opmanager.util.GenUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StartupUtil 
{

	private final static int MAX_FILES = 10;

	/**
	 * Both streams write to one shared FileOutputStream opened in append mode, so their lines
	 * interleave in startout.log. For a home of /opt/app with a logs subfolder the file is
	 * /opt/app/logs/startout.log, otherwise /opt/app/startout.log.
	 */
	public static void initSystemStreams(String logFolderHome) 
	{
		String dir = logFolderHome;
		if (new File(logFolderHome, "logs").isDirectory()) 
		{
			dir += File.separator + "logs";
		}
		System.out.println("Logs directory "+dir);
		File startLogOutFile = new File(dir + File.separator + "startout.log");

		FileOutputStream outStream = null;

		try {
			outStream = new FileOutputStream(startLogOutFile, true);
			// Only println(String) is overridden, so the other print and println overloads write
			// without a timestamp.
			System.setOut(new PrintStream(outStream) {
					public void println(String str) {
						super.print(new Date() + " :  ");
						super.println(str);
					}
				});
			System.setErr(new PrintStream(outStream) {
					public void println(String str) {
						// stack trace lines are written without a timestamp
						if(!str.startsWith("\tat ")) {
							super.print(new Date() + " :  ");
						}
						super.println(str);
					}
				});
		} catch (Exception e) {
			System.err.println("Exception while starting");
			e.printStackTrace();
		}

	}
	
	public static void centerWindow(Window win) {
		// Centers the specified window with respect to the screen.
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920-pixel screen an 800-pixel window gets x = 560; a window larger than the screen
		// gets a negative coordinate.
		int x = (scrSize.width - win.getWidth()) / 2;
		int y = (scrSize.height - win.getHeight()) / 2;
		win.setLocation(x, y);
	}

	/**
	 * Loaded on the first getString call; if loading fails it stays null and the load is retried
	 * on each later call.
	 */
	private static PropertyResourceBundle resourceBundle = null;

	/**
	 * Returns the key itself when the bundle can't be loaded or lacks the key, so callers get the
	 * key text instead of an error.
	 */
	public static String getString(String key) {
		if (resourceBundle == null) {
			FileInputStream fis = null;
			try {
                                String fileName = "TrayIcon";
                                fis = new FileInputStream("."+File.separator+"html"+File.separator+fileName+".properties");
				resourceBundle = new PropertyResourceBundle(fis);
			} catch (Exception e) {
				
			}finally
				{
					GenUtil.close(fis);
				}
		}
		String i18nedStr = key;
		try {
                        if (resourceBundle != null) {
                                i18nedStr = resourceBundle.getString(key);
                        }
		} catch (MissingResourceException mre) {
			System.err.println(mre);
		}
		return i18nedStr;
	}

        public static Image loadImage(String fileName) {
		return Toolkit.getDefaultToolkit().getImage(fileName);
	}

        private static Font defaultFont = new Font("Verdana", Font.PLAIN, 11);

	/**
	 * defaultFont starts as Verdana plain 11, so that font is returned; the configuration file is
	 * parsed only while the field is null.
	 */
	public static Font getFont() {
		       if (defaultFont == null) {
			   Document clientParamDocument = null;
			try {
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder dbuilder = factory.newDocumentBuilder();
			    clientParamDocument = dbuilder.parse(new File("./conf/clientparameters.conf"));
                                
			} catch (Exception e) {
                            e.printStackTrace();
                            
			}
			// DEFAULT_FONT is given as "family,style,size"
			Element root = clientParamDocument.getDocumentElement();
                        Node parameterNode =root.getElementsByTagName("PARAMETERS").item(0);
                        Element parameterElem = (Element) parameterNode;
                        String fontString = parameterElem.getAttribute("DEFAULT_FONT");
                        StringTokenizer st = new StringTokenizer(fontString,",");
                        String family = st.nextToken();
			// A value such as Arial,1,12 gives family Arial, style 1 (Font.BOLD) and size 12.
			int style = Integer.parseInt(st.nextToken());
			int size = Integer.parseInt(st.nextToken());
			defaultFont = new Font(family, style, size);
		
                } 

	return defaultFont;
	}

    /**
     * Reads setEnv.bat from homeDirectory, or from the working directory when homeDirectory is
     * null. If no line matches, mat.start() throws IllegalStateException.
     */
    public static String getServerPort(String homeDirectory)//No I18N
    {
		String setEnvFileName="setEnv.bat";//No I18N
		if(homeDirectory != null)
		{
			setEnvFileName=homeDirectory+File.separator+setEnvFileName;
		}
        // The trailing newline matches even in CRLF files, because readFileContent rejoins the
        // lines with a plain newline.
        Pattern pat = Pattern.compile("WEBSERVER_PORT=\\d*\n");//No I18N
		String content =readFileContent(setEnvFileName);
        Matcher mat = pat.matcher(content);
        mat.find();
        int si=mat.start();
        int ei=mat.end();
        // The 15 skips the WEBSERVER_PORT= prefix and ei-1 drops the newline, so
        // WEBSERVER_PORT=8080 yields 8080.
        String portNumber =content.substring(si+15,ei-1);
        System.out.println("portNumber "+portNumber+" correct");
        return portNumber;
    }

    /**
     * Returns the lines, each followed by a newline, or an empty string if the file can't be
     * opened; a failure part way returns the lines read so far.
     */
    public static String readFileContent(String fileName)//No I18N
		{
			String content = "";//No I18N
			BufferedReader targetFileReader = null;
			try
				{
					targetFileReader = new BufferedReader(new FileReader(new File(fileName)));
					String line = "";//No I18N
					while((line = targetFileReader.readLine()) != null )
						{
							content = content + line +"\n";//No I18N
						}
					targetFileReader.close();
					// Clearing the reference keeps the finally block from closing the reader a
					// second time.
					targetFileReader = null;
				}
				catch(Exception e)
					{
						// Exception while reading data from file
					}
				finally
					{
						try
							{
								if(targetFileReader != null)
									{
										targetFileReader.close();
										targetFileReader = null;
									}
							}
							catch(Exception e)
								{
								}
					}
			return content;
		}
}
