/*
 * Robolectric tests for the news list, news detail and running reward screens, driven through
 * their page bridges. Shares are read back with ScreenProbe.shareOnWeChat, which taps WeChat in
 * the latest dialog and returns the last line of the shared text, that is, the link. One test
 * checks that a share called off the main thread still opens the panel. Another checks that calls
 * carrying an unexpected tag have no effect.
 */
package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static cn.garrotro.sunjk.home.ScreenProbe.shareOnWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsAndRewardTest {

    @Test
    public void newsListOpensAnItemWhoseDetailLoadsAndShares() {
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsListActivity listPage = bridge(list.pageView, "newsListPage");
        // The detail intent is read before the share. shareOnWeChat also takes the next started
        // intent from this shadow and expects the chooser, so reading in the other order would
        // hand it the detail intent.
        listPage.goToNewsDetail("newspage", "42");
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The id and type become the link's query parameters, here id=42&type=3. The list and the
        // detail screen build their links on different base addresses for the same pair.
        listPage.showShareDialog("showShareDialog", "42", "3", "资讯", "描述", "");
        assertEquals("https://api.example/sunhealthy-api/share/topic?id=42&type=3", shareOnWeChat(list));

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        // The detail page receives the id from the intent as its arg parameter.
        assertTrue(lastLoaded(detail.pageView).endsWith("home/homepages/newsdetailpage.html?arg=42"));
        NewsDetailActivity detailPage = bridge(detail.pageView, "newsPage");
        detailPage.showShareDialog("showShareDialog", "42", "3", "资讯", "描述", "a.png");
        assertEquals("https://health.example/health-api/share/topic?id=42&type=3", shareOnWeChat(detail));
    }

    @Test
    public void runningRewardAnswersTheStepCountAndSharesTheActivity() {
        // A static field, set before the screen is built, supplies the number that getSteps
        // reports back.
        RunningRewardActivity.stepCount = 1234;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningRewardActivity.class).putExtra("id", "7");
        RunningRewardActivity reward = Robolectric.buildActivity(RunningRewardActivity.class, intent).setup().get();
        assertTrue(lastLoaded(reward.pageView).endsWith("home/homepages/runningdetail.html?arg=7"));
        RunningRewardActivity page = bridge(reward.pageView, "runningRewardPage");
        // The answer goes back to the page as a script load, with the count quoted as a string:
        // 1234 becomes getStep('1234').
        page.getSteps("getSteps");
        assertEquals("javascript:getStep('1234')", lastLoaded(reward.pageView));
        // For running shares the id and the activity number form the query, so 7 and 2 give
        // id=7&activity=2.
        page.showShareDialog("showShareDialog", "7", "2", "跑马");
        assertEquals("https://api.example/sunhealthy-api/share/paoma?id=7&activity=2", shareOnWeChat(reward));
    }

    @Test
    public void aShareCalledFromThePageThreadOpensThePanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningRewardActivity.class).putExtra("id", "7");
        RunningRewardActivity reward = Robolectric.buildActivity(RunningRewardActivity.class, intent).setup().get();
        final RunningRewardActivity page = bridge(reward.pageView, "runningRewardPage");
        // A plain thread stands where the WebView's script thread would call the bridge. After
        // join, idling the main looper runs whatever the call posted, so the panel is showing
        // before shareOnWeChat looks for it.
        Thread bridgeThread = new Thread(() -> page.showShareDialog("showShareDialog", "7", "2", "跑马"));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://api.example/sunhealthy-api/share/paoma?id=7&activity=2", shareOnWeChat(reward));
    }

    @Test
    public void callsWithAnotherTagDoNothing() {
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsListActivity page = bridge(list.pageView, "newsListPage");
        page.goToNewsDetail("news", "42");
        page.showShareDialog("share", "42", "3", "资讯", "描述", "");
        page.back("home");
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!list.isFinishing());
    }
}
