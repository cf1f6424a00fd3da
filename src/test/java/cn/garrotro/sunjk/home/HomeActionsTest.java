/*
 * Robolectric tests that drive the home tab's JavaScript bridge methods and check which screen
 * each one starts and with which extras. Each test builds TabActivity, takes the home fragment
 * registered under tag "tab0", clears the intents queued during setup, calls a bridge method, and
 * reads the next started intent from the host's shadow. Some tests then build the target activity
 * from that intent to check that it survives setup and loads a page. The last two tests call
 * HealthVideoActivity's own bridge directly.
 */
package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowActivity;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.GuideActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;
import cn.garrotro.sunjk.moment.MomentDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    /**
     * Each row pairs an action name passed to toActivity with the activity it must start. The
     * first test walks the rows in this order, so a new home action needs a row here.
     */
    private static final Object[][] ACTIONS = {
            {"onlineInquiry", OnlineInquiryActivity.class}, {"guahao", GuahaoActivity.class},
            {"healthVideo", HealthVideoActivity.class}, {"healthTest", HealthTest.class},
            {"healthData", HealthDataActivity.class}, {"testReport", TestReportActivity.class},
            {"enterpriseWelfare", WelfareActivity.class}, {"runningReward", RunningRewardActivity.class},
            {"healthActivity", HealthActivity.class}, {"newsList", NewsListActivity.class},
            {"message", MessageActivity.class}, {"sportIndex", SportActivity.class}};

    @Test
    public void eachHomeActionOpensItsScreenWithItsPage() {
        // setup() runs create, start and resume, so the tab fragments are attached before
        // findFragmentByTag looks them up.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        HomeActivity home = (HomeActivity) tabs.getSupportFragmentManager().findFragmentByTag("tab0");
        // The object the page reaches as window.homePage is itself a HomeActivity, so calling it
        // here is the same as the page calling it.
        HomeActivity page = bridge(home.pageView, "homePage");
        ShadowActivity host = shadowOf(tabs);
        // Drops the intents started during setup, so the first getNextStartedActivity in the loop
        // returns only the intent of the first action.
        host.clearNextStartedActivities();
        for (Object[] action : ACTIONS) {
            page.toActivity((String) action[0]);
            Intent started = host.getNextStartedActivity();
            // Only the component's class name is compared, because that is what identifies the
            // target screen in the recorded intent.
            assertEquals(((Class<?>) action[1]).getName(), started.getComponent().getClassName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(((Class<? extends Activity>) action[1]), started).setup();
            Activity screen = controller.get();
            // The action name is the assertion message, so a failure names the row that broke.
            assertFalse((String) action[0], screen.isFinishing());
            // Only BaseShareActivity screens expose pageView, so only they are checked for a
            // loaded page.
            if (screen instanceof BaseShareActivity) {
                assertTrue((String) action[0], lastLoaded(((BaseShareActivity) screen).pageView) != null);
            }
            // Tears each screen down and empties the host queue again, so the next row starts from
            // an empty queue.
            controller.pause().stop().destroy();
            host.clearNextStartedActivities();
        }
        // A name with no row starts nothing.
        page.toActivity("nothing");
        assertNull(host.getNextStartedActivity());
    }

    /**
     * Each call consumes one intent from the queue, so the order of calls must match the order in
     * which the screens were started.
     */
    private static Intent opened(ShadowActivity host, Class<?> screen) {
        Intent started = host.getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void homeLinksOpenTopicNewsBannerLoginAndTheBottomTabs() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        HomeActivity home = (HomeActivity) tabs.getSupportFragmentManager().findFragmentByTag("tab0");
        ShadowActivity host = shadowOf(tabs);
        host.clearNextStartedActivities();
        // The second argument travels as the "id" extra of the topic screen; toNewsActivity below
        // does the same for the news screen.
        home.toTopicActivity("topicDetail", "3");
        assertEquals("3", opened(host, MomentDetailActivity.class).getStringExtra("id"));
        home.toNewsActivity("newspage", "4");
        assertEquals("4", opened(host, NewsDetailActivity.class).getStringExtra("id"));
        // A banner link goes to GuideActivity as the "linkUrl" extra, and the login page gets the
        // fixed tag "1".
        home.toBannerLink("toBannerLink", "https://health.example/banner");
        assertEquals("https://health.example/banner", opened(host, GuideActivity.class).getStringExtra("linkUrl"));
        home.toLoginPage("login");
        assertEquals("1", opened(host, LoginActivity.class).getStringExtra("tag"));
        // A link made only of spaces starts nothing, the same as the null link in the next test.
        home.toBannerLink("toBannerLink", "  ");
        assertNull(host.getNextStartedActivity());
        // The tab switch goes through a fragment transaction. Idling the main looper commits it
        // before isHidden is read on "tab2".
        home.toTagLink("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.getSupportFragmentManager().findFragmentByTag("tab2").isHidden());
    }

    @Test
    public void aBannerWithoutALinkOpensNothing() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        HomeActivity home = (HomeActivity) tabs.getSupportFragmentManager().findFragmentByTag("tab0");
        ShadowActivity host = shadowOf(tabs);
        host.clearNextStartedActivities();
        home.toBannerLink("toBannerLink", null);
        assertNull(host.getNextStartedActivity());
    }

    @Test
    public void welfareChoicesOpenTheirPages() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        HomeActivity home = (HomeActivity) tabs.getSupportFragmentManager().findFragmentByTag("tab0");
        shadowOf(tabs).clearNextStartedActivities();
        // The "people" choice opens WelfareActivity on the peopleAuthentication.html page. Any
        // other choice, such as "other" below, starts nothing.
        home.toWelfare("enterpriseWelfare", "people");
        Intent started = shadowOf(tabs).getNextStartedActivity();
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class, started).setup().get();
        assertTrue(lastLoaded(welfare.pageView).endsWith("enterpriseWelfare/peopleAuthentication.html"));
        shadowOf(tabs).clearNextStartedActivities();
        home.toWelfare("enterpriseWelfare", "other");
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void theHealthVideoPageClosesThroughItsBridge() {
        HealthVideoActivity video = Robolectric.buildActivity(HealthVideoActivity.class).setup().get();
        // The video page's bridge is a nested JsBridge registered under "java_obj", not the
        // activity itself.
        HealthVideoActivity.JsBridge page = bridge(video.pageView, "java_obj");
        // "close" leaves the screen open and only "back" finishes it.
        page.back("close");
        assertFalse(video.isFinishing());
        page.back("back");
        assertTrue(video.isFinishing());
    }

    @Test
    public void aNonNumericShareFlagHidesTheHealthVideoShareButton() {
        HealthVideoActivity video = Robolectric.buildActivity(HealthVideoActivity.class).setup().get();
        HealthVideoActivity.JsBridge page = bridge(video.pageView, "java_obj");
        // A numeric flag is sent first. The assertion checks that a non-numeric flag sent
        // afterwards leaves the share button GONE.
        page.showShare("1");
        page.showShare("yes");
        assertEquals(View.GONE, video.findViewById(R.id.imgView_share).getVisibility());
    }
}
