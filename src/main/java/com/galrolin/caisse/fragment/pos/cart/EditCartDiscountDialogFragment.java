/*
 * Shows the cart's discounts as a list with one row per unit of each article that carries a
 * discount; the validate button closes it. setItems fills the row models and has to run before the
 * view is created, since onCreateView builds the adapter over that same list.
 */
package com.galrolin.caisse.fragment.pos.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.DiscountCartAdapter;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.viewModel.article.DiscountViewModel;

import java.util.ArrayList;
import java.util.List;

public class EditCartDiscountDialogFragment extends CustomDialogFragment {
    private DiscountCartAdapter adapter;
    private List<DiscountViewModel> viewModels = new ArrayList<>();

    public EditCartDiscountDialogFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ListView listView = view.findViewById(R.id.listview);
        adapter = new DiscountCartAdapter(getActivity(), viewModels);
        listView.setAdapter(adapter);


        view.findViewById(R.id.btn_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCartDiscountDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.current_promotions);
    }

    /**
     * Only articles with a discount add rows, and each call adds to any earlier rows rather than
     * replacing them.
     */
    public void setItems(List<GenericItem> items) {
        for (GenericItem genericItem : items) {
            if (genericItem.isArticle()) {
                Article article = (Article) genericItem;
                if (article.getDiscount() != null)
                    addDiscounts(article);
            }
        }
    }

    /**
     * Adds one row per unit, numbered from 0: an article of quantity 3 gives rows 0, 1 and 2, each
     * with the article's discount, and quantity 0 gives none.
     */
    private void addDiscounts(Article article) {
        for (int i = 0; i < article.getQuantity(); i++) {
            viewModels.add(new DiscountViewModel(i, article.getDiscount(), article));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_cart_discount_dialog;
    }
}
