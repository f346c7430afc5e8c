/*
 * Shows one photo full-screen and offers an upload menu whose choice goes back to the caller as
 * the activity result. initUi loads a network image when RunApp.authState is 8 and the "tag" extra
 * is 1, otherwise a local file compressed through BitmapUtils. initData builds the popup menu and
 * attaches it to the upload text. Choosing camera or album finishes with RESULT_OK and tag 1 or 2,
 * once the matching runtime permission is held on Android 6.0 and later. The activity never takes
 * or picks a photo itself; it only returns the choice.
 */
package com.dorletec.runningman.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.BitmapUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.widget.popwindow.SelectPopupWindow;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_btn;
    private PhotoView photoView;
    private TextView text_upload;
    private Bundle bundle;
    /**
     * Both start empty, and the TextUtils.isEmpty checks below skip loading when the matching
     * extra is absent.
     */
    private String imgUrl = "", imgFile = "";
    /**
     * Read from the "tag" extra; together with RunApp.authState it decides whether a network image
     * or a local file is shown.
     */
    private int tag = 0;
    private SelectPopupWindow menuWindow;
    /**
     * These codes tell the two permission requests apart in onRequestPermissionsResult.
     */
    final int REQUEST_CAMERA = 102;
    final int REQUEST_WRITER = 103;
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_photo_view, null);
    }

    @Override
    protected void initUi() {
        // Any failure here, such as missing extras leaving bundle null, is only logged and leaves
        // the photo view empty.
        try {
            img_btn = (ImageView) findViewById(R.id.img_btn);
            img_btn.setOnClickListener(this);
            photoView = (PhotoView) findViewById(R.id.img_big);
            text_upload = (TextView) findViewById(R.id.text_upload);
            bundle = getIntent().getExtras();
            tag = bundle.getInt("tag");
            // authState为8且tag为1时加载网络图片，否则加载本地文件
            if(RunApp.authState==8&&tag==1)
            {
                imgUrl = bundle.getString("imgUrl");
                LogUtils.e("imgUrl(PhotoViewActivity)----->"+imgUrl);
                if (!TextUtils.isEmpty(imgUrl)) {
                    // The placeholder image shows until Picasso finishes loading the URL, and it
                    // stays if the load fails.
                    Picasso.with(this).load(imgUrl).placeholder(R.mipmap.add).into(photoView);
                }
            }else {
                imgFile = bundle.getString("file");
                LogUtils.e("imgFile(PhotoViewActivity)----->"+imgFile);
                if(!TextUtils.isEmpty(imgFile)) {
                    // The file is decoded through BitmapUtils.compressBitmap with the arguments
                    // 300 and 300, not loaded at full size.
                    Bitmap bitmap = BitmapUtils.compressBitmap(imgFile, 300, 300);
                    photoView.setImageBitmap(bitmap);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {
        // The menu is built once and reused each time the upload text is tapped.
        menuWindow = new SelectPopupWindow(this, itemsOnClick);
        menuWindow.setTakePhotoText("拍照上传");
        menuWindow.setPicPhotoText("从相册选取");
        text_upload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn:
                finish();
                break;
            case R.id.text_upload:
                openDialog();
                break;
        }
    }
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is dismissed before either choice is handled, so it never stays open over a
            // permission prompt.
            menuWindow.dismiss();
            switch (v.getId()) {
                //拍照
                case R.id.ll_btn_up:
                    //检查相机权限是否已授权 PackageManager.PERMISSION_GRANTED表示同意授权
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The result of this request arrives in onRequestPermissionsResult,
                            // which returns tag 1 only if the camera was granted.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("tag", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("tag", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case R.id.ll_btn_down:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Both storage permissions are requested, but only the write
                            // permission is checked here, and onRequestPermissionsResult looks
                            // only at the first result.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITER);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("tag", 2);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("tag", 2);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private void openDialog() {

        menuWindow.showAtLocation(photoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.backgroundAlpha(0.5f);//0.0-1.0
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array, as when the request is interrupted, counts as denied: a
                // toast is shown and the activity stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(this, "没有获得权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_WRITER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(this, "没有获得权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

}
