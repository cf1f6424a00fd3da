/*
 * Parses a type 3 reply made of 7-byte step records into a list of StepRecord, each stamped with a
 * time derived from its position. Parsing stops at the first record that breaks a rule and sets
 * invalid. Records added before that stay in the list, so getSteps can hold a partial list when
 * isInvalid is true.
 */
package com.s.a.a.d.b.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.DateUtils;
import com.s.a.util.HexUtil;

public class StepDataResp extends CmdResponse {

    private static final Logger LOG = LoggerFactory.getLogger(StepDataResp.class.getSimpleName());

    // 如果数据出现序号，时间，步数三者出现逻辑错误，请设置invalid为true
    private boolean invalid = false;
    private List<StepRecord> steps;

    @Override
    public byte getCmdType() {
        return 3;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // A null or empty payload yields a null list, not an empty one.
        if (ArrayUtils.isEmpty(payload)) {
            steps = null;
        } else {
            steps = new ArrayList<>();
            int i = 0;
            while (true) {
                // Record i covers bytes 7i to 7i+6. subarray clips at the end, so a trailing
                // fragment shorter than 7 bytes is caught by the length check. A payload that ends
                // exactly on a record boundary yields an empty chunk, which stops the loop.
                byte[] chunk = ArrayUtils.subarray(payload, i * 7, (i + 1) * 7);
                if (ArrayUtils.isEmpty(chunk)) break;
                if (chunk.length != 7) {
                    LOG.error("PedoCmdResp one data len must be 7!");
                    invalid = true;
                    break;
                }
                int index = (i+1);
                // Byte 0 must count up from 1: the first record carries 1, the second carries 2,
                // and so on. Any gap or reordering marks the data invalid.
                if (index != chunk[0]) {
                    LOG.error("PedoCmdResp index error!");
                    invalid = true;
                    break;
                }

                // The time depends only on the record's position i, never on its bytes.
                long stepTime = DateUtils.getTimeShiftedFromNow(i);
                // Calories are bytes 2 and 1 and steps are bytes 6 down to 3, both read
                // little-endian. For example, step bytes 10 27 00 00 give 0x2710, which is 10000.
                // Step counts of 100000 or more are rejected below.
                int cal = HexUtil.hexToInt(HexUtil.bytesToHexString(new byte[]{chunk[2], chunk[1]}));
                int step = HexUtil.hexToIntUnsigned(HexUtil.bytesToHexString(new byte[]{chunk[6], chunk[5], chunk[4], chunk[3]}));
                if (step < 0) {
                    LOG.error("PedoCmdResp step less than zero!");
                    invalid = true;
                    break;
                }
                if (step >= 100000) {
                    LOG.error("PedoCmdResp step to large!");
                    invalid = true;
                    break;
                }
                StepRecord record = new StepRecord();
                record.setTime(stepTime);
                record.setCalories(cal);
                record.setSteps(step);
                steps.add(record);
                i++;
            }
        }
    }

    public List<StepRecord> getSteps() {
        return steps;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public class StepRecord {
        private int steps;
        private int calories;
        private long time;

        public long getTime() {
            return time;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getCalories() {
            return calories;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public int getSteps() {
            return steps;
        }
    }

}
