/*
 * Holds one prepared CameraUpdate and animates the FragmentMap's camera with it when run. If the
 * map is still null, the update is dropped rather than queued.
 */
package camera;

import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.gms.maps.CameraUpdate;

/** Moves the map screen's camera, once the map is there. */
public class CameraMoveTask implements Runnable {
    private final FragmentMap fragment;
    private final CameraUpdate update;

    public CameraMoveTask(FragmentMap fragment, CameraUpdate update) {
        this.fragment = fragment;
        this.update = update;
    }

    @Override
    public void run() {
        if (fragment.map != null) {
            fragment.map.animateCamera(update);
        }
    }
}
