/*
 * Hosts a minimal BaseHomeFragment subclass in a Robolectric activity to check its lifecycle
 * handling. The page view must sit in the root layout and the host activity must be reachable. A
 * result for request code 100 must cause exactly one reload on a later resume, and destroying the
 * host must destroy the page view.
 */
package cn.garrotro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseHomeFragmentTest {

    /**
     * Gives initContent a concrete page so the fragment has something to load.
     */
    public static class Page extends BaseHomeFragment {
        @Override
        public void initContent() {
            pageView.loadUrl("file:///android_asset/www/pages/mine/mine.html");
        }
    }

    @Test
    public void tabPageReloadsOnceAfterRequest100AndFreesItsWebViewOnDestroy() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertSame(page.rootLayout, page.pageView.getParent());
        assertSame(controller.get(), page.getHostActivity());

        page.onActivityResult(100, Activity.RESULT_OK, null);
        controller.pause().resume();
        // A second pause and resume must not reload again, so the reload after request 100 happens
        // once, not on every resume.
        controller.pause().resume();
        assertEquals(1, shadowOf(page.pageView).getReloadInvocations());

        controller.pause().stop().destroy();
        assertTrue(shadowOf(page.pageView).wasDestroyCalled());
    }
}
