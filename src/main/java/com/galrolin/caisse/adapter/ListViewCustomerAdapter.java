/*
 * Binds each Customer row in an admin list to a single name label. A tap on the row becomes an
 * event on the shared EventBus, so whatever listens for that event handles the selection, not the
 * adapter.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.StringHelper;

import java.util.List;

public class ListViewCustomerAdapter extends AdminBaseAdapter<Customer> {

    public ListViewCustomerAdapter(Context context, List<Customer> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.customer_list_item, null);
        }

        final Customer customer= list.get(position);

        final TextView tvUsername = convertView.findViewById(R.id.tvname);

        // Only the last name goes through StringHelper.ucFirst; the first name is shown as stored,
        // with one space between the two.
        tvUsername.setText(String.format("%s %s", customer.getFirstname(), StringHelper.ucFirst(customer.getLastname())));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer id is the event payload and the error slot is null.
                EventBus.getInstance().dispatch("customer.on_customer_selected", null, customer.getId());
            }
        });


        return convertView;
    }
}
