/*
 * Searches the SDK device catalogue for a band keyword after registering a user, expects at least
 * four matches, and checks that the first row opens DeviceDetailActivity with a name holding the
 * query, a non-empty info text and info1 as a comma-separated list of numbers.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.sunjk.R;

/** The SDK device search lists the catalogue devices whose names hold the query; a device opens its detail with text extras. */
@RunWith(RobolectricTestRunner.class)
public class SdkDeviceSearchTest {

    @Test
    public void bandsAreFoundAndOpenTheirDetail() throws Exception {
        AppServer.start();
        BindRetryTest.register("searcher");
        SearchDeviceActivity search = Robolectric.setupActivity(SearchDeviceActivity.class);
        ((SearchView) search.findViewById(R.id.search_device)).setQuery("手环", true);
        final ListView list = search.findViewById(R.id.device_list);
        AppServer.waitFor(() -> list.getAdapter() != null);
        // At least four, since the exact count depends on the catalogue the server returns.
        assertTrue(list.getAdapter().getCount() >= 4);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("device_name").contains("手环"));
        assertTrue(detail.getStringExtra("info").length() > 0); // names as text, not an array
        // Accepts "1" or "1,8": digit groups joined by single commas, with no spaces or brackets.
        assertTrue(detail.getStringExtra("info1").matches("[0-9]+(,[0-9]+)*"));
    }
}
