/*
 * Runs the payment step of a sale: the cart arrives as a serialized "cart" extra, is bound into
 * the PaymentFragment, and the cashier adds payment modes until the total is covered. The
 * fragments and this activity talk through EventBus events. A chosen mode id opens the matching
 * AbstractPayment screen, and each entered amount comes back as "paymentmode.partial". Once the
 * payments reach the total, the order is built and saved through OrderRepository. On success the
 * confirmation screen is shown, the recorded traceability entries are saved against the returned
 * order and "order.created" is dispatched; "sales.finished" empties the cart and closes the
 * activity.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.dto.TracabilityDto;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.beans.order.SaleOption;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.event.type.OrderCreatedEvent;
import com.galrolin.caisse.fragment.pos.sale.AbstractPayment;
import com.galrolin.caisse.fragment.pos.sale.CashPayment;
import com.galrolin.caisse.fragment.pos.sale.CheckPayment;
import com.galrolin.caisse.fragment.pos.sale.ConfirmationPaymentFragment;
import com.galrolin.caisse.fragment.pos.sale.CreditCardPayment;
import com.galrolin.caisse.fragment.pos.sale.GiftCardPayment;
import com.galrolin.caisse.fragment.pos.sale.MealTicketPayment;
import com.galrolin.caisse.fragment.pos.sale.PaymentFragment;
import com.galrolin.caisse.fragment.pos.sale.UseCreditNoteDialogFragment;
import com.galrolin.caisse.repository.OrderRepository;
import com.galrolin.caisse.repository.TracabilityActionRepository;
import com.galrolin.caisse.utils.WS.GenericItemsWS;

import java.util.ArrayList;
import java.util.List;

public class SaleActivity extends Activity {

    /**
     * Request code checked in onActivityResult. A result with this code and RESULT_OK that carries
     * both "amount" and "creditNoteId" extras becomes a credit-note payment.
     */
    public static final int CODE_PAYMENT_CREDIT_NOTE = 2;

    /**
     * Holds the cart items, the payment modes entered so far, the total and the due. On recreation
     * it is replaced by the restored instance tagged "payments".
     */
    private PaymentFragment paymentFragment = new PaymentFragment();
    /**
     * The order being paid. It is filled from the payment fragment just before saving and replaced
     * by the server's copy after a successful create.
     */
    private Order order;
    private TracabilityActionRepository tracabilityRepository;
    /**
     * Traceability entries collected when a payment mode is removed. They are written only after
     * the order is created, because saving them needs that order.
     */
    private List<TracabilityDto> tracabilities = new ArrayList<>();
    /**
     * Only read in this activity, where it is passed to the confirmation screen.
     */
    private String customerEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framelayout_empty);
        // On recreation the payment list is the one the fragment manager restored, so the cart
        // items and the total go into the fragment on screen.
        if (savedInstanceState != null) {
            paymentFragment = (PaymentFragment) getFragmentManager().findFragmentByTag("payments");
        }
        // The fragment is cleared before the cart is bound into it, whether it is new or restored.
        paymentFragment.clear();
        order = new Order();
        try {
            // A missing or empty cart throws here. The message is shown and the activity finishes
            // before any fragment is added or any listener is registered.
            deserializeItems();
        } catch (Exception e) {
            toast(e.getMessage());
            finish();
            return;
        }
        // The total is computed from the items just bound, before the fragment is shown.
        paymentFragment.calcTotal();
        if (savedInstanceState == null) {
            // The "payments" tag is what onCreate uses to find this fragment again after
            // recreation.
            getFragmentManager().beginTransaction().add(R.id.framelayout_container, paymentFragment, "payments").commit();
        }
        findViewById(R.id.menu_icon).setVisibility(View.GONE);
        tracabilityRepository = new TracabilityActionRepository(this);
        tracabilities = new ArrayList<>();
        // Registered last, once the payment fragment and the traceability repository exist,
        // because the handlers use both.
        handleEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground starts from a fresh Order. buildOrder later fills it from
        // the payment fragment, which keeps the payments.
        order = new Order();
    }

    /**
     * Reads the "cart" string extra, binds it into GenericItems and hands them to the payment
     * fragment. It throws when the extra is absent or when binding yields null or no items.
     */
    private void deserializeItems() throws Exception {
        Intent intent = getIntent();
        if (!intent.hasExtra("cart")) {
            throw new Exception(("Cart extra is not present"));
        }
        List<GenericItem> items = GenericItemsWS.bindGenericItems(intent.getStringExtra("cart"), null, true);
        if (items == null || items.isEmpty()) {
            throw new Exception("Cart is null or empty");
        }
        paymentFragment.setItems(items);
    }

    // Payment mode ids: 1 cash, 2 credit card, 3 check, 4 credit note, 5 meal ticket, 6 gift card
    private void handleEvents() {
        EventBus.getInstance().addOnlyOneListener("paymentmode.partial", new Listener<OrderPaymentMode>() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, OrderPaymentMode mode) {
                hideKeyboard();
                // An amount above the due is refused for the restricted modes. The submit button
                // is re-enabled so the cashier can enter a smaller amount.
                if (cannotPayMore(mode)) {
                    Toast.makeText(SaleActivity.this, "Impossible de dépasser le restant dû avec ce type de paiement", Toast.LENGTH_LONG).show();
                    EventBus.getInstance().dispatch("payment.renable_submit_button", null, null);
                    return;
                } else if (mode.getPaymentMode() == PaymentMode.CREDIT_NOTE) {
                    for (OrderPaymentMode omode : paymentFragment.getOrderPaymentModes()) {
                        if (omode.getPaymentMode() == PaymentMode.CREDIT_NOTE) {
                            if (mode.getCreditNote().getId().equals(omode.getCreditNote().getId())) {
                                Toast.makeText(SaleActivity.this, "Cet avoir ne peut pas être utilisé", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }
                paymentFragment.addOrderPaymentMode(mode);
                // The due is recomputed after the new mode is added, so the comparison below
                // includes it.
                paymentFragment.calcDue();
                // When payments reach the total, the order is saved with the absolute value of the
                // due as the rest; for example, a due of -5 gives a rest of 5. Otherwise the
                // payment list is shown again, with no back-stack entry.
                if (paymentFragment.getTotalPayment() >= paymentFragment.getTotal()) {
                    saveOrder(Math.abs(paymentFragment.getDue()));
                } else
                    switchFragment(paymentFragment, "payments", false);
            }
        });

        // Maps a selected payment mode id to its entry screen. The credit note choice opens a
        // dialog instead and leaves fragment null, so the handler returns before switching; an
        // unknown id returns the same way.
        EventBus.getInstance().addOnlyOneListener("paymentmode.on_paymentmode_selected", new Listener<Integer>() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Integer data) {
                AbstractPayment fragment = null;
                if (data == PaymentMode.CREDIT_CARD) {
                    fragment = new CreditCardPayment();
                } else if (data == PaymentMode.CASH) {
                    fragment = new CashPayment();
                } else if (data == PaymentMode.CHECK) {
                    fragment = new CheckPayment();
                } else if (data == PaymentMode.MEAL_TICKET)
                    fragment = new MealTicketPayment();
                else if (data == PaymentMode.GIFT_CARD) {
                    fragment = new GiftCardPayment();
                } else if (data == PaymentMode.CREDIT_NOTE) {
                    displayCreditNoteFragment();
                }
                if (fragment == null)
                    return;
                // The entry screen starts with the current due and the current order. It is pushed
                // on the back stack under the mode id, so Back returns to the payment list.
                fragment.setAmountToDisplay(paymentFragment.getDue());
                fragment.setOrder(order);
                switchFragment(fragment, String.valueOf(data), true);
            }
        });

        EventBus.getInstance().addOnlyOneListener("sales.finished", new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object o) {
                // The cart is emptied before finishing, so the next sale starts with no items.
                EventBus.getInstance().dispatch("cart.empty_cart", null, null);
                finish();
            }
        });

        EventBus.getInstance().addOnlyOneListener("order_paymentmode_adapter.mode_removed", new Listener<OrderPaymentMode>() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, OrderPaymentMode orderPaymentMode) {
                // Each removed payment mode is logged for traceability. Removing a credit note
                // also drops the order's customer.
                tracabilities.add(TracabilityDto.buildUpdatePaymentMode(orderPaymentMode));
                if (orderPaymentMode.getPaymentMode().intValue() == PaymentMode.CREDIT_NOTE) {
                    order.setCustomer(null);
                }
            }
        });
    }

    /**
     * Opens the credit-note selection dialog and passes it the notes already used in this sale.
     */
    private void displayCreditNoteFragment() {
        UseCreditNoteDialogFragment dialog = new UseCreditNoteDialogFragment();
        List<CreditNote> creditNotes = new ArrayList<>();

        for (OrderPaymentMode mode : paymentFragment.getOrderPaymentModes())
            if (mode.getPaymentMode() == PaymentMode.CREDIT_NOTE) {
                creditNotes.add(mode.getCreditNote());
            }
        dialog.setUsedPayments(creditNotes);
        dialog.show(getFragmentManager(), "UseCreditNoteDialogFragment");
    }

    /**
     * Returns true only when the amount exceeds the due and the mode is none of cash, credit note,
     * meal ticket or gift card. For example, with a due of 20, a card payment of 25 gives true,
     * while cash of 25 gives false, so the sale can be overpaid.
     */
    private boolean cannotPayMore(OrderPaymentMode mode) {
        float newEntryAmount = mode.getAmount();
        float missingAmount = paymentFragment.getDue();
        return newEntryAmount > missingAmount && mode.getPaymentMode() != PaymentMode.CASH
                && mode.getPaymentMode() != PaymentMode.CREDIT_NOTE
                && mode.getPaymentMode() != PaymentMode.MEAL_TICKET
                && mode.getPaymentMode() != PaymentMode.GIFT_CARD;
    }

    /**
     * The order's articles are set anew, one OrderArticle per cart article, so a save that is tried
     * again after an error sends each article once.
     */
    private void buildOrder() {
        order.setOrderPaymentModes(paymentFragment.getOrderPaymentModes());
        order.getOrderArticles().clear();

        for (Article article : paymentFragment.getArticles()) {
            OrderArticle orderArticle = new OrderArticle();
            orderArticle.setArticle(article);
            orderArticle.setQuantity(article.getQuantity());
            order.getOrderArticles().add(orderArticle);
        }
        Intent intent = getIntent();
        // The optional "saleOption" extra is attached as an id-only SaleOption. The value 0, which
        // is also the default, means no option.
        if (intent.hasExtra("saleOption")) {
            Integer saleOptionId = intent.getIntExtra("saleOption", 0);
            if (saleOptionId != 0) {
                SaleOption saleOption = new SaleOption();
                saleOption.setId(saleOptionId);
                order.setSaleOption(saleOption);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only credit-note results are handled. Their extras are turned into a payment mode and
        // sent through the same "paymentmode.partial" handler as the other modes, so they go
        // through the same checks.
        if (requestCode == CODE_PAYMENT_CREDIT_NOTE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("amount") && data.hasExtra("creditNoteId")) {
                    OrderPaymentMode mode = new OrderPaymentMode();
                    mode.setPaymentMode(PaymentMode.CREDIT_NOTE);
                    mode.setAmount(data.getFloatExtra("amount", 0));
                    CreditNote creditNote = new CreditNote();
                    creditNote.setId(data.getIntExtra("creditNoteId", -1));
                    mode.setCreditNote(creditNote);
                    EventBus.getInstance().dispatch("paymentmode.partial", null, mode);
                }
            }
        }
    }

    private void switchFragment(Fragment payment, String stackName, boolean addBackStack) {
        // No transaction is started once the activity is finishing, for example when a listener
        // fires after finish.
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_container, payment);
        if (addBackStack)
            transaction.addToBackStack(stackName);
        transaction.commit();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The rest is passed to the confirmation screen. buildOrder runs first, so the order sent
     * reflects the current cart and payments.
     */
    private void saveOrder(final Float rest) {
        buildOrder();
        OrderRepository repository = new OrderRepository(this);
        repository.saveOrder(order, new SaveEntityCallback<Order>() {
            @Override
            public void onError(boolean failFast, String message) {
                // A server message about an unknown article id is replaced by the localized text,
                // and any other message is shown as is. No screen is switched, so the cashier
                // stays on the payment step.
                if (message != null && message.startsWith("Unable to find article id")) {
                    message = getString(R.string.article_not_found);
                }
                toast(message);
            }

            @Override
            public void onCreateSuccess(Order orderReceived) {
                ConfirmationPaymentFragment confirmationPaymentFragment = new ConfirmationPaymentFragment();
                confirmationPaymentFragment.setCreditNoteCustomerEmail(customerEmail);
                confirmationPaymentFragment.setRest(rest);
                // The local order is replaced by the server copy, and that copy is also used for
                // the traceability save and the confirmation screen.
                order = orderReceived;
                saveTracabilities(orderReceived);
                confirmationPaymentFragment.setOrder(orderReceived);
                switchFragment(confirmationPaymentFragment, "confirmation", true);

                OrderCreatedEvent createdEvent = new OrderCreatedEvent();
                createdEvent.order = orderReceived;
                createdEvent.successMessage = "Vente effectuée";
                // The created order and a success message are published as "order.created".
                EventBus.getInstance().dispatch("order.created", null, createdEvent);
            }

            @Override
            public void onEditSuccess(Order orderReceived) {
            }
        });
    }

    private void saveTracabilities(Order order) {
        // The repository is called only when at least one entry was recorded.
        if (tracabilities.size() > 0)
            tracabilityRepository.saveTracabilities(tracabilities, order);
    }

    /**
     * Compares the exact class of the fragment in the container, so a subclass does not match.
     */
    private boolean isCurrent(Class clazz) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.framelayout_container);
        return fragment != null && fragment.getClass().equals(clazz);
    }

    @Override
    public void onBackPressed() {
        // From the payment list Back leaves without emptying the cart. From the confirmation
        // screen it finishes the sale, which empties the cart. Anywhere else it pops the back
        // stack, for example from a payment entry screen back to the list.
        if (isCurrent(PaymentFragment.class))
            finish();
        else  if (isCurrent(ConfirmationPaymentFragment.class)) {
            EventBus.getInstance().dispatch("sales.finished", null, null);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
