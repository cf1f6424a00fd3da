package com.s.a.f.b.calc;

import com.s.a.f.b.calc.model.ExerciseResult;
import com.s.lib.api.service.apdu.model.ScanEntry;

/**
 * exercise calculator used to calculate the distance and calories.
 */
public interface ExerciseCalculator {

    /**
     * A zero height gives zero distance, and a zero weight gives zero calories.
     */
    ExerciseResult calculate(ScanEntry data, int height, int weight);
}
