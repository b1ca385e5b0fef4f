/*
 * Wires four views found inside a container to an OnAdminActionListener: a search field, a
 * clear/search icon button, an add button and an export-customers button. Each text change passes
 * the whole field text to onTextSearched. It also swaps the icon between search (empty field) and
 * close (non-empty field). The constructor looks up every view at once, so the container layout
 * must already hold them. show and hide toggle the whole search group.
 */
package com.galrolin.caisse.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.dialogs.ExportCustomerDialogFragment;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.utils.FormUtils;

public class AdminSearchAddHelper implements View.OnClickListener,TextWatcher{


	
	public static final int EDITTEXT_SEARCH_ID = R.id.admin_list_search;
	
	public static final int BTN_CLEAR_ID = R.id.search_claer_button;
	
	public static final int ADMIN_SEARCH_GROUP = R.id.admin_search_group;
	
	public static final int BTN_ADD_ITEM = R.id.btn_add_item;
	
	private EditText searchField;
	
	private ImageView buttonClearText;

	private ImageView buttonAddItem;

	private Context context;

	private OnAdminActionListener listener;

	private View container;
	
	public interface OnAdminActionListener {
		public void onButtonAddClicked();
		public void onTextSearched(String s);
	}
	 
	
	public AdminSearchAddHelper(Context context, View container, OnAdminActionListener listener) {
		this.context = context;
		this.container = container;
		this.listener = listener;
		
		init();
	}

	/**
	 * A missing search, clear or add view raises a RuntimeException naming the resource id. The
	 * export button is bound without that check.
	 */
	private void init() {
		searchField = container.findViewById(R.id.admin_list_search);
		checkField(searchField, EDITTEXT_SEARCH_ID);
		searchField.addTextChangedListener(this);
		
		buttonClearText = container.findViewById(R.id.search_claer_button);
		checkField(buttonClearText, BTN_CLEAR_ID);
		buttonClearText.setOnClickListener(this);
		
		buttonAddItem = container.findViewById(R.id.btn_add_item);
		checkField(buttonAddItem, BTN_ADD_ITEM);
		// When edit mode is forced off, the add button starts hidden but still gets its click
		// listener.
		if (EditModeListener.forceNoEditMode)  {
			buttonAddItem.setVisibility(View.GONE);
		}
		buttonAddItem.setOnClickListener(this);
		
		TextView btnCustomersExport = container.findViewById(R.id.btn_export_customers);
		btnCustomersExport.setOnClickListener(this);
	}
	
	private void checkField(View v, int id) {
		if (v == null) throw new RuntimeException("Delete button is not in the view: " + context.getResources().getResourceName(id));
	}
	
	/**
	 * Scans the add button's siblings for the one tagged "SEPARATOR" and returns null when none
	 * has that tag. The parent must be a LinearLayout or the cast fails.
	 */
	private View getSeparatorButtonAdd() {
		LinearLayout parent = (LinearLayout) buttonAddItem.getParent();
		for (int i=0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v.getTag() != null && v.getTag().equals("SEPARATOR")) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Hides the separator together with the button so no stray divider stays on screen.
	 */
	public void hideButtonAddItem() {
		buttonAddItem.setVisibility(View.GONE);
		View separator = getSeparatorButtonAdd();
		if (separator != null) {
			separator.setVisibility(View.GONE);
		}
	}
	
	public void showButtonAddItem() {
		buttonAddItem.setVisibility(View.VISIBLE);
		View separator = getSeparatorButtonAdd();
		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The clear button always empties the field; it never runs a search itself.
		switch (v.getId()) {
		case R.id.search_claer_button: 
			clearText();
			break;
		case R.id.btn_add_item:
			if (listener != null) listener.onButtonAddClicked();
			break;
		case R.id.btn_export_customers:
			showExportCustomersDialog();
			break;
		}
	}

	/**
	 * The context must be an Activity, because the dialog is shown through its fragment manager.
	 */
	private void showExportCustomersDialog() {
		ExportCustomerDialogFragment dialog = new ExportCustomerDialogFragment();
		android.app.FragmentManager fm = ((Activity)context).getFragmentManager();
		dialog.show(fm, "showExportCustomersDialog");
	}

	/**
	 * Setting the text to "" also fires onTextChanged. The listener therefore receives an empty
	 * search and the full list comes back.
	 */
	private void clearText() {
		searchField.setText("");
		setSearchIcon();
	}

	private void setCrossIcon() {
		buttonClearText.setImageResource(R.drawable.ic_close);
	}
	
	private void setSearchIcon() {
		buttonClearText.setImageResource(R.drawable.ic_search);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Without a listener the icon is not swapped either.
		if (s != null && listener != null) {
			listener.onTextSearched(s.toString());
			if (FormUtils.isEmpty(s.toString())) {
				setSearchIcon();
			} else {
				setCrossIcon();
			}
		}
	}
	
	public void show() {
		container.findViewById(ADMIN_SEARCH_GROUP).setVisibility(View.VISIBLE);;
	}
	
	public void hide() {
		container.findViewById(ADMIN_SEARCH_GROUP).setVisibility(View.GONE);;
	}

	public void showExportCustomersButton() {
		container.findViewById(R.id.btn_export_customers).setVisibility(View.VISIBLE);;
	}
	
	public void hideExportCustomersButton() {
		container.findViewById(R.id.btn_export_customers).setVisibility(View.GONE);;
	}

}
