/*
 * Shows the payment modes of an order, each with an icon, a translated mode name and the amount in
 * the mode's own currency. Two static maps link each mode constant to a full and a short name
 * resource; both are filled once when the class loads. findDrawable maps a mode to its large icon
 * and is also called by ListViewOrderPaymentModeAdapter. A mode missing from the full-name map
 * shows "-" as its name, and one without a case in findDrawable shows no icon.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPaymentModeAdapter extends AdminBaseAdapter<OrderPaymentMode> {

	/**
	 * Links a mode constant to the string resource of its full name; public, static and mutable,
	 * so every user shares the same map.
	 */
	public static Map<Integer, Integer> paymentModeTranslations = new HashMap<Integer, Integer>();
	
	/**
	 * Links a mode constant to a short name resource; meal ticket and gift card reuse their
	 * full-name strings here.
	 */
	public static Map<Integer, Integer> paymentModeShortTranslations = new HashMap<Integer, Integer>();
	
	// 1: espèces, 2: carte bancaire, 3: chèque, 4: avoir, 5: ticket restaurant, 6: carte cadeau
	static {
		// Runs once when the class loads, before any instance can display a row.
		paymentModeTranslations.put(PaymentMode.CHECK, R.string.check);
		paymentModeTranslations.put(PaymentMode.CREDIT_CARD, R.string.credit_card);
		paymentModeTranslations.put(PaymentMode.CREDIT_NOTE, R.string.credit_note);
		paymentModeTranslations.put(PaymentMode.CASH, R.string.cash);
		paymentModeTranslations.put(PaymentMode.MEAL_TICKET, R.string.meal_ticket);
		paymentModeTranslations.put(PaymentMode.GIFT_CARD, R.string.gift_card);

		paymentModeShortTranslations.put(PaymentMode.CHECK, R.string.short_check);
		paymentModeShortTranslations.put(PaymentMode.CREDIT_CARD, R.string.short_credit_card);
		paymentModeShortTranslations.put(PaymentMode.CREDIT_NOTE, R.string.short_credit_note);
		paymentModeShortTranslations.put(PaymentMode.CASH, R.string.short_cash);
		paymentModeShortTranslations.put(PaymentMode.MEAL_TICKET, R.string.meal_ticket);
		paymentModeShortTranslations.put(PaymentMode.GIFT_CARD, R.string.gift_card);
	}
	
    public OrderPaymentModeAdapter(Context context, List<OrderPaymentMode> list){
		super(context,list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.order_paymentmode_item,null);
		}
		
		OrderPaymentMode orderPaymentMode=list.get(position);
		
		ImageView image = convertView.findViewById(R.id.paymentmode_icon);
		
		int drawableId = findDrawable(orderPaymentMode);
		
		// Resource 0 (a mode with no icon) leaves the icon empty instead of throwing.
		image.setImageResource(drawableId);



		TextView tvName=convertView.findViewById(R.id.paymentmode_name);
		// Checking the key first avoids unboxing a null for a mode with no translation; such a
		// mode shows "-".
		if (paymentModeTranslations.containsKey(orderPaymentMode.getPaymentMode())){
			// intValue selects the resource-id overload of setText, which loads the translated
			// string.
			tvName.setText(paymentModeTranslations.get(orderPaymentMode.getPaymentMode()).intValue());
		} else {
			tvName.setText("-");
		}

		// The symbol comes from this mode's own currency code, so amounts keep the currency they
		// were paid in.
		String currencySymbol = CurrencyHelper.getSymbolFromCode(orderPaymentMode.getCurrencyCode());
		
		((TextView) convertView.findViewById(R.id.paymentmode_amount)).setText(NumberUtils.formatFloat(orderPaymentMode.getAmount(),2)+currencySymbol);
		
		return convertView;
	}

    /**
     * Public and static so other adapters share the same mode-to-icon mapping without an instance.
     */
    public static int findDrawable(OrderPaymentMode orderPaymentMode) {
        switch (orderPaymentMode.getPaymentMode()){
        	case PaymentMode.CASH:
    			return R.drawable.ic_sales_cash;
        	case PaymentMode.CREDIT_CARD:
    			return R.drawable.ic_sales_cb;
        	case PaymentMode.CHECK:
    			return R.drawable.ic_sales_check;
        	case PaymentMode.CREDIT_NOTE:
    			return R.drawable.ic_sales_avoir;
        	case PaymentMode.MEAL_TICKET:
    			return R.drawable.ic_sales_ticket_resto;
        	case PaymentMode.GIFT_CARD:
    			return R.drawable.ic_sales_gift_card;
    		default:
    			break;
        }
        // Any other mode gives 0, which names no drawable: setImageResource then shows none.
        return 0;
    }
	
	
}
