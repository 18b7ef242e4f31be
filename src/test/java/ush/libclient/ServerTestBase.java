package ush.libclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the stand-in library server of stubs/ on a free port of this machine for a test
 * class, and points the app's address setting at it.
 */
public abstract class ServerTestBase {
    private static Process server;
    protected static String address;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 makes the server pick a free port. Its error output goes to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LibraryServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // This blocks until the server prints its address as the first line, and gives null if the
        // server exits first.
        address = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        Settings.putStringPreference("address", address);
        // Login and favorites are reset so one test's state does not carry into the next.
        LoginInfo.getInstance().resetLoginInfo();
        Favorites.getInstance().resetFavorites();
    }

    /** A ShowResult that collects what a request answers: its result, its error, or "cancel". */
    static ShowResult collect(final List<String> got) {
        return new ShowResult() {
            public void onResultSuccess(String result) { got.add(result); }
            public void onResultError(String error) { got.add(error); }
            public void onCancel() { got.add("cancel"); }
        };
    }

    private static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof RequestThread && t.isAlive())
                return true;
        return false;
    }

    /** Waits for the app's requests to end, then runs the main looper so their answers reach the screen. */
    protected static void finishRequests() {
        // A hung request stops the wait after 20 seconds instead of blocking the run.
        long end = System.currentTimeMillis() + 20000;
        do {
            while (requestRunning() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Running the looper can start new requests, so the loop repeats until none is
            // running.
            shadowOf(Looper.getMainLooper()).idle();
        } while (requestRunning() && System.currentTimeMillis() < end);
    }
}
