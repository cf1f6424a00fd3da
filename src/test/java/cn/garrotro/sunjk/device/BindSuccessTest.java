/*
 * Opens BindSuccessActivity for a device whose info lists two functions and whose info1 lists
 * their codes. The screen labels a button for each function and shows the second one. Each button
 * starts the data screen for its function, passing the device number along.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;

/** The success screen offers one button per function of the device, each opening that data screen for it. */
@RunWith(RobolectricTestRunner.class)
public class BindSuccessTest {

    @Test
    public void functionButtonsOpenTheirDataScreens() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, BindSuccessActivity.class).putExtra("device_title", "M6 手表").putExtra("device_sn", "M6")
                .putExtra("device_no", "AA:00:00:00:00:66").putExtra("device_id", "108").putExtra("link_type", 1)
                .putExtra("device_logo", "").putExtra("info", "运动,睡眠").putExtra("info1", "1,2");
        BindSuccessActivity success = Robolectric.buildActivity(BindSuccessActivity.class, open).setup().get();
        // Given two comma-separated entries, btn_data1 takes the first function and btn_data2 the
        // second, which makes that button visible.
        Button first = success.findViewById(R.id.btn_data1);
        Button second = success.findViewById(R.id.btn_data2);
        assertEquals("运动数据", first.getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());

        second.performClick();
        Intent sleep = shadowOf(success).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());
        assertEquals("1", sleep.getStringExtra("tag"));
        // The device number is passed through unchanged from this screen's extras.
        assertEquals("AA:00:00:00:00:66", sleep.getStringExtra("device_no"));
        // getNextStartedActivity already consumed the sleep intent, so the next call returns the
        // one the first button started.
        first.performClick();
        assertEquals(SportActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }
}
