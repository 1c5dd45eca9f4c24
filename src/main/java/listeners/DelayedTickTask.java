/*
 * Restores an unsaved trip on a rebuilt digital screen, driven by a flag and a step. Step 0 marks
 * the trip as running and paused, starts the chronometer and redraws the totals through the
 * location callback. Step 1 restarts the trip through toggleTrip, unless it was paused. Either
 * way, the start control is enabled at the end.
 */
package listeners;

import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;

import trip.TripDisplay;

/**
 * Brings back an unsaved trip after the digital screen is rebuilt: 0 shows a paused trip as
 * paused, 1 resumes a trip that was running.
 */
public class DelayedTickTask implements Runnable {
    private final FragmentDigital fragment;
    private final boolean flag;
    private final int step;

    public DelayedTickTask(FragmentDigital fragment, boolean flag, int step) {
        this.fragment = fragment;
        this.flag = flag;
        this.step = step;
    }

    @Override
    public void run() {
        // A false flag, or a binding already cleared, turns the run into a no-op. This also keeps
        // the fragment.binding reads below from running without a binding.
        if (!flag || fragment.binding == null) {
            return;
        }
        if (step == 0) {
            fragment.tripRunning = true;
            fragment.tripPaused = true;
            fragment.binding.time.start();
            fragment.locationCallback.update();
        } else if (!fragment.tripPaused) {
            // The shared static tripState is marked not running before toggleTrip runs, so
            // toggleTrip sees it as stopped.
            FragmentDigital.tripState.running = false;
            fragment.toggleTrip();
        }
        TripDisplay.enableStart(fragment.binding.avi, fragment.binding.startRoute);
    }
}
