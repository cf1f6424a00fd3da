/*
 * Tests the campaign page hosted by GuideActivity. The linkUrl extra has its user placeholder
 * replaced by the stored user id, form-encoded. A link share passes the share link to the system
 * share and then runs the page's success script. With no stored user id, login is opened, and the
 * homepage action opens the tabs and finishes.
 */
package cn.garrotro.sunjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;

/** The campaign page (activityPage bridge). */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * APPUserIDPH is the placeholder the activity replaces with the stored user id, as the loaded
     * URL in the first test shows.
     */
    private static final String LINK = "https://health.example/activity/index.html?user=APPUserIDPH";

    private static GuideActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("linkUrl", LINK);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void linkShareCarriesTheShareLink() {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "userId", "u 7");
        GuideActivity page = open();
        // The stored id "u 7" appears as u+7, so the id is form-encoded before it is substituted.
        assertEquals("https://health.example/activity/index.html?user=u+7", shadowOf(page.pageView).getLastLoadedUrl());

        page.share("link", "走路赢奖", "一起来", "https://health.example/p.png", "https://health.example/activity/share.html");
        // The share panel is the latest dialog shown, and its WeChat entry is tapped directly.
        android.view.View panel = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat);
        panel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://health.example/activity/share.html"));
        // After a successful share the WebView's last load is the page's JavaScript success
        // callback.
        assertEquals("javaScript:onWechatShareSucc()", shadowOf(page.pageView).getLastLoadedUrl());
    }

    @Test
    public void pageNeedingAUserOpensLoginThatComesBack() {
        GuideActivity page = open();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with tag "1" in its extras.
        assertEquals("1", login.getStringExtra("tag"));
    }

    @Test
    public void homepageOpensTheTabs() {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "userId", "u7");
        GuideActivity page = open();
        page.toActivity("homepage");
        assertEquals(TabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Opening the tabs also finishes the campaign page.
        assertTrue(page.isFinishing());
    }
}
