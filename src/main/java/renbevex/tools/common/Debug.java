package renbevex.tools.common;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Debug messages: printed when debug is on (-d), written to the log file when logging is on (-l).
 */
public class Debug {
    /** The log file, in the working directory. */
    public static final String LOG_FILE = "CtAdmin.log";

    private static boolean debugOn = false;
    private static PrintWriter log = null;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void logToFile() {
        try {
            // Appends to the file and flushes on every println, so each line is on disk as soon as
            // it is logged.
            log = new PrintWriter(new FileWriter(LOG_FILE, true), true);
        } catch (IOException e) {
            // After a failed open, log stays null: nothing is written to the file, and messages
            // still print when debug is on.
            System.out.println("Could not open " + LOG_FILE + ": " + e.getMessage());
        }
    }

    public static void showMessage(String message) {
        if (debugOn)
            System.out.println(message);
        if (log != null)
            log.println(new Date() + " " + message);
    }
}
