/*
 * Shows one order loaded from the server by id, and lets the user cancel or reprint it. setOrderId
 * fetches the order with its refunds into the shared order field, then bindToView fills the lists,
 * totals, taxes and change label, using one layout for refund orders and another for sales.
 * onClick reads the same field: cancel opens a dialog that reloads the order afterwards, and print
 * runs the printer sequence, then raises the server-side print count. onCreateView must have run
 * before setOrderId, since it fills every view field that bindToView writes to.
 */
package com.galrolin.caisse.fragment.order;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.OrderArticleListViewAdapter;
import com.galrolin.caisse.adapter.OrderPaymentModeAdapter;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderItem;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.RefundOrderArticle;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.LabelChangeResolver;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderViewFragment extends Fragment implements View.OnClickListener
{
    private ListView orderArticlesListView;
    private ListView paymentModesListView;

    private TextView selectEntity;
    private TextView subTotal;
    private TextView total;
    private TextView taxes;
    private TextView change;
    private TextView labelChange;
    private TextView totalDiscounts;

    private TextView cancelButton;
    private TextView buttonPrint;

    private LinearLayout containerTotalDiscounts;
    /**
     * Null until the first successful load and replaced on every reload; both click handlers read
     * it, and only the print path checks it for null.
     */
    private Order order;
    private TextView labelCancelledSale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout parameters on the layout's root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_order_view, null, false);

        this.selectEntity = view.findViewById(R.id.textview_select_entity);

        this.orderArticlesListView = view.findViewById(R.id.list_order_articles);
        this.paymentModesListView = view.findViewById(R.id.list_orderpaymentmode);
        this.subTotal = view.findViewById(R.id.order_without_taxes);
        this.total = view.findViewById(R.id.order_total);
        this.taxes = view.findViewById(R.id.order_taxes);
        this.change = view.findViewById(R.id.order_change);
        this.labelChange = view.findViewById(R.id.label_change);
        this.totalDiscounts = view.findViewById(R.id.total_discounts);

        this.containerTotalDiscounts = view.findViewById(R.id.container_total_discounts);

        this.cancelButton = view.findViewById(R.id.order_cancel);
        this.buttonPrint = view.findViewById(R.id.order_print);
        // Only print gets its listener here; the cancel button gets one in bindToView, and only
        // for cancelable sales.
        this.buttonPrint.setOnClickListener(this);
        this.labelCancelledSale = view.findViewById(R.id.label_cancelled_sale);
        return view;
    }

    public void setOrderId(Integer id)
    {
        // Stops when the fragment is detached, because the callbacks below need getActivity() and
        // the view fields.
        if(!isAdded())
            return;

        // A null id only shows the selection prompt; the lists and totals keep what the previous
        // order put there.
        if(id == null)
            selectEntity.setVisibility(View.VISIBLE);

        else
        {
            FindOneAsyncTask<Order> findOneAsyncTask = new FindOneAsyncTask<>(Order.class, id, getActivity(), new EntityCallback<Order>()
                {
                    @Override
                    public void onSuccess(Order element)
                    {
                        // Each successful load replaces the held order, ties the currency to its
                        // dependents, and then redraws the whole screen.
                        order = element;
                        order.bindCurrencyToDependents();
                        bindToView();
                    }

                    @Override
                    public void onError(String error)
                    {
                        Toast.makeText(getActivity(), error == null ? "response is null" : error, Toast.LENGTH_SHORT).show();
                    }
                }
            );

            // Asks the server to include refund data, which the refund branch of bindToView reads
            // through getRefund().
            findOneAsyncTask.addQueryString("with_refunds", "true")
                    .execute();
        }
    }

    private void bindToView()
    {
        selectEntity.setVisibility(View.GONE);
        String currency = CurrencyHelper.getSymbolFromCode(order.getCurrencyCode());

        // For a refund order, the amounts come from the refund record and are negated, so a refund
        // of 12.5 shows as -12.50 in subtotal, total and payment.
        if(order.isRefundOrder())
        {
            this.cancelButton.setText(getString(R.string.refund_from_order, order.getRefund().getOrder().getShopOrderNumber()));
            this.cancelButton.setVisibility(View.VISIBLE);
            // A sale shown before may have left its cancel listener and cancelled label.
            this.cancelButton.setOnClickListener(null);
            labelCancelledSale.setVisibility(View.GONE);
            List<OrderItem> orderArticles = new ArrayList<>();
            for(RefundOrderArticle refundOrderArticle : order.getRefund().getRefundOrderArticles())
            {
                // Writes the refunded quantity into the linked order article, which changes that
                // shared object, so the list shows what was returned and not what was sold.
                refundOrderArticle.getOrderArticle().setQuantity(refundOrderArticle.getQuantity());
                orderArticles.add(refundOrderArticle.getOrderArticle());
            }
            orderArticlesListView.setAdapter(new OrderArticleListViewAdapter(getActivity(), orderArticles));

            // Builds one payment line from the refund's mode and negated amount, then runs it
            // through groupByModes like the payment lines of a sale.
            OrderPaymentMode mode = new OrderPaymentMode();
            mode.setPaymentMode(order.getRefund().getPaymentMode());
            mode.setAmount(-order.getRefund().getAmount());

            containerTotalDiscounts.setVisibility(View.INVISIBLE);
            paymentModesListView.setAdapter(new OrderPaymentModeAdapter(getActivity(), groupByModes(Arrays.asList(mode))));
            subTotal.setText(NumberUtils.formatFloat(-order.getRefund().getAmount(), 2) + currency);
            total.setText(NumberUtils.formatFloat(-order.getRefund().getAmount(), 2) + currency);
            taxes.setText(NumberUtils.formatFloat(order.calcTotalTaxesFromRefund(), 2) + currency);
            // A refund never has change, so zero is shown instead of an order value.
            change.setText(NumberUtils.formatFloat(0f, 2) + currency);
        }

        else
        {
            order.bindCurrencyToDependents();
            List<OrderItem> orderArticles = order.getOrderItems();
            orderArticlesListView.setAdapter(new OrderArticleListViewAdapter(getActivity(), orderArticles));
            List<OrderPaymentMode> orderPaymentMode = groupByModes(order.getOrderPaymentModes());
            paymentModesListView.setAdapter(new OrderPaymentModeAdapter(getActivity(), orderPaymentMode));

            totalDiscounts.setText(NumberUtils.formatFloat(order.getTotalDiscount(), 2)+currency);

            subTotal.setText(NumberUtils.formatFloat(order.getTotalWithoutTaxes(), 2)+currency);
            total.setText(NumberUtils.formatFloat(order.getTotal(), 2)+currency);
            // Taxes can span several lines, one for each rate, so they come from getTaxFormatted
            // and not from a single amount.
            taxes.setText(getTaxFormatted());
            change.setText(NumberUtils.formatFloat(order.getChange(), 2)+currency);

            // In the CHANGE case, a change of zero blanks both the label and the amount instead of
            // showing "0.00".
            switch (new LabelChangeResolver(order).resolveLabel())
            {
                case CHANGE:
                    if(0f != order.getChange())
                        labelChange.setText(R.string.change);

                    else
                    {
                        labelChange.setText("");
                        change.setText("");
                    }

                    break;

                case OVER_CHARGE:
                    labelChange.setText(R.string.over_charge);
                    break;

                case CREDIT_NOTE:
                    labelChange.setText(R.string.credit_note_on_title);
                    break;
            }

            // INVISIBLE keeps the discount row's space, so the layout below it stays put whether
            // or not there is a discount.
            if(order.getTotalDiscount() == 0)
                containerTotalDiscounts.setVisibility(View.INVISIBLE);

            else
                containerTotalDiscounts.setVisibility(View.VISIBLE);

            // The click listener is set here again because a refund shown earlier removed it.
            if(order.isCancelable())
            {
                cancelButton.setText(R.string.cancel_sale);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
            }

            else
                cancelButton.setVisibility(View.GONE);

            labelCancelledSale.setVisibility(order.getStatus() == Order.STATUS_CANCELLED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds one line per tax rate, keyed by rate as a fraction and multiplied by 100 for display,
     * so key 0.2 is shown as 20%. Lines are joined with CRLF. Their order follows the map's key
     * iteration, and an empty map gives an empty string.
     */
    private String getTaxFormatted()
    {
        StringBuilder builder = new StringBuilder();

        Map<Float, Float> taxes = order.getTaxesAggregates();
        String currency = CurrencyHelper.getSymbolFromCode(order.getCurrencyCode());

        int i = 0;
        for(Float tax : taxes.keySet())
        {
            builder.append(String.format("(%s%%) %s%s", NumberUtils.formatFloat(tax * 100), NumberUtils.formatFloat(taxes.get(tax)), currency));
            // The counter leaves off the separator after the last rate, so the text does not end
            // with a blank line.
            if(i != taxes.size()-1)
                builder.append("\r\n");
            i++;
        }

        return builder.toString();
    }

    /**
     * Sums amounts per payment mode id: cash 10, card 5, cash 2.5 gives cash 12.5 and card 5. The
     * first entry of each mode is cloned before further amounts are added to it, so the summing
     * never touches the input objects. The result comes in HashMap order, not input order, and
     * empty input gives an empty list.
     */
    public static List<OrderPaymentMode> groupByModes(List<OrderPaymentMode> rawOrderPaymentModes)
    {
        HashMap<Integer, OrderPaymentMode> groupByModes = new HashMap<>();

        for(OrderPaymentMode orderPaymentMode : rawOrderPaymentModes)
        {
            int paymentMode = orderPaymentMode.getPaymentMode();

            if(!groupByModes.containsKey(paymentMode))
                groupByModes.put(paymentMode, orderPaymentMode.clone());

            else
                groupByModes.get(paymentMode).setAmount(groupByModes.get(paymentMode).getAmount()+orderPaymentMode.getAmount());
        }

        return new ArrayList<>(groupByModes.values());
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.order_cancel:
                CancelOrderDialogFragment dialogFragment = new CancelOrderDialogFragment();
                // After the dialog reports back, the order is reloaded so its status and cancelled
                // label refresh, and an event is sent to listeners elsewhere in the app.
                dialogFragment.setListener(new Listener()
                    {
                        @Override
                        public void onEvent(String event, com.galrolin.caisse.event.Error error, Object data)
                        {
                            setOrderId(order.getId());
                            EventBus.getInstance().dispatch("orders.on_order_cancelled");
                        }
                    })
                    .setOrder(order);

                dialogFragment.show(getFragmentManager(), "CancelOrderDialogFragment");
                break;

            case R.id.order_print:
                // Printing needs a loaded order and is skipped for refund orders; with no printer
                // attached, the user gets a toast instead.
                if(order != null && !order.isRefundOrder())
                {
                    if(PrinterUtils.isPrinterAttached(getActivity()))
                    {
                        // Turned off to block repeat prints; it is turned on again only in the
                        // response callback of the count request below.
                        this.buttonPrint.setEnabled(false);

                        PrinterUtils.runPrintReceiptOrderSequence(getActivity(), new ReceiveListener()
                            {
                                @Override
                                public void onPtrReceive(Printer printer, int code, PrinterStatusInfo printerStatusInfo, String msg)
                                {
                                    PrinterUtils.onPtrReceive(printer, code, printerStatusInfo, msg, getActivity(), getActivity());
                                    // Runs inside the printer callback, so the count request goes
                                    // out after the printer reports back, whatever code it
                                    // reported.
                                    String url = Routes.getUrlFor(Order.class) + "/" + order.getId() + "/print-count/increment";
                                    new SimpleAsyncTask(getActivity(), url, "PUT", new SimpleAsyncTask.OnResponseListener()
                                    {
                                        @Override
                                        public void onResponse(WSResponse response)
                                        {
                                            // The local count goes up on any response, without
                                            // looking at the response's content.
                                            order.incrementPrintCount();
                                            buttonPrint.setEnabled(true);
                                        }}
                                    ).execute();
                                }},
                            order, false);
                    }

                    else
                        Toast.makeText(getActivity(), R.string.no_printer, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
