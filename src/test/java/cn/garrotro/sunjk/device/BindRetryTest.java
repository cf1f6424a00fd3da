/*
 * Opens BindFailActivity with the extras of a device that failed to bind, presses retry and feeds
 * a scanned code through QrBindTest.scan. If the SDK user is registered and the number is free,
 * the screen starts BindSuccessActivity with the device series, the scanned number and the device
 * id. If another user already holds the number, a toast refuses it and no activity starts.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

/** The failure screen's retry scans again, binds and ends on the success screen with the device's extras. */
@RunWith(RobolectricTestRunner.class)
public class BindRetryTest {

    private BindFailActivity fail;

    /**
     * Registers uid with the SDK and blocks until onSuccess. onError is ignored, so a failed
     * registration shows up only as waitFor's time-out. The one-element array lets the anonymous
     * listener set a flag that the lambda reads.
     */
    static void register(String uid) throws Exception {
        final boolean[] done = {false};
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(uid, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        AppServer.waitFor(() -> done[0]);
    }

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The stored userId matches the id both tests register.
        PrefUtils.putString(app, "userId", "retry-user");
        // device_no starts empty; the success screen's number comes from the scan.
        Intent open = new Intent(app, BindFailActivity.class).putExtra("device_title", "MN58 体温计").putExtra("device_sn", "MN58")
                .putExtra("device_no", "").putExtra("link_type", 2).putExtra("device_id", "106").putExtra("info1", "5");
        fail = Robolectric.buildActivity(BindFailActivity.class, open).setup().get();
    }

    @Test
    public void retryEndsOnSuccessScreen() throws Exception {
        register("retry-user");
        fail.findViewById(R.id.btn_bindAgain).performClick();
        QrBindTest.scan(shadowOf(fail), "MN58-0100");

        AppServer.waitFor(() -> shadowOf(fail).peekNextStartedActivity() != null);
        Intent success = shadowOf(fail).getNextStartedActivity();
        assertEquals(BindSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("MN58", success.getStringExtra("device_sn"));
        assertEquals("MN58-0100", success.getStringExtra("device_no"));
        assertEquals("106", success.getStringExtra("device_id"));
        // The info name is derived from the info1 value the failure screen was opened with.
        assertEquals("温度", success.getStringExtra("info"));
    }

    @Test
    public void deviceOfAnotherUserIsRefused() throws Exception {
        // Another SDK user binds this number first, so the retry user's bind of the same number
        // must be refused.
        DeviceTestAccess.registerAndBind("someone-else", "MN58", "MN58-0200");
        register("retry-user");

        fail.findViewById(R.id.btn_bindAgain).performClick();
        QrBindTest.scan(shadowOf(fail), "MN58-0200");
        AppServer.waitFor(() -> "该设备已经被别人绑定，请先解绑！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(fail).getNextStartedActivity());
    }
}
