/*
 * Scheduled with a flag and a step. A false flag, or a fragment whose binding is null, ends the
 * run at once.
 */
package callbacks;

import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;

import trip.TripDisplay;

/**
 * Brings back an unsaved trip after the analog screen is rebuilt: 0 shows a paused trip as paused,
 * 1 resumes a trip that was running.
 */
public class TripStartTask implements Runnable {
    private final FragmentAnalog fragment;
    private final boolean flag;
    private final int step;

    public TripStartTask(FragmentAnalog fragment, boolean flag, int step) {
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
            // Step 0 marks the trip as running and paused, starts the chronometer and redraws the
            // figures through positionListener.
            fragment.tripRunning = true;
            fragment.tripPaused = true;
            fragment.binding.time.start();
            fragment.positionListener.update();
        } else if (!fragment.tripPaused) {
            // Any step other than 0 lands here and acts only if the trip was not paused. The
            // shared static state is marked not running before resumeTrip is called.
            FragmentAnalog.tripState.running = false;
            fragment.resumeTrip();
        }
        TripDisplay.enableStart(fragment.binding.avi, fragment.binding.startRoute);
    }
}
