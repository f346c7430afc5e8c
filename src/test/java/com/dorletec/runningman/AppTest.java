/*
 * Base class for the app's Robolectric tests. Each test gets its own RunServer on a free port,
 * with the app's base and login addresses pointed at it and the stored login id cleared, and the
 * server is stopped after the test. waitFor is how tests sync with network replies: it idles the
 * main looper, checks the condition again, and fails after ten seconds. register and loggedIn
 * build accounts through the Retrofit APIs rather than the screens. started, closedPort and
 * loadMoreLost let tests follow navigation and simulate a lost network.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorletec.backend.RunServer;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the app's tests: a fresh backend replacement per test, the app pointed at it,
 * and helpers that do what a user or the server side would.
 */
public abstract class AppTest {
    protected RunServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the server pick a free port, which is read back with port().
        server = new RunServer().start(0);
        // The base and login addresses both point at the same local server.
        Constants.BASE_URL = Constants.LOGIN_URL = "http://localhost:" + server.port() + "/";
        RunApp.xzkId = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (Retrofit answers on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline, measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so callbacks posted by replies run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails the test instead of hanging once the deadline passes.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // The short sleep lets the OkHttp threads deliver their replies.
            Thread.sleep(20);
        }
    }

    /** The app starts again against this test's server, as a new process would, and loads what was published. */
    protected static void startAppAndLoad(String download) throws Exception {
        // Running onCreate again repeats the app's start-up calls against the current server; the
        // wait ends when RunApp.AndroidRannerDownload equals the expected value.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> download.equals(RunApp.AndroidRannerDownload));
    }

    /** A local port nothing listens on: calls sent there fail as on a lost network. */
    protected static int closedPort() throws Exception {
        // Closing the socket frees the port it was just given, so connections to that port are
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A load-more sent while the server is down fails with networking_fail; the server then comes back on its port. */
    protected void loadMoreLost(Activity screen, SwipeToLoadLayout swipe) throws Exception {
        // The port is saved so the server comes back on the address the app already uses.
        int port = server.port();
        server.stop();
        // Starting a load-more is what sends the request to the stopped server.
        swipe.setLoadingMore(true);
        waitFor(() -> screen.getString(R.string.networking_fail).equals(ShadowToast.getTextOfLatestToast()));
        server.start(port);
    }

    protected static RunApi api() {
        return RetrofitUtils.connToServer(RuntimeEnvironment.getApplication());
    }

    /** Registers a runner through the server's own calls and returns its access token. */
    protected String register(String phone, String password) throws Exception {
        // A kind 3 code is requested, then read from the server's store instead of an SMS.
        api().getVericode(phone, 3).execute();
        JSONObject code = new JSONObject().put("veriCode", server.smsCode(phone, 3));
        // The verification reply carries the token needed for registration under "result".
        String registToken = api().verifiVericode(phone, code).execute().body().getString("result");
        api().regist(new JSONObject().put("userName", phone).put("registToken", registToken)
                .put("password", password)).execute();
        JSONObject login = new JSONObject().put("grant_type", "password").put("username", phone).put("password", password);
        // A password-grant login against the login server returns the access token.
        return RetrofitUtils.connToLoginServer(RuntimeEnvironment.getApplication()).login(login).execute().body()
                .getString("access_token");
    }

    /** A registered runner whose login is stored as the app stores it. */
    protected String loggedIn(String phone, String password) throws Exception {
        String token = register(phone, password);
        HashMap<String, Object> param = new HashMap<>();
        param.put("runman_id", token);
        param.put("runman_account", phone);
        // Stored in the same runman_context store and under the same keys the login screen writes.
        UIUtils.write(RuntimeEnvironment.getApplication(), "runman_context", param);
        RunApp.xzkId = token;
        return token;
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Each call takes the next recorded start, so repeated calls walk through them in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
