// Stand-in for the Landi B3 SDK's sport slot holder (com.g.a.a.a, obfuscated vendor code, not served).
package com.g.a.a.a;

public class a_2 {
    public static class a_3 {
        private final int steps, runSteps, kcal, distance;

        public a_3(int steps, int runSteps, int kcal, int distance) {
            this.steps = steps;
            this.runSteps = runSteps;
            this.kcal = kcal;
            this.distance = distance;
        }

        public int a() { return steps; }

        public int d() { return runSteps; }

        public int g() { return kcal; }

        public int h() { return distance; }
    }
}
