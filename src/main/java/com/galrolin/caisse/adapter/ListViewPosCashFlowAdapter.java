/*
 * Lists point-of-sale cash movements, each row with its date and time, description and a signed
 * amount followed by the current currency symbol. getItem returns the flow at a position, and
 * every item id is 0.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.PosCashFlow;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.ui.DateUtil;

import java.util.List;

public class ListViewPosCashFlowAdapter extends BaseAdapter {
    private List<PosCashFlow> flows;
    private Context context;

    public ListViewPosCashFlowAdapter(List<PosCashFlow> flows, Context context) {
        this.flows = flows;
        this.context = context;
    }

    @Override
    public int getCount() {
        return flows.size();
    }

    @Override
    public Object getItem(int position) {
        return flows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.poscashflow_list_item,
                    null);
        }

        // Only a type equal to "IN" shows the amount unsigned; any other value, including another
        // letter case, gets a leading minus, so a flow of type "OUT" with amount 20 shows as minus
        // 20.00 with the symbol.
        final PosCashFlow flow = flows.get(position);

        ((TextView) convertView.findViewById(R.id.tvdatetime))
                .setText(DateUtil.dateTimeFormat.format(flow.getDate()));

        ((TextView) convertView.findViewById(R.id.tvreason)).setText(flow.getDescription());

        ((TextView) convertView.findViewById(R.id.amount))
                .setText((flow.getType().equals("IN") ? "" : "-") + NumberUtils.formatFloat(
                        flow.getAmount(), 2) + CurrencyHelper.currentCurrencySymbol(context));

        return convertView;
    }
}
