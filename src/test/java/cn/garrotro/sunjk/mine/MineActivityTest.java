/*
 * Robolectric test for the mine tab fragment, registered under "tab3". It checks that each action
 * opens its screen, that an unknown action opens nothing, that login gets tag "1", and that
 * resuming the host makes the page run resume().
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.device.MyDeviceActivity;
import cn.garrotro.sunjk.home.MessageActivity;

/** The mine tab (minePage bridge) as mine.html calls it. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * "a" and "b" are the action names the page sends for the personal and health files screens.
     */
    private static final Object[][] ACTIONS = {
            {"a", PersonalActivity.class}, {"b", HealthfilesActivity.class}, {"mydevice", MyDeviceActivity.class},
            {"helpPage", HelpActivity.class}, {"setting", SetupActivity.class}, {"askfriend", AskFriendActivity.class},
            {"message", MessageActivity.class}, {"myaddress", MyAddressActivity.class}, {"signprize", SignPrizeActivity.class},
    };

    @Test
    public void eachPageActionOpensItsScreen() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = controller.get();
        // Switching tabs goes through a fragment transaction, so the looper is idled before "tab3"
        // is looked up.
        tabs.seletTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        MineActivity mine = (MineActivity) tabs.getSupportFragmentManager().findFragmentByTag("tab3");
        // The loop body is empty on purpose: each check of the condition consumes one queued
        // intent.
        while (shadowOf(tabs).getNextStartedActivity() != null) {
            // permission request and services started at launch
        }

        for (Object[] action : ACTIONS) {
            mine.toActivity((String) action[0]);
            // The action name is the assertion message, so a failure names the row.
            assertEquals((String) action[0], ((Class<?>) action[1]).getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
        mine.toActivity("unknown");
        assertNull(shadowOf(tabs).getNextStartedActivity());

        mine.toLoginPage("login");
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("tag"));

        // A pause followed by a resume makes the fragment reload javascript:resume() in its page.
        controller.pause().resume();
        assertEquals("javascript:resume()", shadowOf(mine.pageView).getLastLoadedUrl());
    }
}
