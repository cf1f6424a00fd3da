/*
 * Robolectric tests for the report list bridge ("testReportPage") and the TestReportDetailActivity
 * it opens. The detail screen loads one of three things: an address built from a filename extra,
 * an HTML string passed as data, or nothing at all when opened with only a tag. In that last case
 * it stays open until its back image is tapped.
 */
package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.garrotro.sunjk.R;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TestReportTest {

    @Test
    public void aReportOpensItsDetailOnTheReportHost() throws Exception {
        // Started first, because the test fetches the detail page's address.
        StandInServer.start();
        TestReportActivity reports = Robolectric.buildActivity(TestReportActivity.class).setup().get();
        TestReportActivity page = bridge(reports.pageView, "testReportPage");
        // The report name travels to the detail screen as the "filename" extra.
        page.toActivity("toTestReportDetailActivity", "r1");
        Intent opened = shadowOf(reports).getNextStartedActivity();
        assertEquals("r1", opened.getStringExtra("filename"));

        TestReportDetailActivity detail = Robolectric.buildActivity(TestReportDetailActivity.class, opened).setup().get();
        assertEquals("体检报告", ((TextView) detail.findViewById(R.id.device_title)).getText().toString());
        String address = shadowOf(detail.pageView).getLastLoadedUrl();
        // The filename becomes the query parameter of the report address on port 20060.
        assertEquals("http://reports.example:20060/report/getReport.html?filename=r1", address);
        // Fetching the address and finding the filename in a paragraph ties the loaded page to the
        // report that was asked for.
        try (InputStream in = new URL(address).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<p>r1</p>"));
        }

        // Passing HTML instead of a name makes the detail screen load it as data through
        // loadDataWithBaseURL rather than as an address.
        reports.toTestReportPage1("toPostReport1", "<p>html</p>");
        detail = Robolectric.buildActivity(TestReportDetailActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        assertEquals("<p>html</p>", shadowOf(detail.pageView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void thePostReportPageOpensTheDetailWithoutAnAddress() {
        TestReportActivity reports = Robolectric.buildActivity(TestReportActivity.class).setup().get();
        // Only the tag is passed, so the detail screen has neither a filename nor HTML and must
        // still survive setup.
        reports.toTestReportPage("toPostReport1");
        Intent opened = shadowOf(reports).getNextStartedActivity();
        TestReportDetailActivity detail = Robolectric.buildActivity(TestReportDetailActivity.class, opened).setup().get();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.imgView_back).performClick();
        assertEquals(true, detail.isFinishing());
    }
}
