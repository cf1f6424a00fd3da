/*
 * Boots the app under Robolectric and walks its first two screens. It first checks that the
 * Application wired itself into each SDK singleton. It then resolves the single launcher activity
 * through the package manager, builds it with the launch intent, and reads the URL its WebView
 * loaded. Calling the page's bindPhonePage bridge with start must finish that activity and start
 * TabActivity. The test builds that screen to check the selected home tab, the started step
 * service, the first tab fragment and its page URL. Helpers read an asset, find the first WebView
 * URL in a view tree and render the tab bar.
 */
package cn.garrotro.sunjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.s.a.util.ContextHolder;
import com.umeng.socialize.utils.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.AdvertPageActivity;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;
import cn.garrotro.sunjk.support.AppConfig;
import cn.jalvovio.core.lib.MiaoCoreApp;

/**
 * Starts the app as a phone would: the Application named in the manifest, then the MAIN/LAUNCHER
 * activity, whose page calls bindPhonePage.start('start'); prints each screen shown.
 * Run: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheAdvertPageAndItsStartOpensTheHomeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SunjkApplication);
        assertSame(app, MiaoCoreApp.getContext());
        assertEquals(AppConfig.APP_KEY, MiaoCoreApp.appId);
        assertSame(app, DeviceConfig.context);
        assertSame(app, ContextHolder.getInstance().getContext());
        assertTrue(x.app() instanceof SunjkApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher entry is expected; the activity is then built from the resolved
        // name, so the test follows whatever the manifest declares.
        assertEquals(1, launchers.size());
        ActivityInfo info = launchers.get(0).activityInfo;
        // The explicit component and the new-task flag mirror how a home screen starts an app.
        launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity launcher = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        WebView page = ((BaseShareActivity) launcher).pageView;
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/pages/loaders/stepone.html", url);
        System.out.println("screen: " + launcher.getClass().getName() + "\n  page: " + url);

        // What the page runs: bindPhonePage.start('start').
        assertTrue(asset(app, "www/pages/loaders/stepone.html").contains("bindPhonePage.start('start')"));
        ((AdvertPageActivity) shadowOf(page).getJavascriptInterface("bindPhonePage")).start("start");
        // The bridge call must close the launcher screen and start the tab screen.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not start the next activity by itself, so the captured intent is
        // replayed into a new TabActivity.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        assertTrue(tabs.findViewById(R.id.tab_home).isSelected());
        assertEquals(StepService.class.getName(), shadowOf(tabs).getNextStartedService().getComponent().getClassName());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab0").isAdded());
        assertEquals("file:///android_asset/www/pages/home/homepages/home.html", pageOf(tabs.findViewById(R.id.tab_content)));
        System.out.println("screen: " + tabs.getClass().getName() + "\n  tab 0: "
                + tabs.getSupportFragmentManager().findFragmentByTag("tab0").getClass().getName() + ", page: " + pageOf(tabs.findViewById(R.id.tab_content)) + "\n  tab bar: " + tabBar(tabs.findViewById(R.id.tab_bar)));
    }

    /**
     * Reads a whole asset as UTF-8: the \A delimiter makes Scanner return everything as one token.
     * An empty asset would make next() throw, and try-with-resources closes both streams.
     */
    private static String asset(Application app, String path) throws Exception {
        try (InputStream in = app.getAssets().open(path); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /**
     * Depth-first search that returns the URL of the first WebView that has loaded something, or
     * null. A WebView with no loaded URL yields null, so its parent's loop moves on to the next
     * sibling.
     */
    private static String pageOf(View view) {
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = pageOf(((ViewGroup) view).getChildAt(i));
                if (url != null) return url;
            }
        }
        return null;
    }

    /**
     * Joins the tab labels with spaces and brackets the selected one, for example tabs a, b, c
     * with b selected give "a [b] c". Every child of the bar must be a TextView, or the cast
     * throws.
     */
    private static String tabBar(View bar) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            TextView tab = (TextView) ((ViewGroup) bar).getChildAt(i);
            out.append(tab.isSelected() ? "[" + tab.getText() + "] " : tab.getText() + " ");
        }
        // Trimming drops the space appended after the last label.
        return out.toString().trim();
    }
}
