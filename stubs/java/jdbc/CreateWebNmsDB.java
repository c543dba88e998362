// Stand-in for Web NMS's CreateWebNmsDB, the tool that starts and stops the bundled MySQL (not here):
// it takes the database URL given to main and reports stopping that daemon when one was started.
package jdbc;

public class CreateWebNmsDB {

    public static boolean isDemonstarted = false;
    private static String url = null;

    /** takes the arguments as name and value pairs: NMS_HOME, URL */
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("URL")) {
                url = args[i + 1];
            }
        }
    }

    public static void stopMysqld() {
        if (isDemonstarted) {
            System.out.println("Stopping the MySQL daemon of " + url);
            isDemonstarted = false;
        }
    }
}
