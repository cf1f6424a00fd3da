/*
 * Robolectric tests for BindPhoneActivity. The "tag" extra is passed into the page address as its
 * arg. toTabActivity starts the tabs and finishes, backs opens the guide, and finishPersonal
 * closes the PersonalActivity that opened this screen with tag "0".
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
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.activity.TabActivity;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    /**
     * Builds the screen through setup with the given "tag" extra.
     */
    private static BindPhoneActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("tag", tag);
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    @Test
    public void boundPhoneGoesBackToTheTabs() {
        BindPhoneActivity page = open("1");
        // Tag "1" shows up in the address as arg=1.
        assertEquals("file:///android_asset/www/pages/loginAndReg/bindPhone.html?arg=1", shadowOf(page.pageView).getLastLoadedUrl());

        page.toTabActivity("toTabActivity");

        assertEquals(TabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backFromLoginOpensTheGuide() {
        BindPhoneActivity page = open("1");
        page.backs("back");
        // GuideActivity here is the class in this test's own package, since no other GuideActivity
        // is imported.
        assertEquals(GuideActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingFromPersonalClosesPersonal() {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Personal opens the bind screen with tag "0".
        personal.toBindPhoneActivity("bindPhone");
        Intent next = shadowOf(personal).getNextStartedActivity();
        assertEquals("0", next.getStringExtra("tag"));
        BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();

        // The call finishes the personal screen and leaves this one running.
        page.finishPersonal("finish");

        assertTrue(personal.isFinishing());
        assertFalse(page.isFinishing());
    }
}
