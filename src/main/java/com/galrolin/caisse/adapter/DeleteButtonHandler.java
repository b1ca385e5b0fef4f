/*
 * Two-step delete control. The first tap on the delete button arms it (red background, white
 * text). A second tap calls onButtonDeleteConfirmed and resets it. A tap on the container itself
 * disarms the button, so a delete needs two taps in a row on the button. show and hide toggle the
 * block that holds the button.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrolin.caisse.R;

public class DeleteButtonHandler implements View.OnClickListener{

	public static final int DEL_BUTTON_ID = R.id.admin_texview_delete;
	
	public static final int CONTAINER_DEL_BUTTON = R.id.container_delete_button;
	
	private Context context;

	private View container;
	
	/**
	 * True between the arming tap and either the confirming tap or a tap on the container.
	 */
	private boolean amorced = false;

	private OnDeleteConfirmedListener listener;

	private TextView deleteButton;

	/**
	 * When set, the button label comes from a string resource named after this class.
	 */
	private Class entityType;
	
	
	public interface OnDeleteConfirmedListener {
		public void onButtonDeleteConfirmed();
	}
	
	
	public DeleteButtonHandler(Context context, View container, OnDeleteConfirmedListener listener) {
		this.context = context;
		this.container = container;
		this.listener = listener;
		
		init();
	}
	
	public DeleteButtonHandler(Context context, View container, OnDeleteConfirmedListener listener, Class entityType) {
		this.context = context;
		this.container = container;
		this.listener = listener;
		this.entityType = entityType;
		init();
	}
	
	private void init() {
		deleteButton = container.findViewById(DEL_BUTTON_ID);
		
		if (deleteButton == null) {
			// Fails at once when the container layout has no delete button.
			throw new RuntimeException("Delete button is not in the view: " + context.getResources().getResourceName(DEL_BUTTON_ID));
		}
		container.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		
		if (entityType != null) {
			// For example, an entity class named Article gives the resource name "delete_article".
			String resName = "delete_" + entityType.getSimpleName().toLowerCase();
			int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
			deleteButton.setText(resId);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The container check comes first, so a tap on the container outside the button cancels
		// the armed state.
		if (v.getId() == container.getId()) {
			setInitialState();
		} else if (v.getId() == DEL_BUTTON_ID) {
			if (!amorced) {
				setStateAmorced();
			} else {
				listener.onButtonDeleteConfirmed();
				// The reset comes after the callback, so the next delete again needs two taps.
				setInitialState();
			}
		}
	}
	

	
	public void show() {
		container.findViewById(CONTAINER_DEL_BUTTON).setVisibility(View.VISIBLE);;
	}

	public void hide() {
		container.findViewById(CONTAINER_DEL_BUTTON).setVisibility(View.GONE);;
	}


	public void setInitialState() {
		deleteButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		deleteButton.setTextColor(context.getResources().getColor(R.color.grey_form_font));
		amorced = false;
	}
	
	private void setStateAmorced() {
		deleteButton.setBackgroundColor(context.getResources().getColor(R.color.red_delete));
		deleteButton.setTextColor(context.getResources().getColor(android.R.color.white));
		amorced = true;
	}
	
	
}
