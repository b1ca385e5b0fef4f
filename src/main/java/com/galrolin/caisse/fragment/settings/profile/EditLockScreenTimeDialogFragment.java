/*
 * Dialog listing five screen-off durations. Tapping one writes the matching millisecond value to
 * the system SCREEN_OFF_TIMEOUT setting. It then dispatches settings.lock_screen_edited on
 * EventBus, which PosSettingFragment listens to so it can refresh its label. Finally the dialog
 * closes.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.SimpleStringAdapter;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class EditLockScreenTimeDialogFragment extends CustomDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Labels shown in the list, in the order that onItemClick's positions depend on: position 0 is
     * 5 minutes through position 4 at 2 hours.
     */
    private List<String> time = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        time.add("5 minutes");
        time.add("15 minutes");
        time.add("30 minutes");
        time.add("1 heure");
        time.add("2 heures");

        // The search/add bar of the shared list layout is hidden because this list is fixed.
        new AdminSearchAddHelper(getActivity(), view, null).hide();
        ListView timeList = view.findViewById(R.id.admin_item_list);
        timeList.setAdapter(new SimpleStringAdapter(getActivity(), time));
        timeList.setOnItemClickListener(this);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_change_lockscreen_time;
    }

    @Override
    protected String setTitle() {
        return getActivity().getString(R.string.options_not_valid);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions map to minutes as 0→5, 1→15, 2→30, 3→60 and 4→120; any other position writes
        // nothing.
        switch (position) {
            case 0:
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        getMinutesInMs(5));
                break;
            case 1:
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        getMinutesInMs(15));
                break;
            case 2:
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        getMinutesInMs(30));
                break;
            case 3:
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        getMinutesInMs(60));
                break;
            case 4:
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        getMinutesInMs(120));
                break;
            default:
                break;
        }

        // The event is dispatched and the dialog dismissed on every tap, including the default
        // case where no value was written.
        EventBus.getInstance().dispatch("settings.lock_screen_edited");
        dismiss();
    }

    /**
     * Converts minutes to milliseconds, the unit SCREEN_OFF_TIMEOUT uses. For example, 15 gives 15
     * × 60 × 1000 = 900000.
     */
    private Integer getMinutesInMs(Integer minutes) {
        return minutes * 60 * 1000;
    }
}
