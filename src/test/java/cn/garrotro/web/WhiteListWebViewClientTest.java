/*
 * Checks how the client installed by CustomWebView routes URLs and how the view tears itself down.
 * https and file URLs return false, so the WebView loads them and no activity starts. A tel: URL
 * returns true and is handed to an ACTION_VIEW intent with the same data.
 */
package cn.garrotro.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListWebViewClientTest {

    @Test
    public void webPagesStayInTheViewOtherSchemesGoToTheirApp() {
        Application app = RuntimeEnvironment.getApplication();
        CustomWebView view = new CustomWebView(app);
        // The client is read back from the view's shadow; the cast fails if CustomWebView installs
        // a client of another type.
        WhiteListWebViewClient client = (WhiteListWebViewClient) shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://health.example/a.html"));
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/www/pages/mine/mine.html"));
        // The view is built on the application context, so any activity it starts is recorded on
        // the application's shadow.
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void destroyWebViewDetachesAndDestroysIt() {
        CustomWebView view = new CustomWebView(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(view);
        view.destroyWebView();
        // Both removal from the parent and destruction are checked; destroyWebView must do both.
        assertEquals(0, parent.getChildCount());
        assertTrue(shadowOf(view).wasDestroyCalled());
    }
}
