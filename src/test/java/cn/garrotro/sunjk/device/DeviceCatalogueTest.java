/*
 * Opens TabActivity, switches to the device tab and waits for the server's categories to fill the
 * TabLayout. It then waits for the first category's fragment to list its devices. Clicking the
 * first device must start DeviceDetailActivity with that device's series, id, link type and
 * function extras. A separate check shows DeviceParser returns an empty list for an error reply
 * without data.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.support.DeviceParser;
import cn.garrotro.sunjk.support.PrefUtils;

/** Jobs 1-2: the device tab lists the categories from the server and each tab the devices of its class; a device opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCatalogueTest {

    @Test
    public void deviceTabListsCategoriesAndDevices() throws Exception {
        AppServer.start();
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "userId", "catalogue-user");
        TabActivity tabs = Robolectric.setupActivity(TabActivity.class);
        tabs.findViewById(R.id.tab_device).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The device tab's fragment is tagged tab1, and its view exists only after the click and a
        // looper idle.
        final View page = tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        final TabLayout tabLayout = page.findViewById(R.id.devicetablayout);
        // Seven categories, with the glucose meter first and the sports band last, is the list
        // StandInServer returns.
        AppServer.waitFor(() -> tabLayout.getTabCount() == 7);
        assertEquals("血糖仪", tabLayout.getTabAt(0).getText());
        assertEquals("运动手环", tabLayout.getTabAt(6).getText());

        ViewPager pager = page.findViewById(R.id.viewpager);
        final DeviceListFragment glucose = (DeviceListFragment) ((DevicePagerAdapter) pager.getAdapter()).getItem(0);
        // recyclerView is checked for null first, because the fragment's view may not exist yet
        // when polling starts.
        AppServer.waitFor(() -> glucose.recyclerView != null && glucose.recyclerView.getAdapter().getItemCount() == 3);
        RecyclerView list = glucose.recyclerView;
        // The list is measured and laid out by hand at 1080×1920 so it creates view holders;
        // without this, findViewHolderForAdapterPosition would find no holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TANGPLUS", detail.getStringExtra("device_sn"));
        assertEquals("102", detail.getStringExtra("devcieId"));
        assertEquals(1, detail.getIntExtra("link_type", 0));
        assertEquals("血糖", detail.getStringExtra("info")); // names for the success screen's buttons
        assertEquals("4", detail.getStringExtra("info1"));
    }

    @Test
    public void anErrorReplyWithoutDataGivesAnEmptyList() {
        // Parses an error reply directly, with no server involved.
        assertEquals(0, DeviceParser.parseDeviceList("{\"success\":\"-1\",\"message\":\"签名错误\"}").size());
    }
}
