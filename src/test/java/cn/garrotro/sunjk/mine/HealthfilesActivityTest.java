/*
 * Robolectric tests for the mapping in HealthfilesActivity.toDeviceActivity and for its back
 * handling. The loop checks the target class, the tag extra and the "sport" extra for each entry.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.sunjk.healthdata.BloodPressureActivity;
import cn.garrotro.sunjk.healthdata.BloodSugarActivity;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SlimmingActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;

/** The health files page (healthfilesPage bridge) opens each health screen with tag "2". */
@RunWith(RobolectricTestRunner.class)
public class HealthfilesActivityTest {

    @Test
    public void eachEntryOpensItsHealthScreen() {
        HealthfilesActivity page = Robolectric.buildActivity(HealthfilesActivity.class).setup().get();
        // Two entries lead to SportActivity. Only "sportPersonalInfo" adds a "sport" extra,
        // carrying its own name.
        Object[][] entries = {
                {"sportPersonalInfo", SportActivity.class}, {"sportIndex", SportActivity.class}, {"toSleep", SleepActivity.class},
                {"toBloodPressure", BloodPressureActivity.class}, {"toBloodSugar", BloodSugarActivity.class},
                {"toSlimming", SlimmingActivity.class},
        };
        for (Object[] entry : entries) {
            page.toDeviceActivity((String) entry[0]);
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("tag"));
            // For "sportIndex" the expected "sport" extra is null, while for "sportPersonalInfo"
            // it is "sportPersonalInfo".
            assertEquals("sportPersonalInfo".equals(entry[0]) ? "sportPersonalInfo" : null, next.getStringExtra("sport"));
        }
    }

    @Test
    public void onlyTheBackKeyOfThisPageCloses() {
        HealthfilesActivity page = Robolectric.buildActivity(HealthfilesActivity.class).setup().get();
        // "back" starts nothing, and the call with "a" is what finishes the page.
        page.back("back");
        assertNull(shadowOf(page).getNextStartedActivity());
        page.back("a");
        assertTrue(page.isFinishing());
    }
}
