/*
 * Throttles progress reporting: the range from min to max is cut into numSteps equal steps, and an
 * event carrying a percentage is posted on the default EventBus only when a reported value reaches
 * the next step's threshold.
 */
package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import com.soldaria.android.utils.Event;

class CogObjectStore$ProgressHelper {
    private double minimumStep;
    private double threshold;
    private final double max;
    private final double min;
    private final double numSteps;

    public CogObjectStore$ProgressHelper(long minInput, long maxInput, long numStepsInput) {
        this.max = maxInput;
        this.min = minInput;
        this.numSteps = numStepsInput;
        reset();
    }

    public long getMax() {
        return (long)max;
    }

    public void reset() {
        // reset with new calculation
        minimumStep = computeMinimumStepSize(max, min, numSteps);
        threshold = min + minimumStep;
    }

    public void setProgressAndNotify(long progressUpdate) {

        // only send an event if the threshold has been exceeded
        if (progressUpdate >= threshold && threshold <= max) {

            // With min 0, max 1000 and numSteps 10 the step is 100; reporting 250 posts 25 and
            // raises the threshold to 200, so the threshold moves by only one step per call.
            int percent = (int)((((double)progressUpdate) / (max - min)) * 100);

            EventBus.getDefault().post(new Event.ObjectTableInit(percent));
            threshold += minimumStep;
        }
    }

    private double computeMinimumStepSize(double maxInput, double minInput, double numStepsInput) {
        return (maxInput - minInput) / numStepsInput;
    }
}
