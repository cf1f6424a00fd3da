/*
 * Shows the camera preview full screen and decodes QR codes from the preview frames. The camera
 * opens from surfaceCreated when permission is already held, or from the permission result once it
 * is granted. startPreview ignores a call while a camera is already open. The first text decoded
 * from a frame becomes the activity result and ends the screen. The camera is released on pause
 * and when the surface goes; a denied permission or a camera that fails to open also ends the
 * screen.
 */
package cn.garrotro.sunjk.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描设备二维码：相机预览帧交给 zxing 解码，解出后以结果码 1002 返回 String 附加 scanResult.
 */
public class ActivityScanerCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Sent as the result code instead of RESULT_OK, so the caller must compare against this value.
     */
    public static final int RESULT_SCAN = 1002;
    private static final int PERMISSION_REQUEST = 1;

    private SurfaceView preview;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
        setTitle("扫描设备二维码");
        preview.getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only the camera permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPreview(preview.getHolder());
        } else {
            Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startPreview(holder);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // A failure to open or attach the camera, runtime errors included, ends the screen
            // with a toast.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Each preview frame (NV21, luminance first) is tried until one holds a QR code. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // isFinishing skips frames that arrive after a result was already set, so the result is
        // set only once.
        if (text != null && !isFinishing()) {
            Intent result = new Intent();
            result.putExtra("scanResult", text);
            setResult(RESULT_SCAN, result);
            finish();
        }
    }

    String decode(byte[] data, int width, int height) {
        try {
            // Reads only the luminance plane of the frame, cropped to its full width and height
            // and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // One reader serves every frame, so its state is reset after each attempt, whether it
            // succeeded or failed.
            reader.reset();
        }
    }
}
