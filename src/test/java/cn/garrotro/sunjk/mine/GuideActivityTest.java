/*
 * Robolectric test for the GuideActivity in this package. getUser stores the nickname in
 * PrefUtils, and the "finish" call starts TabActivity toward the home tab with
 * FLAG_ACTIVITY_CLEAR_TOP and then finishes the guide.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.support.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guidePageFinishOpensTheHomeTab() {
        GuideActivity page = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Arguments are the tag, the preference key and its value. The last assertion reads the
        // value back under "nickName".
        page.getUser("user", "nickName", "小明");
        page.toTabActivity("finish");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("toHome"));
        // Checks the CLEAR_TOP bit, whatever other flags are set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
        assertEquals("小明", PrefUtils.getString(page, "nickName"));
    }
}
