/*
 * Lists the discounts returned by a FindAllAsyncTask, hands a tapped one to
 * LibraryItemSelectedListener for DISCOUNT, and supports adding and searching. onCreateView starts
 * the load. onSuccess refills discounts in place and calls render, which installs a new adapter
 * and tap handler. The add button either signals crudNew through CrudEventListener when the host
 * is CatalogueAdminActivity, or shows a DiscountEditDialogFragment. It also registers a listener
 * that closes the dialog and reloads on save or delete. Search text goes to the adapter's filter.
 */
package com.galrolin.caisse.fragment.pos.list;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrolin.caisse.CatalogueAdminActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewItemAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.pos.editDialog.DiscountEditDialogFragment;
import com.galrolin.caisse.helpers.ListableFragment;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.listener.pos.OnLongClickGenericItemListListener;

import java.util.ArrayList;
import java.util.List;

public class DiscountListFragment extends ListableFragment implements EntitiesCallback<Discount>, ListView.OnItemLongClickListener, AdminSearchAddHelper.OnAdminActionListener {

    private OnLongClickGenericItemListListener listener;
    ListView genericItemsListView;
    /**
     * Single list instance filled by onSuccess; the adapters and the tap handler all index into
     * it.
     */
    List<GenericItem> discounts = new ArrayList<>();
    /**
     * Null until the first render or search; onTextSearched relies on that to know whether to
     * create it.
     */
    private ListViewItemAdapter adapter;

    /*
    METHOD FROM FRAMEWORK
    ***********************/

    @Override
    public void onAttach(Activity activity) {
        // This is the Activity overload of onAttach, so the cast below runs only when the
        // framework calls this variant.
        super.onAttach(activity);
        // The attaching activity must implement OnLongClickGenericItemListListener, or the cast
        // throws ClassCastException.
        listener = (OnLongClickGenericItemListListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent with attachToRoot false returns the inflated view without adding it to any
        // container.
        View view = inflater.inflate(R.layout.fragment_discount_list, null, false);
        genericItemsListView = view.findViewById(R.id.discount_list_view);
        // Long presses reach onItemLongClick, which does not consume them.
        genericItemsListView.setOnItemLongClickListener(this);

        //Admin search
        enabledSearchBar(view);

        // A load starts each time the view is created; onError does nothing, so on failure the
        // list keeps its previous content.
        FindAllAsyncTask<Discount> task = new FindAllAsyncTask<>(Discount.class, getActivity(), this);
        task.execute();

        return view;
    }

    /*
    METHOD FOR FIND ALL
    ******************/

    @Override
    public void onSuccess(List<Discount> genericItems) {
        // Clear then addAll replaces the previous results, so each refresh shows each discount
        // once.
        this.discounts.clear();
        this.discounts.addAll(genericItems);
        render();
    }

    @Override
    public void onError(String error) {

    }

    private void render() {
        Log.i("LIST",  genericItemsListView + "");

        /** Set the adapter **/
        adapter = new ListViewItemAdapter(getActivity(), discounts);
        genericItemsListView.setAdapter(adapter);

        /** Set listener **/
        genericItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes discounts directly, the list the adapter was built over.
                LibraryItemSelectedListener.getInstance(GenericItem.TYPE.DISCOUNT).itemSelected(discounts.get(position));
            }
        });
    }


    /*
    REFRESH LIST
    *************/

    @Override
    public void refreshList() {
        // Same request as onCreateView; the answer goes through onSuccess and render again.
        FindAllAsyncTask<Discount> task = new FindAllAsyncTask<>(Discount.class, getActivity(), this);
        task.execute();
    }

    /*
    ADD & TOOLBAR BUTTON
    *************/


    @Override
    public void onButtonAddClicked() {
        // Uses exact class equality, so only CatalogueAdminActivity itself, not a subclass, takes
        // the admin branch.
        if (getActivity().getClass().equals(CatalogueAdminActivity.class)) {
            CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).crudNew();
        } else {
            // Outside the admin screen, the dialog is created here and kept final so the listener
            // below can dismiss it.
            final DiscountEditDialogFragment dFragment = new DiscountEditDialogFragment();
            dFragment.show(getFragmentManager(), "DiscountEditDialogFragment");
            // The listener is set right after show(), so the dialog's save or delete for DISCOUNT
            // is handled here.
            CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).setListener(new CrudEventListener.OnCrudEventListener() {
                @Override
                public void onCrudSave(GenericItem item) {
                    // Closing the dialog before refreshList lets the reloaded list show the new
                    // discount.
                    dFragment.dismiss();
                    refreshList();
                    Toast.makeText(getActivity(), "Promotion ajout\u00e9e", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCrudDelete(GenericItem item) {
                    dFragment.dismiss();
                    refreshList();
                }

                @Override
                public void onCrudCancel() {

                }

                @Override
                public void onCrudNew() {

                }
            });
        }
    }


    /*
   LONG PRESS
   *************/

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returns false, leaving the long press unconsumed.
        return false;
    }


    @Override
    public void onTextSearched(String disName) {
        // With no adapter yet, one is created over the current list only while an activity is
        // attached; a search made while detached is ignored.
        if (adapter == null) {
            if (getActivity() != null) {
                adapter = new ListViewItemAdapter(getActivity(), discounts);
                genericItemsListView.setAdapter(adapter);
                adapter.filter(disName);
            }
        } else {
            adapter.filter(disName);
        }
    }
}
