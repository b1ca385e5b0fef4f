/*
 * Runs a server-side global search as the user types and hands the tapped result to
 * CustomGenericItemListener before dismissing. onCreateView sets up the list over an empty adapter
 * and a search helper with its add button hidden. Each non-empty key becomes an ItemAsyncTask for
 * "global-search/" plus the key, and onSuccess gives the results to both genericItems and the
 * adapter. With a physical keyboard, requests are debounced on a main-looper Handler: each
 * keystroke cancels the pending Runnable and posts a new one 30 ms later.
 */
package com.galrolin.caisse.fragment.pos.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewItemAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.shop.ItemAsyncTask;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.KeyBoardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment to search generic items
 */
public class SearchGenericItemDialogFragment extends CustomDialogFragment implements ListView.OnItemClickListener, AdminSearchAddHelper.OnAdminActionListener, EntitiesCallback<GenericItem> {

    private ListView itemListView;
    /**
     * Adapter of list fragment
     */
    private ListViewItemAdapter adapter;


    /**
     * List of found items
     */
    private List<GenericItem> genericItems = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed search Runnable runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The search waiting to run, kept so the next keystroke can cancel it with removeCallbacks.
     */
    protected Runnable workRunnable;

    /*
    METHOD FROM FRAMEWORK
    ***********************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        itemListView = v.findViewById(R.id.list_view_search);
        itemListView.setOnItemClickListener(this);
        // A new empty list on each view creation, so a rebuilt view starts with no results.
        genericItems = new ArrayList<>();

        adapter = new ListViewItemAdapter(getActivity(), genericItems);
        itemListView.setAdapter(adapter);

        //Admin search
        AdminSearchAddHelper searchActionHelper = new AdminSearchAddHelper(getActivity(), v, this);
        searchActionHelper.hideButtonAddItem();

        return v;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.search);
    }


    /*
    EVENT ACTION
    *************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes genericItems, the same list onSuccess gave the adapter; null is passed
        // as the second argument, where the action list passes a tab position.
        CustomGenericItemListener.getInstance().changeState(genericItems.get(position), null);
        dismiss();
    }


    @Override
    public void onTextSearched(String key) {
        // A null or empty key clears the shown results and sends no request.
        if (key == null || key.isEmpty()) {
            adapter.setGenericItems(new ArrayList<GenericItem>());
            adapter.notifyDataSetChanged();
            return;
        }
        // For example, the key "pain" gives the path "global-search/pain".
        final String url = "global-search/" + key;
        if (KeyBoardHelper.keyboardIsPhysical(getActivity())) {
            // Typing "a" then "b" within 30 ms cancels the "a" request before it runs, so only
            // "global-search/ab" is sent.
            handler.removeCallbacks(workRunnable);
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    ItemAsyncTask task = new ItemAsyncTask(getActivity(), SearchGenericItemDialogFragment.this, ItemAsyncTask.GLOBAL_SEARCH_ITEMS, url);
                    task.execute();
                }
            };
            handler.postDelayed(workRunnable, 30);
        } else {
            // Without a physical keyboard there is no delay, and every call sends its own request.
            ItemAsyncTask task = new ItemAsyncTask(getActivity(), this, ItemAsyncTask.GLOBAL_SEARCH_ITEMS, url);
            task.execute();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_search;
    }

    @Override
    public void onButtonAddClicked() {

    }

    @Override
    public void onSuccess(List<GenericItem> genericItems) {
        // The field takes the same list the adapter gets, so tap positions line up with the
        // displayed rows.
        this.genericItems = genericItems;
        adapter.setGenericItems(genericItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String error) {

    }
}
