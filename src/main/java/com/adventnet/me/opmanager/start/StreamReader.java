package com.adventnet.me.opmanager.start;

import com.adventnet.start.OutputProcesser;

import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the output or the error stream of a process in a thread of its own and hands
 * each character, as it is read, to the output processers added to it.
 */
public class StreamReader extends Thread {
    private InputStreamReader reader;
    private boolean isOutputStream;
    private Vector outputProcessers = new Vector();
    private Process process;
    private static Hashtable endedReaders = new Hashtable();

    /**
     * @param process the process to read
     * @param isOutputStream true to read its output stream, false for its error stream
     */
    public StreamReader(Process process, boolean isOutputStream) {
        this.process = process;
        this.isOutputStream = isOutputStream;
        if(isOutputStream) {
            reader = new InputStreamReader(process.getInputStream());
        }
        else {
            reader = new InputStreamReader(process.getErrorStream());
        }
    }

    public void addOutputProcesser(OutputProcesser op) {
        outputProcessers.addElement(op);
    }

    public void removeOutputProcesser(OutputProcesser op) {
        outputProcessers.removeElement(op);
    }

    public void startReading() {
        start();
    }

    public void run() {
        try {
            int ch;
            while((ch = reader.read()) != -1) {
                String str = String.valueOf((char)ch);
                Object[] ops = outputProcessers.toArray();
                boolean endStringReached = false;
                for(int i=0;i<ops.length;i++) {
                    if(isOutputStream) {
                        endStringReached = ((OutputProcesser)ops[i]).processOutput(str) || endStringReached;
                    }
                    else {
                        ((OutputProcesser)ops[i]).processError(str);
                    }
                }
                if(endStringReached) {
                    for(int i=0;i<ops.length;i++) {
                        ((OutputProcesser)ops[i]).endStringReached();
                    }
                }
            }
        }
        catch(Exception e) {
            System.out.println("Exception while reading the process stream "+e.getMessage());
        }
        // terminated() only once both streams of the process have been read to their end
        StreamReader outputReader = this;
        synchronized(endedReaders) {
            StreamReader otherReader = (StreamReader)endedReaders.remove(process);
            if(otherReader == null) {
                endedReaders.put(process, this);
                return;
            }
            if(!isOutputStream) {
                outputReader = otherReader;
            }
        }
        Object[] ops = outputReader.outputProcessers.toArray();
        for(int i=0;i<ops.length;i++) {
            ((OutputProcesser)ops[i]).terminated();
        }
    }
}
