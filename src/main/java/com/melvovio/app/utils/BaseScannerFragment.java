/*
 * Drives a camera scanning screen. onResume opens the camera, asking for the permission first when
 * needed, and onPause releases it. The preview starts once both the camera and the preview surface
 * exist, whichever comes last. While the scanning flag is set, each preview frame is decoded by a
 * shared zxing reader; the first hit clears the flag and goes to the subclass. The manual input
 * field reports its text on the keyboard's Done action.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dabpumps.d_events.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.localization.LocalizedText;

/**
 * A screen that scans codes: the camera's preview frames are decoded (zxing) until a code is found, which goes
 * to {@link #onScanResult}; a code typed in by hand goes to {@link #onCodeEntered}. After a result the screen
 * scans again once {@link #resumeScanning()} is called.
 */
public abstract class BaseScannerFragment extends BaseFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final int REQUEST_CAMERA = 81;

    protected Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Gate for onPreviewFrame: a result clears it and only resumeScanning sets it again, so later
     * frames are dropped while a result is handled.
     */
    private boolean scanning = true;
    private final MultiFormatReader reader = new MultiFormatReader();

    public abstract void onScanResult(Result result);

    public abstract void onCodeEntered(String code);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        ((SurfaceView) rootView.findViewById(R.id.preview)).getHolder().addCallback(this);
        final EditText input = (EditText) rootView.findViewById(R.id.code_input);
        input.setHint(LocalizedText.getLocalized("leadtracking_label_explain_manual_input_title"));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any other action, or an empty field, returns false so the default handling of
                // the action goes on.
                if (actionId != EditorInfo.IME_ACTION_DONE || StringUtils.isEmpty(input.getText())) return false;
                onCodeEntered(input.getText().toString().trim());
                input.setText("");
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The answer can arrive after the screen was paused; opening the camera then would bypass
        // onPause, which is what releases it.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The frame callback is removed before the preview stops and the camera is released,
            // so no frame reaches this screen from a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startCamera() {
        // Both onResume and the permission answer can call this; the check keeps an already open
        // camera from being opened a second time.
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            AppConfig2.Dev.logError("Scanner", "no camera: " + e.getMessage());
            return;
        }
        // Camera.open() returns null when the device has no back-facing camera.
        if (camera == null) return;
        camera.setPreviewCallback(this);
        showPreview();
    }

    private void showPreview() {
        // Called from startCamera and from surfaceCreated; only the second of the two finds both
        // ready and starts the preview.
        if (camera == null || surfaceHolder == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            AppConfig2.Dev.logError("Scanner", "no preview: " + e.getMessage());
        }
    }

    /** Scans the next code (after a result was handled). */
    public void resumeScanning() {
        scanning = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame as the decode area, not mirrored; the NV21 preview bytes start with
        // the luminance plane, which is all this source reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            // Runs on both paths, so the shared reader starts each frame without state from the
            // last one.
            reader.reset();
        }
        // Cleared before the callback, so frames arriving while the subclass handles the result
        // are ignored.
        scanning = false;
        onScanResult(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropped so a later showPreview does not bind the camera to a destroyed surface.
        surfaceHolder = null;
    }
}
