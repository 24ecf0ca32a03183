/*
 * Base for the Robolectric screen tests. serve starts a server through Launcher.serve over a JSON
 * data file. serveStatus starts a bare JDK HttpServer that answers every path with one status.
 * Both stop whatever was running first, and stopServer also runs after each test. start drives an
 * activity through setup and idles until Launcher reports no loading. The other helpers build
 * question intents, check the next started screen, and swap the shadowed active network.
 */
package com.velberia.desikahani.desibhabhi;

import static host.Launcher.idleUntil;
import static host.Launcher.loading;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import host.Launcher;
import server.AppServer;

/** Runs screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * A get_version_name answer reporting new_version "1", for tests to splice into their own data
     * text.
     */
    static final String VERSION_1 = "\"get_version_name\": [{\"new_version\": \"1\", \"main_id\": \"1\"}]";

    protected AppServer server;
    /**
     * Set only by serveStatus.
     */
    private HttpServer failing;

    @After
    public void stopServer() {
        // Both kinds are checked, because either may be the one running.
        if (server != null) {
            server.stop();
        }
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** Answers every request with this HTTP status and no body. */
    protected void serveStatus(int status) throws IOException {
        // Stops the previous server first so only one answers requests.
        stopServer();
        // Port 0 lets the system pick a free port, bound to loopback only.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends headers with no body, so the app sees an error status with
            // nothing to parse.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
        // RestClient reads this property each time it builds a client, so the next request goes to
        // this server.
        System.setProperty("api.base_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
    }

    /** Serves stubs/data.json, or the given data file text. */
    protected void serve(String data) throws IOException {
        stopServer();
        // A relative path, resolved against the test's working directory.
        File file = new File("stubs/data.json");
        if (data != null) {
            // Custom data goes to a temporary file that is deleted when the JVM exits.
            file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes());
        }
        server = Launcher.serve(file.getPath());
    }

    /** Starts the screen as Android would and lets it load. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through its lifecycle up to resumed and visible before the wait
        // for loading to finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleUntil(() -> !loading());
        return activity;
    }

    protected static Intent intent(Class<?> type, String questionId, String question) {
        // Either extra may be null; a null question leaves the screen's heading as the layout has
        // it.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("questionId", questionId).putExtra("question", question);
    }

    /** Asserts that from's last start opened screen with these extras. */
    protected static void assertOpened(Activity from, Class<?> screen, String questionId, String question) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(questionId, intent.getStringExtra("questionId"));
        assertEquals(question, intent.getStringExtra("question"));
    }

    /** Sets the active network (null: offline) and returns the one before. */
    protected static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        // A null network makes getActiveNetworkInfo return null, which isNetworkConnected treats
        // as offline.
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }
}
