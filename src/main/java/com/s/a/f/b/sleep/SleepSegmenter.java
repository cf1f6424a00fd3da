/*
 * Finds sleep segments in a series of activity samples taken five minutes apart, and turns them
 * into timed details and minute totals. findSleepSegments returns inclusive index ranges that
 * start at a quiet window and end before a wake burst. fillSleepInfo maps each range to clock
 * times from the data's start and splits its minutes by sample value. Bytes are read as unsigned
 * values from 0 to 255.
 */
package com.s.a.f.b.sleep;

import com.s.a.util.TimeUtils;

import com.s.a.f.b.sleep.model.SleepData;
import com.s.a.f.b.sleep.model.SleepDetail;
import com.s.a.f.b.sleep.model.SleepIndex;

import java.util.ArrayList;
import java.util.List;

public class SleepSegmenter {
	private static final int MOVEMENT_LIMIT = 5;
	private static final int WINDOW_SHORT = 6;
	private static final float ZERO_RATIO = 0.8F;
	private static final float STRICT_ZERO_RATIO = 0.95F;
	private static final int MIN_INDEX = 0;
	private static final int SAMPLE_UNIT = 5;
	private static final int NIGHT_START_HOUR = 7;
	private static final int NIGHT_END_HOUR = 20;
	private static final int NIGHT_WINDOW_LEN = 12;
	private static final int ALT_WINDOW_LEN = 6;
	private static final int WAKE_THRESHOLD = 150;
	private static final int ACTIVE_THRESHOLD = 50;
	private static final int WAKE_WINDOW_LEN = 3;
	private static final int SLEEP_STEP = 5;
	public static final int STATUS_AWAKE = 0;
	public static final int STATUS_SLEEP = 1;

	public static SleepData fillSleepInfo(
			SleepData sleepData,
			List<SleepIndex> sleepIndexes) {
		// A null or empty list zeroes the three totals but leaves any existing detailList in
		// place.
		if ((sleepIndexes != null) && (sleepIndexes.size() > 0)) {
			byte[] tmpArrs = sleepData.getRawData();
			List arrayList = new ArrayList();
			Integer deepTotal = Integer.valueOf(0);
			Integer lightTotal = Integer.valueOf(0);
			for (int i = 0; i < sleepIndexes.size(); i++) {
				SleepIndex sleepIndex = sleepIndexes.get(i);

				SleepDetail detail = new SleepDetail();

				// Times are the base minute plus five per sample, and the end adds one more sample
				// so the last one is covered; for example, range 2..4 runs from base+10 to
				// base+25.
				int startMinute = TimeUtils.toMinutes(sleepData.getStartMinutes())
						+ sleepIndex.startIndex * 5;

				int endMinute = TimeUtils.toMinutes(sleepData.getStartMinutes())
						+ (sleepIndex.endIndex + 1) * 5;

				detail.setStartTime(TimeUtils
						.toDate(startMinute));
				detail.setEndTime(TimeUtils.toDate(endMinute));

				// a zero sample counts as deep sleep, any other as light sleep
				int deepCount = 0;
				int lightCount = 0;
				for (int index = sleepIndex.startIndex; index <= sleepIndex.endIndex; index++) {
					if ((tmpArrs[index] & 0xFF) <= 0)
						deepCount++;
					else {
						lightCount++;
					}
				}

				int deepMinutes = deepCount * 5;
				detail.setDeep(deepMinutes);
				arrayList.add(detail);
				deepTotal = Integer.valueOf(deepTotal.intValue() + deepMinutes);
				lightTotal = Integer.valueOf(lightTotal.intValue() + lightCount * 5);
			}
			sleepData.setDetailList(arrayList);
			sleepData.setDeepTime(deepTotal.intValue());
			sleepData.setLightTime(lightTotal.intValue());
			sleepData.setTotalTime(deepTotal.intValue() + lightTotal.intValue());
		} else {
			sleepData.setDeepTime(0);
			sleepData.setLightTime(0);
			sleepData.setTotalTime(0);
		}

		return sleepData;
	}

	public static List<SleepIndex> findSleepSegments(int startMinute,
			byte[] rawData, int type) {
		List segments = new ArrayList();

		int pos = 0;
		while (pos < rawData.length) {
			// A sample above 5 cannot start a segment, so the scan moves on by one step.
			if ((rawData[pos] & 0xFF) > 5) {
				pos++;
				continue;
			}
			String str = TimeUtils.formatMinutes(startMinute + pos * 5,
					"HH");

			// daytime samples need a longer quiet window than night samples
			int hour = Integer.valueOf(str).intValue();
			int windowLen;
			if ((hour >= 7) && (hour <= 20))
				windowLen = 12;
			else {
				windowLen = 6;
			}
			if (rawData.length - pos < windowLen) {
				break;
			}

			int windowEnd = pos;
			int sum = 0;
			for (; windowEnd < pos + windowLen; windowEnd++) {
				sum += (rawData[windowEnd] & 0xFF);
			}

			// Integer division floors the average, so a 12-sample window that sums to 71 averages
			// 5 and still counts as quiet.
			if (sum / windowLen <= 5) {
				// search for a wake-up: three samples averaging above 150
				int scan = windowEnd;
				int next;
				int endIndex;
				boolean found;
				while (true) {
					if (scan < rawData.length) {
						if ((rawData[scan] & 0xFF) <= 50) {
							scan++;
							continue;
						}
						// A wake burst needs three full samples; nearer the end the search stops,
						// and the segment runs to the last sample.
						if (rawData.length - scan >= 3) {
							next = scan;
							int wakeSum = 0;
							for (; next < scan + 3; next++) {
								wakeSum += (rawData[next] & 0xFF);
							}
							if (wakeSum / 3 > 150) {
								// Here next is scan+3, so endIndex is scan-1, the last sample
								// before the burst; for example, a burst at 20..22 ends the
								// segment at 19.
								endIndex = next - 4;
								found = true;
								break;
							}
							scan++;
							continue;
						}
					}
					next = scan;
					found = false;
					endIndex = 0;
					break;
				}
				if (!found) {
					// When the search stops within two samples of the end, the segment closes at
					// the final sample and next steps back by one.
					if ((next == rawData.length - 1)
							|| (next == rawData.length)
							|| (next == rawData.length - 2)) {
						next--;
						endIndex = rawData.length - 1;
						found = true;
					} else {
						next = windowEnd;
					}
				}

				if (found) {
					int count = endIndex - pos + 1;

					float zeroCount = 0.0F;
					for (int index = pos; index < pos + count; index++) {
						if ((rawData[index] & 0xFF) == 0) {
							zeroCount += 1.0F;
						}
					}

					// Segments made almost entirely of zeros are dropped: 10 zeros in 12 samples
					// is about 0.83, which is rejected for type 1 but kept for type 0.
					float maxZeroRatio = 0.8F;
					if (type == 0) {
						maxZeroRatio = 0.95F;
					}
					if (zeroCount / count < maxZeroRatio) {
						SleepIndex sleepIndex = new SleepIndex();
						sleepIndex.startIndex = pos;
						sleepIndex.endIndex = endIndex;
						segments.add(sleepIndex);
					}
				}
				// After a burst the scan resumes past its three samples, so none of them can start
				// the next segment.
				pos = next;
			} else {
				pos++;
			}
		}

		return segments;
	}
}
