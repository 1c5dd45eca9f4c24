/*
 * Scheduled with a flag and a step. A false flag, or a fragment whose binding is already null,
 * ends the run before anything changes. Both steps finish by enabling the start control through
 * TripDisplay.enableStart.
 */
package actions;

import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

import trip.TripDisplay;

/**
 * Brings back an unsaved trip after the map screen is rebuilt: 0 shows a paused trip as paused,
 * 1 resumes a trip that was running.
 */
public class DelayedCheck implements Runnable {
    private final FragmentMap fragment;
    private final boolean flag;
    private final int step;

    public DelayedCheck(FragmentMap fragment, boolean flag, int step) {
        this.fragment = fragment;
        this.flag = flag;
        this.step = step;
    }

    @Override
    public void run() {
        if (!flag || fragment.binding == null) {
            return;
        }
        if (step == 0) {
            // Step 0 marks the trip as both started and paused, starts the chronometer and redraws
            // distance and speed through mapListener.
            fragment.tripStarted = true;
            fragment.tripPaused = true;
            fragment.binding.time.start();
            fragment.mapListener.update();
        } else if (!fragment.tripPaused) {
            // Any step other than 0 lands here. It clears the shared tripState's running flag,
            // then calls toggleTracking. A paused trip is left as it is.
            FragmentMap.tripState.running = false;
            fragment.toggleTracking();
        }
        TripDisplay.enableStart(fragment.binding.avi, fragment.binding.startRoute);
    }
}
