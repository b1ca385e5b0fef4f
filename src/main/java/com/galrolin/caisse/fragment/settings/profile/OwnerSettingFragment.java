/*
 * Single-switch screen bound to the SessionManager flag that decides whether the owner password is
 * needed to disconnect the shop. The switch starts at the stored value, and each toggle writes the
 * new state back.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.SessionManager;

public class OwnerSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_owner, null, false);
        Switch switchLockScreen = view.findViewById(R.id.switch_owner_password_shop);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not trigger a write.
        switchLockScreen.setChecked(SessionManager.isOwnerPasswordNeededForShopDisconnection(getActivity()));
        switchLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SessionManager.setOwnerPasswordNeededForShopDisconnection(getActivity(), true);
                    return;
                }
                SessionManager.setOwnerPasswordNeededForShopDisconnection(getActivity(), false);
            }
        });
        return view;
    }
}
