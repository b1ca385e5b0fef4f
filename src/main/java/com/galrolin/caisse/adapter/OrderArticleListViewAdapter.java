/*
 * Shows the items of an order, each with its name, an optional two-letter initials placeholder,
 * the quantity prefixed with "x" and the price in the item's own currency. The list and context
 * come from AdminBaseAdapter.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.OrderItem;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.StringHelper;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.List;

/**
 * Adapteur d'articles aux ordres
 */
public class OrderArticleListViewAdapter extends AdminBaseAdapter<OrderItem> {

	public OrderArticleListViewAdapter(Context context, List<OrderItem> orderItems){
		super(context, orderItems);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.order_article_item,null);
		}



		OrderItem orderItem = list.get(position);
		// The display name is resolved by the item itself, using the context.
		String name = orderItem.getOrderName(context);

		TextView tvName = convertView.findViewById(R.id.article_name);
		tvName.setText(name);

		String initials;
		// Initials are cut from the name only when it is non-null; a null name leaves initials
		// null.
		if (name != null) {
			initials = StringHelper.mySubstring(name, 2).toUpperCase();
		}else{
			initials = name;
		}

		TextView tvInitials = convertView.findViewById(R.id.initials_article);
		// Items that do not ask for initials get an empty text, which also clears initials left by
		// a previous item in a recycled row. The second cut applies to the already shortened,
		// upper-cased initials.
		String placeholderInitials = orderItem.shouldShowInitial() ?
				StringHelper.mySubstring(initials, 2).toUpperCase() : "";
		tvInitials.setText(placeholderInitials);

		TextView tvQuantity = convertView.findViewById(R.id.article_quantity);
		// The quantity object's toString follows the "x", so a quantity of 3 shows as "x3".
		tvQuantity.setText("x" + orderItem.getQuantity().toString());

		TextView tvPrice = convertView.findViewById(R.id.article_price);
		// The symbol comes from the item's own currency code, not from the current currency.
		String currencySymbol = CurrencyHelper.getSymbolFromCode(orderItem.getCurrencyCode());
		tvPrice.setText(format(orderItem.getOrderPrice()) + currencySymbol);
		return convertView;
	}

	/**
	 * formate le float à 2 chiffres apres la virgule
	 */
	protected String format(Float value){
		return NumberUtils.formatFloat(value, 2);
	}
}
