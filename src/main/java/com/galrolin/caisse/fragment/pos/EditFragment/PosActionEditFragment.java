/*
 * Lists the PosActions a user can pick, leaving out the one whose id was given to setPosActionId,
 * and hands the clicked one to an OnPosActionSelectedListener. onCreateView starts a fetch of all
 * actions and binds the shared posActions list to the adapter. Each onSuccess refills that list in
 * place and notifies the adapter. The search box reruns the fetch, appending /find/{text} when the
 * text is not empty. setPosActionId must come before the results arrive, and setListener before
 * any item is clicked.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.app.Fragment;
import android.os.Bundle;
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
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.PosAction;

import java.util.ArrayList;
import java.util.List;

public class PosActionEditFragment extends Fragment implements EntitiesCallback<PosAction>,
        AdminSearchAddHelper.OnAdminActionListener, AdapterView.OnItemClickListener {

    ListView listView;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    List<GenericItem> posActions = new ArrayList<>();
    private ListViewItemAdapter adapter;
    OnPosActionSelectedListener listener;
    /**
     * Id of the action left out of the list; 0 until set.
     */
    int posActionId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_posaction_list, null, false);

        new FindAllAsyncTask<>(PosAction.class, getActivity(), this).execute();

        // The add button is hidden, so onButtonAddClicked has nothing to do.
        new AdminSearchAddHelper(getActivity(), v, this).hideButtonAddItem();
        listView = v.findViewById(R.id.posaction_list_view);
        adapter = new ListViewItemAdapter(getActivity(), posActions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click with no listener set throws instead of being ignored.
        if(listener == null){
            throw new RuntimeException("Listener OnPosActionSelectedListener should not be null");
        }
        // The position indexes posActions directly, and onSuccess adds only PosAction objects to
        // it, so the cast holds.
        listener.onPosActionSelected((PosAction) posActions.get(position));
    }

    public void setPosActionId(int id){
        this.posActionId = id;
    }

    public void setListener(OnPosActionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onSuccess(List<PosAction> posActionList) {
        // On exclut le PosAction d'id = this.posActionId.
        posActions.clear();
        for(PosAction posAction : posActionList){
            // posActionId is boxed for equals, so with posActionId 3 the action whose id is 3 is
            // skipped.
            if(!posAction.getId().equals(posActionId)){
                posActions.add(posAction);
            }
        }
        render();
    }

    private void render() {
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onTextSearched(String text) {
        // Empty text reloads the full list; other text, e.g. "cash", fetches with "/find/cash"
        // appended.
        if(text.equals("")){
            new FindAllAsyncTask<>(PosAction.class, getActivity(), this).execute();
        }
        else{
            new FindAllAsyncTask<>(PosAction.class, getActivity(), this).append("/find/"+text).execute();
        }
    }

    @Override
    public void onButtonAddClicked() {
        // no-op
    }



    /**
     * Implemented by the caller to receive the chosen action.
     */
    public interface OnPosActionSelectedListener {
        void onPosActionSelected(PosAction posAction);
    }
}
