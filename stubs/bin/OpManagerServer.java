// Stand-in for the OpManager server (the product's server is not here), run from the home as
// "java stubs/bin/OpManagerServer.java". It prints the start-up lines that StartServerOutputProcesser
// watches (Windows line ends, as the product's server writes them), then answers on WEBSERVER_PORT of
// setEnv.sh until stubs/bin/shutdown.sh sends it "shutdown".
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpManagerServer {

    public static void main(String[] args) throws Exception {
        Matcher mat = Pattern.compile("WEBSERVER_PORT=(\\d+)").matcher(Files.readString(Path.of("setEnv.sh")));
        mat.find();
        String port = mat.group(1);
        ServerSocket server;
        try {
            server = new ServerSocket(Integer.parseInt(port));
        } catch (Exception e) {
            System.err.print("Port " + port + " needed by Web NMS is being used by some other application.");
            System.exit(1);
            return;
        }
        String[] lines = { "Initializing server modules", "Topology module [ Started ] ", "Polling module [ Started ] ",
                "Alert module [ Started ] ", "Web server module [ Started ] ", "License check successful",
                "OpManager modules started successfully" };
        for (String line : lines) {
            Thread.sleep(700);
            System.out.print(line + "\r\n");
            System.out.flush();
        }
        while (true) {
            try (Socket client = server.accept()) {
                String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                OutputStream out = client.getOutputStream();
                if ("shutdown".equals(request)) {
                    System.out.print("Web NMS Server Successfully Shut Down\r\n");
                    System.out.flush();
                    out.write("Shut down\n".getBytes());
                    System.exit(0);
                }
                out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nOpManager\r\n".getBytes());
            }
        }
    }
}
