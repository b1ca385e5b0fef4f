/*
 * First refund step: lists the order's articles so quantities to refund can be chosen, and shows
 * past refunds of the order as text. The host activity must implement
 * RefundArticlesAdapter.RefundQuantityListener. It is kept from onAttach, given to the adapter,
 * and receives the built refund when the activity's next button is pressed. setOrder must run
 * before the view is created, or bind throws.
 */
package com.galrolin.caisse.fragment.refund;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.RefundArticlesAdapter;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.helpers.RefundPhraseMaker;

public class RefundFragment extends Fragment implements View.OnClickListener {

    private RefundArticlesAdapter.RefundQuantityListener listener;
    private Order order;
    RefundArticlesAdapter adapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity does not implement the
        // listener.
        listener = (RefundArticlesAdapter.RefundQuantityListener) activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_refund_choose, null, false);
        bind(v);
        return v;
    }

    private void bind(View v) {
        if(order == null){
            throw new NullPointerException("Order is null");
        }

        // The next button belongs to the activity, so this fragment takes over its click listener;
        // the confirmation step later hides the same button.
        getActivity().findViewById(R.id.button_next).setOnClickListener(this);

        ListView articles = v.findViewById(R.id.articles);
        // The adapter gets the order's past refunds along with its articles and the quantity
        // listener.
        adapter = new RefundArticlesAdapter(order.getOrderArticles(), order.getRefunds(), getActivity(), listener);
        articles.setAdapter(adapter);

        TextView historicContainer = v.findViewById(R.id.historic_container);
        RefundPhraseMaker phraseMaker = new RefundPhraseMaker(getActivity());
        StringBuilder phrase = new StringBuilder();
        // One line per earlier refund, made by RefundPhraseMaker, or a single "no refunds" message
        // when the order has none.
        if(!order.getRefunds().isEmpty()){
            for (Refund refund : order.getRefunds()) {
                phrase.append(phraseMaker.make(refund));
                phrase.append("\n");
            }
        } else {
            phrase.append(getString(R.string.no_refunds_on_order));
        }
        historicContainer.setText(phrase.toString());
    }


    public void setOrder(Order order) {
        // Must be set before onCreateView, since bind throws when the order is null.
        this.order = order;
        // Kept with its order when the screen is recreated (a rotation).
        setRetainInstance(true);
    }

    private Refund buildRefund(){
        // The adapter builds the refund from the chosen quantities, and the order is attached here
        // because the save step sends it as the order child.
        Refund refund = adapter.buildRefund();
        refund.setOrder(order);
        return refund;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_next:
                listener.onRefundBuilt(buildRefund());
                break;
        }
    }
}
