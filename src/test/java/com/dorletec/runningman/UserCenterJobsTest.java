/*
 * Checks the user centre and the personal-info screen against a RunServer user whose profile,
 * orders, verification state and head picture are set up in the test. Screens are built after the
 * server data is in place, and read only once their data has arrived. Verification changes made
 * later reach the open info screen as push payloads delivered through DemoIntentService, and
 * RunApp.authState is checked to follow them. The head-picture file under Constants.ALBUM_PATH is
 * removed before and after each test, so its appearance proves a fresh download. Helpers upload a
 * small test picture, read a view's bitmap and decode QR codes from bitmaps.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.AcountSettingActivity;
import com.dorletec.runningman.activity.AuthActivity;
import com.dorletec.runningman.activity.DemoIntentService;
import com.dorletec.runningman.activity.MyRefereesActivity;
import com.dorletec.runningman.activity.UserCenterActivity;
import com.dorletec.runningman.activity.UserInfoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, its settings, personal info with live verification, referees. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest extends AppTest {
    static final String PHONE = "13800138000";

    @Before
    public void resetStatics() {
        // RunApp.authState is static, so each test starts from 0 rather than from whatever an
        // earlier test left.
        RunApp.authState = 0;
        new File(Constants.ALBUM_PATH + "headlogo").delete();
        // a picture file that isn't there decodes to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void dropHeadPicture() {
        new File(Constants.ALBUM_PATH + "headlogo").delete();
    }

    @Test
    public void userCentreShowsProfileCountsHeadPictureAndQrCodes() throws Exception {
        loggedIn(PHONE, "abc123");
        user().name = "张三";
        server.approveAuth(PHONE);
        // One finished type 2 order worth 12.5, rated 4, gives the 12.50 account total, the order
        // count of 1 and the service level of 4.
        server.rate(server.addFinishedOrder(PHONE, 2, true, 12.5), 4, "快");
        user().headPicID = upload();
        // Publishing version 1 provides runman-1.apk. The app is started with its URL, and the
        // runner QR code must encode that URL.
        server.publish(1, new byte[1], new byte[1]);
        startAppAndLoad(server.fileUrl("runman-1.apk"));

        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The name is filled in only when the profile answer arrives, so the checks wait for it.
        waitFor(() -> text(centre, R.id.tv_username).length() > 0);
        assertEquals("张三", text(centre, R.id.tv_username));
        assertEquals("用户工号：" + user().rannerNum, text(centre, R.id.tv_work_num));
        assertEquals("服务指数：4", text(centre, R.id.tv_service_level));
        assertEquals("12.50", text(centre, R.id.tv_my_acount));
        assertEquals("1", text(centre, R.id.tv_my_order));
        // The approval made on the server reaches the static verification state as 4.
        assertEquals(4, RunApp.authState);
        // the head picture is downloaded, shown and kept as headlogo
        waitFor(() -> new File(Constants.ALBUM_PATH + "headlogo").exists());
        // A width of 7 matches the 7×5 picture from upload(), so the head shown is the downloaded
        // one.
        assertEquals(7, bitmap(centre, R.id.iv_head_logo).getWidth());
        // Both QR codes are decoded back to text, so each must be a readable code holding its
        // exact URL.
        assertEquals(server.fileUrl("runman-1.apk"), qr(bitmap(centre, R.id.iv_qrCode_runner)));
        assertEquals(server.fileUrl("user.apk"), qr(bitmap(centre, R.id.iv_qrCode_user)));

        centre.findViewById(R.id.iv_header_back).performClick();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void workNumberLineFollowsTheVerificationState() throws Exception {
        loggedIn(PHONE, "abc123");
        // Indexed by authStatus: 1 is unverified, 2 pending and 8 failed. The empty entries are
        // indices the loop never uses.
        String[] line = {"", "未认证", "认证中", "", "", "", "", "", "认证失败"};
        for (int state : new int[]{1, 2, 8}) {
            user().authStatus = state;
            UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
            waitFor(() -> text(centre, R.id.tv_work_num).length() > 0);
            assertEquals("用户工号：" + line[state], text(centre, R.id.tv_work_num));
            // With no name set, the phone is shown masked, keeping the first 3 and last 4 digits:
            // 13800138000 becomes 138****8000.
            assertEquals("138****8000", text(centre, R.id.tv_username));
            // With no rated orders, the service level is 0.
            assertEquals("服务指数：0", text(centre, R.id.tv_service_level));
        }
    }

    @Test
    public void settingsAndRefereesOpenFromTheCentre() throws Exception {
        loggedIn(PHONE, "abc123");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(R.id.iv_setting).performClick();
        Intent settings = started(centre);
        assertEquals(AcountSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Building each opened screen checks that it sets up from the intent the centre started.
        Robolectric.buildActivity(AcountSettingActivity.class, settings).setup();
        centre.findViewById(R.id.ll_my_referees).performClick();
        Intent referees = started(centre);
        assertEquals(MyRefereesActivity.class.getName(), referees.getComponent().getClassName());
        Robolectric.buildActivity(MyRefereesActivity.class, referees).setup();
    }

    @Test
    public void userInfoShowsPhoneAndFollowsTheVerificationLive() throws Exception {
        loggedIn(PHONE, "abc123");
        user().authStatus = 2;
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The info screen is opened only once the centre has loaded the pending state 2.
        waitFor(() -> RunApp.authState == 2);
        centre.findViewById(R.id.ll_userinfo).performClick();
        Intent next = started(centre);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, next).setup();
        UserInfoActivity info = screen.get();
        waitFor(() -> text(info, R.id.tv_auth_text).length() > 0);
        assertEquals(PHONE, text(info, R.id.text_phone));
        assertEquals("审核中", text(info, R.id.tv_auth_text));
        info.findViewById(R.id.ll_go_auth).performClick();
        // While verification is pending, the button starts nothing.
        assertNull(started(info));

        // The rejection reaches the already open screen as a push. The resulting state 8 then lets
        // the button open AuthActivity again.
        push(server.rejectAuth(PHONE, "照片不清楚"));
        waitFor(() -> text(info, R.id.tv_auth_text).equals("审核失败"));
        assertEquals(8, RunApp.authState);
        info.findViewById(R.id.ll_go_auth).performClick();
        assertEquals(AuthActivity.class.getName(), started(info).getComponent().getClassName());
        push(server.approveAuth(PHONE));
        waitFor(() -> text(info, R.id.tv_auth_text).equals("已认证"));
        assertEquals(4, RunApp.authState);
        // closed, the screen listens no more
        screen.destroy();
        // No receiver for the auth_status action may be left after destroy, so any the screen
        // registered must be unregistered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("auth_status")).isEmpty());
    }

    @Test
    public void userInfoOffersVerificationUntilVerifiedAndThenShowsTheHead() throws Exception {
        loggedIn(PHONE, "abc123");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Without verification the screen shows 未认证, and its button opens AuthActivity.
        waitFor(() -> text(info, R.id.tv_auth_text).equals("未认证"));
        info.findViewById(R.id.ll_go_auth).performClick();
        assertEquals(AuthActivity.class.getName(), started(info).getComponent().getClassName());

        server.approveAuth(PHONE);
        user().headPicID = upload();
        // This screen gets the head picture's download URL through the head_pic extra.
        UserInfoActivity verified = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("head_pic", server.fileUrl(user().headPicID))).setup().get();
        waitFor(() -> text(verified, R.id.tv_auth_text).equals("已认证"));
        // Picasso hands its results over in batches, after 200 ms of the (paused) clock
        waitFor(() -> {
            // Each poll advances the clock by 50 ms, so a batch held for 200 ms is delivered
            // within a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return bitmap(verified, R.id.head_logo) != null && bitmap(verified, R.id.head_logo).getWidth() == 7;
        });
    }

    private RunServer.User user() {
        return server.user(PHONE);
    }

    // a 7x5 picture stored on the server as the storage host would, through an upload token
    private String upload() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("imageType", "1");
        // The token request with imageType 1 returns the key the file is stored under and the
        // token the upload must carry.
        JSONObject up = api().getQiNiuLoadToken(p).execute().body().getJSONObject("result");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO writes the PNG on the JVM side, without the Android Bitmap classes.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", up.getString("key")).addFormDataPart("token", up.getString("token"))
                .addFormDataPart("file", "head.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        // The form is posted to the server's root. Closing the response releases its connection.
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + server.port() + "/").post(body).build())
                .execute().close();
        // The key becomes the user's headPicID, which server.fileUrl turns into a download URL.
        return up.getString("key");
    }

    private static void push(String payload) {
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setPayload(payload.getBytes());
        // The payload is handed to a freshly created DemoIntentService through
        // onReceiveMessageData, so the app's own push handling runs on it.
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        service.onReceiveMessageData(service, msg);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(Activity a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        // Anything other than a BitmapDrawable, including no drawable at all, gives null, so
        // callers can poll until the picture is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static String qr(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels copies the ARGB pixels row by row, with the bitmap width as stride, which is
        // the layout RGBLuminanceSource expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing decodes the binarized picture and throws when it finds no QR code, which fails the
        // test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
