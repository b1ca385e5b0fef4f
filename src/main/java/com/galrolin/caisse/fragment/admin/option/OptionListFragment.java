/*
 * Lists option groups fetched from the server and lets the admin search them, pick one or add a
 * new one. A fetch runs when the view is built, on every resume and on refreshList, and each
 * result either builds the adapter once or replaces its entities. Picking and adding both reach
 * the host activity through OnAdminItemSelectedListener, which onAttach takes from the activity.
 */
package com.galrolin.caisse.fragment.admin.option;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewOptionGroupAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Option;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;

import java.util.List;

public class OptionListFragment extends Fragment implements AdminSearchAddHelper.OnAdminActionListener {

    private ListView listView;
    private OnAdminItemSelectedListener<OptionGroup> listener;
    private ListViewOptionGroupAdapter adapter;

    public OptionListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_admin_list, null, false);
        listView = root.findViewById(R.id.admin_item_list);
        // A view made again keeps the adapter built for the earlier one.
        if (adapter != null) listView.setAdapter(adapter);
        new AdminSearchAddHelper(getActivity(), root, OptionListFragment.this);
        // onResume fetches again right after this, so on first display two requests run and
        // whichever returns last sets the list.
        fetchOptionGroups();
        return root;
    }

    private void fetchOptionGroups() {
        new FindAllAsyncTask<OptionGroup>(OptionGroup.class, getActivity(), new EntitiesCallback<OptionGroup>() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<OptionGroup> optionGroups) {
                renderOptionGroups(optionGroups);
            }
        }).execute();
    }

    /**
     * The adapter gets the activity listener, so row taps reach the activity through it.
     */
    private void renderOptionGroups(List<OptionGroup> optionGroups) {
        if(adapter == null) {
            adapter = new ListViewOptionGroupAdapter(getActivity(), optionGroups, listener);
            listView.setAdapter(adapter);
        }
        else {
            adapter.setEntities(optionGroups);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (OnAdminItemSelectedListener<OptionGroup>) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchOptionGroups();
    }

    @Override
    public void onButtonAddClicked() {
        // The new group has no id, so the form treats it as unsaved, and it starts with one empty
        // option in its list.
        OptionGroup optionGroup = new OptionGroup();
        optionGroup.getOptions().add(new Option());
        listener.onItemSelected(optionGroup);
    }

    @Override
    public void onTextSearched(String searchTerm) {
        // Searches typed before the first fetch returns are ignored.
        if(adapter != null)
            adapter.filter(searchTerm);
    }

    /**
     * Lets the activity reload the list, for example after a save or delete in the form.
     */
    public void refreshList() {
        fetchOptionGroups();
    }
}
