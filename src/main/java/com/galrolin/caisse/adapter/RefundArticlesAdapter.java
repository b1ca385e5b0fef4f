/*
 * Lets the user choose, for each ordered article, how many units to refund, then turns those
 * choices into a Refund. The constructor builds one OrderArticleViewModel per article from the
 * earlier refunds, plus a parallel quantities array, so position i indexes orderArticles,
 * viewModels and quantities alike. The plus and minus buttons of each row go through
 * changeQuantity, which updates the array and the view model, redraws the list and sends the new
 * total to the listener. buildRefund reads the same array once the user is done.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.beans.order.RefundOrderArticle;
import com.galrolin.caisse.viewModel.order.OrderArticleViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of an order, each with the quantity to refund, from 0 up to what earlier refunds
 * left. Every change reports the total quantity chosen to the listener.
 */
public class RefundArticlesAdapter extends BaseAdapter {

    public interface RefundQuantityListener {
        void onQuantityChange(int total);

        void onRefundBuilt(Refund refund);
    }

    private List<OrderArticle> orderArticles;
    private List<OrderArticleViewModel> viewModels = new ArrayList<>();
    /**
     * Starts at all zeros, one slot per article; each slot stays between 0 and that article's
     * quantity left to refund, because the button handlers only step by one inside that range.
     */
    private int[] quantities;
    private Context context;
    private RefundQuantityListener listener;

    public RefundArticlesAdapter(List<OrderArticle> orderArticles, List<Refund> refunds, Context context, RefundQuantityListener listener) {
        this.orderArticles = orderArticles;
        this.context = context;
        this.listener = listener;
        for (OrderArticle orderArticle : orderArticles) {
            viewModels.add(new OrderArticleViewModel(orderArticle, refunds));
        }
        this.quantities = new int[orderArticles.size()];
    }

    @Override
    public int getCount() {
        return viewModels.size();
    }

    @Override
    public Object getItem(int position) {
        return viewModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.refund_article_item, null);
        }
        final OrderArticleViewModel viewModel = viewModels.get(position);

        TextView name = convertView.findViewById(R.id.article_name);
        name.setText(orderArticles.get(position).getName());

        TextView quantity = convertView.findViewById(R.id.item_quantity);
        // Shows chosen / left, for example 2 / 3 when two units are chosen and three are still
        // refundable.
        quantity.setText(quantities[position] + " / " + viewModel.getQuantityLeftToRefund());

        // Listeners are set again on every call so that a recycled row acts on its current
        // position, not the one it was first built for.
        convertView.findViewById(R.id.minus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantities[position] > 0) {
                    changeQuantity(position, quantities[position] - 1);
                }
            }
        });
        convertView.findViewById(R.id.plus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantities[position] < viewModel.getQuantityLeftToRefund()) {
                    changeQuantity(position, quantities[position] + 1);
                }
            }
        });
        return convertView;
    }

    private void changeQuantity(int position, int quantity) {
        quantities[position] = quantity;
        // The view model is marked as to be refunded only while at least one unit is chosen.
        viewModels.get(position).setToRefund(quantity > 0);
        notifyDataSetChanged();

        // The whole array is summed rather than adjusted by one, so the total is right whichever
        // row changed; for example, quantities {2, 0, 1} give 3.
        int total = 0;
        for (int q : quantities) {
            total += q;
        }
        listener.onQuantityChange(total);
    }

    /**
     * One line per article with a quantity to refund; the amount is each line's unit price
     * including tax times its quantity. The caller attaches the order.
     */
    public Refund buildRefund() {
        Refund refund = new Refund();
        List<RefundOrderArticle> refundOrderArticles = new ArrayList<>();
        // Summed as a float. An article with a null price still gets its line but adds nothing;
        // for example, 2 units at 4.5 and 1 unit at 10 give 19.
        float amount = 0f;
        for (int i = 0; i < quantities.length; i++) {
            if (quantities[i] == 0) {
                continue;
            }
            OrderArticle orderArticle = orderArticles.get(i);
            RefundOrderArticle refundOrderArticle = new RefundOrderArticle();
            refundOrderArticle.setOrderArticle(orderArticle);
            refundOrderArticle.setQuantity(quantities[i]);
            refundOrderArticles.add(refundOrderArticle);
            if (orderArticle.getPriceIncludingTax() != null) {
                amount += orderArticle.getPriceIncludingTax() * quantities[i];
            }
        }
        refund.setRefundOrderArticles(refundOrderArticles);
        refund.setAmount(amount);
        return refund;
    }
}
