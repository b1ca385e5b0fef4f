/*
 * Final step of a sale. It shows the remaining amount under a label chosen by LabelChangeResolver,
 * a customer search field and two buttons: send bill and finish. Typing runs a server search whose
 * results fill the autocomplete, and picking one stores that customer and puts their email in the
 * field. Send bill checks the email and then either links the picked customer to the order before
 * requesting the invoice email, or requests it for the typed address. The reply shows a toast and
 * then clicks finish, which dispatches "sales.finished". Printer callbacks are forwarded to
 * PrinterUtils and raise the order's print count.
 */
package com.galrolin.caisse.fragment.pos.sale;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.BoldAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.LabelChangeResolver;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.util.ArrayList;
import java.util.List;

public class ConfirmationPaymentFragment extends Fragment implements TextWatcher, View.OnClickListener, ReceiveListener {

    private AutoCompleteTextView autoComplete;
    private TextView labelChange;
    /**
     * Set only by choosing an autocomplete entry. Once set, sendBill takes the customer path even
     * if the text was edited afterwards.
     */
    private Customer customer;
    /**
     * When present, prefills the email field.
     */
    private String creditNoteCustomerEmail;
    private Order order;
    /**
     * Must be set before onCreateView, which formats it with two decimals.
     */
    private Float rest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_confirmation, null, false);
        TextView rest = view.findViewById(R.id.rest);
        rest.setText(NumberUtils.formatFloat(this.rest, 2) + CurrencyHelper.currentCurrencySymbol(getActivity()));
        TextView headerTV = getActivity().findViewById(R.id.header_blue_textview);
        // The shared header is blanked on this screen.
        headerTV.setText("");
        autoComplete = view.findViewById(R.id.search_customer);
        if (creditNoteCustomerEmail != null) {
            // Filled before the watcher is attached, so the prefill does not start a customer
            // search.
            autoComplete.setText(creditNoteCustomerEmail);
        }
        autoComplete.addTextChangedListener(this);
        view.findViewById(R.id.finish_sale).setOnClickListener(this);
        view.findViewById(R.id.send_bill).setOnClickListener(this);
        labelChange = view.findViewById(R.id.label_change);
        LabelChangeResolver.ChangeStatus status = new LabelChangeResolver(order).resolveLabel();
        // Statuses not listed here leave the label as the layout defines it.
        switch (status) {
            case CREDIT_NOTE:
                labelChange.setText(getString(R.string.credit_note_on_title) + " :");
                break;
            case CHANGE:
                labelChange.setText(R.string.change_amount);
                break;
            case OVER_CHARGE:
                labelChange.setText(getString(R.string.over_charge) + " :");
                break;
        }
        return view;
    }

    public void setRest(Float rest) {
        this.rest = rest;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        final String searchTerm = text.toString();

        // A cleared field sends no request and leaves the previous suggestions in place.
        if (searchTerm.isEmpty()) {
            return;
        }

        // Each non-empty change starts its own request, and any failure is ignored.
        FindAllAsyncTask<Customer> task = new FindAllAsyncTask<>(
                Customer.class, getActivity(), new EntitiesCallback<Customer>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(final List<Customer> entities) {

                List<String> strings = new ArrayList<>();

                for (Customer customer : entities) {
                    // Null parts become empty strings, so a customer with a first name "A", no
                    // last name, email "e" and no phone shows as "A  e " with the spaces kept.
                    strings.add(String.format("%s %s %s %s",
                            dataOrNothing(customer.getFirstname()),
                            dataOrNothing(customer.getLastname()),
                            dataOrNothing(customer.getEmail()),
                            dataOrNothing(customer.getCellPhone()))
                    );
                }

                // The adapter is given the search term along with the display lines.
                autoComplete.setAdapter(new BoldAdapter(getActivity(), strings, searchTerm));
                autoComplete.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The strings were built in the order of entities, so the position
                                // picks the matching customer.
                                customer = entities.get(position);
                                autoComplete.setText(customer.getEmail());
                            }
                        }
                );
            }
        }
        );
        // Uri.encode escapes the term for the path: "jo doe" becomes "jo%20doe".
        task.append("/find/byanything/" + Uri.encode(searchTerm)).execute();
    }

    /**
     * Turns null into "" and anything else into its String.valueOf text.
     */
    private String dataOrNothing(Object object) {

        if (object == null) {
            return "";
        }
        return String.valueOf(object);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.send_bill:
                sendBill();
                break;
            case R.id.finish_sale:
                // Finishing only publishes the event; this fragment does nothing more here.
                EventBus.getInstance().dispatch("sales.finished", null, null);
                break;
        }
    }

    private void sendBill() {

        String email = autoComplete.getText().toString();

        // An empty field and a malformed address each show a field error and send nothing.
        if (FormUtils.isEmpty(email)) {
            FormUtils.fieldError(getString(R.string.field_required), autoComplete);
            return;
        }
        if (!FormUtils.isEmail(email)) {
            FormUtils.fieldError(getString(R.string.email_malformed), autoComplete);
            return;
        }

        // Without a picked customer, the typed address goes in the request body.
        if (customer == null) {
            sendEmailInvoice(email);
        } else {
            // For order 12 and customer 5 this is the order route followed by "/12/customer/5".
            String url = String.format("%s/%d/customer/%d", Routes.getUrlFor(Order.class), order.getId(), customer.getId());
            SimpleAsyncTask simpleAsyncTask = new SimpleAsyncTask(getActivity(), url, "PUT", null, new SimpleAsyncTask.OnResponseListener() {
                @Override
                public void onResponse(WSResponse response) {
                    // Runs whatever the PUT returned, and passes null so the invoice request
                    // carries no body.
                    sendEmailInvoice(null);
                }
            });
            simpleAsyncTask.execute();
        }
    }

    private void sendEmailInvoice(String email) {

        String urlString = "/pos/emails/orders/%d/invoice";

        // The order id is placed into the path template.
        final String url = "https://admin.shopapi.example/api/v2" + String.format(urlString, order.getId());

        String bodyObject = null;

        // The body is sent only when an address was given; otherwise it stays null.
        if (email != null) {
            bodyObject = String.format("{\"email\":\"%s\"}", email);
        }

        // Taken at send time so that the success text is resolved through this context when the
        // reply arrives.
        final Context context = getActivity();

        SimpleAsyncTask simpleAsyncTask = new SimpleAsyncTask(getActivity(), url, "POST", bodyObject, new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {
                // Nothing left to show once the screen is gone (sale finished or left).
                if (getView() == null) return;
                // On failure the toast shows the server's response content instead of the success
                // text.
                Toast.makeText(getActivity(), response.isSuccessfull() ? context.getString(R.string.invoice_sent) : response.getContent(), Toast.LENGTH_SHORT).show();
                // Clicking finish dispatches "sales.finished", so the sale ends after the reply
                // whether the invoice succeeded or failed.
                getView().findViewById(R.id.finish_sale).performClick();
            }
        });

        simpleAsyncTask.execute();
    }

    public void setOrder(Order order) {
        this.order = order;
        // Kept with its order when the screen is recreated (a rotation).
        setRetainInstance(true);
    }

    public void setCreditNoteCustomerEmail(String creditNoteCustomerEmail) {
        this.creditNoteCustomerEmail = creditNoteCustomerEmail;
    }

    @Override
    public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo printerStatusInfo, String printJobId) {
        // The count request below is sent whatever code the printer returned.
        PrinterUtils.onPtrReceive(printerObj, code, printerStatusInfo, printJobId, getActivity(), getActivity());
        // increment the number of printed receipts for the order
        String url = Routes.getUrlFor(Order.class) + "/" + order.getId() + "/print-count/increment";
        // The response to the increment is ignored.
        SimpleAsyncTask task = new SimpleAsyncTask(getActivity(), url, "PUT", new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {

            }
        });
        task.execute();
    }
}
