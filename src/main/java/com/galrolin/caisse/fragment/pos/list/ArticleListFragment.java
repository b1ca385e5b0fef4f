/*
 * Shows articles in a list with a search bar and an add button, loading them from the in-memory
 * cache or the server. onCreateView reads arguments that decide whether everything is loaded at
 * once and whether the search bar or the add button is hidden. Loaded lists pass through onSuccess
 * into the shared articles list, and render rebuilds the adapter from it. Search either looks up
 * one article by barcode on the server, when a physical keyboard is present, or filters the
 * adapter locally. Adding goes through a CRUD event or an edit dialog, depending on the host
 * activity.
 */
package com.galrolin.caisse.fragment.pos.list;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.CatalogueAdminActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewItemAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.pos.editDialog.ArticleEditDialogFragment;
import com.galrolin.caisse.helpers.KeyBoardHelper;
import com.galrolin.caisse.helpers.ListableFragment;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.listener.pos.OnLongClickGenericItemListListener;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.cache.MemoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * use : to display the list of articles
 * edit dialog : yes
 * create dialog : yes
 */

public class ArticleListFragment extends ListableFragment implements EntitiesCallback<Article>, AdapterView.OnItemLongClickListener, AdminSearchAddHelper.OnAdminActionListener {

    /**
     * Set in onAttach; the host activity must implement this interface or the cast throws
     * ClassCastException.
     */
    private OnLongClickGenericItemListListener listener;
    private ListViewItemAdapter adapter;
    public static final String LOAD_ALL_KEY = "loadAll";
    public static final String HIDE_ADMIN_SEARCH = "HIDE_ADMIN_SEARCH";
    ListView genericItemsListView;
    /**
     * The list that every load refills in place; render hands it to the adapter, and the click
     * handler indexes it by position.
     */
    List<GenericItem> articles = new ArrayList<>();
    TextView noArticles;
    /**
     * True unless the arguments set LOAD_ALL_KEY to false, in which case the list stays empty
     * until setArticles or refreshList supplies data.
     */
    Boolean loadAll = true;
    private AdminSearchAddHelper adminSearchAddHelper;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending barcode lookup, kept so the next keystroke can cancel it.
     */
    protected Runnable workRunnable;

