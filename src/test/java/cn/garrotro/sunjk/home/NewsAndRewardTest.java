package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static cn.garrotro.sunjk.home.ScreenProbe.shareOnWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsAndRewardTest {

    @Test
    public void runningRewardAnswersTheStepCountAndSharesTheActivity() {
        RunningRewardActivity.stepCount = 1234;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningRewardActivity.class).putExtra("id", "7");
        RunningRewardActivity reward = Robolectric.buildActivity(RunningRewardActivity.class, intent).setup().get();
        assertTrue(lastLoaded(reward.pageView).endsWith("home/homepages/runningdetail.html?arg=7"));
        RunningRewardActivity page = bridge(reward.pageView, "runningRewardPage");
        page.getSteps("getSteps");
        assertEquals("javascript:getStep('1234')", lastLoaded(reward.pageView));
        page.showShareDialog("showShareDialog", "7", "2", "跑马");
        assertEquals("https://api.example/sunhealthy-api/share/paoma?id=7&activity=2", shareOnWeChat(reward));
    }
}
