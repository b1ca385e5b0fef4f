/*
 * Abstract dialog that lists articles and publishes the one the user taps. onCreateView lets the
 * base class inflate the layout, finds the list and the empty-state label, then calls
 * fetchArticles. Subclasses implement fetchArticles so that it ends in onSuccess or onError, and a
 * cache hit can call onSuccess straight away. onSuccess turns the articles into generic item
 * copies, binds them to the list and shows or hides the empty label. A tap hands the chosen copy
 * to the shared CustomGenericItemListener instance and closes the dialog.
 */
package com.galrolin.caisse.fragment.pos.listDialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewItemAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.WS.GenericItemsWS;
import com.google.gson.Gson;

import java.util.List;

abstract public class ArticleListDialogFragment extends CustomDialogFragment
        implements EntitiesCallback<Article>, AdminSearchAddHelper.OnAdminActionListener {

    private ListView listView;
    private ListViewItemAdapter adapter;
    private TextView noArticle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView = v.findViewById(R.id.article_list_view);
        noArticle = v.findViewById(R.id.textview_no_articles);
        // Runs only after both views are found, because a cached result reaches onSuccess at once
        // and uses listView and noArticle.
        fetchArticles();
        return v;
    }

    @Override
    public void onError(String message) {
        // The dialog may be gone before the request fails.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), message == null ? "" : message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(List<Article> entities) {
        // Copies of the articles (as the grid reads its items anew after each tap), so the
        // adapter never holds the list or the articles that the subclasses put in MemoryCache:
        // a price or weight typed for one pick stays with that pick.
        final List<GenericItem> items = GenericItemsWS.bindGenericItems(new Gson().toJson(entities), null, true);
        adapter = new ListViewItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        // The empty label follows the article list that was passed in, which has one copy in items
        // for each article.
        if (entities.isEmpty()) {
            noArticle.setVisibility(View.VISIBLE);
        } else {
            noArticle.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped position indexes items, because the adapter was built from that same
                // list.
                CustomGenericItemListener.getInstance().changeState(items.get(i));
                dismiss();
            }
        });
    }

    /**
     * The search action of the admin helper does nothing in this dialog.
     */
    @Override
    public void onTextSearched(String searchText) {

    }

    /**
     * The add button of the admin helper does nothing in this dialog.
     */
    @Override
    public void onButtonAddClicked() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_article_list;
    }


    /**
     * Implementations must deliver their result through onSuccess or onError.
     */
    abstract protected void fetchArticles();
}
