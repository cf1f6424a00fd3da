package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.sunjk.R;

@RunWith(RobolectricTestRunner.class)
public class TestReportTest {

    private static final String REPORT = "http://reports.example:20060/report/getReport.html?filename=r1";

    @Test
    public void aReportOpensItsDetailWithTheReportAddress() {
        TestReportActivity reports = Robolectric.buildActivity(TestReportActivity.class).setup().get();
        TestReportActivity page = bridge(reports.pageView, "testReportPage");
        page.toActivity("toTestReportDetailActivity", REPORT);
        Intent opened = shadowOf(reports).getNextStartedActivity();
        assertEquals(REPORT, opened.getStringExtra("url"));

        TestReportDetailActivity detail = Robolectric.buildActivity(TestReportDetailActivity.class, opened).setup().get();
        assertEquals("体检报告", ((TextView) detail.findViewById(R.id.device_title)).getText().toString());
        assertEquals(REPORT, shadowOf(detail.pageView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void thePostReportPageOpensTheDetailWithoutAnAddress() {
        TestReportActivity reports = Robolectric.buildActivity(TestReportActivity.class).setup().get();
        reports.toTestReportPage("toPostReport1");
        Intent opened = shadowOf(reports).getNextStartedActivity();
        TestReportDetailActivity detail = Robolectric.buildActivity(TestReportDetailActivity.class, opened).setup().get();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.imgView_back).performClick();
        assertEquals(true, detail.isFinishing());
    }
}
