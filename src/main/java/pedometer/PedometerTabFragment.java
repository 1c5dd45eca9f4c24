/*
 * Shows today's steps and the goal, and toggles step counting. onResume refreshes both texts from
 * stored settings and starts listening for step broadcasts, and onPause stops listening, so live
 * updates arrive only while the tab is resumed. The button flips the stored tracking flag and
 * starts or stops SensorListener to match.
 */
package pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.service.SensorListener;

import settings.AppSettings;

/**
 * Today's steps against the daily goal. The button starts and pauses counting: the tracking
 * setting SensorListener reads, and the service itself. The count follows SensorListener's
 * broadcasts while the tab shows.
 */
public class PedometerTabFragment extends Fragment {
    public TextView steps;
    public TextView goal;
    public Button startPause;

    private final BroadcastReceiver stepsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "steps" extra shows the stored count instead.
            steps.setText(String.valueOf(intent.getIntExtra("steps", AppSettings.getBaseStepCount())));
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pedometer_tab, container, false);
        steps = view.findViewById(R.id.steps);
        goal = view.findViewById(R.id.goal);
        startPause = view.findViewById(R.id.startPause);
        // The button reads the stored flag rather than its own text, so a state changed elsewhere
        // is still flipped the right way.
        startPause.setOnClickListener(button -> setCounting(!AppSettings.isTracking()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        steps.setText(String.valueOf(AppSettings.getBaseStepCount()));
        // The goal defaults to 5000, the same default ProfileTabFragment shows in its field.
        goal.setText(getString(R.string.goal_steps, AppSettings.getPrefs().getInt("goal", 5000)));
        startPause.setText(AppSettings.isTracking() ? R.string.pause : R.string.start);
        // Registered here and unregistered in onPause, so each resume is paired with exactly one
        // unregister.
        requireContext().registerReceiver(stepsReceiver, new IntentFilter("com.dratara.speedometer"));
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(stepsReceiver);
    }

    private void setCounting(boolean counting) {
        // The flag is stored before the service starts, since SensorListener counts only while
        // tracking is on.
        AppSettings.setTracking(counting);
        Context context = requireContext();
        Intent service = new Intent(context, SensorListener.class);
        if (!counting) {
            context.stopService(service);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        startPause.setText(counting ? R.string.pause : R.string.start);
    }
}
