/*
 * Lists the discounts applied in a cart, one row per DiscountViewModel, which pairs a discount
 * with its article. Each row shows a label built from the article name, discount name and discount
 * amount. It also shows the money actually taken off that article, capped at the article's price.
 * getItem returns null, so callers work with positions.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.viewModel.article.DiscountViewModel;

import java.util.ArrayList;
import java.util.List;

public class DiscountCartAdapter extends BaseAdapter{

	private Context context;
	
	private List<DiscountViewModel> viewModels = new ArrayList<DiscountViewModel>();
	
	public DiscountCartAdapter(Context context, List<DiscountViewModel> viewModels) {
		this.context = context;
		this.viewModels = viewModels;
	}

	@Override
	public int getCount() {
		return viewModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.edit_cart_discount_item, null);
		}
		
		DiscountViewModel viewModel = viewModels.get(position);
		Discount currentDiscount = viewModel.getDiscount();
		Article currentArticle = viewModel.getArticle();
		
		// Percentage discounts end in "%" and fixed ones in the currency symbol. For example,
		// article Coffee with a 10 percent discount named Promo reads "Coffee (Promo : - 10%)",
		// with the amount written by formatFloatForEdit.
		String txtDiscount = String.format("%s (%s : - %s%s)",
				currentArticle.getName(),
				currentDiscount.getName(),
				NumberUtils.formatFloatForEdit(currentDiscount.getAmount()),
				currentDiscount.isPercentage() ? '%' : CurrencyHelper.currentCurrencySymbol(context));
		
		TextView tvName = convertView.findViewById(R.id.discount_name);
		tvName.setText(txtDiscount);

		TextView tvAmount = convertView.findViewById(R.id.discount_amount);
		float computedAmount = getComputedAmount(currentArticle, currentDiscount);
		String formatedAmount = "- " + NumberUtils.formatFloat(computedAmount, 2) + CurrencyHelper.currentCurrencySymbol(context);
		tvAmount.setText(formatedAmount);

		return convertView;
	}

	
	/**
	 * Applies the discount's own calcValue to the unit price, then caps the result. If calcValue
	 * gives 8 for an article priced 5, the row shows 5, so a discount never exceeds what the
	 * article costs.
	 */
	private float getComputedAmount(Article article, Discount discount) {
		float res = discount.calcValue(article.getPrice());
		if (res > article.getPrice()) {
			res = article.getPrice();
		}
		return res;
	}
	
	
}
