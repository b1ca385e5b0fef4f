/*
 * Loads every article from the server and lists them with a search filter. Each tapped article has
 * its assignment toggled directly on the assignable, and nothing is saved here. Cancel and
 * validate go to the listener, and validate passes the assigned articles among all those loaded,
 * including any the search hides. Two lists are kept: articles holds the full loaded set, and the
 * adapter holds its own copy of what is shown.
 */
package com.galrolin.caisse.fragment.admin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ArticleAssignedAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every article and toggles its assignment to one assignable (tax, discount, category,
 * option group). Validate hands the assigned articles to the listener. setAssignable must be
 * called before the view is created, and setListener before a button is clicked.
 */
public class ArticleAssignedFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdminSearchAddHelper.OnAdminActionListener, View.OnClickListener {

    private ArticleAssignedAdapter adapter;
    private ArticleAssignable assignable;
    private ListView listView;
    private ArticleAssignedEventListener listener;
    /**
     * Every article loaded, whatever the search shows.
     */
    private List<Article> articles = new ArrayList<>();

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public ArticleAssignedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.admin_list_assigned_articles, null, false);
        listView = root.findViewById(R.id.admin_item_list);
        listView.setOnItemClickListener(this);

        AdminSearchAddHelper adminSearchAddHelper = new AdminSearchAddHelper(getActivity(), root, this);
        // Articles are only chosen here, never created, so the add button is hidden.
        adminSearchAddHelper.hideButtonAddItem();
        root.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        root.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);

        // The request runs asynchronously, so the adapter stays null until render runs.
        fetchArticles();
        return root;
    }

    private void fetchArticles() {
        new FindAllAsyncTask<Article>(Article.class, getActivity(), new EntitiesCallback<Article>() {
            @Override
            public void onSuccess(List<Article> entities) {
                render(entities);
            }

            @Override
            public void onError(String error) {
                // The reply can arrive after the fragment is detached, when getActivity returns
                // null and no toast can be built.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void render(List<Article> entities) {
        // Keeps the full loaded set that getAssigned walks.
        articles = new ArrayList<>(entities);
        // The adapter gets its own list, which the search filters.
        if (adapter == null) {
            adapter = new ArticleAssignedAdapter(getActivity(), new ArrayList<>(entities), assignable, listener);
            listView.setAdapter(adapter);
        } else {
            adapter.setEntities(new ArrayList<>(entities));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts rows of the adapter's current, possibly filtered list, so the article is
        // looked up there and not in articles. For example, if the search shows only the third
        // article, position 0 is that article.
        Article article = adapter.getEntities().get(position);
        // Toggles the assignment in memory; the host saves it after validate.
        if (assignable.isAssigned(article)) {
            assignable.unassigned(article);
        } else {
            assignable.assigned(article);
        }
        // Redraws the rows so the changed assignment state shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTextSearched(String phrase) {
        // A search can come before the first load, when there is no adapter yet.
        if (adapter != null) {
            adapter.filter(phrase);
        }
    }

    @Override
    public void onButtonAddClicked() {

    }

    /**
     * @return the loaded articles assigned to the assignable now
     */
    public List<Article> getAssigned() {
        List<Article> assigned = new ArrayList<>();
        // Goes over articles, not the shown rows. With A and C assigned and a search showing only
        // B, the result is still [A, C].
        for (Article article : articles) {
            if (assignable.isAssigned(article)) {
                assigned.add(article);
            }
        }
        return assigned;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                listener.onAssignedCancel();
                break;
            case R.id.btn_admin_validate:
                // A new list is built on each validate, so the listener gets a fresh one every
                // time.
                listener.onArticlesAssignedValidate(getAssigned());
                break;
        }
    }

    public void setAssignable(ArticleAssignable assignable) {
        this.assignable = assignable;
    }

    public void setListener(ArticleAssignedEventListener listener) {
        this.listener = listener;
    }
}
