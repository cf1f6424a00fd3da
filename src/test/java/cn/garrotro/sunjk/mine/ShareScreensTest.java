/*
 * Checks what the share dialogs of two screens send when a share button is clicked. Each test
 * calls the screen's share method as its page would and clicks a button in shareDialog's content
 * view. sent() then unwraps the chooser that the click started, so the share intent's extras can
 * be read.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.sunjk.R;

/** Ask a friend and Sign prize share through the share dialog, as their pages call them. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    /**
     * Idles the main looper first because the click may post the send. Fails unless the next
     * started activity is a chooser, and returns the intent wrapped in its EXTRA_INTENT.
     */
    private static Intent sent(android.app.Activity page) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void askFriendSharesTheInviteLinkOfTheGivenId() {
        AskFriendActivity page = Robolectric.buildActivity(AskFriendActivity.class).setup().get();
        page.showShareDialog("showShareDialog", "42");
        assertTrue(page.shareDialog.isShowing());

        // The id passed above, 42, must end up as the id query parameter of the invite link
        // asserted below.
        page.shareDialog.getContentView().findViewById(R.id.share_qq).performClick();

        Intent send = sent(page);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://invite.example/api/share/invited?id=42"));
        // Sending also dismisses the dialog.
        assertFalse(page.shareDialog.isShowing());
    }

    @Test
    public void askFriendIgnoresAnotherTag() {
        AskFriendActivity page = Robolectric.buildActivity(AskFriendActivity.class).setup().get();
        page.showShareDialog("share", "42");
        // With any tag other than showShareDialog no dialog is created, so the field stays null.
        assertEquals(null, page.shareDialog);
    }

    @Test
    public void signPrizeSharesLinkToWeChatOnly() {
        SignPrizeActivity page = Robolectric.buildActivity(SignPrizeActivity.class).setup().get();
        page.showShareDialog("https://insurer.example/sunhealthy-api/sign", "签到有奖", "每天签到领奖励");
        View panel = page.shareDialog.getContentView();
        // This screen hides the share_sina button; share_wechat below stays usable.
        assertEquals(View.GONE, panel.findViewById(R.id.share_sina).getVisibility());

        panel.findViewById(R.id.share_wechat).performClick();

        Intent send = sent(page);
        assertEquals("签到有奖", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://insurer.example/sunhealthy-api/sign"));
    }

    @Test
    public void signPrizeSharesPictureUnderTheServerPrefix() {
        SignPrizeActivity page = Robolectric.buildActivity(SignPrizeActivity.class).setup().get();
        // Only a relative path is passed. The text sent is the server prefix with that path
        // appended, as the assertion below spells out.
        page.showShareDialogForPic("upload/prize.png");

        page.shareDialog.getContentView().findViewById(R.id.share_wechat_circle1).performClick();

        assertEquals("https://insurer.example/sunhealthy-api/upload/prize.png", sent(page).getStringExtra(Intent.EXTRA_TEXT));
    }
}
