/*
 * Shows custom categories in one pane and, once one is chosen, the articles of that category in
 * the other. When forceNoEditMode is set, a selection instead returns the category to the caller
 * through CustomGenericItemListener and finishes the activity. Otherwise the category's articles
 * are fetched asynchronously from its route URL and handed to the article list, which then becomes
 * visible.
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
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.fragment.pos.list.ArticleListFragment;
import com.galrolin.caisse.fragment.pos.list.CustomCategoryListFragment;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.utils.WS.Routes;

import java.util.List;

public class CustomCategoryLibraryTabFragment extends Fragment implements LibraryItemSelectedListener.OnLibraryItemSelectedListener {

	private ArticleListFragment listCustomCategoryArticlesFragment;
	private CustomCategoryListFragment listCustomCategoryFragment;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_customcategory_editable_list, null);
		listCustomCategoryFragment = new CustomCategoryListFragment();
		// Must run before the transaction, because it creates the article list fragment added
		// there.
		initArticleListFragment();
		
		getActivity().getFragmentManager().beginTransaction()
		.add(R.id.customcategory_list_container, listCustomCategoryFragment)
		.add(R.id.customcategory_content_container, listCustomCategoryArticlesFragment)
		.commit();
		LibraryItemSelectedListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).setListener(this);
		return rootView;
	}
	
	private void initArticleListFragment() {
		listCustomCategoryArticlesFragment = new ArticleListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("loadAll", false);
		bundle.putBoolean("HIDE_ADMIN_SEARCH", true);
		// Arguments are attached before the fragment is added, as Fragment.setArguments requires.
		listCustomCategoryArticlesFragment.setArguments(bundle);
	}

	@Override
	public void selected(GenericItem item) {
		// Unlike the article tab, only forceNoEditMode is checked here; the edit-mode state is not
		// consulted.
		if (EditModeListener.forceNoEditMode) {
			CustomGenericItemListener.getInstance().changeState(item, GenericItemLibraryFragmentActivity.position);
			EditModeListener.forceNoEditMode = false;
			getActivity().finish();
		} else {
			
			// For a category with id 7 the request goes to Routes.getUrlFor(CustomCategory.class)
			// + "/7/articles".
			new FindAllAsyncTask<Article>(Article.class, getActivity(), new EntitiesCallback<Article>() {
				@Override
				public void onSuccess(List<Article> result) {
					listCustomCategoryArticlesFragment.setArticles(result);
					// The select_entity placeholder is hidden and the article container shown only
					// once the articles have arrived.
					rootView.findViewById(R.id.select_entity).setVisibility(View.GONE);
					rootView.findViewById(R.id.customcategory_content_container).setVisibility(View.VISIBLE);
					getActivity().getFragmentManager().beginTransaction().show(listCustomCategoryArticlesFragment).commit();
				}
				@Override
				public void onError(String message) {
					
				}
			}).setFullUrl(Routes.getUrlFor(CustomCategory.class) + "/" + item.getId() + "/articles").execute();
			
		}
	}

}
