/*
 * Settings screen showing the current system screen-off timeout and a launch-on-startup switch.
 * Tapping the timeout label opens EditLockScreenTimeDialogFragment. When that dialog dispatches
 * settings.lock_screen_edited, the listener registered here re-reads the system setting and
 * refreshes the label. The listener is removed in onDestroyView, so it lives only as long as the
 * view.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PosSettingFragment extends Fragment implements View.OnClickListener {
    private static String LAUNCH_ON_STARTUP = "LAUNCH_ON_STARTUP";
    private Listener lockTimeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_pos, null, false);
        TextView selectTime = view.findViewById(R.id.select_lock_time);
        selectTime.setText(getLockTime());
        selectTime.setOnClickListener(this);

        // Refreshes the label after EditLockScreenTimeDialogFragment writes a new timeout, until
        // onDestroyView removes the listener.
        lockTimeListener = new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object data) {
                TextView tv = getActivity().findViewById(R.id.select_lock_time);
                tv.setText(getLockTime());
            }
        };
        // Registered under the same event name that EditLockScreenTimeDialogFragment dispatches
        // and that onDestroyView removes.
        EventBus.getInstance().addOnlyOneListener("settings.lock_screen_edited", lockTimeListener);

        Switch launchOnStartup = view.findViewById(R.id.switch_launch_onstartup);
        // As with the owner switch, the stored value is applied before the listener is attached,
        // so initialization writes nothing.
        launchOnStartup.setChecked(SessionManager.getLaunchOnStartupState(getActivity()));
        launchOnStartup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SessionManager.setLaunchOnStartupState(getActivity(), true);
                    return;
                }
                SessionManager.setLaunchOnStartupState(getActivity(), false);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().remove("settings.lock_screen_edited", lockTimeListener);
    }

    @Override
    public void onClick(View v) {
        EditLockScreenTimeDialogFragment dialog = new EditLockScreenTimeDialogFragment();
        dialog.show(getFragmentManager(), "change_lockscreen_time");
    }

    public String getLockTime() {
        // Reads the timeout in milliseconds, falling back to 0 when the setting is absent, which
        // formats as "0" minutes.
        Integer lockScreenTime = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0);

        return getMsToHumanTime(lockScreenTime);
    }

    /**
     * Formats by treating the milliseconds as a time of day and printing only the minute or hour
     * field. For example, 300000 (5 min) uses "m" → "5", 900000 uses "mm" → "15", and anything
     * from 3600000 up uses "H", so 7200000 → "2" with the hours label.
     */
    public String getMsToHumanTime(Integer ms) {
        SimpleDateFormat dateFormat;
        String timeUnit;

        if (ms < 600000) {
            dateFormat = new SimpleDateFormat("m");
            timeUnit = getString(R.string.minutes);
        } else if (ms < 3600000) {
            dateFormat = new SimpleDateFormat("mm");
            timeUnit = getString(R.string.minutes);
        } else {
            dateFormat = new SimpleDateFormat("H");
            timeUnit = getString(R.string.hours);
        }

        // GMT keeps the device's time zone from shifting the value, which would change the hour
        // field.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(ms) + " " + timeUnit;
    }
}
