/*
 * SearchActivity loads keyword chips from the server into a FlowLayout when it starts, and setUp
 * waits for all five. Clicking a chip searches the catalogue, and once results show, the chips and
 * the error view are hidden. Submitting an empty keyword only shows a toast, no result list
 * appears and the chips stay visible.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.customview.FlowLayout;

/** Keyword chips from the server; a chip searches the catalogue; an empty keyword is not sent. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

    private SearchActivity activity;
    private FlowLayout chips;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        activity = Robolectric.setupActivity(SearchActivity.class);
        chips = activity.findViewById(R.id.flowLayout);
        // Both tests start only after all five chips have arrived, so they see the same loaded
        // screen.
        AppServer.waitFor(() -> chips.getChildCount() == 5);
    }

    @Test
    public void keywordChipShowsMatchingDevices() throws Exception {
        assertEquals("血压", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        final RecyclerView results = activity.findViewById(R.id.main_lv_search_results);
        AppServer.waitFor(() -> results.getAdapter() != null);
        // Exactly one catalogue device matches the first chip's keyword.
        assertEquals(1, results.getAdapter().getItemCount()); // BP37
        assertEquals(View.GONE, chips.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_error).getVisibility());
    }

    @Test
    public void emptyKeywordIsNotSearched() throws Exception {
        activity.findViewById(R.id.search_submit).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // The sleep plus an always-true waitFor, which idles the looper once, give a search sent
        // by mistake time to land before the adapter is checked to still be null.
        Thread.sleep(300);
        AppServer.waitFor(() -> true);
        assertNull(((RecyclerView) activity.findViewById(R.id.main_lv_search_results)).getAdapter());
        assertEquals(View.VISIBLE, chips.getVisibility());
    }
}
