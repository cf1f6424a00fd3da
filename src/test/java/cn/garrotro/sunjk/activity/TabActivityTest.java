/*
 * Tests how TabActivity switches tabs. Each tab is a fragment tagged "tab" plus its index, and a
 * tab counts as shown when its bottom button is selected and its fragment is not hidden. seletTab
 * works when called from another thread, and indexes outside 0 to 3 are ignored. A toHome intent
 * returns to tab 0, and recreating the screen keeps the selected tab.
 */
package cn.garrotro.sunjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.garrotro.sunjk.R;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * True only when the button is selected and the fragment tagged tab<index> exists and is
     * visible; if no fragment has that tag, this throws NullPointerException instead of returning
     * false.
     */
    private static boolean shows(TabActivity tabs, int index, int tabId) {
        return tabs.findViewById(tabId).isSelected()
                && tabs.getSupportFragmentManager().findFragmentByTag("tab" + index).isHidden() == false;
    }

    @Test
    public void seletTabFromTheBridgeThreadShowsThatTab() throws Exception {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Calls seletTab off the main thread; the switch only shows after the thread is joined and
        // the main looper is idled.
        Thread bridge = new Thread(() -> tabs.seletTab(2));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tabs, 2, R.id.tab_moment));
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
    }

    @Test
    public void toHomeIntentBringsBackTheHomeTab() {
        Intent toHome = new Intent().putExtra("toHome", "home");
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, toHome).setup();
        TabActivity tabs = controller.get();
        assertTrue(shows(tabs, 0, R.id.tab_home));
        tabs.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tabs, 3, R.id.tab_mine));
        controller.newIntent(toHome);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tabs, 0, R.id.tab_home));
    }

    @Test
    public void recreatedScreenKeepsItsTabAndShowsOnlyIt() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        controller.get().findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the controller holds a new activity, so tabs is read afterwards. Only two
        // fragments exist, home and mine, so a tab that was never visited has no fragment.
        controller.recreate();
        TabActivity tabs = controller.get();
        assertTrue(shows(tabs, 3, R.id.tab_mine));
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        assertEquals(2, tabs.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void intentWithoutToHomeAndOutOfRangeTabsKeepTheTab() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = controller.get();
        tabs.seletTab(1);
        // 4 and -1 lie outside tabs 0 to 3 and leave tab 1 selected; a later intent without toHome
        // doesn't reset it either.
        tabs.seletTab(4);
        tabs.seletTab(-1);
        controller.newIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tabs, 1, R.id.tab_device));
    }
}
