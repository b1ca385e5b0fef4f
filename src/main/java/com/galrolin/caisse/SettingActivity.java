/*
 * Shows the user-level settings list in one pane and opens the chosen setting's fragment in the
 * form pane through OnFragmentSelectedListener. On each resume the form pane is emptied, so only
 * the list is shown. The screen is saved as a location through SessionManager.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.fragment.settings.SettingListFragment;
import com.galrolin.caisse.listener.common.OnFragmentSelectedListener;
import com.galrolin.caisse.utils.SessionManager;

public class SettingActivity extends BaseMenuPosActivity implements OnFragmentSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has restored the list: it is taken back, not added again.
        SettingListFragment settingListFragment = savedInstanceState == null ? new SettingListFragment()
                : (SettingListFragment) getFragmentManager().findFragmentById(R.id.list_container);
        // The USER visibility is applied to both a new and a restored list.
        settingListFragment.setVisibility(SettingListFragment.RoleVisibility.USER);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.list_container, settingListFragment).commit();
        setHeader(R.string.settings);
        SessionManager.saveLocation(this, getClass());
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // commitAllowingStateLoss lets the replacement go through even after the state has been
        // saved. A change made at that point may not survive a recreation.
        getFragmentManager().beginTransaction().replace(R.id.form_container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whatever form was open is removed on each resume, including when returning from another
        // screen.
        if(getFragmentManager().findFragmentById(R.id.form_container) != null)
            getFragmentManager().beginTransaction()
              .remove(getFragmentManager().findFragmentById(R.id.form_container)).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_container;
    }
}
