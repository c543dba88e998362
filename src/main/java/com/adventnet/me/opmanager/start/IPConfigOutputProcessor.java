package com.adventnet.me.opmanager.start;

import com.adventnet.start.OutputProcesser;

import java.io.FileOutputStream;

/**
 * Captures the whole standard output of the process and writes it to ipconfig.txt when the process
 * terminates.
 */
public class IPConfigOutputProcessor implements OutputProcesser {

    private StringBuffer strBuf = new StringBuffer();
    private StringBuffer errBuf = new StringBuffer();
    private String ipConfigFileName = "./ipconfig.txt";

    /** Process String from the input stream of the opmanager */
    public boolean processOutput(String processInput) {
        strBuf.append(processInput);
        return isProcessFinished();
    }

    public boolean isProcessFinished() {
        // No end string is ever matched, so the process is followed until it terminates.
        return false;
    }

    /**
     * Return true if the process encountered any errors
     **/
    public boolean processError(String processInput) {
        errBuf.append(processInput);
        return false;
    }

    /**
     * Called when ever the opmanager is terminated
     **/
    public void terminated() {
        try {
            // Any existing file is overwritten, and the text is encoded with the platform default
            // charset. A failure is only logged.
            FileOutputStream fos = new FileOutputStream(ipConfigFileName);
            fos.write(strBuf.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            System.out.println("Exception while writing ipconfig.txt");
        }
    }

    /**
     * To be called whenever reached the end string
     **/
    public void endStringReached() {
    }    
}
