/*
 * Extends StepCalculator to split a step count into walking and running parts. The caller sets
 * walk and run steps, calls compute, and then reads the per-part and total values. Before compute
 * runs, the getters return zero or stale values. Running uses a stride 1.5 times the walking
 * stride. The totals are written into the parent's distance and calories fields through setters,
 * so getDistance and getCalories behave as they do for the base class.
 */
package com.s.a.f.b.calc.model;

public class RunCalculator extends StepCalculator
{
    private int walkSteps;
    private int runSteps;
    private float walkDistance;
    private float runDistance;
    private int walkCalories;
    private int runCalories;
    private int walkExtraSteps;
    private int runExtraSteps;

    public RunCalculator(int height, int weight)
    {
        super(height, weight);
    }

    public void setWalkDistance(float distance)
    {
        walkDistance = distance;
    }

    public void setWalkSteps(int walkSteps)
    {
        this.walkSteps = walkSteps;
    }

    public void setRunDistance(float runDistance)
    {
        this.runDistance = runDistance;
    }

    public void setWalkExtraSteps(int walkExtraSteps)
    {
        this.walkExtraSteps = walkExtraSteps;
    }

    public void setRunSteps(int runSteps)
    {
        this.runSteps = runSteps;
    }

    @Override
    public void compute()
    {
        // The parent's steps field receives the combined count, so getSteps reports walk plus run;
        // this override never calls super.compute.
        setSteps(this.walkSteps + this.runSteps);
        setExtraSteps(this.walkExtraSteps + this.runExtraSteps);

        if ((this.weight == 0) && (this.height == 0))
        {
            this.walkDistance = 0.0F;
            this.runDistance = 0.0F;
            this.walkCalories = 0;
            this.runCalories = 0;
        }
        else
        {
            // A zero height zeroes both distances; calories then come out as zero even with a
            // nonzero weight, because they are derived from distance.
            if (this.height == 0)
            {
                this.walkDistance = 0.0F;
                this.runDistance = 0.0F;
            }
            else
            {
                // Step length is height times 0.28, so a height of 170 gives 47.6; walking uses
                // this stride directly, not the 1.1 blend used in the base class.
                float stepLen = getStepLength();

                this.walkDistance = toDistance(stepLen, this.walkSteps);
                // Example: height 170 and 1000 run steps give a stride of 71.4; 500*3*71.4 =
                // 107100, then 107100/100000*10 = 10.71 rounds to 11, giving 1.1.
                this.runDistance = toDistance(stepLen * 1.5F, this.runSteps);
            }
            if (this.weight == 0)
            {
                this.walkCalories = 0;
                this.runCalories = 0;
            }
            else
            {
                // Each part's calories use that part's already-rounded distance; for example,
                // weight 60 and distance 1.1 give 60*1.1*1.036*0.75 = 51.282.
                float walkCalories = toCalories(this.walkDistance);
                float runCalories = toCalories(this.runDistance);

                // The int cast truncates toward zero, so 51.282 becomes 51.
                this.walkCalories = ((int)walkCalories);
                this.runCalories = ((int)runCalories);
            }
        }
        // Both parts are already at one decimal place, but float addition can leave extra digits,
        // so the sum is rounded to one decimal again.
        setDistance(Math.round((this.walkDistance + this.runDistance) * 10.0F) / 10.0F);
        // The total is the sum of the two truncated parts, so it can be lower than truncating the
        // calories of the combined distance.
        setCalories(this.walkCalories + this.runCalories);
    }

    public void setRunExtraSteps(int runExtraSteps)
    {
        this.runExtraSteps = runExtraSteps;
    }

    public void setWalkCalories(int walkCalories)
    {
        this.walkCalories = walkCalories;
    }

    public int getWalkSteps()
    {
        return walkSteps;
    }

    public void setRunCalories(int runCalories)
    {
        this.runCalories = runCalories;
    }

    public int getWalkExtraSteps()
    {
        return walkExtraSteps;
    }

    public int getWalkCalories()
    {
        return walkCalories;
    }

    public int getRunSteps()
    {
        return runSteps;
    }

    public int getRunExtraSteps()
    {
        return runExtraSteps;
    }

    public int getRunCalories()
    {
        return runCalories;
    }

    public float getWalkDistance()
    {
        return walkDistance;
    }

    public float getRunDistance()
    {
        return runDistance;
    }
}
