/*
 * Shows admin option groups as rows holding the group's name and a pluralized count of its
 * options, and hands a tapped row's group to the listener given at construction. The list and
 * context come from AdminBaseAdapter; only getView is supplied here.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;

import java.util.List;

public class ListViewOptionGroupAdapter extends AdminBaseAdapter<OptionGroup>{
	
	/**
	 * Receives the OptionGroup of whichever row is tapped.
	 */
	private OnAdminItemSelectedListener<OptionGroup> listener;
	
    public ListViewOptionGroupAdapter(Context context, List<OptionGroup> list, OnAdminItemSelectedListener<OptionGroup> listener) {
		super(context,list);
		this.listener=listener;

	}
    
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// A row is inflated only when no recycled view is passed in; a recycled view is
			// refilled by the steps below.
			convertView=View.inflate(context, R.layout.option_group_admin_list_item,null);
		}
		
		TextView tvname=convertView.findViewById(R.id.tvname);
		TextView tv_price=convertView.findViewById(R.id.tv_price);
		
	    final OptionGroup optionGroup=list.get(position);
	    
	    tvname.setText(optionGroup.getName());
	    int optionsCount = optionGroup.getOptions().size();
	    // getQuantityString picks the plural form from optionsCount and also substitutes it as the
	    // format argument, so 1 gets the singular text and 3 the plural one.
	    tv_price.setText(context.getResources().getQuantityString(
				R.plurals.element, optionsCount, optionsCount));
		
		// The click listener is replaced on every bind, so a recycled row reports the group now at
		// its position rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listener.onItemSelected(optionGroup);
			}
			
		});
		
		return convertView;
	}

}
