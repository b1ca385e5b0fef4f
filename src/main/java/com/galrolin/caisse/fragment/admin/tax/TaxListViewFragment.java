/*
 * Shows taxes fetched from the server in a searchable list with an add button. A fetch runs when
 * the view is built, on every resume and on refreshList; each result is stored in taxes and either
 * given to a new adapter or passed to the existing one. Picking a row and adding a tax both reach
 * the host activity through OnAdminItemSelectedListener, which onAttach takes from the activity.
 */
package com.galrolin.caisse.fragment.admin.tax;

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
import com.galrolin.caisse.adapter.ListViewTaxAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class TaxListViewFragment extends Fragment implements AdminSearchAddHelper.OnAdminActionListener {

    private ListView listView;
    private OnAdminItemSelectedListener<Tax> listener;
    private ListViewTaxAdapter adapter;
    /**
     * Starts as an empty list and is replaced by each fetched result.
     */
    private List<Tax> taxes = new ArrayList<>();

    public TaxListViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_admin_list, null, false);
        listView = root.findViewById(R.id.admin_item_list);
        new AdminSearchAddHelper(getActivity(), root, TaxListViewFragment.this);
        // onResume fetches again right after this, so on first display two requests run and
        // whichever returns last sets the list.
        fetchTaxes();
        return root;
    }

    private void fetchTaxes() {
        new FindAllAsyncTask<Tax>(Tax.class, getActivity(), new EntitiesCallback<Tax>() {
            @Override
            public void onSuccess(List<Tax> results) {
                taxes = results;
                renderTaxes();
            }

            @Override
            public void onError(String errorMessage) {
                toast(errorMessage);
            }
        }).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (OnAdminItemSelectedListener<Tax>) activity;
    }

    private void toast(String message) {
        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
    }

    private void renderTaxes() {
        if(adapter == null) {
            // The adapter gets the activity listener, so row taps reach the activity through it.
            adapter = new ListViewTaxAdapter(getActivity().getApplicationContext(), taxes, listener);
            listView.setAdapter(adapter);
        }
        else {
            adapter.setEntities(taxes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchTaxes();
    }

    public void refreshList() {
        // Lets the activity reload the list, for example after a save or delete in the form.
        fetchTaxes();
    }
    private void addNewTax() {
        // The new tax has no id, so the form treats it as unsaved and hides the delete button.
        listener.onItemSelected(new Tax());
    }

    @Override
    public void onButtonAddClicked() {
        addNewTax();
    }

    @Override
    public void onTextSearched(String searchTerm) {
        // Searches typed before the first fetch returns are ignored.
        if(adapter != null)
            adapter.filter(searchTerm);
    }
}
