/*
 * Holds the running payment state of a sale: the items, their total, the payments added so far and
 * the amount still due. calcTotal sets the total through OrderCalculator and resets the due amount
 * to it. addOrderPaymentMode appends a payment and refreshes the list, and calcDue subtracts the
 * sum of all payments from the total. An EventBus listener recalculates the due amount when a
 * payment is removed, and it is unregistered on detach.
 */
package com.galrolin.caisse.fragment.pos.sale;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.ListViewOrderPaymentModeAdapter;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.handlers.OrderCalculator;
import com.galrolin.caisse.handlers.PaymentModeViewHandler;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why bindAmount checks it.
     */
    TextView amount;
    private Float due;
    /**
     * Starts at zero until calcTotal runs.
     */
    private Float total = 0f;
    /**
     * setItems keeps the caller's list itself, so clear() empties that same list.
     */
    private List<GenericItem> items = new ArrayList<>();
    /**
     * Created only in onCreateView.
     */
    ListViewOrderPaymentModeAdapter adapter;
    /**
     * The adapter is built on this same list, so adding to it and notifying is enough to show a
     * new payment.
     */
    private List<OrderPaymentMode> orderPaymentModes = new ArrayList<>();
    private OrderCalculator orderCalculator = new OrderCalculator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_paymentmode, null, false);
        new PaymentModeViewHandler(view, getActivity());
        TextView headerText = getActivity().findViewById(R.id.header_blue_textview);
        headerText.setText(getString(R.string.payment).toUpperCase());
        Fonts.setHelveticaLight(headerText, getActivity());
        amount = view.findViewById(R.id.amount_due);
        TextView totalTV = view.findViewById(R.id.total);
        // The total label is set only here. Later calcTotal calls update the due label but not
        // this one.
        totalTV.setText(NumberUtils.formatFloat(total, 2) + CurrencyHelper.currentCurrencySymbol(getActivity()));

        bindAmount();

        ListView listView = view.findViewById(R.id.list_orderpaymentmode);
        adapter = new ListViewOrderPaymentModeAdapter(orderPaymentModes, getActivity());
        listView.setAdapter(adapter);

        // The same listener instance is removed in onDetach.
        EventBus.getInstance().add("order_paymentmode_adapter.mode_removed", paymentModeRemovedListener);

        return view;
    }

    private void bindAmount() {
        if (amount != null) {
            // Ignored before the view exists; onCreateView calls it again to show the stored
            // value.
            amount.setText(NumberUtils.formatFloat(due, 2) + CurrencyHelper.currentCurrencySymbol(getActivity()));
        }
    }

    public void setItems(List<GenericItem> items) {
        this.items = items;
    }

    public Float getDue() {
        return due;
    }

    public void setDue(Float due) {
        this.due = due;
        bindAmount();
    }

    public void addOrderPaymentMode(OrderPaymentMode orderPaymentMode) {
        orderPaymentModes.add(orderPaymentMode);
        // Needs onCreateView to have run, because the adapter is only created there.
        adapter.notifyDataSetChanged();
    }

    public void calcTotal() {
        this.total = orderCalculator.calcTotal(items);
        // No payments have been taken into account yet, so the full total is due.
        setDue(total);
    }

    public void calcDue() {
        Float totalPayment = getTotalPayment();
        totalPayment = this.total - totalPayment;
        // String.format uses the default locale, which can produce "6,70"; the comma is replaced
        // so Float.valueOf can parse it. A total of 10 with 3.3 paid gives "6.70", so 6.7 is due,
        // and overpaying 12 gives -2.0.
        setDue(Float.valueOf(String.format("%.2f",totalPayment).replace(",", ".")));
    }

    public float getTotalPayment() {
        Float totalPayment = 0f;
        for (OrderPaymentMode orderPaymentMode : orderPaymentModes) {
            totalPayment = totalPayment + orderPaymentMode.getAmount();
        }
        // The running float sum is passed through NumberUtils.scale before it is returned.
        return NumberUtils.scale(totalPayment);
    }

    public List<OrderPaymentMode> getOrderPaymentModes() {
        return orderPaymentModes;
    }

    public List<Article> getArticles() {
        List<Article> articles = new ArrayList<>();
        for (GenericItem item : items) {
            if (item.isArticle()) {
                // The cast relies on isArticle, so other generic items are skipped.
                articles.add((Article) item);
            }
        }
        return articles;
    }

    /**
     * The due label is not refreshed here; it keeps its text until setDue is called.
     */
    public void clear() {
        orderPaymentModes.clear();
        items.clear();
        due = 0f;
        total = 0f;
    }

    /**
     * Built with the fragment, so the instance passed to add and to remove is the same object.
     */
    private Listener paymentModeRemovedListener = new Listener() {
        @Override
        public void onEvent(String eventName, com.galrolin.caisse.event.Error error, Object object) {
            calcDue();
        }
    };

    public float getTotal() {
        return total;
    }

    public boolean containsCreditNotePaymentMode() {
        for (OrderPaymentMode mode : orderPaymentModes) {
            // Stops at the first credit note.
            if (mode.getPaymentMode() == PaymentMode.CREDIT_NOTE) {
                // Returns at the first credit note payment; with no payments the method returns
                // false.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().remove("order_paymentmode_adapter.mode_removed", paymentModeRemovedListener);
    }
}