    public ArticleListFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnLongClickGenericItemListListener) activity;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, null, false);
        if (getArguments() != null && getArguments().containsKey(LOAD_ALL_KEY)) {
            loadAll = getArguments().getBoolean(LOAD_ALL_KEY);
        }
        noArticles = view.findViewById(R.id.textview_no_articles);
        genericItemsListView = view.findViewById(R.id.article_list_view);
        genericItemsListView.setOnItemLongClickListener(this);
        adminSearchAddHelper = new AdminSearchAddHelper(getActivity(), view, this);
        // Each flag applies only when present; a missing key keeps the search bar and add button
        // shown.
        if (getArguments() != null && getArguments().containsKey(HIDE_ADMIN_SEARCH) && getArguments().getBoolean(HIDE_ADMIN_SEARCH)) {
            adminSearchAddHelper.hide();
        }
        if (getArguments() != null && getArguments().containsKey("display_add_button") && !getArguments().getBoolean("display_add_button")) {
            adminSearchAddHelper.hideButtonAddItem();
        }
        if (loadAll) {
            loadAllArticles();
        }
        return view;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onSuccess(List<Article> articleList) {
        // The list is cleared and refilled rather than replaced, so the field keeps pointing at
        // the same list object.
        this.articles.clear();
        this.articles.addAll(articleList);
        render();
    }

    private void render() {
        // A result can arrive before onCreateView has built the list view; the activity is then
        // recreated, or nothing happens if the fragment is detached.
        if (genericItemsListView == null) {
            if (getActivity() == null) return;
            getActivity().recreate();
            return;
        }
        Log.i("LIST", "" + genericItemsListView);
        adapter = new ListViewItemAdapter(getActivity(), articles);
        genericItemsListView.setAdapter(adapter);
        genericItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected article goes to the ARTICLE channel of LibraryItemSelectedListener
                // rather than to the host activity.
                LibraryItemSelectedListener.getInstance(GenericItem.TYPE.ARTICLE).itemSelected(articles.get(position));
            }
        });

        // An empty result swaps the list for the no-articles text.
        if (articles.isEmpty()) {
            genericItemsListView.setVisibility(View.GONE);
            noArticles.setVisibility(View.VISIBLE);
        } else {
            genericItemsListView.setVisibility(View.VISIBLE);
            noArticles.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void refreshList() {
        // Always queries the server: it neither reads MemoryCache nor stores its result there.
        new FindAllAsyncTask<Article>(Article.class, getActivity(), this).execute();
    }

    @Override
    public void onButtonAddClicked() {
        // In the catalogue admin screen the add action only raises a crudNew event on the article
        // CRUD channel; anywhere else a create dialog is shown.
        if (getActivity().getClass().equals(CatalogueAdminActivity.class)) {
            CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).crudNew();
        } else {
            // Built with the plain constructor, so it has no arguments and opens with the create
            // title.
            final ArticleEditDialogFragment fragment = new ArticleEditDialogFragment();
            fragment.show(getFragmentManager(), ArticleEditDialogFragment.class.getSimpleName());
            // Installed as the article CRUD listener so that a save or delete closes the dialog
            // and reloads the list; cancel and new do nothing here.
            CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).setListener(new CrudEventListener.OnCrudEventListener() {
                @Override
                public void onCrudNew() {

                }

                @Override
                public void onCrudCancel() {

                }

                @Override
                public void onCrudSave(GenericItem item) {
                    fragment.dismiss();
                    // The edit form has dropped the cached list, so loadAllArticles fetches it anew.
                    loadAllArticles();
                    Toast.makeText(getActivity(), "Article ajouté", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCrudDelete(GenericItem item) {
                    fragment.dismiss();
                    loadAllArticles();
                }
            });
        }
    }

    @Override
    public void onTextSearched(final String searchText) {
        // With a physical keyboard each character cancels the pending lookup and starts a new 30
        // ms timer. For example, typing 123 quickly drops the lookups for 1 and 12, and only 123
        // is queried.
        if (KeyBoardHelper.keyboardIsPhysical(getActivity())) {
            handler.removeCallbacks(workRunnable);
            // The search text goes through Uri.encode before it is appended to the barcode route,
            // so spaces or slashes stay inside one path segment.
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    // Look up the article by its barcode
                    new FindOneAsyncTask<>(Article.class, null, getActivity(), new EntityCallback<Article>() {
                        @Override
                        public void onSuccess(Article article) {
                            // A barcode hit replaces the whole list with that single article; an
                            // error leaves the list unchanged.
                            List<Article> articlesList = new ArrayList<>(1);
                            articlesList.add(article);
                            ArticleListFragment.this.onSuccess(articlesList);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    }).setFullUrl(Routes.getUrlFor(Article.class)+"/barcode/"+Uri.encode(searchText)).execute();
                }
            };
            handler.postDelayed(workRunnable, 30);

        } else {
            // Before the first render there is no adapter, so one is built over the current
            // articles to apply the filter; with no activity the search is ignored.
            if (adapter == null) {
                if (getActivity() != null) {
                    adapter = new ListViewItemAdapter(getActivity(), articles);
                    adapter.filter(searchText);
                }
            } else {
                adapter.filter(searchText);
            }
        }
    }

    /**
     * Lets a caller supply the list directly, for example when LOAD_ALL_KEY is false; MemoryCache
     * is neither read nor updated.
     */
    public void setArticles(List<Article> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        Log.i("art", "" + articles.size());
        render();
    }

    public void loadAllArticles() {
        // The ARTICLES entry is filled by the first successful fetch and reused until a save or
        // delete drops it.
        if (MemoryCache.has("ARTICLES")) {
            // The cached list goes to onSuccess, which copies its elements into articles, so later
            // changes to articles leave the cached entry as it was.
            onSuccess(((List<Article>) MemoryCache.get("ARTICLES")));
        } else {
            new FindAllAsyncTask<>(Article.class, getActivity(), new EntitiesCallback<Article>() {
                @Override
                public void onError(String error) {
                    ArticleListFragment.this.onError(error);
                }

                @Override
                public void onSuccess(List<Article> objectList) {
                    MemoryCache.put("ARTICLES", objectList);
                    ArticleListFragment.this.onSuccess(objectList);
                }
            }).execute();
        }
    }

    /**
     * Returns the helper built in onCreateView, or null before the view exists.
     */
    public AdminSearchAddHelper getAdminSearchAddHelper() {
        return adminSearchAddHelper;
    }
}
