/*
 * Drives BaseShareActivity through AdvertPageActivity. One test opens the share dialog, taps the
 * WeChat moments entry and checks the chooser intent, the success hook, the toast and the closed
 * dialog. The other checks that only a result for request code 100 triggers a reload, and that it
 * reloads once on the following resumes.
 */
package cn.garrotro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.AdvertPageActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseShareActivityTest {

    /**
     * Counts onShareSuccess calls so the test can check that the success path ran exactly once.
     */
    public static class SharingPage extends AdvertPageActivity {
        int shared;

        @Override
        public void onShareSuccess() {
            shared++;
        }
    }

    @Test
    public void shareDialogHandsPlatformAndLinkToTheShareAndReportsSuccess() {
        SharingPage page = Robolectric.buildActivity(SharingPage.class).setup().get();
        // After this call the panel is expected to be showing, with its QQ entry hidden.
        page.showShareDialog("步数", "今天走了", "https://share-host.example/api/share/topic?id=7", "");
        assertTrue(((BaseShareActivity) page).shareDialog.isShowing());
        View panel = ((BaseShareActivity) page).shareDialog.getContentView();
        assertEquals(View.GONE, panel.findViewById(R.id.share_qq).getVisibility());

        panel.findViewById(R.id.share_wechat_circle1).performClick();
        // Idling the main looper runs the work the click posted, so the chooser has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title names the platform that was tapped, and the wrapped send intent's text
        // must end with the share link.
        assertEquals("WEIXIN_CIRCLE", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share-host.example/api/share/topic?id=7"));
        assertEquals(1, page.shared);
        assertEquals("分享成功了", ShadowToast.getTextOfLatestToast());
        assertFalse(((BaseShareActivity) page).shareDialog.isShowing());
    }

    @Test
    public void resultWithRequestCode100ReloadsThePageOnceOnResume() {
        ActivityController<AdvertPageActivity> controller = Robolectric.buildActivity(AdvertPageActivity.class).setup();
        AdvertPageActivity page = controller.get();
        Intent login = new Intent();
        // Request code 101 is the control case: its result must not reload the page.
        page.startActivityForResult(login, 101);
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals(0, shadowOf(page.pageView).getReloadInvocations());

        page.startActivityForResult(login, 100);
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        controller.pause().resume();
        // Two resumes after one request-100 result still give a single reload.
        controller.pause().resume();
        assertEquals(1, shadowOf(page.pageView).getReloadInvocations());
    }
}
