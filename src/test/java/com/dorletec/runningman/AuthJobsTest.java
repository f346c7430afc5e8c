/*
 * Drives identity verification end to end under Robolectric against the backend server from the
 * base class. Setup registers a media content provider that answers scans and image queries.
 * Helper methods play the camera, crop and album screens by taking the activity's next started
 * intent and feeding a result back. Tests walk AuthActivity, AlbumActivity, PhotoViewActivity and
 * the personal info screen through those helpers. State shared between tests lives in statics
 * (RunApp.authState, Bimp.tempSelectBitmap, the album helper, the JVM proxy properties), so setup
 * resets it and teardown clears the proxy. Photo steps must run in a fixed order: tap a slot,
 * choose in the popup, answer the capture, then answer the crop. Each step consumes the next
 * started activity for result, so a skipped step makes the following one read the wrong intent.
 */
package com.dorletec.runningman;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.AlbumActivity;
import com.dorletec.runningman.activity.AuthActivity;
import com.dorletec.runningman.activity.DemoIntentService;
import com.dorletec.runningman.activity.PhotoViewActivity;
import com.dorletec.runningman.activity.UserCenterActivity;
import com.dorletec.runningman.activity.UserInfoActivity;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.utils.syspichelper.AlbumHelper;
import com.dorletec.runningman.utils.syspichelper.Bimp;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Identity verification — the form and its checks, camera and album photos through the crop, the
 * zoomable viewer, the Qiniu upload to the backend replacement, the submission, approval and rejection.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends AppTest {
    /**
     * PHONE is the account logged in before each test and looked up on the server by the
     * assertions. ID is an 18-character number that gets past the form's ID check, and it is also
     * the value a rejected form must reload.
     */
    static final String PHONE = "13800138000", ID = "11010519491231002X";

    @Before
    public void runner() throws Exception {
        // authState is static and outlives a test, so a previous test's approval would otherwise
        // carry over into this one.
        RunApp.authState = 0;
        // Static selection list shared with the album picker; emptying it makes the one-picture
        // limit start from no selection.
        Bimp.tempSelectBitmap.clear();
        loggedIn(PHONE, "secret1");
        // With the camera already granted, camera() goes straight to the capture intent; the
        // permission test denies it again before building its activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers Media under the MediaStore authority, so the app's file scans and image
        // queries reach the class below.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * Stand-in for the device's media provider: scanning a file (what the framework does with the camera's
     * file:// output for this targetSdk) answers with the file's own URI; inserted images are listed back.
     */
    public static class Media extends ContentProvider {
        /**
         * Rows from insert, in insertion order; an image's position plus one is the id insert
         * returned for it.
         */
        final List<ContentValues> images = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            images.add(values);
            // Ids start at 1: the first insert returns the given uri with /1 appended, the second
            // with /2.
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, and selection, arguments and sort order are
            // ignored, so every stored image is returned in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues image : images) {
                Object[] row = new Object[projection.length];
                // A projected column the image never had reads as null through ContentValues.get.
                for (int i = 0; i < row.length; i++) row[i] = image.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true lets the provider register; the operations below change nothing and
         * report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void clearProxy() {
        // The proxy properties are JVM-wide, so without this the next test's HTTP would still go
        // to this test's port, which may be closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Qiniu's uploader goes to its fixed zone host: the JVM proxy setting sends it to the given port. */
    static void proxyTo(int port) {
        // Only the http.* properties are set, so only plain HTTP connections are rerouted to
        // 127.0.0.1.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        // Works for any TextView, including EditText; any other view type throws
        // ClassCastException.
        return ((TextView) v).getText().toString();
    }

    static Bitmap shown(Activity a, int id) {
        // Returns the very Bitmap object behind the ImageView, which lets tests use assertSame to
        // prove the slot shows the bitmap handed back by the crop, not an equal copy.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    static View popup(int id) {
        // Takes the application's latest popup, so the last tap must have opened the wanted popup;
        // it must still be showing before its content is searched.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(id);
    }

    /** Plays the system crop: the 300x200 bitmap in extra "data", for the crop the activity started. */
    static Bitmap crop(Activity a, String expectedUri) {
        // Consumes the next started activity for result and expects it to be the crop: request
        // 103, aspect 3 by 2, return-data set, on the given URI.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(103, crop.requestCode);
        assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(2, crop.intent.getIntExtra("aspectY", 0));
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        assertEquals(expectedUri, crop.intent.getData().toString());
        // 300x200 keeps the 3:2 aspect; width 300 also tells this bitmap apart from the 640x480
        // capture and the 400x300 album pictures in later checks.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The bitmap goes back in extra "data", the place a return-data crop delivers it.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        return bitmap;
    }

    /** Tap an empty slot, "拍照上传", the camera writes its file, then the crop: returns the slot's bitmap. */
    static Bitmap camera(AuthActivity auth, int slot) throws Exception {
        // The slot must be empty: tapping a filled slot opens the photo viewer instead of the
        // picker popup.
        auth.findViewById(slot).performClick();
        popup(R.id.ll_btn_up).performClick();
        return takePicture(auth);
    }

    static Bitmap takePicture(AuthActivity auth) throws Exception {
        IntentForResult shot = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT, so the test writes a 640x480 JPEG
        // there itself.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // No result data: with EXTRA_OUTPUT set, the activity has to read the picture from the
        // file.
        shadowOf(auth).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The crop must be started on the same file URI the capture was given.
        return crop(auth, out.toString());
    }

    static void fill(AuthActivity auth, String name, String id) {
        ((EditText) auth.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_id_num)).setText(id);
    }

    /** Waits until Picasso shows the 300x200 crop fetched from the server (its batch delay runs on the clock). */
    static void picassoLoaded(Activity a, int id) throws Exception {
        // Each poll moves the main looper on by 100 ms so Picasso's delayed delivery can run, then
        // checks for width 300, which only the server's copy of the crop has.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(a, id).getWidth() == 300;
        });
    }

    /**
     * Reads a whole response body, so stored uploads can be compared byte for byte with
     * Utils.bitmap2Bytes of a crop.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The personal info screen, reached from the user centre. */
    private UserInfoActivity userInfo() {
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(R.id.ll_userinfo).performClick();
        // started(centre) supplies the intent the user centre launched, so the info screen is
        // built from the same intent the app would use.
        return Robolectric.buildActivity(UserInfoActivity.class, started(centre)).setup().get();
    }

    /** From the personal info screen's "go verify" to a finished submission, handed back to that screen. */
    private Bitmap[] submitted(UserInfoActivity info) throws Exception {
        // The status text appears only after the screen has loaded the user, so the tap waits for
        // "未认证" first.
        waitFor(() -> text(info, R.id.tv_auth_text).equals("未认证"));
        info.findViewById(R.id.ll_go_auth).performClick();
        IntentForResult go = shadowOf(info).getNextStartedActivityForResult();
        // Request code 1 is the one the info screen receives the result under; the same intent is
        // used again when the result is delivered.
        assertEquals(1, go.requestCode);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, go.intent).setup().get();
        assertEquals("认证中心", text(auth, R.id.title_txt));
        fill(auth, "张三", ID);
        // Order matters here: each camera() call consumes the next started activity, one slot
        // after another.
        Bitmap[] crops = {camera(auth, R.id.iv_head_pic), camera(auth, R.id.iv_card_front), camera(auth, R.id.iv_card_back)};
        assertSame(crops[0], shown(auth, R.id.iv_head_pic));
        assertSame(crops[2], shown(auth, R.id.iv_card_back));

        // Sends the Qiniu uploads to the backend's port before confirm is tapped.
        proxyTo(server.port());
        auth.findViewById(R.id.right_txt).performClick();
        // Right after the tap, before any upload has answered, the status line reads "under
        // review" and confirm is hidden.
        assertEquals("认证审核中,请耐心等待", text(auth, R.id.tv_auth_state));
        assertEquals(View.GONE, auth.findViewById(R.id.right_txt).getVisibility());
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The "tag" extra names the sender for the info screen's result handling.
        assertEquals("AuthActivity", shadowOf(auth).getResultIntent().getStringExtra("tag"));
        // The result is handed to the info screen by hand, under the request it started, and the
        // screen must then show "审核中".
        shadowOf(info).receiveResult(go.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        waitFor(() -> text(info, R.id.tv_auth_text).equals("审核中"));
        return crops;
    }

    @Test
    public void verificationUploadsThreePhotosSubmitsAndAfterApprovalWorkCanStart() throws Exception {
        UserInfoActivity info = userInfo();
        Bitmap[] crops = submitted(info);

        // server.user returns the live record, so the fields read below reflect what the
        // submission stored.
        RunServer.User u = server.user(PHONE);
        // 2 is the status the main screen reports as "under review".
        assertEquals(2, u.authStatus);
        assertEquals("张三", u.name);
        assertEquals(ID, u.idNum);
        // The head picture's key starts with auth/, the user's id and slot 1.
        assertTrue(u.headPicID.startsWith("auth/" + u.id + "/1/"));
        assertNotEquals(u.idPositivePicID, u.idNegativePicID);
        // Each stored file equals the bytes of the cropped 300x200 bitmap for its slot, not the
        // 640x480 camera file.
        assertArrayEquals(Utils.bitmap2Bytes(crops[0]), fetch(server.fileUrl(u.headPicID)));
        assertArrayEquals(Utils.bitmap2Bytes(crops[1]), fetch(server.fileUrl(u.idPositivePicID)));
        assertArrayEquals(Utils.bitmap2Bytes(crops[2]), fetch(server.fileUrl(u.idNegativePicID)));
        // Besides the upload, the head crop is also written locally as "headlogo" under
        // ALBUM_PATH.
        assertTrue(new File(Constants.ALBUM_PATH + "headlogo").exists());

        // Approval happens on the server only; location is granted because starting work asks for
        // it before checking the account.
        server.approveAuth(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_begin_work).performClick();
        // authState turns 4 once the app has read the approved status, and only then does the
        // start-work popup appear.
        waitFor(() -> RunApp.authState == 4);
        assertEquals(View.VISIBLE, popup(R.id.ll_btn_main_pop_up).getVisibility());
    }

    @Test
    public void rejectedAccountReopensWithItsStoredDataAndUploadsOnlyTheRetakenPhoto() throws Exception {
        UserInfoActivity info = userInfo();
        submitted(info);
        RunServer.User u = server.user(PHONE);
        // Keys from the first submission, used later to tell which slots were replaced.
        String head = u.headPicID, front = u.idPositivePicID, back = u.idNegativePicID;
        GTTransmitMessage push = new GTTransmitMessage();
        // rejectAuth returns the push payload, delivered through DemoIntentService as a push
        // message would be.
        push.setPayload(server.rejectAuth(PHONE, "照片不清晰").getBytes());
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        service.onReceiveMessageData(service, push);
        // The push alone updates the open info screen to "审核失败".
        waitFor(() -> text(info, R.id.tv_auth_text).equals("审核失败"));
        info.findViewById(R.id.ll_go_auth).performClick();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started(info)).setup().get();
        // The rejected form fills its fields from the stored data after a request, so the test
        // waits for the ID to arrive.
        waitFor(() -> text(auth, R.id.et_id_num).equals(ID));
        assertEquals("张三", text(auth, R.id.et_user_name));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_auth_state).getVisibility());
        // The status line carries the server's rejection reason.
        assertEquals("照片不清晰", text(auth, R.id.tv_auth_state));
        View confirm = auth.findViewById(R.id.right_txt);
        // Confirm stays disabled until a photo is replaced, since the stored data alone gives
        // nothing new to submit.
        assertFalse(confirm.isEnabled());
        // Stored photos are loaded from their server URLs through Picasso, not from local files.
        picassoLoaded(auth, R.id.iv_card_front);

        auth.findViewById(R.id.iv_card_front).performClick();
        IntentForResult view = shadowOf(auth).getNextStartedActivityForResult();
        // A photo that came from the server opens the viewer with "imgUrl" set to its file URL.
        assertEquals(server.fileUrl(front), view.intent.getStringExtra("imgUrl"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view.intent).setup().get();
        picassoLoaded(viewer, R.id.img_big);
        viewer.findViewById(R.id.text_upload).performClick();
        popup(R.id.ll_btn_up).performClick();
        // The viewer's result, after choosing the camera, makes AuthActivity start the capture for
        // the slot being viewed.
        shadowOf(auth).receiveResult(view.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        Bitmap retaken = takePicture(auth);
        // A retaken photo enables confirm.
        assertTrue(confirm.isEnabled());

        ((EditText) auth.findViewById(R.id.et_user_name)).setText("李四");
        confirm.performClick();
        waitFor(auth::isFinishing);
        assertEquals(2, u.authStatus);
        assertEquals("李四", u.name);
        // Concatenating both keys checks head and back together: neither changed, so only the
        // retaken front was uploaded again.
        assertEquals(head + back, u.headPicID + u.idNegativePicID);
        assertNotEquals(front, u.idPositivePicID);
        assertArrayEquals(Utils.bitmap2Bytes(retaken), fetch(server.fileUrl(u.idPositivePicID)));
    }

    @Test
    public void theFormChecksNameIdAndEachPhotoInTurn() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Each row holds a name, an ID and the expected toast. Checks run name, then ID, then
        // photos, so a row stops at its first bad field. One character and "Zhang3" fail the name
        // check, while "Zhang" passes it. A 16-character ID fails the ID check.
        String[][] cases = {{"", ID, "姓名不能为空"}, {"张", ID, "姓名有误"}, {"Zhang3", ID, "姓名有误"},
                {"Zhang", "", "身份证信息不能为空"}, {"张三", "1101051949123100", "身份证信息有误"},
                {"张三", ID, "请上传形象照"}};
        for (String[] c : cases) {
            fill(auth, c[0], c[1]);
            auth.findViewById(R.id.right_txt).performClick();
            // The inputs are the assertion message, so a failing row can be told apart from the
            // others.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // The photo checks follow slot order: head, then front, then back.
        camera(auth, R.id.iv_head_pic);
        auth.findViewById(R.id.right_txt).performClick();
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        camera(auth, R.id.iv_card_front);
        auth.findViewById(R.id.right_txt).performClick();
        assertEquals("请上次身份证反面照", ShadowToast.getTextOfLatestToast());
        // A refused check leaves confirm visible for another attempt.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.right_txt).getVisibility());

        EditText id = auth.findViewById(R.id.et_id_num);
        id.setText("110105194912310021");
        // The cursor goes to the end of the 18 characters before a 19th digit is inserted there;
        // the field keeps the text at 18.
        id.setSelection(18);
        id.getText().insert(18, "9");
        assertEquals("110105194912310021", id.getText().toString());
    }

    @Test
    public void aFailedUploadOrARefusedSubmissionGivesTheConfirmButtonBackAndARetryKeepsTheUploads() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        fill(auth, "张三", ID);
        camera(auth, R.id.iv_head_pic);
        camera(auth, R.id.iv_card_front);
        camera(auth, R.id.iv_card_back);
        // Nothing listens on this port, so every Qiniu upload through the proxy fails.
        int closed = closedPort();
        proxyTo(closed);
        View confirm = auth.findViewById(R.id.right_txt);
        confirm.performClick();
        // The failed upload brings confirm back and shows the failure message in the status line.
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_auth_state).getVisibility());
        assertEquals("上传信息失败，请重新提交", text(auth, R.id.tv_auth_state));
        // The server record is untouched: status stays 1 and nothing was submitted.
        assertEquals(1, server.user(PHONE).authStatus);

        // Status 2 on the server makes the submission be refused with the "under review" toast.
        server.user(PHONE).authStatus = 2;
        proxyTo(server.port());
        confirm.performClick();
        waitFor(() -> "您的账户正在认证中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertFalse(auth.isFinishing());
        // An empty headPicID shows the refused submission stored no picture keys.
        assertEquals("", server.user(PHONE).headPicID);

        server.user(PHONE).authStatus = 1;
        // The uploads are broken again, yet the third submission still finishes: the uploads from
        // the second try are kept and not sent again.
        proxyTo(closed);
        confirm.performClick();
        waitFor(auth::isFinishing);
        RunServer.User u = server.user(PHONE);
        assertEquals(2, u.authStatus);
        assertTrue(fetch(server.fileUrl(u.idNegativePicID)).length > 0);
    }

    @Test
    public void cameraPhotoAfterThePermissionIsCroppedIntoTheTappedSlot() throws Exception {
        // With the camera denied, choosing the camera asks for the permission under request 102
        // instead of starting a capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.iv_card_front).performClick();
        assertEquals("拍照上传", text(popup(R.id.btn_take_photo1)));
        popup(R.id.ll_btn_up).performClick();
        assertEquals(102, shadowOf(auth).getLastRequestedPermission().requestCode);
        // Clearing started activities means the assertNull below sees only what the permission
        // answer starts.
        shadowOf(auth).clearNextStartedActivities();
        // -1 is PackageManager.PERMISSION_DENIED; the 0 passed later is PERMISSION_GRANTED.
        auth.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("没有获得权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivityForResult());

        auth.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        IntentForResult shot = shadowOf(auth).getNextStartedActivityForResult();
        // Captures use request 1101; crops use 103.
        assertEquals(1101, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file lies under TTYP/Photo and is named IMG_ plus groups of 8, 6 and 3
        // digits, ending in .jpg.
        assertTrue(out.getPath().matches(".*/TTYP/Photo/IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        // the framework creates the output file for this targetSdk, so a cancelled shot still goes to the crop
        shadowOf(auth).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        IntentForResult crop = shadowOf(auth).getNextStartedActivityForResult();
        // A cancelled crop leaves the slot empty, which the next tap relies on.
        shadowOf(auth).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        auth.findViewById(R.id.iv_card_front).performClick(); // still empty: the picker again
        popup(R.id.ll_btn_up).performClick();
        Bitmap front = takePicture(auth);
        assertSame(front, shown(auth, R.id.iv_card_front));
        // The crop is also saved in the files directory under the slot's id name.
        assertTrue(new File(auth.getFilesDir(), "iv_card_front.jpg").exists());
        // Filling the front slot leaves the head slot's image unchanged.
        assertNotSame(front, shown(auth, R.id.iv_head_pic));
    }

    @Test
    public void albumPhotoPickedAfterTheStoragePermissionIsCroppedIntoTheSlot() throws Exception {
        // Two 400x300 JPEGs on external storage, each inserted into Media in bucket "1", give the
        // album two pictures to list.
        File[] pics = {new File(Environment.getExternalStorageDirectory(), "a.jpg"),
                new File(Environment.getExternalStorageDirectory(), "b.jpg")};
        for (File pic : pics) {
            try (FileOutputStream out = new FileOutputStream(pic)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.BUCKET_ID, "1");
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            image.put(MediaStore.Images.Media.DATA, pic.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        // the helper keeps its list for the life of the process (statics outlive a test): read the store afresh
        AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
        AlbumHelper.getHelper().getImagesBucketList(true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.iv_head_pic).performClick();
        popup(R.id.ll_btn_down).performClick();
        // The album choice asks for both storage permissions under 103; only granting both starts
        // the picker.
        assertEquals(103, shadowOf(auth).getLastRequestedPermission().requestCode);
        shadowOf(auth).clearNextStartedActivities();
        auth.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        IntentForResult album = shadowOf(auth).getNextStartedActivityForResult();
        // The album picker runs under request 1100.
        assertEquals(1100, album.requestCode);

        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gv_pic);
        assertEquals(2, grid.getCount());
        // The second picture is selected first, so tapping the first is refused with the
        // one-picture toast and stays unchecked.
        toggle(grid, 1).performClick();
        toggle(grid, 0).performClick();
        assertEquals("只能选择一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle(grid, 0).isChecked());
        Bimp.tempSelectBitmap.clear();
        // With the static selection emptied, this broadcast makes the grid refresh; advancing the
        // looper delivers it, and picture b then shows unchecked.
        picker.sendBroadcast(new Intent("data.broadcast.action"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(toggle(grid, 1).isChecked());
        // Selecting b again and confirming finishes the picker with its result.
        toggle(grid, 1).performClick();
        picker.findViewById(R.id.tv_confrim).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(auth).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The crop must start on b.jpg's file URI, the picture at grid position 1.
        Bitmap head = crop(auth, Uri.fromFile(pics[1]).toString());
        assertSame(head, shown(auth, R.id.iv_head_pic));
    }

    static ToggleButton toggle(GridView grid, int position) {
        // getChildAt counts only laid-out children, so this works here because both pictures are
        // on screen.
        return grid.getChildAt(position).findViewById(R.id.tb_album_select);
    }

    @Test
    public void aFilledSlotOpensItsPhotoZoomableAndTheViewerOffersCameraOrAlbum() throws Exception {
        // With storage already granted, the album choice in the viewer leads straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        camera(auth, R.id.iv_card_back);
        auth.findViewById(R.id.iv_card_back).performClick();
        IntentForResult view = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(PhotoViewActivity.class.getName(), view.intent.getComponent().getClassName());
        // A slot filled from the camera opens the viewer with "file" set to its saved crop in the
        // files directory.
        assertEquals(new File(auth.getFilesDir(), "iv_card_back.jpg").getPath(), view.intent.getStringExtra("file"));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view.intent).setup().get();
        // The viewer shows the 300-wide crop read from that file.
        assertEquals(300, shown(viewer, R.id.img_big).getWidth());
        viewer.findViewById(R.id.text_upload).performClick();
        popup(R.id.ll_btn_down).performClick();
        // Choosing the album finishes the viewer with RESULT_OK, and AuthActivity then opens the
        // album picker under 1100.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        shadowOf(auth).receiveResult(view.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        IntentForResult album = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(1100, album.requestCode);
    }
}
