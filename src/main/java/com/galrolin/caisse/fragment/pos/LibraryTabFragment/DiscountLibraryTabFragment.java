/*
 * Shows discounts in one pane and, once one is chosen, the articles linked to that discount in the
 * other. When forceNoEditMode is set, a selection returns the discount to the caller through
 * CustomGenericItemListener with the activity's position and finishes the activity. Otherwise the
 * discount's articles are fetched asynchronously and passed to the article list, which is then
 * revealed.
 */
package com.galrolin.caisse.fragment.pos.LibraryTabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.fragment.pos.list.ArticleListFragment;
import com.galrolin.caisse.fragment.pos.list.DiscountListFragment;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.utils.WS.Routes;

import java.util.List;

public class DiscountLibraryTabFragment extends Fragment implements LibraryItemSelectedListener.OnLibraryItemSelectedListener {

	private ArticleListFragment articleListFragment;
	private DiscountListFragment listDiscountFragment;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_discount_editable_list, null);
		listDiscountFragment = new DiscountListFragment();
		// Creates the article list fragment that the following transaction places in the discount
		// content container.
		initArticleListFragment();
		
		getActivity().getFragmentManager().beginTransaction()
		.add(R.id.discount_list_container, listDiscountFragment)
		.add(R.id.discount_content_container, articleListFragment)
		.commit();
		LibraryItemSelectedListener.getInstance(GenericItem.TYPE.DISCOUNT).setListener(this);
		return rootView;
	}
	
	private void initArticleListFragment() {
		articleListFragment = new ArticleListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("loadAll", false);
		bundle.putBoolean("HIDE_ADMIN_SEARCH", true);
		// The arguments are set before the fragment is added, which Fragment.setArguments
		// requires.
		articleListFragment.setArguments(bundle);
	}

	@Override
	public void selected(GenericItem item) {
		if (EditModeListener.forceNoEditMode) {
			CustomGenericItemListener.getInstance().changeState(item, GenericItemLibraryFragmentActivity.position);
			// The flag is cleared after one use, so later selections load articles again.
			EditModeListener.forceNoEditMode = false;
			getActivity().finish();
		} else {
			// For a discount with id 3 the request goes to Routes.getUrlFor(Discount.class) +
			// "/3/articles".
			new FindAllAsyncTask<Article>(Article.class, getActivity(), new EntitiesCallback<Article>() {
				@Override
				public void onSuccess(List<Article> result) {
					articleListFragment.setArticles(result);
					// The select_entity placeholder gives way to the article container only after
					// the articles load.
					rootView.findViewById(R.id.select_entity).setVisibility(View.GONE);
					rootView.findViewById(R.id.discount_content_container).setVisibility(View.VISIBLE);
					getActivity().getFragmentManager().beginTransaction().show(articleListFragment).commit();
				}
				@Override
				public void onError(String message) {
					
				}
			}).setFullUrl(Routes.getUrlFor(Discount.class) + "/" + item.getId() + "/articles").execute();
		}
	}

}
