package com.galrolin.caisse.fragment.admin.declinationTemplate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.ListViewDeclinationArticleAdapter;
import com.galrolin.caisse.beans.article.DeclinationArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The generated declination articles, one per combination of values. In EDIT mode their prices
 * can be changed and rows removed, in place on the list; SHOW mode only lists them.
 */
public class DeclinationArticleSelectionFragment extends Fragment {

    public static final int EDIT = 1;
    public static final int SHOW = 2;

    private static final String MODE_KEY = "mode";

    private List<DeclinationArticle> declinationArticles = new ArrayList<>();
    private ListView listView;

    public DeclinationArticleSelectionFragment() {

    }

    public static DeclinationArticleSelectionFragment createInstance(int mode) {
        DeclinationArticleSelectionFragment fragment = new DeclinationArticleSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MODE_KEY, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_declination_article_selection, null, false);
        listView = root.findViewById(R.id.declination_articles_list);
        render();
        return root;
    }

    private boolean isEdition() {
        return getArguments() != null && getArguments().getInt(MODE_KEY) == EDIT;
    }

    /**
     * The list is kept, not copied, so the edits show in it. It may be set before the view exists.
     */
    public void setDeclinationArticles(List<DeclinationArticle> declinationArticles) {
        this.declinationArticles = declinationArticles;
        if (listView != null) {
            render();
        }
    }

    private void render() {
        listView.setAdapter(new ListViewDeclinationArticleAdapter(getActivity(), declinationArticles, isEdition()));
    }

    public List<DeclinationArticle> getDeclinationArticles() {
        return declinationArticles;
    }
}
