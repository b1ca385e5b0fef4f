package com.galrolin.caisse.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrolin.caisse.R;

import java.util.Arrays;

/**
 * Blank unusual closure rows: a from date, an until date and an opening/closure choice (position
 * 1 is a closure). The values live in the row views; the host reads them back from the list.
 */
public class UnusualClosureAdapter extends BaseAdapter {

    private int count;
    private Context context;
    private OnDateSelectedListener listener;
    /**
     * One view per row, kept so a row keeps what the user entered.
     */
    private SparseArray<View> rows = new SparseArray<>();

    public interface OnDateSelectedListener {
        void onDateFromSelected(int index, TextView from, TextView to, Spinner isClosure);

        void onDateToSelected(int index, TextView from, TextView to, Spinner isClosure);
    }

    public UnusualClosureAdapter(int count, Context context, OnDateSelectedListener listener) {
        this.count = count;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Adds one blank row; the caller notifies the list.
     */
    public void inc() {
        count++;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views of other rows are not reused: each row holds what the user entered.
        if (rows.get(position) != null) {
            return rows.get(position);
        }
        View row = View.inflate(context, R.layout.unusual_closure_item, null);
        final TextView from = row.findViewById(R.id.unusual_closures_textview_from);
        final TextView to = row.findViewById(R.id.unusual_closures_textview_to);
        final Spinner isClosure = row.findViewById(R.id.unusual_closures_spinner_isclosure);

        ArrayAdapter<String> choices = new ArrayAdapter<>(context, R.layout.simple_dropdown_white_item,
                Arrays.asList(context.getString(R.string.unusual_closure_opening), context.getString(R.string.unusual_closure_closing)));
        choices.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        isClosure.setAdapter(choices);
        isClosure.setSelection(1);

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateFromSelected(position, from, to, isClosure);
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateToSelected(position, from, to, isClosure);
            }
        });
        rows.put(position, row);
        return row;
    }
}
