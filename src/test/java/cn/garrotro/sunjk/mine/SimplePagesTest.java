/*
 * Builds two plain web screens, checks the asset page each one loads into pageView, and drives
 * their back and bind phone calls the way the pages do.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My address and change phone: their pages load and close on back('back'); change phone opens bind phone. */
@RunWith(RobolectricTestRunner.class)
public class SimplePagesTest {

    @Test
    public void myAddressClosesOnBack() {
        MyAddressActivity page = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        assertEquals("file:///android_asset/www/pages/mine/myaddress.html", shadowOf(page.pageView).getLastLoadedUrl());
        // back closes the screen only for the exact argument back; this other argument leaves it
        // open.
        page.back("返回");
        assertFalse(page.isFinishing());
        page.back("back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void changePhoneClosesOnBack() {
        ChangePhoneActivity page = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        assertEquals("file:///android_asset/www/pages/mine/changephone.html", shadowOf(page.pageView).getLastLoadedUrl());
        // A back call made after opening bind phone still finishes this screen.
        page.toBindPhone("toBindPhone");
        page.back("back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void changePhoneOpensBindPhone() {
        ChangePhoneActivity page = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        page.toBindPhone("toBindPhone");
        // The intent is read from this screen's shadow, just after toBindPhone, so it is the one
        // that call started.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("tag"));
    }
}
