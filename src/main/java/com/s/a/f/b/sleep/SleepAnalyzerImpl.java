/*
 * Validates a SleepData, finds sleep segments in its raw samples with SleepSegmenter, then fills
 * totals and details into that same object. Callers reach it through one lazily created shared
 * instance.
 */
package com.s.a.f.b.sleep;

import com.s.a.util.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.s.a.f.b.sleep.model.SleepData;

import java.util.List;

public class SleepAnalyzerImpl implements SleepAnalyzer {
	private static final Logger LOG = LoggerFactory.getLogger(SleepAnalyzerImpl.class.getSimpleName());
	private static final Object LOCK = new Object();
	private static SleepAnalyzer instance = null;

	private SleepAnalyzerImpl() {
	}

	/**
	 * The outer null check skips the lock once the instance exists; the inner check keeps two
	 * racing first callers from building two objects.
	 */
	public static SleepAnalyzer getInstance() {
		if (instance == null)
			synchronized (LOCK) {
				if (instance == null) {
					instance = new SleepAnalyzerImpl();
				}
			}
		return instance;
	}

	@Override
	public SleepData analyze(SleepData sleepData) {
		if (sleepData.getStartMinutes() == null)
			throw new IllegalArgumentException("startMinutes is null!");
		if ((sleepData.getRawData() == null) || (sleepData.getRawData().length == 0)) {
			throw new IllegalArgumentException("RawData is null!");
		}

		if ((1 != sleepData.getType()) && (sleepData.getType() != 0)) {
			throw new IllegalArgumentException("type = " + sleepData.getType()
					+ "Type error! ");
		}
		try {
			List list = SleepSegmenter.findSleepSegments(
					TimeUtils.toMinutes(sleepData.getStartMinutes()), sleepData.getRawData(),
					sleepData.getType());

			sleepData = SleepSegmenter.fillSleepInfo(sleepData, list);
			sleepData.setResultCode(0);
		} catch (Exception e) {
			LOG.error("analysisSleepData error!", e);
		}
		return sleepData;
	}
}
