/*
 * Exercises MainActivity against the backend server. Setup resets the static RunApp fields and
 * logs in, and mainScreen() builds the screen and waits for the user info answer to set authState.
 * Tests edit the server's user record directly (authStatus, isWorking, orders) to steer what the
 * screen loads. They then drive taps, popups and dialogs and check both the views and the record.
 * Work timers and fix offers move on the main looper's clock by hand, while network answers arrive
 * on other threads, hence the repeated waits.
 */
package com.dorletec.runningman;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.AuthActivity;
import com.dorletec.runningman.activity.DemoPushService;
import com.dorletec.runningman.widget.alertdialog.NiftyDialogBuilder;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's figures, starting and stopping work, the position report, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTest {
    static final String PHONE = "13800138000";
    /**
     * The server's live record: changes made here are what the app's next request reads.
     */
    RunServer.User user;

    @Before
    public void runner() throws Exception {
        // These statics carry over between tests, so a previous test's work or fix would otherwise
        // leak into this one.
        RunApp.authState = 0;
        RunApp.isListenningOrder = false;
        RunApp.latitude = RunApp.longitude = 0;
        loggedIn(PHONE, "secret1");
        user = server.user(PHONE);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The main screen once getUserInfo has answered. */
    private static ActivityController<MainActivity> mainScreen() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // authState stays 0 until the user info answer is applied, so any nonzero value means the
        // screen has loaded.
        waitFor(() -> RunApp.authState != 0);
        return c;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup(int id) {
        assertTrue(popup().isShowing());
        return popup().getContentView().findViewById(id);
    }

    @Test
    public void mainScreenShowsTodaysFiguresAndWorkState() throws Exception {
        // One finished order worth 12.5 shows as 1 taken, 1 finished and income "12.50", with two
        // decimals.
        server.addFinishedOrder(PHONE, 2, true, 12.5);
        // A working user on the server makes the screen show the working views and start listening
        // for orders.
        user.isWorking = true;
        MainActivity main = mainScreen().get();
        waitFor(() -> text(main, R.id.tv_get_num).equals("1"));
        assertEquals("1", text(main, R.id.tv_order_finish));
        assertEquals("12.50", text(main, R.id.tv_income));
        assertTrue(shown(main, R.id.ll_has_new_order) && shown(main, R.id.iv_off_work));
        assertTrue(RunApp.isListenningOrder);
    }

    @Test
    public void startWorkAsksForLocationThenChecksTheAuthState() throws Exception {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.iv_begin_work).performClick();
        // Without location permission, start work first asks for it under request 102.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        // Clearing started activities lets authDialog check only what the dialog's button opens.
        shadowOf(main).clearNextStartedActivities();
        grantLocation();
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A new account's status gives the "not verified" dialog, whose OK opens AuthActivity.
        authDialog(main, "您的账户还没有通过认证，无法开工", true);

        // Status 2 (under review) shows a dialog that opens nothing; status 8 (rejected) sends the
        // user to AuthActivity again.
        user.authStatus = 2;
        main.findViewById(R.id.iv_begin_work).performClick();
        authDialog(main, "您的账户正在认证中，请耐心等待", false);

        user.authStatus = 8;
        main.findViewById(R.id.iv_begin_work).performClick();
        authDialog(main, "您的账户未通过认证，请前往认证中心重新认证", true);
        // None of the refused starts set the user to working on the server.
        assertFalse(user.isWorking);
    }

    /** The dialog shows the message; OK closes it and opens AuthActivity or nothing. */
    private static void authDialog(MainActivity main, String message, boolean toAuth) throws Exception {
        // The dialog appears only after the status request answers, so the test waits until it is
        // both current and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_nifty_message)).getText().toString());
        dialog.findViewById(R.id.btn_nifty_button1).performClick();
        assertFalse(dialog.isShowing());
        if (toAuth) {
            assertEquals(AuthActivity.class.getName(), started(main).getComponent().getClassName());
        } else {
            assertNull(started(main));
        }
    }

    @Test
    public void startWorkWithABoxGoesOnlineAndTheClocksRunAndSurviveARestart() throws Exception {
        grantLocation();
        user.authStatus = 4;
        ActivityController<MainActivity> c = mainScreen();
        MainActivity main = c.get();
        main.findViewById(R.id.iv_begin_work).performClick();
        // For a verified user the start popup offers the box choice and hides the stop-work text.
        assertEquals(View.VISIBLE, popup(R.id.iv_have_box).getVisibility());
        assertEquals(View.GONE, popup(R.id.tv_off_work).getVisibility());
        // The upper button starts work with a box, as the server record then shows.
        popup(R.id.ll_btn_main_pop_up).performClick();
        waitFor(() -> shown(main, R.id.iv_off_work));
        assertTrue(user.isWorking && user.isHasBox);
        assertTrue(shown(main, R.id.ll_has_new_order));
        // The start button stops taking taps while work is on.
        assertFalse(main.findViewById(R.id.iv_begin_work).isClickable());

        // 5.5 seconds of looper time show as 00:00:05; the clock shows whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:00:05", text(main, R.id.order_timerView));
        c.pause().stop().destroy();
        // as if closed a minute ago: the clock goes on from where it stopped plus the time away
        SharedPreferences sp = main.getSharedPreferences("sp_cache", 0);
        // quit_sys_time is read back from what closing the screen stored; moving it 60000 ms
        // earlier makes the reopened screen add 60 s, so 5 + 60 shows 00:01:05.
        sp.edit().putLong("quit_sys_time", sp.getLong("quit_sys_time", 0) - 60000).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("00:01:05", text(again, R.id.normal_timerView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second brings the order clock to 00:01:06, continuing from the restored time.
        assertEquals("00:01:06", text(again, R.id.order_timerView));
    }

    @Test
    public void stopWorkIsRefusedWhileTasksRemainOtherwiseThePopupEndsIt() throws Exception {
        grantLocation();
        user.authStatus = 4;
        user.isWorking = true;
        RunServer.Order order = server.createOrder(2, true);
        // The order is dispatched and grabbed through the API, leaving the user with an unfinished
        // task.
        String eventID = new JSONObject(server.dispatch(order.orderID)).getString("eventID");
        api().grabOrder(new JSONObject().put("eventID", eventID)).execute();
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.iv_off_work).performClick();
        waitFor(() -> "您还有未完成的任务，暂时不能收工".equals(ShadowToast.getTextOfLatestToast()));
        // While a task remains, stop work shows only the toast and no popup.
        assertNull(popup());

        server.finish(order.orderID);
        main.findViewById(R.id.iv_off_work).performClick();
        waitFor(() -> popup() != null);
        // With the task finished, the stop popup shows the continue option; its upper button keeps
        // work going.
        assertEquals(View.VISIBLE, popup(R.id.tv_continue_work).getVisibility());
        popup(R.id.ll_btn_main_pop_up).performClick();
        assertTrue(user.isWorking);

        main.findViewById(R.id.iv_off_work).performClick();
        waitFor(() -> popup().isShowing());
        // The lower button ends work, stops order listening and makes the start button take taps
        // again.
        popup(R.id.ll_btn_main_pop_down).performClick();
        waitFor(() -> !shown(main, R.id.iv_off_work));
        assertFalse(user.isWorking);
        assertTrue(shown(main, R.id.ll_no_new_order));
        assertTrue(main.findViewById(R.id.iv_begin_work).isClickable());
        assertFalse(RunApp.isListenningOrder);

        // back to work, this time without a box
        main.findViewById(R.id.iv_begin_work).performClick();
        // In the start popup the lower button starts work without a box.
        popup(R.id.ll_btn_main_pop_down).performClick();
        waitFor(() -> shown(main, R.id.iv_off_work));
        assertTrue(user.isWorking && !user.isHasBox);
    }

    private static ShadowLocationManager locationOn() {
        grantLocation();
        ShadowLocationManager gps = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /** Offers a fix every second for up to rounds half-seconds, until one is taken. */
    private static void fixes(ShadowLocationManager gps, int rounds) throws Exception {
        // Rounds stop early once the app takes a fix; one is offered on even rounds, so once per
        // second of looper time.
        for (int i = 0; i < rounds && RunApp.latitude == 0; i++) {
            if (i % 2 == 0) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.8584);
                fix.setLongitude(2.2945);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                // Both clocks are set to the moment of the offer, so every fix is as recent as the
                // round that sends it.
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A real sleep gives background threads time to act on each round.
            Thread.sleep(100);
        }
    }

    @Test
    public void theOneShotFixIsStoredAndReported() throws Exception {
        ShadowLocationManager gps = locationOn();
        mainScreen();
        // 60 rounds allow up to 30 seconds of looper time for the one-shot fix.
        fixes(gps, 60);
        assertEquals(48.8584, RunApp.latitude, 1e-9);
        assertEquals(2.2945, RunApp.longitude, 1e-9);
        // The fix is also reported to the server, where the user's position must then match.
        waitFor(() -> user.lat == 48.8584 && user.lng == 2.2945);
    }

    @Test
    public void aMainScreenClosedBeforeItsFixTakesNone() throws Exception {
        ShadowLocationManager gps = locationOn();
        mainScreen().pause().stop().destroy();
        // 16 rounds (8 seconds) after the screen is destroyed, latitude is still 0, so the
        // destroyed screen took no fix.
        fixes(gps, 16);
        assertEquals(0, RunApp.latitude, 0);
    }

    @Test
    public void wifiCountsAsConnectedOnlyWhenJoined() throws Exception {
        MainActivity main = mainScreen().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi that is available but disconnected does not count; only the CONNECTED state does.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(main.isWifiConnected(main));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(main.isWifiConnected(main));
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsExitsAndStopsThePushService() throws Exception {
        // The push SDK is initialized first so there is a service for exit to stop; afterwards its
        // client id reads null.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication(), DemoPushService.class);
        MainActivity main = mainScreen().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出通通跑腿", ShadowToast.getTextOfLatestToast());
        // A real sleep, not a looper advance: after 2.1 s the next press counts as a new first
        // press, and only the press right after it exits.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertNull(PushManager.getInstance().getClientid(main));
    }
}
