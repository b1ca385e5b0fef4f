/*
 * Lists articles for one fixed assignable, the reverse direction of ArticleAssignableAdapter. Each
 * row shows the article name, an optional price, and a check mark when the assignable holds that
 * article. The price is the article price with two decimals followed by the current currency
 * symbol. setShowPrices decides whether the price appears and should be called before the list is
 * drawn.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.List;

public class ArticleAssignedAdapter extends AdminBaseAdapter<Article>{


	private ArticleAssignable assignable;
	
	private boolean showPrices = true;
	
	private ArticleAssignedEventListener listener;

	public ArticleAssignedAdapter(
			Context context, List<Article> entities, ArticleAssignable assignable, ArticleAssignedEventListener listener) {
			super(context, entities);
			this.assignable = assignable;
			this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.article_assigned_item, null);
		}
		
		Article article = list.get(position);
		
		TextView tvName = convertView.findViewById(R.id.tvname);
		tvName.setText(article.getName());
		
		TextView tvPrice = convertView.findViewById(R.id.tv_price);
		// With prices off, the price view is removed from the layout so the name gets the row.
		if (showPrices) {
			String currencySymbol = CurrencyHelper.currentCurrencySymbol(context);
			tvPrice.setText(NumberUtils.formatFloat(article.getPrice(), 2) + currencySymbol);
		} else {
			tvPrice.setVisibility(View.GONE);
		}
		
		
		ImageView imgView = convertView.findViewById(R.id.img_checked);
		// The assignable decides membership here as well. Both branches set visibility because
		// convertView may have been built for another article.
		if (assignable.isAssigned(article)) {
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Takes effect on the next getView call; it does not refresh the list itself.
	 */
	public void setShowPrices(boolean showPrices) {
		this.showPrices = showPrices;
	}
}
