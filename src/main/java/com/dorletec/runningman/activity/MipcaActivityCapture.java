/*
 * QR scanning screen driven by surface callbacks. surfaceCreated opens the camera and stores the
 * preview size, and every preview frame then goes to onPreviewFrame, which tries a zxing decode.
 * The first successful decode releases the camera, hides the preview and shows the decoded text,
 * and surfaceDestroyed releases the camera if it is still open. camera and previewSize are state
 * shared by these callbacks.
 */
package com.dorletec.runningman.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.LogUtils;

/**
 * 扫描二维码界面：相机预览的每一帧交给zxing解码，解出后显示内容并停止扫描
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView preview_view;
    private TextView tv_result;

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_mipca_capture, null);
    }

    @Override
    protected void initUi() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("扫一扫");
        title_txt.setVisibility(View.VISIBLE);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        tv_result = (TextView) findViewById(R.id.tv_result);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        // The camera lifecycle follows the surface rather than onResume or onPause, which is why
        // initData is empty.
        preview_view.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. On a device without one, open returns null, and
            // the resulting exception ends in the catch below.
            camera = Camera.open();
            // Frames come in landscape; the preview is turned for the portrait screen. QR codes
            // decode at any rotation, so the frames are used as they are.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Read before the callback is registered, so every onPreviewFrame call has the frame
            // size.
            previewSize = camera.getParameters().getPreviewSize();
            // Frames are delivered on the thread that opened the camera, here the main thread, so
            // decoding runs there.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e("open camera---->" + e);
            showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The Y plane of the NV21 frame is the luminance zxing needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            // A frame with no code, a bad checksum or an unreadable format throws a
            // ReaderException subclass, caught below.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            LogUtils.e("scan result---->" + result.getText());
            // The callback is cleared inside closeCamera before the preview stops, so no later
            // frame is decoded.
            closeCamera();
            // The preview is hidden so that coming back to the screen does not reopen the camera.
            preview_view.setVisibility(View.GONE);
            tv_result.setText(result.getText());
            tv_result.setVisibility(View.VISIBLE);
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        } finally {
            // Runs on every path, so state left from one frame does not affect the next.
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback first stops further frames from reaching onPreviewFrame while
            // the camera shuts down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling makes a second call a no-op, for example surfaceDestroyed after a successful
            // scan has already closed the camera.
            camera = null;
        }
    }
}
