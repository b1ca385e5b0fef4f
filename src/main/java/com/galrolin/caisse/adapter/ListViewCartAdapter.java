/*
 * Shows cart contents where each GenericItem is either an article or a discount, and both use the
 * cart_item layout. Article rows show the name, line total and quantity text. Discount rows show a
 * fixed label and the total of all discounts in the cart. Both kinds reuse the same recycled
 * views, so each setter restores the padding and quantity visibility that the other kind changes.
 * The adapter displays and clears the list it was given, not a copy.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.helpers.CartArticleFormatter;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.DiscountHelper;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewCartAdapter extends BaseAdapter {

	private List<GenericItem> genericItems = new ArrayList<GenericItem>();

	private Context appContext;


	public ListViewCartAdapter(Context appContext, List<GenericItem> genericItems) {
		this.appContext = appContext;
		this.genericItems = genericItems;
	}

	@Override
	public int getCount() {
		return genericItems.size();
	}

	@Override
	public Object getItem(int position) {
		return genericItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			convertView = View.inflate(appContext, R.layout.cart_item, null);
			
		} 

		GenericItem genericItem = genericItems.get(position);

		// An item that is neither an article nor a discount keeps whatever the inflated or
		// recycled view already shows.
		if (genericItem.isArticle()) {
		
			setViewForArticle(genericItem, convertView);		
			
		} else if (genericItem.isDiscount()) {
		
			setViewForDiscount(genericItem, convertView);
			
		}
		
		return convertView;
	}

	private void setViewForDiscount(GenericItem genericItem, View convertView) {
		
		TextView tvPrice = convertView.findViewById(R.id.item_price);
		// Every discount row shows the cart-wide total from DiscountHelper, not just its own
		// discount, so several discount entries repeat the same sum.
		String fPrice = "- " + NumberUtils.formatFloat(calcTotalDiscount(), 2);
		String currencySymbol = CurrencyHelper.currentCurrencySymbol(appContext);
		tvPrice.setText(fPrice + currencySymbol);
		
		TextView tvName = convertView.findViewById(R.id.item_name);
		tvName.setText(R.string.discount_name_label);
		// The 15 px left padding indents the discount label; setViewForArticle sets it back to 0
		// when the row is recycled.
		tvName.setPadding(15, 0, 0, 0);
		
		TextView tvQty = convertView.findViewById(R.id.item_quantity);
		// Hidden here and made visible again in setViewForArticle.
		tvQty.setVisibility(View.GONE);
	}

	public Float calcTotalDiscount() {
		return DiscountHelper.calcTotalDiscount(genericItems);
	}

	private void setViewForArticle(GenericItem genericItem, View convertView) {
		// Relies on isArticle meaning the item is an Article instance; otherwise this cast throws.
		Article article = (Article) genericItem;
		
		TextView tvName = convertView.findViewById(R.id.item_name);
		tvName.setText(genericItem.getName());
		tvName.setPadding(0, 0, 0, 0);
		
		TextView tvPrice = convertView.findViewById(R.id.item_price);
		// The line total is unit price times quantity: 2.5 × 3 = 7.5, shown with two decimals and
		// the currency symbol.
		String fPrice = NumberUtils.formatFloat(article.getPrice() * article.getQuantity(), 2);
		String currencySymbol = CurrencyHelper.currentCurrencySymbol(appContext);
		tvPrice.setText(fPrice + currencySymbol);
		
		TextView tvQty = convertView.findViewById(R.id.item_quantity);
		
		CartArticleFormatter formatter = new CartArticleFormatter(article);
		tvQty.setText(formatter.quantity());
		tvQty.setVisibility(View.VISIBLE);
	}

	/**
	 * Empties the caller's own list, since the adapter keeps that reference.
	 */
	public void clear() {
		genericItems.clear();
		notifyDataSetChanged();
	}

}
