package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnlineInquiryTest {

    private OnlineInquiryActivity screen;
    private OnlineInquiryActivity page;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(OnlineInquiryActivity.class).setup().get();
        page = bridge(screen.pageView, "onlinePage");
    }

    @Test
    public void cancellingStopsTheRecorderAndSendsNothing() {
        page.stopRecording("cancle");
        page.stopRecording("stop");
        page.startRecording("start");
        page.stopRecording("cancle");
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        page.stopRecording("cancle");
        page.stopRecording("stop");
        assertFalse(String.valueOf(lastLoaded(screen.pageView)).startsWith("javascript:getRecordFile"));
    }
}
