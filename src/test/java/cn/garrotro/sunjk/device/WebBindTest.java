/*
 * Follows the web bind for link_type 3. Clicking bind on the detail starts WebviewActivity for a
 * result, whose page must load an address carrying device_sn=MIO; feeding its web view client the
 * vendor's end address with bind_result=1 and device_no=MIO-7 finishes it. The result is handed
 * back to the detail by hand, which must then start BindSuccessActivity with the number from the
 * address and the info extra it was opened with.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.WebviewActivity;
import cn.garrotro.sunjk.support.PrefUtils;

/** The vendor's bind page opens through the SDK; its end address brings the detail to the success screen. */
@RunWith(RobolectricTestRunner.class)
public class WebBindTest {

    @Test
    public void boundPageEndsOnSuccessScreen() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", "web-user");
        PrefUtils.putBoolean(app, "loginFlag", true);
        Intent open = new Intent(app, DeviceDetailActivity.class).putExtra("devcieId", "107").putExtra("link_type", 3)
                .putExtra("device_name", "MIO 手表").putExtra("device_sn", "MIO").putExtra("info", "运动,心率").putExtra("info1", "1,8");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.goBind).performClick();

        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // Drains the same start from the plain list, so the next getNextStartedActivity returns
        // the success screen.
        shadowOf(detail).getNextStartedActivity();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
        // The web view is taken as the first child of the content view, so the activity must place
        // it there.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("device_sn=MIO"));
        // Calls the client directly with the vendor's final address; no real page is loaded.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://vendor.example/done?bind_result=1&device_no=MIO-7");
        assertTrue(web.isFinishing());
        // The web activity's result code and intent are passed to the detail by hand, which
        // triggers its bind-result handling.
        shadowOf(detail).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        Intent success = shadowOf(detail).getNextStartedActivity();
        assertEquals(BindSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("MIO-7", success.getStringExtra("device_no"));
        assertEquals("运动,心率", success.getStringExtra("info"));
    }
}
