/*
 * Autocomplete adapter that shows each suggestion string with the characters matching the typed
 * search highlighted, using Fonts.highlightChars.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.List;

public class BoldAdapter extends ArrayAdapter<String>{

	/**
	 * The search text is fixed at construction, so a new query needs a new adapter.
	 */
	private String search;

	public BoldAdapter(Context context, List<String> objects, String search) {
		super(context, R.layout.autocomplete_item, objects);
		this.search = search;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.autocomplete_item, null);
		}
		 
		// The root of the autocomplete_item layout must be a TextView, because the whole row is
		// cast to one.
		view = (TextView) convertView;
		final String text = getItem(position);
		CharSequence result = Fonts.highlightChars(text, search);
		view.setText(result);
		
		return convertView;
	}	
	
}
