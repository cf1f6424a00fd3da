package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cleaningUserInfoRemovesTheKeyAndTheLoginFlag() {
        PrefUtils.putString(app, "userId", "u1");
        PrefUtils.putBoolean(app, "loginFlag", true);
        SetupActivity page = Robolectric.buildActivity(SetupActivity.class).setup().get();

        page.cleanUserInfo("userId");

        assertNull(PrefUtils.getString(app, "userId"));
        assertFalse(PrefUtils.getBoolean(app, "loginFlag", false));
    }

    @Test
    public void logoutOpensLoginForTheTabs() {
        PrefUtils.putBoolean(app, "loginFlag", true);
        SetupActivity page = Robolectric.buildActivity(SetupActivity.class).setup().get();

        page.toActivity("setting");

        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("tag"));
        assertFalse(PrefUtils.getBoolean(app, "loginFlag", true));
        assertTrue(page.isFinishing());
    }
}
