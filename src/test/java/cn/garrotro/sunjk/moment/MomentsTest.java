/*
 * Tests the moments tab of the main tab screen and the topic and moment screens it opens.
 * momentsTab builds the tab host, selects the third tab and returns the page object that bridge
 * gives for the fragment's web view. Each page call should start one screen, which openedPage
 * builds with that same intent to read the URL it loads. The tabs field keeps the host because
 * screens started from the fragment and picker results both go through it. The share test builds
 * screens directly with an id extra and reads the link that shareOnWeChat reports.
 */
package cn.garrotro.sunjk.moment;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static cn.garrotro.sunjk.home.ScreenProbe.shareOnWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.home.WelfareActivity;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    private TabActivity tabs;

    private MomentsWebPage momentsTab() {
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Index 2 is the tab whose fragment is tagged tab2. Idling lets the fragment transaction
        // run before the lookup below.
        tabs.seletTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears whatever the tab host started during setup, so the first getNextStartedActivity
        // in a test sees only the page's own call.
        shadowOf(tabs).clearNextStartedActivities();
        MomentsWebPage moments = (MomentsWebPage) tabs.getSupportFragmentManager().findFragmentByTag("tab2");
        return bridge(moments.pageView, "momentsPage");
    }

    /** Starts the screen the tab just opened; returns the page it loaded. */
    private String openedPage(Class<? extends BaseShareActivity> screen) {
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent carries the page's argument across;
        // topicDetail with 5 therefore loads momentlist.html?arg=5.
        String page = lastLoaded(Robolectric.buildActivity(screen, started).setup().get().pageView);
        // Cleared so the queue is empty for the next page call in the same test.
        shadowOf(tabs).clearNextStartedActivities();
        return page;
    }

    @Test
    public void momentsOpenATopicMoreHotTopicsAHotMomentAndSearch() {
        MomentsWebPage page = momentsTab();
        page.toTopicActivity("topicDetail", "5");
        assertTrue(openedPage(TopicDetailActivity.class).endsWith("moments/momentlist.html?arg=5"));
        page.toMoreActivity("moreHot", "1");
        // The argument 1 shows up as the type of the first entry in the arg JSON, not as an id.
        assertTrue(openedPage(MoreHotActivity.class).contains("moments/allhottopic.html?arg=[{\"id\":0,\"type\":1,"));
        page.toHotMomentActivity("hotMomentDetail", "9");
        assertTrue(openedPage(MomentDetailActivity.class).endsWith("moments/topicdetails.html?arg=9"));
        page.toActivity("search");
        assertTrue(openedPage(SearchMomentActivity.class).endsWith("moments/searchmoment.html"));
        page.toActivity("enterpriseWelfare");
        assertTrue(openedPage(WelfareActivity.class).endsWith("home/enterpriseWelfare/enterpriseWelfare.html"));
        // A hot moment call with the topicDetail tag is ignored, so nothing is started.
        page.toHotMomentActivity("topicDetail", "9");
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void aPictureFromTheGalleryReachesTheMomentsPage() throws Exception {
        MomentsWebPage page = momentsTab();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moment.jpg");
        // Three bytes are enough to create a file at a known absolute path, which the page must
        // echo back.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        page.toActivity("xiangce");
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result goes to the tab host, which started the picker on the fragment's behalf.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Unlike the personal screen's script, this one has no closing semicolon.
        assertEquals("javascript:getPicSuccess('" + picture.getAbsolutePath() + "')", lastLoaded(page.pageView));
    }

    private static <T extends BaseShareActivity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void topicsHotTopicsAndMomentsShareTheirLinks() {
        TopicDetailActivity topic = open(TopicDetailActivity.class, "5");
        topic.showShareDialog("showShareDialog", "5", "1", "话题", "文案", "");
        // The id and type arguments, 5 and 1, become the id and type query parameters of the
        // shared link.
        assertEquals("https://share-host.example/api/share/topic?id=5&type=1", shareOnWeChat(topic));

        MoreHotActivity hot = open(MoreHotActivity.class, "0");
        hot.showShareDialog("showShareDialog", "6", "0", "热门", "文案", "p.png");
        assertEquals("https://share-host.example/api/share/topic?id=6&type=0", shareOnWeChat(hot));

        MomentDetailActivity moment = open(MomentDetailActivity.class, "9");
        moment.showShareDialog("showShareDialog", "9", "1", "说说", "文案", "");
        // The moment screen shares under a different host than the two topic screens.
        assertEquals("https://insurer.example/sunhealthy-api/share/topic?id=9&type=1", shareOnWeChat(moment));
    }
}
