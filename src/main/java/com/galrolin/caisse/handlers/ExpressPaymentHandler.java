/*
 * Builds an order from a cart and saves it in one step for the express checkout actions, without
 * going through the full payment screen. createOrder turns the cart's article items into order
 * lines, totals the cart through OrderCalculator and attaches a single payment mode that carries
 * that total. Card sales and no-change cash sales save at once through payExpress. Cash sales with
 * change first open an amount dialog and save only when the entered amount covers the total.
 */
package com.galrolin.caisse.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.order.CashExpressFreeAmount;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.type.OrderCreatedEvent;
import com.galrolin.caisse.fragment.pos.PosActionsDialog.FreeAmountDialogFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.PosEventTracker;
import com.galrolin.caisse.repository.OrderRepository;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.SessionManager;

import java.util.List;

public class ExpressPaymentHandler {

    private Activity context;
    private OrderRepository orderRepository;
    private OrderCalculator orderCalculator = new OrderCalculator();

    public ExpressPaymentHandler(Activity context){
        this.context = context;
        this.orderRepository = new OrderRepository(this.context);
    }

    /**
     * Shows a non-cancellable progress dialog while the repository saves. On creation it hides the
     * dialog, toasts endMessage, then dispatches "order.created" with the saved order followed by
     * "cart.empty_cart". On error it only hides the dialog and toasts.
     */
    protected void payExpress(final Order order, final String endMessage) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Enregistrement de la vente ...", true);
        progressDialog.setCancelable(false);
        orderRepository.saveOrder(order, new SaveEntityCallback<Order>() {
            @Override
            public void onError(boolean isEdit, String msg) {
                progressDialog.hide();
                Toast.makeText(context, "Une erreur est survenue pendant la vente", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCreateSuccess(Order createdOrder) {
                progressDialog.hide();
                Toast.makeText(context, endMessage, Toast.LENGTH_SHORT).show();
                OrderCreatedEvent orderCreatedEvent = new OrderCreatedEvent();
                orderCreatedEvent.order = createdOrder;
                orderCreatedEvent.successMessage = endMessage;
                EventBus.getInstance().dispatch("order.created", null, orderCreatedEvent);
                EventBus.getInstance().dispatch("cart.empty_cart", null, null);
            }

            @Override
            public void onEditSuccess(Order editedOrder) {
                //do nothing
            }
        });
    }

    /**
     * Only items whose isArticle() is true become order lines, but the total is computed from the
     * whole cart, non-article items included.
     */
    private Order createOrder(int paymentModeId, List<GenericItem> cart) {
        Order order = new Order();
        OrderArticle orderArticle;
        for (GenericItem item : cart){
            if (item.isArticle()){
                orderArticle = new OrderArticle();
                orderArticle.setArticle((Article)item);
                orderArticle.setQuantity(item.getQuantity());
                order.getOrderArticles().add(orderArticle);
            }
        }
        Float cartTotal = orderCalculator.calcTotal(cart);
        order.setTotal(cartTotal);
        // The single payment mode starts with the full cart total as its amount; cashExpress later
        // overwrites this amount with the cash received.
        OrderPaymentMode orderPaymentMode = new OrderPaymentMode();
        orderPaymentMode.setPaymentMode(paymentModeId);
        orderPaymentMode.setAmount(cartTotal);
        order.getOrderPaymentModes().add(orderPaymentMode);
        return order;
    }

    public void cashExpress(List<GenericItem> cart) {
        final Order order = createOrder(PaymentMode.CASH, cart);
        final FreeAmountDialogFragment freeAmountDialogFragment = new FreeAmountDialogFragment();
        freeAmountDialogFragment.setFreeAmount(new CashExpressFreeAmount());
        freeAmountDialogFragment.setInitValue(order.getTotal());
        freeAmountDialogFragment.setListener(new FreeAmountDialogFragment.FreeAmountListener() {
            @Override
            public void onFreeAmountValidated(float payedAmount) {
                // An amount below the total is ignored and leaves the dialog open. Change is the
                // amount paid minus the total: for example, a 12.50 total paid with 20 shows 7.50
                // of change.
                if (payedAmount >= order.getTotal()){
                    String endMessage = String.format("Vente effectuée. Rendu: %s%s",
                            NumberUtils.scale(Math.abs(order.getTotal() - payedAmount)),
                            CurrencyHelper.currentCurrencySymbol(context));
                    // Index 0 is the only payment mode that createOrder adds, so the recorded
                    // amount becomes the cash handed over rather than the total.
                    order.getOrderPaymentModes().get(0).setAmount(payedAmount);
                    freeAmountDialogFragment.dismiss();
                    payExpress(order, endMessage);
                }
            }
        });

        freeAmountDialogFragment.show(context.getFragmentManager(), "FreeAmountDialogFragment");
    }

    public void cardExpress(List<GenericItem> cart) {
        Order order = createOrder(PaymentMode.CREDIT_CARD, cart);
        payExpress(order, "Vente effectuée");
    }

    /**
     * Records the same cash sale as cashExpress but never asks for the amount received, so no
     * change is shown. The CASH_EXPRESS event for the session's employee is tracked as soon as the
     * save starts, before its result is known.
     */
    public void cashExpressNoRender(List<GenericItem> cart) {
        Order order = createOrder(PaymentMode.CASH, cart);
        payExpress(order, "Vente effectuée");

        new PosEventTracker(context)
                .trackEvent(PosEventTracker.EventType.CASH_EXPRESS, SessionManager.getShopEmployee(context), null);
    }
}
