/*
 * Stand-in for the camera capture screen com.google.zxing.android.BaseCaptureActivity (a zxing-based capture
 * activity that no registry serves). There is no camera here: the "camera" is open while the screen is resumed,
 * the camera is not hidden (mHideCamera) and CAMERA is granted. A code that the camera decodes is handed in with
 * decoded(Result), which reaches handleDecode(Result, Bitmap, float) as zxing's decode loop would: only while the
 * camera is open and decoding is not paused. takePicture() hands the current content view's picture to
 * handleTakePicture(Bitmap).
 */
package com.google.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public abstract class BaseCaptureActivity extends Activity {
    protected boolean mHideCamera;
    protected boolean hasCameraPermission;

    private boolean cameraOpen;
    private boolean decodingPaused;

    public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    public void handleTakePicture(Bitmap photo) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateInitContent();
    }

    /** The base capture layout: the (here empty) camera preview filling the content view. */
    protected void onCreateInitContent() {
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        cameraOpen = !mHideCamera && hasCameraPermission;
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public boolean isDecodingPaused() {
        return decodingPaused;
    }

    public void pauseDecoding() {
        decodingPaused = true;
    }

    public void resumeDecoding() {
        decodingPaused = false;
    }

    public void takePicture() {
        View content = findViewById(android.R.id.content);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = content.getWidth() > 0 ? content.getWidth() : metrics.widthPixels;
        int height = content.getHeight() > 0 ? content.getHeight() : metrics.heightPixels;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(picture));
        handleTakePicture(picture);
    }

    /**
     * The camera decoded a code: delivered to handleDecode (no barcode image, scale 1) when the camera is open and
     * decoding is not paused. Returns whether it was delivered.
     */
    public boolean decoded(Result result) {
        if (!cameraOpen || decodingPaused) {
            return false;
        }
        handleDecode(result, null, 1.0f);
        return true;
    }
}
