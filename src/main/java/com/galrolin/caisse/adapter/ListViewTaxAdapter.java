/*
 * Shows taxes in an admin list, each row with the tax name and its rate followed by a percent
 * sign, and hands a tapped tax to the listener. The list and context come from AdminBaseAdapter.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.List;

public class ListViewTaxAdapter extends AdminBaseAdapter<Tax> {

    private OnAdminItemSelectedListener<Tax> listener;

    public ListViewTaxAdapter(Context context, List<Tax> list, OnAdminItemSelectedListener<Tax> listener) {
        super(context, list);
        this.listener = listener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tax_admin_list_item, null);
        }
        final Tax tax = list.get(position);
        TextView tvname = convertView.findViewById(R.id.tvname);
        TextView tvrate = convertView.findViewById(R.id.tvrate);

        tvname.setText(tax.getName());
        // This formatFloat call passes no digit count, unlike the two-decimal calls used for
        // amounts; the percent sign is appended after the formatted rate.
        tvrate.setText(NumberUtils.formatFloat(tax.getRate()) + "%");
        // The listener is replaced on every bind, so a recycled row reports the tax now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(tax);
            }

        });
        return convertView;
    }

}
