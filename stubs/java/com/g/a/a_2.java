// Stand-in for the Landi B3 SDK's sport-record parser (com.g.a, obfuscated vendor code, not served):
// turns an LDSportRecord into slots with steps, run steps, kcal and the distance walked so far.
package com.g.a;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final LDSportRecord record;
    private final int stepSize;

    public a_2(LDSportRecord record, int stepSize) {
        this.record = record;
        this.stepSize = stepSize;
    }

    public List<com.g.a.a.a.a_2.a_3> b() {
        List<com.g.a.a.a.a_2.a_3> out = new ArrayList<com.g.a.a.a.a_2.a_3>();
        int meters = 0;
        for (LDSportRecord.LDSportRecordItem item : record.getSportRecordItems()) {
            meters += (item.walkSteps + item.runSteps) * stepSize / 100;
            int kcal = (item.walkSteps + 2 * item.runSteps) / 25;
            out.add(new com.g.a.a.a.a_2.a_3(item.walkSteps, item.runSteps, kcal, meters));
        }
        return out;
    }
}
