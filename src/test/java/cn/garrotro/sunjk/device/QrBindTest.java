/*
 * Binds a scanned MN58 thermometer end to end. The detail activity, opened with link_type 2,
 * registers the user again when its bind button is pressed and starts the scanner; scan feeds that
 * scanner one camera frame holding a QR code built by frame and hands the scanner's result back to
 * the detail. The test then expects BindSuccessActivity with the scanned number and the info
 * extra, and that number in the server's binding list. The steps run in order: register, click,
 * wait for a new token, then scan.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.zbar.ActivityScanerCode;
import cn.jalvovio.core.lib.store.UserTokenStore;

/** A device's detail scans the code on the device, checks and binds it through the SDK, records it and opens the success screen. */
@RunWith(RobolectricTestRunner.class)
public class QrBindTest {

    /** A camera frame (NV21, luminance first) showing the QR code of text. */
    static byte[] frame(String text, int size) throws Exception {
        // The matrix is size by size cells; a true cell is a dark module.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full-size luminance plane followed by a half-size chroma plane, size*size*3/2
        // bytes: for 240 that is 57600 + 28800 = 86400; the chroma part stays zero.
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become luminance 0 and light ones 255; the index is row-major
                // (y*size + x) while BitMatrix.get takes (x, y).
                nv21[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Runs the scanner the detail screen started over one camera frame and hands its result back. */
    static void scan(ShadowActivity caller, String text) throws Exception {
        // Robolectric records the scanner's start in both the for-result list and the plain list;
        // the plain one is drained too, so a later getNextStartedActivity on the caller returns
        // the success screen.
        ShadowActivity.IntentForResult started = caller.getNextStartedActivityForResult();
        caller.getNextStartedActivity(); // the same start, in the plain list
        assertEquals(ActivityScanerCode.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityScanerCode scanner = Robolectric.buildActivity(ActivityScanerCode.class, started.intent).create().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Set to 240 by 240 to match the frame built for this call.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame(text, 240), camera);
        ShadowActivity shadowScanner = shadowOf(scanner);
        // Decoding the one frame must finish the scanner; its result code and intent are then
        // handed to the caller by hand.
        assertTrue(scanner.isFinishing());
        caller.receiveResult(started.intent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
    }

    @Test
    public void scannedDeviceIsCheckedBoundAndRecorded() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", "qr-user");
        PrefUtils.putBoolean(app, "loginFlag", true);
        Intent open = new Intent(app, DeviceDetailActivity.class).putExtra("devcieId", "106").putExtra("link_type", 2)
                .putExtra("device_name", "MN58 体温计").putExtra("device_sn", "MN58").putExtra("info", "温度")
                .putExtra("info1", "5").putExtra("deviceLogo", "");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, open).setup().get();

        // Registers the user first so there is a token to compare against after the click.
        BindRetryTest.register("qr-user");
        final String before = UserTokenStore.getAccessToken();
        detail.findViewById(R.id.goBind).performClick();
        // A changed token shows the bind button registered the user again before the scanner
        // opened.
        AppServer.waitFor(() -> !before.equals(UserTokenStore.getAccessToken())); // the bind button registers again
        scan(shadowOf(detail), "MN58-0001");

        // The success screen starts some time after the scan result, so the test polls for a
        // pending start.
        AppServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent success = shadowOf(detail).getNextStartedActivity();
        assertEquals(BindSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("MN58-0001", success.getStringExtra("device_no"));
        assertEquals("温度", success.getStringExtra("info"));
        // The whole response is the assertion message, so a failure shows what the server holds.
        String bound = AppServer.post("https://api.example/health-api/device/getAllBindDevice", AppServer.form("userId", "qr-user"));
        assertTrue(bound, bound.contains("\"deviceNo\":\"MN58-0001\""));
    }
}
