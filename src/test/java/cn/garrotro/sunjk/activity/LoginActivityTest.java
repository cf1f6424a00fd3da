/*
 * Drives LoginActivity the way its login page would, calling the page-facing methods directly. It
 * then checks the next started activity, stored preferences, toasts, the SDK token store and the
 * WebView's last loaded URL. Tests that need the network first call startSdk, which starts
 * StandInServer and points ApiUrls and MiaoApplication at it. await then pumps the main looper
 * until an asynchronous result shows. The tag extra given to open decides where a finished login
 * goes: with "0" it starts TabActivity, with "1" it only finishes.
 */
package cn.garrotro.sunjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import cn.garrotro.sunjk.mine.BindPhoneActivity;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.lib.MiaoApplication;
import server.HealthApi;
import server.StandInServer;

/** The login page (loginPage bridge) as login.html calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the SDK's base URL to the server's /miao/ path before initialising MiaoApplication with
     * the credentials HealthApi supplies, so the SDK's requests in this test reach that server.
     */
    private void startSdk() {
        StandInServer server = StandInServer.start();
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/miao/");
        MiaoApplication.init(app, HealthApi.appId(), HealthApi.appSecret());
    }

    /**
     * Polls the condition and idles the main looper between checks so posted callbacks can run. It
     * fails with "timed out" once 10 seconds pass without the condition holding; the 10 ms sleep
     * gives background network threads time to progress.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds the activity through create, start and resume with the given tag extra, as if another
     * screen had opened the login page.
     */
    private LoginActivity open(String tag) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("tag", tag);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void pageUserRegistersWithTheSdkAndTheTabsOpen() throws Exception {
        startSdk();
        // Captured before login so the await below can tell that registering the user replaced the
        // token.
        String tokenBefore = UserTokenStore.getAccessToken();
        LoginActivity page = open("0");

        // Calls the bridge methods in the page's order: first hand over the user id, then leave
        // the login screen.
        page.getUser("user", "userId", "u-100");
        page.toTabActivity("finish");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("toHome"));
        assertTrue(page.isFinishing());
        assertEquals("u-100", PrefUtils.getString(app, "userId"));
        assertTrue(PrefUtils.getBoolean(app, "loginFlag", false));
        // Registration with the SDK is asynchronous, so the open id and the changed token are
        // waited for rather than asserted at once.
        await(() -> UserTokenStore.getOpenId() != null && !UserTokenStore.getAccessToken().equals(tokenBefore));
    }

    @Test
    public void emptyUserIdDoesNotRegister() throws Exception {
        startSdk();
        final AtomicInteger registrations = new AtomicInteger();
        // Adds a route that counts each registration request and always answers with the same JSON
        // body.
        StandInServer server = StandInServer.start();
        server.route("/login-test/", exchange -> {
            registrations.incrementAndGet();
            StandInServer.send(exchange, 200, "application/json", "{\"status\":400,\"msg\":\"counted\"}");
        });
        // Moves the base URL onto the counting route after startSdk, so every SDK registration
        // from here on is counted.
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/login-test/");
        LoginActivity page = open("0");

        page.getUser("user", "userId", "");
        page.finishs("finish");
        // The sleep and looper drain give a request sent by mistake time to arrive before the
        // count is checked to still be zero.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, registrations.get());

        // A non-empty id does reach the route, which shows the counter works and that the zero
        // above means something.
        page.getUser("user", "userId", "u-300");
        await(() -> registrations.get() == 1);
    }

    @Test
    public void createTimeIsKeptAsItsDate() {
        // Needs no server: only the date part of the date-time string is kept under createTime.
        LoginActivity page = open("0");
        page.getUser("user", "createTime", "2026-12-01 10:20:30");
        assertEquals("2026-12-01", PrefUtils.getString(app, "createTime"));
    }

    @Test
    public void loginFromAnotherScreenReturnsToIt() {
        // Tag "1" means another screen opened login: finishing closes this screen without starting
        // one, but still sets loginFlag.
        LoginActivity page = open("1");
        page.finishs("finish");
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(PrefUtils.getBoolean(app, "loginFlag", false));
    }

    @Test
    public void loginOpenedWithoutTagDoesNotFail() {
        // Built without an intent, so the tag extra is absent; toActivity must cope with that and
        // start nothing.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page.toActivity("finish");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginGoesThroughTheShareStandIn() {
        LoginActivity page = open("0");
        // While the client for "2" is not installed the call only shows the not-installed toast.
        // Once its package is registered with the shadow package manager, the same call goes
        // further and ends in the login-failed toast.
        page.umengLogin("umengLogin", "2");
        assertEquals("您未安装微信客户端，请先下载安装！", ShadowToast.getTextOfLatestToast());

        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        page.umengLogin("umengLogin", "2");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyLoginHandsThePhonesAccountToThePage() {
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("iconurl", "http://q.example/a.png");
        // Adds an account of the client's type whose bundle carries iconurl. The expected
        // JavaScript call below shows the slashes of the icon URL escaped as \/, while the
        // apostrophe in the account name is passed unchanged inside double quotes.
        android.accounts.AccountManager.get(app).addAccountExplicitly(new android.accounts.Account("qq'88", qq.packageName), null, data);
        LoginActivity page = open("0");

        page.umengLogin("umengLogin", "1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:LoginCallback(\"http:\\/\\/q.example\\/a.png\",\"qq'88\",\"qq'88\",\"1\")",
                shadowOf(page.pageView).getLastLoadedUrl());
    }

    @Test
    public void installChannelIsHandedToTheLoginPage() throws Exception {
        LoginActivity page = open("0");

        // Fires onPageFinished by hand for the login page URL; the activity reacts by passing the
        // install channel into the page.
        shadowOf(page.pageView).getWebViewClient().onPageFinished(page.pageView, "file:///android_asset/www/pages/loginAndReg/login.html");

        assertEquals("javascript:setChannel('official')", shadowOf(page.pageView).getLastLoadedUrl());
    }

    @Test
    public void bindPhoneOpensWithThePageTag() {
        LoginActivity page = open("0");
        // The second argument becomes BindPhoneActivity's tag extra, and the login screen closes.
        page.toBindPhone("toBindPhonePage", "1");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tag"));
        assertTrue(page.isFinishing());
    }
}
