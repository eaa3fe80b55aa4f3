/*
 * Base for the Robolectric tests. Before each test it starts a LibertyServer serving from
 * stubs/server and overwrites the static Constants addresses, so every request the app makes goes
 * to that server; after each test it stops it. Its helpers drive the app as a user would and wait
 * for network replies by running the main looper.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.Login;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.SharedPref;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.LibertyServer;

/**
 * Each test gets a fresh stand-in server from stubs/server, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LibertyServer server;

    @Before
    public void startServer() throws Exception {
        server = new LibertyServer(new File("stubs/server"));
        // Constants holds plain static fields that are read when a request is built, so
        // overwriting them here redirects every later request in the test.
        Constants.BASE_URL = server.start(0);
        Constants.S3_ENDPOINT = server.s3Endpoint();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley hands its replies, until condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 000 ms. Each round runs 10 ms of queued main-looper work and sleeps 10
        // ms of real time so the request threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the reply that satisfied the condition left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through the Login screen, as a user does.
     */
    protected static void signIn(String username, String password) {
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        ((EditText) login.get().findViewById(R.id.username)).setText(username);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        login.get().findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.get().isFinishing());
    }

    /**
     * Signs in, then opens Home on its dashboard.
     */
    protected static Home openHome(String username, String password) {
        signIn(username, password);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * Works only after the app has constructed SharedPref, since that is where the store is
     * opened.
     */
    protected static String stored(String key) {
        return SharedPref.readString(key);
    }
}
