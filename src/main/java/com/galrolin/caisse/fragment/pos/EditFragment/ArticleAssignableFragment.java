/*
 * Lists every entity of a given ArticleAssignable type and lets the user toggle whether each one
 * is assigned to a single article, changing the entities in place. The class and the article must
 * be set before the view is created, because onCreateView starts an asynchronous load of all
 * entities of that class and render builds the adapter with the article. At load time the entities
 * already assigned are kept in originals, so cancel can roll the toggles back. Validate and cancel
 * only report to the listener.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ArticleAssignableAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleAssignableFragment<T extends ArticleAssignable> extends Fragment implements
        AdapterView.OnItemClickListener, AdminSearchAddHelper.OnAdminActionListener, View.OnClickListener {

    private ArticleAssignableAdapter adapter;
    private Class<T> clazz;
    private Article article;
    private ListView listView;
    private ArticleAssignedEventListener listener;
    /**
     * Entities that were assigned to the article when the list loaded; cancel assigns them again.
     */
    private List<ArticleAssignable> originals = new ArrayList<>();
    private AdminSearchAddHelper adminSearchAddHelper;

    public ArticleAssignableFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_list_assigned_articles, null, false);
        listView = view.findViewById(R.id.admin_item_list);
        listView.setOnItemClickListener(this);

        // The load runs in the background and render fills the list view when it finishes, so any
        // search typed before then is ignored.
        fetchAssignables();
        adminSearchAddHelper = new AdminSearchAddHelper(getActivity(), view, this);
        // This screen only picks existing entities, so the add button is hidden.
        adminSearchAddHelper.hideButtonAddItem();
        view.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        view.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        return view;
    }

    private void fetchAssignables() {
        FindAllAsyncTask<T> task = new FindAllAsyncTask<T>(clazz, getActivity(), new EntitiesCallback<T>() {
            @Override
            public void onSuccess(List<T> entities) {
                // Copies the typed list into a list of the common ArticleAssignable type that the
                // adapter takes.
                render(new ArrayList<ArticleAssignable>(entities));
            }

            @Override
            public void onError(String error) {

            }
        });
        task.execute();
    }

    @Override
    public void onButtonAddClicked() {

    }

    public ArticleAssignableFragment setClazz(Class<T> clazz) {
        this.clazz = clazz;
        return this;
    }

    public ArticleAssignableFragment setArticle(Article article) {
        this.article = article;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the clicked entity: an assigned one is unassigned from the article, any other is
        // assigned, and the adapter then redraws the change.
        ArticleAssignable assignable = adapter.getEntities().get(position);
        if (assignable.isAssigned(article)) {
            assignable.unassigned(article);
        } else {
            assignable.assigned(article);
        }
        adapter.notifyDataSetChanged();
    }

    public void render(ArrayList<ArticleAssignable> entities) {
        preserveOriginals(entities);
        // The first load creates the adapter, and later loads replace its entities. The list view
        // gets the adapter each time, since it is a new one after the view was created again.
        if (adapter == null) {
            adapter = new ArticleAssignableAdapter(getActivity(), entities, article);
            listView.setAdapter(adapter);
        } else {
            adapter.setEntities(entities);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }

    }

    /**
     * Adds each loaded entity that is assigned to the article at this moment, before the user has
     * changed anything.
     */
    private void preserveOriginals(ArrayList<ArticleAssignable> entities) {
        for (ArticleAssignable entity : entities) {
            if (entity.isAssigned(article)) {
                originals.add(entity);
            }
        }
    }

    @Override
    public void onTextSearched(String phrase) {
        if (adapter != null) {
            adapter.filter(phrase);
        }
    }

    private void cancel() {
        if (adapter == null) {
            return;
        }
        // Each listed entity is first reset for the article, then every entity in the load-time
        // snapshot is assigned again, and only after that is the listener told of the cancel.
        for (ArticleAssignable assignable : adapter.getEntities()) {
            assignable.reset(article);
        }
        for (ArticleAssignable assignable : originals) {
            assignable.assigned(article);
        }
        // setListener must have been called before either button is pressed, since both branches
        // call the listener directly.
        listener.onAssignedCancel();
    }

    public void setListener(ArticleAssignedEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                cancel();
                break;
            case R.id.btn_admin_validate:
                // Validate passes null, because the toggles have already been applied to the
                // entities themselves.
                listener.onArticlesAssignedValidate(null);
                break;
        }
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
