/*
 * Lists the POS sessions returned by PosSessionRepository.findAll in the shared admin list layout,
 * and reports the first one as selected each time a load succeeds. The host Activity must
 * implement OnAdminItemSelectedListener<PosSession>, because onAttach casts the context to it. The
 * same listener goes to ListViewPosSessionAdapter. onCreateView creates the repository and loads
 * once, and onResume loads again, so the first display fetches twice and every return to the
 * screen refreshes the list.
 */
package com.galrolin.caisse.fragment.session;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewPosSessionAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.repository.PosSessionRepository;

import java.util.List;

public class PosSessionListViewFragment extends Fragment {

    private OnAdminItemSelectedListener<PosSession> listener;

    private PosSessionRepository repository;

    private ListView listView;

    public PosSessionListViewFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that does not implement the interface fails here with
        // ClassCastException.
        this.listener = (OnAdminItemSelectedListener<PosSession>) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_admin_list, null, false);

        AdminSearchAddHelper helper = new AdminSearchAddHelper(this.getActivity(), layout, null);
            // The search/add bar of the shared admin layout is hidden, and the helper gets no add
            // action.
            helper.hide();

        listView = layout.findViewById(R.id.admin_item_list);

        this.repository = new PosSessionRepository(this.getActivity());
        // Runs before onResume, which fetches again, so the list is requested twice when the
        // fragment first appears.
        fetchSessions();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchSessions();
    }

    private void fetchSessions() {
        this.repository.findAll(new EntitiesCallback<PosSession>(){

            @Override
            public void onSuccess(List<PosSession> posSessions) {
                // Each load builds a new adapter, replacing the previous list contents completely.
                listView.setAdapter(new ListViewPosSessionAdapter(posSessions, getActivity(), listener));

                // The first session is pushed to the host as soon as data arrives, so some entry
                // is always selected; an empty result selects nothing.
                if(posSessions.size() > 0 && listener != null){
                    listener.onItemSelected(posSessions.get(0));

                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
