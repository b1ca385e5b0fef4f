/*
 * Builds the settings menu as a list of string resource ids, shows it in a ListView, and turns a
 * tap into either a settings fragment handed to the host activity or a start of PrinterActivity.
 * The role set through setVisibility decides which entries are built. It is read only when the
 * view is created, so it must be set before the fragment's view exists. The host activity is
 * captured in onAttach as the OnFragmentSelectedListener that receives the chosen fragment.
 */
package com.galrolin.caisse.fragment.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrolin.caisse.PrinterActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.SimpleAdapter;
import com.galrolin.caisse.fragment.settings.profile.OwnerSettingFragment;
import com.galrolin.caisse.fragment.settings.profile.PosSettingFragment;
import com.galrolin.caisse.fragment.settings.profile.ProfileFragment;
import com.galrolin.caisse.fragment.settings.shop.ShopSettingFragment;
import com.galrolin.caisse.listener.common.OnFragmentSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class SettingListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Each entry is a string resource id used both as the label SimpleAdapter shows and as the key
     * onItemClick switches on, so a new entry needs a matching case there.
     */
    private List<Integer> menu = new ArrayList<>();
    private OnFragmentSelectedListener listener;
    /**
     * Defaults to USER, which gives the four-entry menu.
     */
    private RoleVisibility visibility = RoleVisibility.USER;

    public enum RoleVisibility {
        USER,
        OWNER
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_list, null, false);

        // OWNER sees only the security entry. Any other value gets account, shop, printer and POS.
        // A view made again starts from an empty menu.
        menu.clear();
        if (visibility.equals(RoleVisibility.OWNER)) {
            menu.add(R.string.security);
        } else {
            menu.add(R.string.my_account);
            menu.add(R.string.shop);
            menu.add(R.string.printer);
            menu.add(R.string.pos);
        }

        AdminSearchAddHelper adminSearchAddHelper = new AdminSearchAddHelper(getActivity(), view, null);

        adminSearchAddHelper.hide();

        ListView list = view.findViewById(R.id.admin_item_list);
        list.setAdapter(new SimpleAdapter(SettingListFragment.this.getActivity(), menu));
        // Clicks come back to onItemClick with the row position, which indexes the same menu list
        // the adapter shows.
        list.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Fragment fragment = null;
        // Example: as USER, position 2 holds R.string.printer, which starts PrinterActivity and
        // leaves fragment null.
        switch (menu.get(position)) {
            case R.string.my_account:
                fragment = new ProfileFragment();
                break;
            case R.string.security:
                fragment = new OwnerSettingFragment();
                break;
            case R.string.shop:
                fragment = new ShopSettingFragment();
                break;
            case R.string.pos:
                fragment = new PosSettingFragment();
                break;
            case R.string.printer:
                startActivity(new Intent(SettingListFragment.this.getActivity(), PrinterActivity.class));
                break;
        }

        // The printer entry, or an id with no case, ends here without calling the listener.
        if (fragment == null) {
            return;
        }

        listener.onFragmentSelected(fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        // Fails as soon as the fragment is attached if the host cannot receive the selected
        // fragment, because onItemClick relies on listener being set.
        if (activity instanceof OnFragmentSelectedListener) {
            listener = (OnFragmentSelectedListener) activity;
        } else {
            throw new RuntimeException("Activity should implement OnFragmentSelectedListener");
        }
        super.onAttach(activity);
    }

    public RoleVisibility getVisibility() {
        return visibility;
    }

    /**
     * Changing the role after the view exists does not rebuild the menu; the new role applies the
     * next time onCreateView runs.
     */
    public void setVisibility(RoleVisibility visibility) {
        this.visibility = visibility;
    }
}
