/*
 * Lists the custom categories returned by a FindAllAsyncTask and lets the user pick or add one.
 * Creating the view starts the load. Its onSuccess callback refills customCategories in place, and
 * render then builds a new adapter and tap handler over that list. A tap passes the item at that
 * position to the LibraryItemSelectedListener instance for CUSTOM_CATEGORY. The add button either
 * signals a new item through CrudEventListener inside CatalogueAdminActivity, or opens an edit
 * dialog whose save or delete closes it and reloads the list.
 */
package com.galrolin.caisse.fragment.pos.list;

import android.content.Context;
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
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.pos.editDialog.CustomCategoryEditDialogFragment;
import com.galrolin.caisse.helpers.ListableFragment;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.listener.pos.OnLongClickGenericItemListListener;

import java.util.ArrayList;
import java.util.List;

public class CustomCategoryListFragment extends ListableFragment implements EntitiesCallback<CustomCategory>, ListView.OnItemLongClickListener, AdminSearchAddHelper.OnAdminActionListener {

    private OnLongClickGenericItemListListener listener;
    ListView genericItemsListView;
    /**
     * The same list object is kept for the fragment's life: onSuccess clears and refills it, and
     * every adapter built here, as well as the tap handler, reads from it.
     */
    List<GenericItem> customCategories = new ArrayList<>();
    /**
     * Stays null until render or onTextSearched builds one; onTextSearched checks that to decide
     * whether it must create an adapter first.
     */
    private ListViewItemAdapter adapter;

    /*
    METHOD FROM FRAMEWORK
    ***********************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnLongClickGenericItemListListener, or this cast throws
        // ClassCastException during attach.
        listener = (OnLongClickGenericItemListListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the view is returned unattached
        // for the framework to add.
        View view = inflater.inflate(R.layout.fragment_customcategory_list, null, false);
        genericItemsListView = view.findViewById(R.id.customcategory_list_view);
        // Long presses go to onItemLongClick, which returns false and so leaves them unconsumed.
        genericItemsListView.setOnItemLongClickListener(this);

        //Admin search
        enabledSearchBar(view);

        // The load runs on every view creation; results reach onSuccess, while onError is empty,
        // so a failed load leaves the list as it was.
        FindAllAsyncTask<CustomCategory> task = new FindAllAsyncTask<>(CustomCategory.class, getActivity(), this);
        task.execute();

        return view;
    }

    /*
    METHOD FOR FIND ALL
    ******************/

    @Override
    public void onSuccess(List<CustomCategory> genericItems) {
        // Clearing before addAll makes each load replace the previous one instead of appending, so
        // a refresh after a save shows each category once.
        this.customCategories.clear();
        this.customCategories.addAll(genericItems);
        render();
    }

    @Override
    public void onError(String error) {

    }

    private void render() {
        Log.i("LIST",  genericItemsListView + "");

        /** Set the adapter **/
        adapter = new ListViewItemAdapter(getActivity(), customCategories);
        genericItemsListView.setAdapter(adapter);

        /** Set listener **/
        genericItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is looked up directly in customCategories.
                LibraryItemSelectedListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).itemSelected(customCategories.get(position));
            }
        });


    }


    /*
    REFRESH LIST
    **************/

    @Override
    public void refreshList() {
        // Runs the same load as onCreateView, so the results come back through onSuccess and
        // render again with a fresh adapter.
        FindAllAsyncTask<CustomCategory> task = new FindAllAsyncTask<>(CustomCategory.class, getActivity(), this);
        task.execute();
    }


    /*
    ADD & TOOLBAR BUTTON
    *************/

    @Override
    public void onButtonAddClicked() {
        // Exact class comparison: only CatalogueAdminActivity itself takes this branch, and any
        // other activity, subclasses included, gets the dialog.
        if (getActivity().getClass().equals(CatalogueAdminActivity.class)) {
            // In the admin screen no dialog is opened here; creation is signalled to whatever is
            // listening on CrudEventListener for this type.
            CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).crudNew();
        } else {
            final CustomCategoryEditDialogFragment fragment = new CustomCategoryEditDialogFragment();
            fragment.show(getFragmentManager(), "CustomCategoryEditDialogFragment");
            // Registered after show() so that the dialog's save and delete events for
            // CUSTOM_CATEGORY come back to this fragment.
            CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).setListener(new CrudEventListener.OnCrudEventListener() {
                @Override
                public void onCrudSave(GenericItem item) {
                    // Dismiss comes first and the reload follows, so the newly saved category
                    // appears in the list once the async load finishes.
                    fragment.dismiss();
                    refreshList();
                    Toast.makeText(getActivity(), "Dossier ajout\u00e9", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCrudDelete(GenericItem item) {
                    fragment.dismiss();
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
        // Returning false means the long press is not consumed and no long-click action runs here.
        return false;
    }


    @Override
    public void onTextSearched(String catName) {
        // A null adapter means no load has finished yet. One is then built over the current,
        // possibly empty, list, but only while attached to an activity; otherwise the search text
        // is dropped.
        if (adapter == null) {
            if (getActivity() != null) {
                adapter = new ListViewItemAdapter(getActivity(), customCategories);
                genericItemsListView.setAdapter(adapter);
                adapter.filter(catName);
            }
        } else {
            adapter.filter(catName);
        }
    }
}
