/*
 * Runs ExerciseCalculatorImpl on step counts carried in a ScanEntry, with the arguments 170 and
 * 60, and runs SleepAnalyzerImpl on a generated night of sleep samples. The ScanEntry fields are
 * reused: major selects the pedometer mode, and the other fields hold step counts as each test
 * sets them.
 */
package com.s.a.f.b;

import static org.junit.Assert.assertEquals;

import com.s.a.f.b.calc.ExerciseCalculatorImpl;
import com.s.a.f.b.calc.model.ExerciseResult;
import com.s.a.f.b.sleep.SleepAnalyzerImpl;
import com.s.a.f.b.sleep.model.SleepData;
import com.s.a.util.TimeUtils;
import com.s.lib.api.service.apdu.model.ScanEntry;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distance and calories from step counts, and a night's sleep split into segments. */
@RunWith(RobolectricTestRunner.class)
public class CardCalcTest {

    @Test
    public void walkAndRun() {
        ScanEntry e = new ScanEntry();
        e.setMajor(1);
        e.setRssi(2000); // run steps
        e.setType(2000); // walk steps
        ExerciseResult r = new ExerciseCalculatorImpl().calculate(e, 170, 60);
        // Per step, that is 1.4 / 2000 = 0.0007 for walking and 2.1 / 2000 = 0.00105 for running.
        assertEquals(1.4f, r.getWalkDistance(), 0.001f);
        assertEquals(2.1f, r.getRunDistance(), 0.001f);
        assertEquals(3.5f, r.getDistance(), 0.001f);
        assertEquals(65, r.getWalkCalories());
        assertEquals(97, r.getRunCalories());
        // The totals are sums: 1.4 + 2.1 = 3.5 distance and 65 + 97 = 162 calories.
        assertEquals(162, r.getCalories());
    }

    @Test
    public void basicStepsAndBadMode() {
        ScanEntry e = new ScanEntry();
        e.setMajor(2);
        // In mode 2 the step count comes from minor, and no run distance is produced.
        e.setMinor(2000);
        ExerciseResult r = new ExerciseCalculatorImpl().calculate(e, 170, 60);
        assertEquals(0f, r.getRunDistance(), 0f);
        // 2000 steps in mode 2 cover more distance than 2000 walk steps did in mode 1.
        assertEquals(r.getDistance() > 1.4f, true);
        e.setMajor(0);
        try {
            new ExerciseCalculatorImpl().calculate(e, 170, 60);
            // Reached only if mode 0 is accepted without an exception.
            throw new AssertionError("mode 0 accepted");
        } catch (IllegalArgumentException expected) {
            // the pedometer mode must be set
        }
    }

    @Test
    public void nightSegments() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 1, 23, 0, 0);
        byte[] raw = new byte[12 * 8]; // 8 hours of 5-minute samples from 23:00
        for (int i = 0; i < raw.length; i++) {
            // The first 6 samples (30 minutes) are 30. After that, every sample whose index is a
            // multiple of 3 is 0 and the rest are 3, so of the 90 later samples 30 are 0 and 60
            // are 3.
            raw[i] = (byte) (i < 6 ? 30 : i % 3 == 0 ? 0 : 3); // awake half an hour, then asleep
        }
        SleepData d = new SleepData();
        d.setStartMinutes(TimeUtils.toDate(TimeUtils.toMinutes(c.getTime())));
        d.setRawData(raw);
        d.setType(0);
        SleepData out = SleepAnalyzerImpl.getInstance().analyze(d);
        assertEquals(0, out.getResultCode());
        // At five minutes per sample, the 90 asleep samples give 450 minutes, the 30 zero samples
        // give 150 deep minutes, and the 60 samples of 3 give 300 light minutes.
        assertEquals(90 * 5, out.getTotalTime());
        assertEquals(30 * 5, out.getDeepTime());
        assertEquals(60 * 5, out.getLightTime());
        // The sleep after the awake start forms a single segment.
        assertEquals(1, out.getDetailList().size());
    }
}
