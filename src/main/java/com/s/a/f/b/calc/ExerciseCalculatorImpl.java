/*
 * Turns a scanned entry plus a height and weight into an ExerciseResult. It checks the inputs,
 * then chooses a calculator from the entry's major value. Major 2 passes the minor value as a step
 * count to StepCalculator and copies only the totals. Major 1 passes rssi as run steps and type as
 * walk steps to RunCalculator, then copies the totals and the run and walk splits. Each call
 * builds fresh calculators, so no state is kept between calls.
 */
package com.s.a.f.b.calc;

import com.s.a.f.b.calc.model.ExerciseResult;
import com.s.a.f.b.calc.model.RunCalculator;
import com.s.a.f.b.calc.model.StepCalculator;
import com.s.lib.api.service.apdu.model.ScanEntry;

/**
 * the implementation of {@link ExerciseCalculator}
 */
public class ExerciseCalculatorImpl implements ExerciseCalculator {

    @Override
    public ExerciseResult calculate(ScanEntry data, int height, int weight) {

        // Zero is accepted; the calculators turn a zero height into zero distance and a zero
        // weight into zero calories.
        if (height < 0 || weight < 0) {
            throw new IllegalArgumentException("height or weight cannot less than 0!");
        }

        // 2: BASE_TYPE, 1: WALK_RUN_TYPE
        if (data.getMajor() != 2 && data.getMajor() != 1) {
            throw new IllegalArgumentException("PedoData type should be BASE_TYPE or WALK_RUN_TYPE!");
        }

        // For major 2 the run and walk fields are never set and stay at their default of zero.
        ExerciseResult result = new ExerciseResult();

        if (data.getMajor() == 2) {
            StepCalculator pedo = new StepCalculator(height, weight);
            pedo.setSteps(data.getMinor());
            pedo.compute();

            result.setDistance(pedo.getDistance());
            result.setCalories(pedo.getCalories());
        }
        else {
            RunCalculator pedo = new RunCalculator(height, weight);
            // Here the entry's rssi field carries the run step count and its type field carries
            // the walk step count.
            pedo.setRunSteps(data.getRssi());
            pedo.setWalkSteps(data.getType());
            pedo.compute();

            result.setDistance(pedo.getDistance());
            result.setCalories(pedo.getCalories());
            result.setRunDistance(pedo.getRunDistance());
            result.setRunCalories(pedo.getRunCalories());
            result.setWalkDistance(pedo.getWalkDistance());
            result.setWalkCalories(pedo.getWalkCalories());
        }
        return result;
    }
}
