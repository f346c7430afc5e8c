/*
 * Drives the app's account screens under Robolectric against the per-test RunServer from AppTest,
 * checking toasts, stored login values and the screen each step opens. Robolectric records started
 * activities instead of showing them, so each test builds the next activity itself from the Intent
 * the previous screen started. Server replies arrive on other threads, so any step that waits on
 * the server goes through waitFor and its looper idling. Checks answered locally are read straight
 * after the click. RunApp statics and Constants.BASE_URL are process-wide: they are reset before
 * each test and restored after being pointed at a closed port.
 */
package com.dorletec.runningman;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletec.runningman.activity.AcountSettingActivity;
import com.dorletec.runningman.activity.LoginActivity;
import com.dorletec.runningman.activity.ObtainAuthActivity;
import com.dorletec.runningman.activity.ReSetPassSuccessActivity;
import com.dorletec.runningman.activity.RegisterActivity;
import com.dorletec.runningman.activity.ResetPasswordActivity;
import com.dorletec.runningman.activity.SetPasswordActivity;
import com.dorletec.runningman.activity.UserInfoActivity;
import com.dorletec.runningman.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a forgotten password, change the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {
    /**
     * An 11-digit number that the login checks accept; the first test drops one digit to get the
     * malformed-phone toast.
     */
    private static final String PHONE = "13800138000";

    @Before
    public void resetStatics() {
        // Statics outlive a test, so a leftover position or order-listening flag would leak into
        // the next one; latitude 0 also marks 'no fix yet' for the location loop.
        RunApp.latitude = RunApp.longitude = 0;
        RunApp.isListenningOrder = false;
    }

    @Test
    public void logInChecksInOrderThenWrongPasswordShowsTheServersMessage() throws Exception {
        // The account is made through the API, so the screen's wrong-password case reaches a real
        // user record.
        register(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.layout_btn).isEnabled());
        // The local checks run in order: empty phone, malformed phone, empty password, then a
        // password too short. Each answers with a toast at once, so clickLogin's return value is
        // already the one to check.
        assertEquals("请输入手机号", clickLogin(login, "", ""));
        assertEquals("手机号码错误", clickLogin(login, "1380013800", "secret1"));
        assertEquals("请输入密码", clickLogin(login, PHONE, ""));
        assertEquals("密码错误", clickLogin(login, PHONE, "12345"));
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        assertNull(opened(login));

        // This phone and password pass every local check, so the request reaches the server, and
        // the server's error text becomes the toast once the reply comes back.
        clickLogin(login, PHONE, "secret2");
        waitForToast("用户名或密码错误");
        assertNull(opened(login));
        // A failed login stores no token in the runman_context store.
        assertEquals("", UIUtils.read(login, "runman_context", "runman_id"));

        // storage granted, phone state refused: push is not set up and nothing is asked again
        login.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有获得权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInStoresTheLoginReportsThePositionAndOpensTheMainScreen() throws Exception {
        register(PHONE, "secret1");
        // With location granted, LoginActivity can start its location client during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setLocationEnabled(true);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = screen.get();
        // Up to 40 rounds of 500 ms of looper time plus 100 ms of real sleep, feeding a fix every
        // other round, until RunApp.latitude leaves its reset value of 0.
        for (int i = 0; i < 40 && RunApp.latitude == 0; i++) {
            if (i % 2 == 0) slm.simulateLocation(fix(48.8584, 2.2945));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real sleep gives the location code's background work time to deliver the fix.
            Thread.sleep(100);
        }
        assertEquals(48.8584, RunApp.latitude, 1e-9);

        String base = Constants.BASE_URL;
        Constants.BASE_URL = "http://localhost:" + closedPort() + "/"; // the report fails, the login stands
        clickLogin(login, PHONE, "secret1");
        assertEquals(MainActivity.class.getName(), waitOpened(login).getComponent().getClassName());
        Constants.BASE_URL = base;
        // With the address restored, this login also reports the position, which is checked on the
        // server's user record below.
        clickLogin(login, PHONE, "secret1");
        assertTrue(login.findViewById(R.id.layout_btn).isEnabled());
        // Finishing is the sign that the successful login has been handled.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
        assertEquals(PHONE, UIUtils.read(login, "runman_context", "runman_account"));
        // The stored runman_id is the same token the app keeps in RunApp.xzkId.
        assertEquals(RunApp.xzkId, UIUtils.read(login, "runman_context", "runman_id"));
        assertEquals(48.8584, server.user(PHONE).lat, 1e-9);
        assertEquals(2.2945, server.user(PHONE).lng, 1e-9);
        screen.pause().stop().destroy(); // the closed screen's location client is released
        // Polled because releasing the location client may need looper work after destroy.
        waitFor(() -> slm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void registerRefusesAKnownPhoneThenCodePasswordAndTheNewAccountLogsIn() throws Exception {
        // An existing account, so registering this number must be refused.
        register("13900139000", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.join_runman).performClick();
        // The Intent that join_runman started is what builds the register screen, as a real tap
        // would.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, opened(login)).setup().get();
        ((EditText) reg.findViewById(R.id.phone)).setText("13900139000");
        String base = Constants.BASE_URL;
        Constants.BASE_URL = "http://localhost:" + closedPort() + "/";
        // Against a closed port the phone check fails with the network toast.
        reg.findViewById(R.id.btn).performClick();
        waitForToast("网络加载异常");
        Constants.BASE_URL = base; // a failed check does not block the next tap
        reg.findViewById(R.id.btn).performClick();
        waitForToast("用户已存在");
        // A refused phone opens no code screen.
        assertNull(opened(reg));

        Intent next = submitPhone(reg, PHONE);
        ActivityController<ObtainAuthActivity> code = Robolectric.buildActivity(ObtainAuthActivity.class, next).setup();
        ObtainAuthActivity auth = code.get();
        TextView resend = auth.findViewById(R.id.num_secord);
        // The countdown text shows that the code was requested and the resend timer started.
        waitFor(() -> resend.getText().toString().endsWith("秒后重发"));
        // Kind 3 is the code that AppTest.register also asks for. Only the first two digits are
        // typed, so the tap on btn below meets an incomplete code and shows the wrong-code toast.
        typeCode(auth, server.smsCode(PHONE, 3).substring(0, 2), true);
        auth.findViewById(R.id.btn).performClick();
        assertEquals("输入验证码不正确", ShadowToast.getTextOfLatestToast());
        // The remaining digits complete the code, and with the boxes tapped the code submits
        // itself, so no button tap follows.
        typeCode(auth, server.smsCode(PHONE, 3).substring(2), true);

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, waitOpened(auth)).setup().get();
        // The countdown text at the moment the screen closes, compared after time passes.
        String counting = resend.getText().toString();
        code.destroy(); // a closed code screen's countdown stops
        // Sixty-one seconds of looper time would change the text if the countdown still ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(counting, resend.getText().toString());
        // Destroying the code screen also clears its static instance.
        assertNull(ObtainAuthActivity.getInstance());
        ((EditText) set.findViewById(R.id.password)).setText("12345");
        // "12345" fails the password format check locally, so the toast is read at once.
        set.findViewById(R.id.btn).performClick();
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.password)).setText("newpass1");
        set.findViewById(R.id.btn).performClick();
        waitFor(set::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A finished registration sends the user back to the login screen.
        assertEquals(LoginActivity.class.getName(), opened(set).getComponent().getClassName());
        // The new password works for a real login.
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "newpass1"));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneThenSmsLoginSetsTheNewPassword() throws Exception {
        register(PHONE, "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // forget_password opens the same RegisterActivity, which here refuses a phone with no
        // account instead of a known one.
        login.findViewById(R.id.forget_password).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, opened(login)).setup().get();
        ((EditText) reg.findViewById(R.id.phone)).setText("13900139000");
        reg.findViewById(R.id.btn).performClick();
        waitForToast("该账户不存在");

        recoverPassword(reg, true, "newpass1"); // the code submits itself in the tapped boxes
        // The old password is refused after recovery.
        assertEquals("用户名或密码错误", logIn(PHONE, "oldpass1"));
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "newpass1"));
        recoverPassword(reg, false, "newpass2"); // typed, then sent by 下一步
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "newpass2"));
    }

    /** From the phone screen, logged out: the SMS code logs in, then the new password is set. */
    private void recoverPassword(RegisterActivity reg, boolean tapBoxes, String password) throws Exception {
        // Logged out, so the check after the code proves that the SMS code itself logged in.
        RunApp.xzkId = "";
        ObtainAuthActivity auth = Robolectric.buildActivity(ObtainAuthActivity.class, submitPhone(reg, PHONE)).setup().get();
        // smsCode(PHONE, 4) stays null until the send request has reached the server.
        waitFor(() -> server.smsCode(PHONE, 4) != null);
        typeCode(auth, server.smsCode(PHONE, 4), tapBoxes);
        if (!tapBoxes) {
            auth.findViewById(R.id.btn).performClick();
        }
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, waitOpened(auth)).setup().get();
        assertFalse("logged in by the SMS code", RunApp.xzkId.isEmpty());
        ((EditText) set.findViewById(R.id.password)).setText(password);
        set.findViewById(R.id.btn).performClick();
        waitFor(set::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        // Saving the new password logs out again.
        assertEquals("", RunApp.xzkId);
        assertEquals(LoginActivity.class.getName(), opened(set).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksTheOldOneThenStoresTheNewOne() throws Exception {
        // The old token is kept to show that the password change stores a new one.
        String oldToken = loggedIn(PHONE, "oldpass1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_modify_pwd).performClick();
        // The Intent that ll_modify_pwd started builds the change-password screen.
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, opened(info)).setup().get();
        EditText old = reset.findViewById(R.id.edit_password);
        old.setText("wrongpass");
        reset.findViewById(R.id.btn).performClick();
        // The server rejects the wrong old password, and the screen stays open for another try.
        waitForToast("密码错误");
        assertFalse(reset.isFinishing());
        old.setText("oldpass1");
        reset.findViewById(R.id.btn).performClick();
        waitFor(reset::isFinishing);
        Intent next = opened(reset);
        assertEquals(ReSetPassSuccessActivity.class.getName(), next.getComponent().getClassName());
        // A correct old password replaces the stored token with a new one.
        assertFalse(oldToken.equals(UIUtils.read(reset, "runman_context", "runman_id")));

        ReSetPassSuccessActivity done = Robolectric.buildActivity(ReSetPassSuccessActivity.class, next).setup().get();
        done.findViewById(R.id.btn).performClick();
        // An empty new password is caught locally, before any request.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) done.findViewById(R.id.edit_password)).setText("newpass1");
        done.findViewById(R.id.btn).performClick();
        waitFor(done::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The server's record holds the new password.
        assertEquals("newpass1", server.user(PHONE).password);
    }

    @Test
    public void logOutIsRefusedWhileTakingOrdersOtherwiseClearsTheLogin() throws Exception {
        loggedIn(PHONE, "secret1");
        AcountSettingActivity settings = Robolectric.buildActivity(AcountSettingActivity.class).setup().get();
        // Set after setup, because the flag is read when logout is confirmed.
        RunApp.isListenningOrder = true;
        confirmLogout(settings);
        // While taking orders, confirming only shows this toast: the screen stays and the login is
        // kept.
        assertEquals("听单状态不能退出当前账号", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertFalse(UIUtils.read(settings, "runman_context", "runman_id").isEmpty());

        RunApp.isListenningOrder = false;
        confirmLogout(settings);
        // Confirming now finishes the screen, clears RunApp.xzkId and both stored values, and
        // opens the login screen.
        assertTrue(settings.isFinishing());
        assertEquals("", RunApp.xzkId);
        assertEquals("", UIUtils.read(settings, "runman_context", "runman_id"));
        assertEquals("", UIUtils.read(settings, "runman_context", "runman_account"));
        assertEquals(LoginActivity.class.getName(), opened(settings).getComponent().getClassName());
    }

    /**
     * Types both fields and taps login, returning the latest toast text; only use this for checks
     * that show their toast at once.
     */
    private static String clickLogin(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.layout_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on a new login screen: the screen it opens, or the toast it shows. */
    private String logIn(String phone, String password) throws Exception {
        // Cleared so a toast from an earlier step cannot end the wait below.
        ShadowToast.reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLogin(login, phone, password);
        final Intent[] next = new Intent[1];
        // The wait ends on whichever comes first, a toast or a started screen; the assignment
        // inside the condition keeps the Intent.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || (next[0] = opened(login)) != null);
        return next[0] != null ? next[0].getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    /** Enters a valid phone on the phone screen; returns the code screen it opens. */
    private static Intent submitPhone(final RegisterActivity reg, String phone) throws Exception {
        ((EditText) reg.findViewById(R.id.phone)).setText(phone);
        // The button is enabled only once the phone is valid, so this also checks the number's
        // format.
        assertTrue(reg.findViewById(R.id.btn).isEnabled());
        reg.findViewById(R.id.btn).performClick();
        Intent next = waitOpened(reg);
        assertEquals(ObtainAuthActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the digits on the soft keyboard, after tapping the code boxes (which submits them once complete). */
    private static void typeCode(Activity auth, String digits, boolean tapBoxes) {
        // The code entry view takes digits through its input connection, like a soft keyboard.
        android.view.View code = auth.findViewById(R.id.code);
        if (tapBoxes) {
            code.performClick();
        }
        for (char c : digits.toCharArray()) { // one key at a time, as a user types
            // A fresh connection commits each character, and idling after each one lets the view's
            // per-digit handling run before the next.
            code.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void confirmLogout(Activity settings) {
        settings.findViewById(R.id.tv_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the latest dialog is the logout confirmation before pressing OK on it.
        assertEquals("确定要退出当前账号吗？", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        dialog.findViewById(R.id.ok_layout).performClick();
    }

    /** The next screen the activity opened, past the permission requests. */
    private static Intent opened(Activity activity) {
        Intent next = started(activity);
        // Started Intents without a component, such as the permission requests, are skipped; a
        // null ends the loop when nothing else was started.
        while (next != null && next.getComponent() == null) {
            next = started(activity);
        }
        return next;
    }

    private static Intent waitOpened(final Activity activity) throws Exception {
        // The one-element array lets the lambda hand the Intent back out.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = opened(activity)) != null);
        return next[0];
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // Time, elapsed realtime and accuracy are all set so the location counts as complete and
        // current.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
