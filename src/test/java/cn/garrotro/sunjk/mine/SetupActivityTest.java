/*
 * Exercises three actions of the settings screen: the version check, clearing a stored user key,
 * and logout. Each test builds the screen with Robolectric and calls the same methods its page
 * calls. It then checks the shown dialog, the preferences through PrefUtils, or the next started
 * activity.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.PrefUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    /**
     * The same Application is used to seed and to read preferences, so values written here are the
     * ones the screen sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCheckOffersTheNewerVersion() throws Exception {
        // The server is started before the screen is built; the dialog message asserted below
        // comes from its reply.
        StandInServer.start();
        SetupActivity page = Robolectric.buildActivity(SetupActivity.class).setup().get();

        page.checkVersion("check");

        // The reply arrives off the test thread, so the loop idles the main looper every 20 ms for
        // up to 10 s until a dialog exists. If none appears, offer is null and the next line
        // throws.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("修复已知问题", ((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void cleaningUserInfoRemovesTheKeyAndTheLoginFlag() {
        PrefUtils.putString(app, "userId", "u1");
        PrefUtils.putBoolean(app, "loginFlag", true);
        SetupActivity page = Robolectric.buildActivity(SetupActivity.class).setup().get();

        page.cleanUserInfo("userId");

        // A default of false passes whether loginFlag was removed or stored as false.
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
        // The default here is true, so this passes only when loginFlag is stored as false; a
        // removed key would read back true.
        assertFalse(PrefUtils.getBoolean(app, "loginFlag", true));
        assertTrue(page.isFinishing());
    }
}
