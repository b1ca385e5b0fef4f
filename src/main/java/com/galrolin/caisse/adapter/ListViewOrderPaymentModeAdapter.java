/*
 * Lists the payment modes applied to an order, each row showing the amount with the current
 * currency symbol, a small icon and a remove control. Tapping remove takes the mode out of the
 * backing list, redraws the list and dispatches an event carrying the removed mode. The list given
 * to the constructor is kept by reference, so the caller's list loses the mode as well.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewOrderPaymentModeAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor's argument.
	 */
	private List<OrderPaymentMode> orderPaymentModes = new ArrayList<OrderPaymentMode>();
	private Context context; 
	
	public ListViewOrderPaymentModeAdapter(List<OrderPaymentMode> orderPaymentModes, Context context){
		this.orderPaymentModes = orderPaymentModes;
		this.context = context; 
	}
	
	
	@Override
	public int getCount() {
		return orderPaymentModes.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_payment_mode_item, null);
		}
		// Every field of the row is rewritten here because a recycled view still holds the
		// previous row's values.
		OrderPaymentMode orderPaymentMode = orderPaymentModes.get(position);
		// remplissage des données du mode de paiement
		TextView label = convertView.findViewById(R.id.label);

		// The amount is formatted with two decimals and the current currency symbol is appended,
		// so an amount of 12.5 shows its two decimals followed by the symbol.
		label.setText(NumberUtils.formatFloat(orderPaymentMode.getAmount(), 2)
						+ CurrencyHelper.currentCurrencySymbol(context));

		ImageView small = convertView.findViewById(R.id.payment_small);
		// The icon comes from the static lookup in OrderPaymentModeAdapter; a mode it does not
		// list gives 0 and no image.
		small.setImageResource(OrderPaymentModeAdapter.findDrawable(orderPaymentMode));
		View removeIc = convertView.findViewById(R.id.remove_ic);		
		
		removeIc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was last bound; the mode is removed
				// and the list redrawn before the event is dispatched, so the list no longer holds
				// it at dispatch time.
				OrderPaymentMode removedMode=orderPaymentModes.remove(position);
				notifyDataSetChanged();
				// The event carries the removed OrderPaymentMode as its payload under this event
				// name.
				EventBus.getInstance().dispatch("order_paymentmode_adapter.mode_removed", null, removedMode);
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Maps a payment mode constant to a small icon resource; a mode with no case keeps 0. Credit
	 * note, meal ticket and gift card share the same icon.
	 */
	private int getResIdFromMode(int type){
		int resId=0;
		switch(type){
			case PaymentMode.CASH:
				resId = R.drawable.ic_cash_small;
				break;
			case PaymentMode.CREDIT_CARD:
				resId = R.drawable.ic_cb_small;
				break;
			case PaymentMode.CHECK:
				resId = R.drawable.ic_check_small;
				break;
			case PaymentMode.CREDIT_NOTE:
				resId=R.drawable.ic_avoir_small;
				break;
			case PaymentMode.MEAL_TICKET:
				resId=R.drawable.ic_avoir_small;
				break;
			case PaymentMode.GIFT_CARD:
				resId=R.drawable.ic_avoir_small;
				break;
				
		}
		return resId;
	}
	

}
