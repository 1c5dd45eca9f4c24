/*
 * Shows and changes the daily step goal. The field is filled from the stored "goal", or 5000 when
 * unset, and the save button parses the field and stores the result.
 */
package profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.R;

import settings.AppSettings;

/** The daily step goal, stored as "goal" where SensorListener reads it for its notification. */
public class ProfileTabFragment extends Fragment {
    public EditText goalInput;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_tab, container, false);
        goalInput = view.findViewById(R.id.goalInput);
        goalInput.setText(String.valueOf(AppSettings.getPrefs().getInt("goal", 5000)));
        Button saveGoal = view.findViewById(R.id.saveGoal);
        saveGoal.setOnClickListener(button -> saveGoal());
        return view;
    }

    private void saveGoal() {
        try {
            // Empty or non-numeric text, or a number beyond int range, throws
            // NumberFormatException and leaves the stored goal unchanged. Zero and negative
            // numbers parse and are stored as given.
            int goal = Integer.parseInt(goalInput.getText().toString());
            AppSettings.getPrefs().edit().putInt("goal", goal).apply();
            // The toast appears only after the value has been handed to the editor.
            Toast.makeText(requireContext(), R.string.goal_saved, Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            goalInput.setError(getString(R.string.goal_invalid));
        }
    }
}
