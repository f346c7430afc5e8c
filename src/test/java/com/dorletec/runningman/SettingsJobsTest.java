/*
 * Exercises the account settings screen and the update path on Robolectric against AppTest's
 * server. The push and voice switches each ask through a confirm dialog before changing state, the
 * cache row measures and clears files, the version row offers only a newer published build, and
 * the help entry opens WebH5Activity. confirm and acceptUpdate act on the latest shown dialog, so
 * they must follow right after the click that opens it. resetStatics restores the voice flag and
 * push state, which are static and outlive each test.
 */
package com.dorletec.runningman;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.runningman.activity.AcountSettingActivity;
import com.dorletec.runningman.activity.WebH5Activity;
import com.dorletec.runningman.utils.UIUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update prompt and download, push and voice switches, cache, help page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

    @Before
    public void resetStatics() {
        // Voice and push start on in every test, matching the switches' on images.
        RunApp.flag_yuyinbobao = true;
        PushManager.getInstance().turnOnPush(null);
    }

    private static AcountSettingActivity settings() {
        return Robolectric.buildActivity(AcountSettingActivity.class).setup().get();
    }

    /** Confirms the latest dialog (DialogUtils.customDialog) and returns the question it asked. */
    private static String confirm() {
        // ShadowDialog tracks the most recently shown dialog, so this reads the one the preceding
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(R.id.text_title)).getText().toString();
        dialog.findViewById(R.id.ok_layout).performClick();
        return question;
    }

    private static int image(AcountSettingActivity a, int id) {
        // getCreatedFromResId tells which mipmap the switch currently shows.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        AcountSettingActivity a = settings();
        assertEquals(R.mipmap.ios7_switch_on, image(a, R.id.user_push_btn));
        a.findViewById(R.id.user_push_btn).performClick();
        assertEquals("确定要关闭消息通知？", confirm());
        // Pressing OK turns push off; the image follows.
        assertFalse(PushManager.getInstance().isPushTurnedOn(a));
        assertEquals(R.mipmap.ios7_switch_off, image(a, R.id.user_push_btn));

        a.findViewById(R.id.user_push_btn).performClick();
        assertEquals("确定要打开消息通知？", confirm());
        assertTrue(PushManager.getInstance().isPushTurnedOn(a));
        assertEquals(R.mipmap.ios7_switch_on, image(a, R.id.user_push_btn));
    }

    @Test
    public void voiceSwitchIsStoredAndReadBackByTheMainScreen() {
        AcountSettingActivity a = settings();
        a.findViewById(R.id.user_bobao_btn).performClick();
        assertEquals("确定要关闭语音播报？", confirm());
        assertEquals(R.mipmap.ios7_switch_off, image(a, R.id.user_bobao_btn));
        // OrderTipDialog reads the stored value, MainActivity turns it back into the flag
        assertEquals("false", UIUtils.read(a, "runman_context", "runman_yuyinbobao"));
        // Forced true so only MainActivity reading the stored false can make it false.
        RunApp.flag_yuyinbobao = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(RunApp.flag_yuyinbobao);

        a.findViewById(R.id.user_bobao_btn).performClick();
        assertEquals("确定要打开语音播报？", confirm());
        // Turning voice on sets the flag directly, without a MainActivity.
        assertTrue(RunApp.flag_yuyinbobao);
        assertEquals("true", UIUtils.read(a, "runman_context", "runman_yuyinbobao"));
    }

    @Test
    public void clearCacheEmptiesCacheAndDatabasesAndShowsTheNewSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "img/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1572864 bytes = 1.5 × 1048576, shown as 1.50M.
            out.write(new byte[1572864]);
        }
        // A file under the databases directory, which clearing must also delete.
        File db = new File(app.getApplicationInfo().dataDir, "databases/x.db");
        db.getParentFile().mkdirs();
        db.createNewFile();

        AcountSettingActivity a = settings();
        TextView size = a.findViewById(R.id.textView_cache);
        assertEquals("1.50M", size.getText().toString());
        a.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals("确定清除本地缓存吗？", confirm());
        assertEquals("0.00M", size.getText().toString());
        assertFalse(cached.exists());
        assertFalse(db.exists());
        // The cache's contents go, the directory itself stays.
        assertTrue(app.getCacheDir().isDirectory());
    }

    @Test
    public void settingsShowTheVersionAndOfferOnlyANewerOne() throws Exception {
        // Loaded with nothing published: the version row shows the app's version, the badge stays
        // hidden, and the click opens no dialog.
        startAppAndLoad("");
        AcountSettingActivity a = settings();
        assertEquals("1.0", ((TextView) a.findViewById(R.id.updata_code)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.updata_view).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.layout_updata).performClick();
        // Identity check: the latest dialog is still the earlier one, so the click showed nothing.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // The installed version code itself is not newer, so again no badge and no prompt.
        server.publish(RunApp.getVersionCode(), new byte[1], new byte[1]);
        startAppAndLoad(server.fileUrl("runman-1.apk"));
        a = settings();
        assertEquals(View.GONE, a.findViewById(R.id.updata_view).getVisibility());
        a.findViewById(R.id.layout_updata).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());

        // One above the installed version code: now the badge shows and the click opens the update
        // prompt.
        server.publish(RunApp.getVersionCode() + 1, new byte[1], new byte[1]);
        startAppAndLoad(server.fileUrl("runman-2.apk"));
        a = settings();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updata_view).getVisibility());
        a.findViewById(R.id.layout_updata).performClick();
        assertEquals(server.fileUrl("runman-2.apk"), acceptUpdate().getStringExtra("Key_Down_Url"));
    }

    /** OK on the update dialog: the UpdateService intent it started. */
    private static Intent acceptUpdate() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否更新？", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        // right_text is the update dialog's OK view.
        dialog.findViewById(R.id.right_text).performClick();
        assertFalse(dialog.isShowing());
        Intent service;
        do { // MainActivity also starts the location service
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
        // The service also receives the app name shown while downloading.
        assertEquals("跑男", service.getStringExtra("Key_App_Name"));
        return service;
    }

    @Test
    public void mainScreenOffersTheUpdateWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "new version".getBytes();
        // Known apk bytes let the file handed to the installer be compared byte for byte.
        server.publish(RunApp.getVersionCode() + 1, apk, new byte[1]);
        startAppAndLoad(server.fileUrl("runman-2.apk"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = acceptUpdate();
        assertEquals(server.fileUrl("runman-2.apk"), service.getStringExtra("Key_Down_Url"));

        final Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the main screen opened itself
        // startCommand begins the download; the installer intent appears only once it finishes,
        // hence the wait.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data points at the downloaded file on disk.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void helpPageLoadsAndReloadsOnAnyLink() {
        AcountSettingActivity a = settings();
        a.findViewById(R.id.ll_about_runningman).performClick();
        Intent next = started(a);
        // tag 2 selects the help page in WebH5Activity.
        assertEquals(2, next.getIntExtra("tag", 0));
        WebH5Activity h5 = Robolectric.buildActivity(WebH5Activity.class, next).setup().get();
        assertEquals("使用须知", ((TextView) h5.findViewById(R.id.title_txt)).getText().toString());
        WebView web = h5.findViewById(R.id.swipe_target);
        ShadowWebView shadow = shadowOf(web);
        String help = shadow.getLastLoadedUrl();
        assertEquals("https://help.example/Contents/instructions.html", help);

        WebViewClient client = shadow.getWebViewClient();
        // A page start shows a waiting dialog and the page finish hides it.
        client.onPageStarted(web, help, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        client.onPageFinished(web, help);
        assertFalse(waiting.isShowing());
        // Another url first, so the last check shows whether the client loads the help page again.
        web.loadUrl("about:blank");
        // True means the WebView does not follow the link; the client reloads the help page
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        assertEquals(help, shadow.getLastLoadedUrl());
    }
}
