/*
 * Shows each item of a list as one text row in simple_adapter_item and applies the Helvetica Light
 * font on every bind. The list is kept by reference and read on each call, and subclasses get
 * direct access to both the context and the items.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.List;

/**
 * One label per row. An Integer item is a string resource id, anything else is shown as its text.
 */
public class SimpleAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public SimpleAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.simple_adapter_item, null);
        }
        TextView label = convertView.findViewById(R.id.simple_item_label);
        Fonts.setHelveticaLight(label, context);

        T item = items.get(position);
        // An Integer goes through setText(int), so it must be a valid string resource id. Anything
        // else, null included, goes through String.valueOf, so a null item shows as the text null.
        if (item instanceof Integer) {
            label.setText((Integer) item);
        } else {
            label.setText(String.valueOf(item));
        }
        return convertView;
    }
}
