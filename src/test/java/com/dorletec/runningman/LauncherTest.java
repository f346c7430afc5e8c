/*
 * Checks LauncherActivity's routing. On first run it starts SplashActivity, whose begin button
 * stores first_use false in "sp_cache" and starts the launcher again. Later runs wait about two
 * seconds on the main looper, then start LoginActivity, or MainActivity when a runman_id is saved
 * under runman_context. Leaving the launcher before the delay ends means nothing is started.
 */
package com.dorletec.runningman;

import android.content.Intent;
import android.os.Looper;

import com.dorletec.runningman.activity.LauncherActivity;
import com.dorletec.runningman.activity.LoginActivity;
import com.dorletec.runningman.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide and the routing to login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideWhichStoresFirstUseAndReturns() {
        // Fresh preferences: first_use is missing, so the launcher treats this as a first run.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = started(launcher);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        splash.findViewById(R.id.btn_begin_use).performClick();
        // Reading with default true returns false only because the button wrote false.
        assertFalse(splash.getSharedPreferences("sp_cache", 0).getBoolean("first_use", true));
        assertEquals(LauncherActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void afterTwoSecondsRoutesToLoginOrMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_cache", 0).edit().putBoolean("first_use", false).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // At 1900 ms nothing has started; another 200 ms brings the login screen, so the delay
        // ends between 1.9 and 2.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(started(launcher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), started(launcher).getComponent().getClassName());

        HashMap<String, Object> param = new HashMap<>();
        param.put("runman_id", "token-1");
        // A saved runman_id routes to the main screen and is copied into RunApp.xzkId.
        com.dorletec.runningman.utils.UIUtils.write(RuntimeEnvironment.getApplication(), "runman_context", param);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), started(launcher).getComponent().getClassName());
        assertEquals("token-1", RunApp.xzkId);
    }

    @Test
    public void backDuringTheTwoSecondsRoutesNowhere() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_cache", 0).edit().putBoolean("first_use", false).commit();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Back is pressed at one second and the activity is destroyed; two more seconds pass and
        // still nothing has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        launcher.get().onBackPressed();
        launcher.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(started(launcher.get()));
    }
}
