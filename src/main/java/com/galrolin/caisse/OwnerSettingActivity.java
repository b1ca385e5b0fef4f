/*
 * Shows the owner's settings screen: a settings list in the list pane, restricted to owner-visible
 * entries. When the list reports a chosen settings fragment through onFragmentSelected, that
 * fragment replaces whatever occupies the form pane.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuOwnerActivity;
import com.galrolin.caisse.fragment.settings.SettingListFragment;
import com.galrolin.caisse.listener.common.OnFragmentSelectedListener;
import com.galrolin.caisse.utils.SessionManager;

public class OwnerSettingActivity extends BaseMenuOwnerActivity implements OnFragmentSelectedListener
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_admin_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager has restored the list: it is taken back, not added again.
        SettingListFragment settingListFragment = savedInstanceState == null ? new SettingListFragment()
                : (SettingListFragment) getFragmentManager().findFragmentById(R.id.list_container);

        // Visibility is set on each creation, so a restored list also gets the owner restriction.
        settingListFragment.setVisibility(SettingListFragment.RoleVisibility.OWNER);

        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, settingListFragment)
                    .commit();


        setHeader(R.string.settings);

        SessionManager.saveLocation(this, getClass());
    }

    @Override
    public void onFragmentSelected(Fragment fragment)
    {
        // replace keeps a single settings detail fragment in the form pane at a time.
        getFragmentManager().beginTransaction()
                .replace(R.id.form_container, fragment)
                .commit();
    }
}
