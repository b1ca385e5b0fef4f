/*
 * Lists credit notes with their id, emission date and amount. In payment mode each row becomes
 * clickable and sends its note through the app's EventBus under "credit_note.pick_note", where
 * another part of the app can pick it up. Outside payment mode the rows only display.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.ui.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ListViewCreditNoteAdapter extends BaseAdapter {

	private List<CreditNote> creditNotes = new ArrayList<CreditNote>();
	
	private boolean asPaymentMode = false;
	
	private Context context;


	public ListViewCreditNoteAdapter(List<CreditNote> creditNotes, Context context) {
		this.creditNotes = creditNotes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return creditNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return creditNotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.credit_note_item, null);
		} 
		final CreditNote creditNote = creditNotes.get(position);
		
		TextView tvId = convertView.findViewById(R.id.creditnote_id);
		// The id is prefixed with "#", so note 42 shows "#42".
		tvId.setText("#" + creditNote.getId());

		TextView tvEmittedDate = convertView.findViewById(R.id.emitted_date);
		tvEmittedDate.setText("Emis le " + DateUtil.dateTimeFormat.format(creditNote.getEmittedDate()));

		TextView tvAmount = convertView.findViewById(R.id.amount);
		String currencySymbol = CurrencyHelper.currentCurrencySymbol(context);
		tvAmount.setText(NumberUtils.formatFloat(creditNote.getAmount(), 2) + currencySymbol);
		
		if (asPaymentMode) {
			// A new listener is attached on every bind, so a recycled row always sends the note at
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getInstance().dispatch("credit_note.pick_note", null, creditNote);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Only swaps the reference; call notifyDataSetChanged afterwards so the list redraws.
	 */
	public void setCreditNotes(List<CreditNote> creditNotes) {
		this.creditNotes = creditNotes;
	}

	/**
	 * Must be set before rows are drawn, because listeners are attached only inside getView.
	 */
	public void setAsPaymentMode(boolean asPaymentMode) {
		this.asPaymentMode = asPaymentMode;
	}

}
