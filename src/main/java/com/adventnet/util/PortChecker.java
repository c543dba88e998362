package com.adventnet.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * this class is used to find the port status of the specified port.
 */
public class PortChecker {
    public static final int PORT_FREE = 0;
    public static final int PORT_OCCUPIED = 1;
    public static final int PORT_PERMISSIONDENIED = 2;
    public static final int PORT_INVALID = 3;
    public static final int PORT_UNKNOWNEXCEPTION = 4;

    /**
     * builds a readable message for a port status.
     *
     * @param portStatus port status.
     * @param port port number.
     *
     * @return return port status message.
     */
    public static String getPortStatusMessage(int portStatus, String port) {
        String portMsg = "";

        switch (portStatus) {
        case PORT_FREE: portMsg = "Port:" + port + " is free";

            break;

        case PORT_OCCUPIED: portMsg = "Web Server port " + port + " is not free, Please specify an alternate port ";

            break;

        case PORT_PERMISSIONDENIED: portMsg = "Unable to use port " + port
                                            + ".Ports 1-1024 are allotted for system(or root)programs executed by privileged users";

            break;

        case PORT_INVALID: portMsg = "Port " + port + " is invalid. Valid range is 1-65535. ";
            break;

        case PORT_UNKNOWNEXCEPTION: portMsg = "Unknown exception while accessing port:" + port;

            break;
        }

        // Stays empty for a code not listed above, such as 100.
        return portMsg;
    }

    /**
     * is used to find the port status of the specified tcp port and udp port.
     *
     * @param host DNS name.
     * @param port port number.
     *
     * @return returns port status either true or false (port free or not).
     */
    public boolean isPortFree(String host, int port) {
        return isPortFree(host, port, "ALL");
    }

    /**
     * is used to find the port status of the specified tcp port and udp port.
     *
     * @param host DNS name.
     * @param port port number.
     * @param protocol tcp, udp or all.
     *
     * @return returns port status either true or false (port free or not).
     */
    public boolean isPortFree(String host, int port, String protocol) {
        // Any code other than PORT_FREE, including 100 for an unknown protocol, gives false.
        return checkPortStatus(host, port, protocol) == PORT_FREE;
    }

    /**
     * is used to find the port status of the specified port.
     *
     * @param host DNS name.
     * @param port port number.
     * @param portType tcp, udp or all.
     *
     * @return returns the port status code, or 100 for an unknown port type.
     */
    public int checkPortStatus(String host, int port, String portType) {
        // Stays 100 when portType matches none of ALL, TCP or UDP; a null portType throws
        // NullPointerException.
        int status = 100;

        if (!isRange(port)) {
            status = PORT_INVALID;
        } else if (portType.equalsIgnoreCase("ALL")) {
            status = checkPortStatusForTCP(host, port);

            // UDP is checked only when TCP is free, so ALL reports the first non-free result, e.g.
            // a busy TCP port returns PORT_OCCUPIED without binding UDP.
            if (status == PORT_FREE) {
                status = checkPortStatusforUDP(host, port);
            }
        } else if (portType.equalsIgnoreCase("TCP")) {
            status = checkPortStatusForTCP(host, port);
        } else if (portType.equalsIgnoreCase("UDP")) {
            status = checkPortStatusforUDP(host, port);
        }

        return status;
    }

    /**
     * Connecting first catches a listener on host; binding then checks the port on this machine,
     * since the bind uses the wildcard address and ignores host.
     */
    private int checkPortStatusForTCP(String host, int port) {
        Socket socket = null;

        ServerSocket server = null;

        //TCP port bind check
        try {
            try {
                socket = new Socket(host, port);

                // The finally block still runs after this return and closes the connected socket.
                return PORT_OCCUPIED;
            } catch (IOException exc) {
                // nothing accepts connections on the port, try to bind it
            }

            try {
                server = new ServerSocket(port);
            } catch (IOException exc) {
                // only ports below 1024 need privileges; another one is held by some other process
                return (port < 1024) ? PORT_PERMISSIONDENIED : PORT_OCCUPIED;
            }

            return PORT_FREE;
        } finally {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException IO) {
                    IO.printStackTrace();
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException IO) {
                    IO.printStackTrace();
                }
            }
        }
    }

    /**
     * A bind failure is always reported as occupied, even below 1024, so UDP never yields
     * PORT_PERMISSIONDENIED.
     */
    private int checkPortStatusforUDP(String host, int port) {
        DatagramSocket ds = null;

        try {
            ds = new DatagramSocket(port);

            return PORT_FREE;
        } catch (SocketException exc) {
            return PORT_OCCUPIED;
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    private boolean isRange(int port) {
        // Accepts 1 to 65535; 0 is rejected even though binding port 0 would pick any free port.
        return (port > 0) && (port < 65536);
    }

    /**
     * for testing the port is free or not.
     *
     * @param args port number.
     */
    public static void main(String[] args) {
        PortChecker checker = new PortChecker();
        // A missing or non-numeric argument is caught here and only its stack trace is printed.
        try {
            System.out.println(checker.isPortFree("localhost", Integer.parseInt(args[0]), "UDP"));
            System.out.println("Port==" + Integer.parseInt(args[0]));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
