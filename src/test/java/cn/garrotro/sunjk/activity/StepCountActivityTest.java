/*
 * Binds StepCountActivity to a real StepService instance. The shadow application is told to hand
 * out that service's binder for the bind intent, so the activity's bindService connects to it. The
 * screen first shows an initial count of 0, then rewrites its steps text whenever the service
 * reports a count.
 */
package cn.garrotro.sunjk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;

@RunWith(RobolectricTestRunner.class)
public class StepCountActivityTest {

    @Test
    public void showsTheCountTheStepServiceReports() {
        StepService service = Robolectric.buildService(StepService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), StepService.class);
        // Maps the bind intent to the created service's binder, so the activity talks to this same
        // instance that the test drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), StepService.class), service.onBind(bind));

        StepCountActivity screen = Robolectric.buildActivity(StepCountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView steps = screen.findViewById(R.id.steps);
        assertEquals("初始化数据：0", steps.getText().toString());

        // The text changes right after onStepCount returns, with no looper idle in between.
        service.onStepCount(25);
        assertEquals("当前步数：25", steps.getText().toString());
    }
}
