/*
 * Lists the POS actions returned by a FindAllAsyncTask and reacts to a tap in one of two ways.
 * onSuccess refills posActions and render installs a new adapter and tap handler. Outside edit
 * mode, the actions ARTICLES, DISCOUNTS and CATEGORIES dispatch "library.choose_tab" on EventBus
 * with their name and stop there. Any other tap, or any tap in edit mode, gives the item and
 * GenericItemLibraryFragmentActivity.position to CustomGenericItemListener and finishes the host
 * activity. The search bar hides its add button and filters through the adapter.
 */
package com.galrolin.caisse.fragment.pos.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewItemAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.beans.utils.PosAction;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.fragment.pos.LibraryTabFragment.LibraryEditableList;
import com.galrolin.caisse.listener.pos.EditModeListener;

import java.util.ArrayList;
import java.util.List;

public class PosActionListFragment extends Fragment implements LibraryEditableList, EntitiesCallback<PosAction>, AdminSearchAddHelper.OnAdminActionListener {

    ListView genericItemsListView;
    /**
     * Filled only from List<PosAction> in onSuccess, which is what lets the tap handler cast each
     * element to PosAction.
     */
    List<GenericItem> posActions = new ArrayList<>();
    ListViewItemAdapter adapter;

    /*
    METHOD FROM FRAMEWORK
    ***********************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_posaction_list, null, false);
        genericItemsListView = view.findViewById(R.id.posaction_list_view);
        // The load starts before the search helper exists; results arrive later through onSuccess.
        FindAllAsyncTask<PosAction> task = new FindAllAsyncTask<>(PosAction.class, getActivity(), this);
        task.execute();

        //Admin search
        AdminSearchAddHelper searchActionHelper = new AdminSearchAddHelper(getActivity(), view, this);
        // The add button is hidden, which matches the empty onButtonAddClicked.
        searchActionHelper.hideButtonAddItem();

        return view;
    }

    /*
    METHOD FOR FIND ALL
    ******************/

    @Override
    public void onSuccess(List<PosAction> genericItems) {
        this.posActions.clear();
        this.posActions.addAll(genericItems);
        render();
    }

    @Override
    public void onError(String error) {

    }

    private void render() {
        Log.i("LIST",  genericItemsListView + "");

        /** Set the adapter **/
        adapter = new ListViewItemAdapter(getActivity(), posActions);
        genericItemsListView.setAdapter(adapter);

        /** Set listener **/
        genericItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In edit mode the tab-switching names are skipped, so those actions are handed
                // over like any other.
                if (!EditModeListener.getInstance().getState()) {
                    PosAction action = (PosAction)posActions.get(position);
                    switch (action.getName()) {
                        case "ARTICLES":
                        case "DISCOUNTS":
                        case "CATEGORIES":
                            // Dispatching the name switches the library tab, and the return keeps
                            // the activity open instead of finishing it.
                            EventBus.getInstance().dispatch("library.choose_tab", null, action.getName());
                            return;
                        default:
                            break;
                    }
                }
                // Reached for every other action name, or in edit mode. The item goes out with the
                // activity's static position, and the activity then closes.
                CustomGenericItemListener.getInstance().changeState(posActions.get(position), GenericItemLibraryFragmentActivity.position);
                getActivity().finish();
            }
        });


    }

    /**
     * The tap handler reads EditModeListener's state itself on each tap, so nothing is stored here
     * when edit mode toggles.
     */
    @Override
    public void showEditMode() {

    }

    @Override
    public void cancelEditMode() {

    }

    @Override
    public void onButtonAddClicked() {

    }


    @Override
    public void onTextSearched(String actionName) {
        // Any non-empty substring of the label, such as "client" or "ajouter", is replaced by
        // "ADD_USER" before filtering; an empty text shows all actions. A null key throws here.
        if (!actionName.isEmpty() && "ajouter un client".contains(actionName)) {
            actionName = "ADD_USER";
        }
        // No adapter means no load has finished; one is built over the current list only while
        // attached, otherwise the filter is skipped.
        if (adapter == null) {
            if (getActivity() != null) {
                adapter = new ListViewItemAdapter(getActivity(), posActions);
                genericItemsListView.setAdapter(adapter);
                adapter.filter(actionName);
            }
        } else {
            adapter.filter(actionName);
        }
    }
}
