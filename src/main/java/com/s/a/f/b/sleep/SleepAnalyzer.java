/*
 * Turns a SleepData holding raw samples into one with sleep results filled in.
 */
package com.s.a.f.b.sleep;

import com.s.a.f.b.sleep.model.SleepData;

public interface SleepAnalyzer {
	SleepData analyze(SleepData sleepData);
}
