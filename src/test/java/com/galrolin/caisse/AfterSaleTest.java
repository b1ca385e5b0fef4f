/*
 * Robolectric tests drive the till app's after-sale screens against a backend reached through the
 * shared api helper, and check both what the screens show and what the backend stores. A one-time
 * setup kept in static fields creates the owner, shop, PIN login, two articles, two customers, an
 * open till session and a grid holding the refund action. Each test then signs in again with that
 * state and makes its own sales through order() and refund(). Screens are read by joining their
 * visible texts with '|' in screen(), so a check such as "Croissant|x2|3.00€" matches neighbouring
 * texts in order. Small helpers find list rows, dialogs by fragment tag and field errors.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.epson.epos2.printer.Printer;
import com.galrolin.caisse.baseActivity.BaseMenuActivity;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.utils.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After-the-sale jobs (C1-C9): past sales, reprint, cancel, exports, refunds, customers, credit notes. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class AfterSaleTest extends AppTest {
    /**
     * Employee access token from the PIN login. It is null only before the first setup, so the
     * static fields here are filled once and then shared by every test in the class run.
     */
    private static String seToken;
    /**
     * owner is the employee profile fetched with the owner token; se is the PIN answer, whose shop
     * and token feed signedIn and every se() call.
     */
    private static JsonObject owner, se;
    /**
     * Backend ids of the two articles and two customers made in setup; order() and refund() match
     * sale lines against the article ids.
     */
    private static int croissant, baguette, paul, lea;

    /** Owner, shop, PIN, two articles, two customers, an open till session and a grid with the refund action. */
    @Before
    public void employeeAtTheTill() {
        // Backend state outlives each test, so setup runs once and earlier tests' orders stay.
        // Tests therefore look up their own sales by shopOrderNumber, not by list position.
        if (seToken == null) {
            // Creates the owner account and keeps its token, used only until the PIN login below.
            String own = api.owner("c@shop.example", "secret1").get("accessToken").getAsString();
            // Creates the shop and keeps its id for the shop-employee paths.
            int shopId = api.shop(own, "Epicerie Lune").get("id").getAsInt();
            owner = api.call("GET", "/services/employees/me", null, own).getAsJsonObject();
            // Shop-employee collection path. The first entry listed with the owner token gets PIN
            // 1234, and the answer to that call carries the employee token used from then on.
            String entry = "/services/shops/" + shopId + "/shop-employees/";
            se = api.call("POST", entry + id(api.call("GET", entry, null, own).getAsJsonArray().get(0)) + "/pin",
                    "{\"pincode\":\"1234\"}", own).getAsJsonObject();
            seToken = se.get("accessToken").getAsString();
            // Taxes come back in the shop's order: the croissant takes the first and the baguette
            // the second, and the refund tax figure in C1 depends on that pairing.
            JsonArray taxes = se("GET", "/api/v2/pos/taxes", null).getAsJsonArray();
            croissant = id(se("POST", "/api/v2/pos/articles", "{\"name\":\"Croissant\",\"price\":1.5,\"tax\":" + id(taxes.get(0)) + "}"));
            baguette = id(se("POST", "/api/v2/pos/articles", "{\"name\":\"Baguette\",\"price\":1.2,\"tax\":" + id(taxes.get(1)) + "}"));
            // Opens a till session on register T1 with 50 in the drawer before any order is
            // posted.
            se("POST", "/api/v2/pos/pos-sessions/open", "{\"openingAmount\":50,\"cashRegisterIdentifier\":\"T1\"}");
            // Last names are stored in lower case, so the customer order title in C6 reads "Paul
            // martin" exactly as sent.
            paul = id(se("POST", "/api/v2/pos/customers", "{\"firstname\":\"Paul\",\"lastname\":\"martin\",\"email\":\"paul@client.example\",\"gender\":\"Mr\"}"));
            lea = id(se("POST", "/api/v2/pos/customers", "{\"firstname\":\"Lea\",\"lastname\":\"petit\",\"email\":\"lea@client.example\",\"gender\":\"Mrs\"}"));
            // Finds the REFUND_CLIENT action by name and sends a grid holding only that action at
            // position 0; refundTile later finds the tile by the same name on the cell's tag.
            for (JsonElement a : se("GET", "/api/v2/pos/pos-actions", null).getAsJsonArray())
                if (a.getAsJsonObject().get("name").getAsString().equals("REFUND_CLIENT"))
                    se("PUT", "/api/v2/pos/custom-grid", "[{\"type\":\"POS_ACTION\",\"id\":" + id(a) + ",\"position\":0}]");
        }
        // Runs before every test, including after the cached setup, so each test starts signed in
        // with the owner, the shop from the PIN answer and the PIN answer itself.
        signedIn(owner, se.get("shop"), se);
    }

    /** C1: Sales from the POS drawer, grouped by day; a sale and a refund order open in the detail pane. */
    @Test
    public void browsesPastSalesByDay() {
        // Two croissants and one baguette: 2×1.50 + 1.20 = 4.20.
        JsonObject sale = order(null, 2, 1);
        // Refunds one croissant and one baguette in mode 1. The reversal order that comes back
        // totals -(1.50 + 1.20) = -2.70.
        JsonObject refund = refund(sale, 1, 1, croissant, baguette);
        // Drawer group 2, child 0 leads to the orders screen.
        Activity orders = drawer(pos(), 0);
        assertEquals(OrderActivity.class, orders.getClass());
        // The newest order's number showing means the list has loaded.
        see(orders, "#" + no(refund));
        // A single day group, since every order in this run is created on the same day.
        assertEquals(1, list(orders).getExpandableListAdapter().getGroupCount());
        // The detail text is the name, the quantity and the line total, 2×1.50 = 3.00€.
        openOrder(orders, no(sale));
        see(orders, "Croissant");
        assertTrue(screen(orders).contains("Croissant|x2|3.00€"));
        // The cancel button stays hidden for this sale, which already has a refund.
        assertEquals(View.GONE, orders.findViewById(R.id.order_cancel).getVisibility());
        openOrder(orders, no(refund));
        // The reversal order's detail names the sale it refunds.
        see(orders, "Remboursement de la vente n°" + no(sale));
        // -2.70€ is -(1.50 + 1.20), the two refunded lines.
        assertTrue(screen(orders).contains("-2.70€"));
        // Its taxes come from the refunded lines: 1.50 at 20% and 1.20 at 10%.
        assertEquals("-0.36€", ((TextView) orders.findViewById(R.id.order_taxes)).getText().toString());

        // Turned, the screen still opens the picked sale
        Activity t = Ui.turned(OrderActivity.class, orders.getIntent());
        // openOrder reads the list adapter afresh from the recreated activity, so the pick runs on
        // the new instance's list.
        openOrder(t, no(sale));
        // Polled rather than checked once, because the detail fills after the click.
        Ui.waitFor(() -> screen(t).contains("Croissant|x2|3.00€"));
    }

    /** C2: reprint from the sale's detail; without a printer it says so; the second print is a duplicate. */
    @Test
    public void reprintsAReceiptAsDuplicate() {
        // Printed receipts are kept across tests. Clearing them lets the size checks below count
        // only this test's prints.
        Printer.clearPrintedReceipts();
        // One croissant and one baguette.
        JsonObject sale = order(null, 1, 1);
        Activity orders = Ui.launch(OrderActivity.class);
        openOrder(orders, no(sale));
        see(orders, "Baguette");
        // No printer is saved yet, so printing only shows the no_printer toast.
        Ui.click(orders, R.id.order_print);
        assertEquals(app().getString(R.string.no_printer), ShadowToast.getTextOfLatestToast());
        // Saves a printer setting so that the next prints reach Printer.
        SessionManager.savePrinter(app(), "BT:00:01:90:00:00:01", 0, "TM-T20");
        // Two prints. On each round the backend printCount equals the loop count, and only the
        // second receipt carries the duplicate mark.
        for (int count = 1; count <= 2; count++) {
            Ui.click(orders, R.id.order_print);
            final int c = count;
            // Waits for the receipt to be recorded and the print button to be enabled again, so
            // the second click comes only after the first print has finished.
            Ui.waitFor(() -> Printer.getPrintedReceipts().size() == c && orders.findViewById(R.id.order_print).isEnabled());
            assertEquals(count, se("GET", "/api/v2/pos/orders/" + id(sale), null).getAsJsonObject().get("printCount").getAsInt());
            assertTrue(Printer.getLastPrinted().contains("Ticket N°" + no(sale)));
            // True only when count is 2: the first print has no duplicate mark, the second has
            // DUPLICATA N°1.
            assertEquals(count == 2, Printer.getLastPrinted().contains("DUPLICATA N°1"));
        }
    }

    /** C3: cancel a sale; the other reason needs a comment; a cancelled sale no longer offers it. */
    @Test
    public void cancelsASaleWithAReason() {
        // Two baguettes only; a zero croissant count drops that line in order().
        JsonObject sale = order(null, 0, 2);
        // A second sale, one croissant, whose refund gives a reversal order to open later.
        JsonObject refunded = order(null, 1, 0);
        JsonObject reversal = refund(refunded, 1, 1, croissant);
        Activity orders = Ui.launch(OrderActivity.class);
        openOrder(orders, no(sale));
        see(orders, "Baguette|x2");
        // Opens the cancel dialog, found below by its fragment tag.
        Ui.click(orders, R.id.order_cancel);
        View v = dialog(orders, "CancelOrderDialogFragment").getView();
        ((RadioGroup) v.findViewById(R.id.reason)).check(R.id.error_other);
        // The other reason with an empty comment is refused, and field_required is set on the
        // comment field.
        v.findViewById(R.id.btn_admin_validate).performClick();
        assertEquals(app().getString(R.string.field_required), ((EditText) v.findViewById(R.id.error_reason)).getError().toString());
        ((EditText) v.findViewById(R.id.error_reason)).setText("Client parti");
        v.findViewById(R.id.btn_admin_validate).performClick();
        // The cancelled label showing is the sign that the request has finished.
        Ui.waitFor(() -> orders.findViewById(R.id.label_cancelled_sale).getVisibility() == View.VISIBLE);
        JsonObject stored = se("GET", "/api/v2/pos/orders/" + id(sale), null).getAsJsonObject();
        // Status and reason are stored as numbers, 2 each after this cancel with a comment.
        assertEquals(2, stored.get("status").getAsInt());
        assertEquals(2, stored.get("cancelReason").getAsInt());
        assertEquals("Client parti", stored.get("cancelComment").getAsString());
        // Once cancelled, the sale no longer shows its cancel button.
        assertEquals(View.GONE, orders.findViewById(R.id.order_cancel).getVisibility());

        // A refund order opened next shows neither the cancelled label nor a way to cancel it.
        openOrder(orders, no(reversal));
        // Waits until the reversal's detail has replaced the cancelled sale's detail.
        see(orders, "Remboursement de la vente n°" + no(refunded));
        assertEquals(View.GONE, orders.findViewById(R.id.label_cancelled_sale).getVisibility());
        // Even a click on the cancel control opens no dialog for a refund order, so the tag lookup
        // below finds nothing.
        Ui.click(orders, R.id.order_cancel);
        assertNull(orders.getFragmentManager().findFragmentByTag("CancelOrderDialogFragment"));
    }

    /** C3: the cancel dialog left with its cancel button while the cancel runs; the sale still shows cancelled. */
    @Test
    public void cancelsASaleWhoseDialogIsLeftDuringTheRequest() {
        // One croissant, no baguette.
        JsonObject sale = order(null, 1, 0);
        Activity orders = Ui.launch(OrderActivity.class);
        openOrder(orders, no(sale));
        see(orders, "Croissant|x1");
        Ui.click(orders, R.id.order_cancel);
        View v = dialog(orders, "CancelOrderDialogFragment").getView();
        // As the test's description says, the dialog is closed with its cancel button while the
        // cancel request it started is still running.
        Ui.during(() -> v.findViewById(R.id.btn_admin_validate).performClick(),
                () -> v.findViewById(R.id.btn_admin_cancel).performClick());
        // The answer that arrives after the dialog is gone must still mark the sale cancelled on
        // screen.
        Ui.waitFor(() -> orders.findViewById(R.id.label_cancelled_sale).getVisibility() == View.VISIBLE);
        // The backend stores status 2, as in the full cancel test.
        assertEquals(2, se("GET", "/api/v2/pos/orders/" + id(sale), null).getAsJsonObject().get("status").getAsInt());
    }

    /** C4: the sales export is mailed to the owner. */
    @Test
    public void exportsSalesByEmail() {
        // A sale tied to the paul customer, so the export has a row for it.
        JsonObject sale = order(paul, 1, 0);
        Activity orders = Ui.launch(OrderActivity.class);
        Ui.click(orders, R.id.btn_export);
        dialog(orders, "showExportOrderDialogFragment").getView().findViewById(R.id.btn_admin_validate).performClick();
        // Success is shown by a French toast text, not by a string resource.
        Ui.waitFor(() -> "Un email vous a été envoyé".equals(ShadowToast.getTextOfLatestToast()));
        // The newest mail the backend recorded.
        String mail = last(backend.mails());
        assertTrue(mail.startsWith("To: c@shop.example\nSubject: Export des ventes"));
        // A sale row starts a line with its shop number followed by ';'.
        assertTrue(mail.contains("\n" + no(sale) + ";"));
        // Repeats the export and leaves its dialog while the request runs.
        cancelWhileSending(orders, R.id.btn_export, "showExportOrderDialogFragment");
    }

    /** C5: the refund action on the POS grid; wrong numbers are refused; two croissants refunded in cash. */
    @Test
    public void refundsPartOfASaleInCash() {
        // Two croissants and one baguette.
        JsonObject sale = order(null, 2, 1);
        Activity pos = pos();
        // A refund screen built, opened and destroyed before the flow starts, so that it exists
        // but is gone when the refund completes.
        ActivityController<RefundActivity> gone = Robolectric.buildActivity(RefundActivity.class);
        Ui.open(gone);
        gone.destroy();
        Activity find = tapRefundAction(pos);
        // An empty number gives field_required on the number field.
        Ui.click(find, R.id.button);
        assertEquals(app().getString(R.string.field_required), error(find, R.id.order_number));
        // 999 is used as an unknown number, so the lookup ends with order_not_found.
        Ui.type(find, R.id.order_number, "999");
        Ui.click(find, R.id.button);
        Ui.waitFor(() -> app().getString(R.string.order_not_found).equals(error(find, R.id.order_number)));
        // Opens the sale in the next refund step.
        Activity refund = findOrder(find, no(sale));
        // The sale has no refund yet, so the no-refunds notice shows.
        assertTrue(screen(refund).contains(app().getString(R.string.no_refunds_on_order)));
        ListView articles = (ListView) refund.findViewById(R.id.articles);
        // Row 0 is the croissant line. Three taps ask for three croissants, but only two were
        // sold; the next step showing 3.00€ = 2×1.50 means the count stopped at the sold quantity.
        for (int i = 0; i < 3; i++)
            articles.getAdapter().getView(0, null, articles).findViewById(R.id.plus_btn).performClick();
        Ui.click(refund, R.id.button_next);
        see(refund, "3.00€");
        // Turned on each step, the same screen keeps its step.
        ActivityController<RefundActivity> turning = Robolectric.buildActivity(RefundActivity.class, refund.getIntent());
        Ui.open(turning);
        turning.recreate();
        Ui.settle();
        // Recreated on the first step, it still lists the sale's articles.
        see(turning.get(), "Croissant");
        ListView turnedArticles = (ListView) turning.get().findViewById(R.id.articles);
        // One croissant in this copy gives 1×1.50 = 1.50€ on the next step.
        turnedArticles.getAdapter().getView(0, null, turnedArticles).findViewById(R.id.plus_btn).performClick();
        Ui.click(turning.get(), R.id.button_next);
        see(turning.get(), "1.50€");
        // Recreated on the second step, it keeps the 1.50€ total.
        turning.recreate();
        Ui.settle();
        see(turning.get(), "1.50€");
        // Closes the copy. The cash refund below comes from the first screen and refunds its two
        // croissants.
        turning.pause().stop().destroy();
        // The cash choice sends the refund and ends the flow.
        Ui.click(refund, R.id.paymentmode_cash);
        // Waits until the finished refund has started the next screen.
        Ui.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The flow's two open screens close, each opening the POS screen; the destroyed one does nothing.
        Intent started = shadowOf(app()).getNextStartedActivity();
        // The two starts point to the same screen, one from each closing screen of the flow, and
        // nothing more is queued.
        assertEquals(started.getComponent(), shadowOf(app()).getNextStartedActivity().getComponent());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // Both the find step and the refund step are closing.
        assertTrue(find.isFinishing() && refund.isFinishing());
        Activity back = Ui.launch(started);
        // The started screen is the POS screen.
        assertEquals(POSActivity.class, back.getClass());
        // The POS screen shows refund_created once it is up.
        assertEquals(app().getString(R.string.refund_created), ShadowToast.getTextOfLatestToast());
        // The first refund on the sale is the one made through the screens.
        JsonObject done = se("GET", "/api/v2/pos/orders/" + id(sale), null).getAsJsonObject().getAsJsonArray("refunds").get(0).getAsJsonObject();
        // Cash is stored as paymentMode 1, the amount as 2×1.50 = 3.0, and the first refunded line
        // carries quantity 2.
        assertEquals(1, done.get("paymentMode").getAsInt());
        assertEquals(3.0, done.get("amount").getAsDouble(), 0.001);
        assertEquals(2, done.getAsJsonArray("refundOrderArticles").get(0).getAsJsonObject().get("quantity").getAsInt());

        // Second pass through the grid tile. The number after the sale is taken to be the reversal
        // just created, and the find step refuses it with order_is_refund.
        Activity again = tapRefundAction(back);
        Ui.type(again, R.id.order_number, String.valueOf(no(sale) + 1));
        Ui.click(again, R.id.button);
        Ui.waitFor(() -> app().getString(R.string.order_is_refund).equals(error(again, R.id.order_number)));
    }

    /** C5: refund by credit note; the customer picked in the customer screen gets the note. */
    @Test
    public void refundsByCreditNoteForAPickedCustomer() {
        // One croissant and three baguettes.
        JsonObject sale = order(null, 1, 3);
        // One baguette is refunded up front, which leaves two.
        refund(sale, 1, 1, baguette);
        Activity refund = findOrder(Ui.launch(RefundActivity.class), no(sale));
        // The baguette row reads 0 / 2: 3 sold minus 1 already refunded.
        assertTrue(screen(refund).contains("Baguette|-|0 / 2"));
        // The no-refunds notice is absent because a refund exists.
        assertFalse(screen(refund).contains(app().getString(R.string.no_refunds_on_order)));
        ListView articles = (ListView) refund.findViewById(R.id.articles);
        // Row 1 is the baguette line. Two taps give 2×1.20 = 2.40€ on the next step.
        for (int i = 0; i < 2; i++)
            articles.getAdapter().getView(1, null, articles).findViewById(R.id.plus_btn).performClick();
        Ui.click(refund, R.id.button_next);
        see(refund, "2.40€");
        // A credit-note refund first starts the customer screen for a result.
        Ui.click(refund, R.id.paymentmode_credit);
        // The request intent is kept so that the picker's result can be matched to it below.
        Intent request = shadowOf(refund).peekNextStartedActivityForResult().intent;
        Activity customers = Ui.follow(refund);
        assertEquals(CustomerActivity.class, customers.getClass());
        // In pick mode the add-customer button is hidden.
        assertEquals(View.GONE, customers.findViewById(R.id.btn_add_item).getVisibility());
        pickCustomer(customers, "Lea");
        // Picking a customer finishes the picker.
        assertTrue(customers.isFinishing());
        // Delivers the picker's result code and intent to the refund screen, which then completes
        // the refund and finishes.
        shadowOf(refund).receiveResult(request, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        Ui.waitFor(() -> refund.isFinishing());
        // get(0) of the credit notes is taken as the newest note.
        JsonObject note = se("GET", "/api/v2/pos/credit-notes", null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2.4, note.get("amount").getAsDouble(), 0.001);
        assertEquals(lea, note.getAsJsonObject("customer").get("id").getAsInt());
        // This is the second refund on the sale, and it is stored with paymentMode 4.
        assertEquals(4, se("GET", "/api/v2/pos/orders/" + id(sale), null).getAsJsonObject()
                .getAsJsonArray("refunds").get(1).getAsJsonObject().get("paymentMode").getAsInt());
    }

    /** C6: create, find and edit customers; a used e-mail is refused; a customer's orders open filtered. */
    @Test
    public void managesCustomersAndOpensTheirOrders() {
        // A sale for the paul customer and an anonymous one, so the customer filter below shows
        // fewer orders than the whole list.
        JsonObject paulsSale = order(paul, 1, 0);
        order(null, 0, 1);
        Activity customers = Ui.launch(CustomerActivity.class);
        // Waits for at least the two setup customers.
        Ui.waitFor(() -> adapter(customers) != null && adapter(customers).getCount() >= 2);
        Ui.click(customers, R.id.btn_add_item);
        // An empty form is refused with firstname_required.
        Ui.click(customers, R.id.btn_admin_validate);
        assertEquals(app().getString(R.string.firstname_required), error(customers, R.id.tv_firstname));
        Ui.type(customers, R.id.tv_firstname, "Zoe");
        Ui.type(customers, R.id.tv_lastname, "roux");
        // An e-mail already held by another customer is refused with email_already_used.
        Ui.type(customers, R.id.tv_email, "paul@client.example");
        Ui.click(customers, R.id.btn_admin_validate);
        Ui.waitFor(() -> app().getString(R.string.email_already_used).equals(error(customers, R.id.tv_email)));
        Ui.type(customers, R.id.tv_email, "zoe@client.example");
        Ui.click(customers, R.id.btn_admin_validate);
        // Saved: the form resets, shown by the select prompt, and the list grows to three
        // customers.
        Ui.waitFor(() -> formCleared(customers) && adapter(customers).getCount() == 3);
        ((EditText) customers.findViewById(R.id.admin_list_search)).setText("zoe");
        // The lower-case search matches the new customer, leaving one row.
        assertEquals(1, adapter(customers).getCount());
        pickCustomer(customers, "Zoe");
        see(customers, "zoe@client.example");
        // With the backend out of reach, the save says so and the form keeps the customer.
        int toasts = ShadowToast.shownToastCount();
        // An address the save cannot reach. The finally puts the test backend back so that later
        // steps and tests are unaffected.
        System.setProperty("caisse.backend", "http://127.0.0.1:9");
        try {
            Ui.click(customers, R.id.btn_admin_validate);
            Ui.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            System.setProperty("caisse.backend", backend.baseUrl());
        }
        // After the failed save the form still holds the customer.
        assertFalse(formCleared(customers));
        Ui.type(customers, R.id.tv_lastname, "Roux-Blanc");
        Ui.click(customers, R.id.btn_admin_validate);
        Ui.waitFor(() -> formCleared(customers));
        // Checked on the backend, not only on screen.
        assertEquals("Roux-Blanc", customer("Zoe").get("lastname").getAsString());

        ((EditText) customers.findViewById(R.id.admin_list_search)).setText("");
        // With the search cleared, the paul customer is listed again.
        pickCustomer(customers, "Paul");
        see(customers, "paul@client.example");
        // The order count entry opens that customer's orders.
        Ui.click(customers, R.id.tv_order_size);
        Activity orders = Ui.follow(customers);
        // The title names the customer by first and last name.
        see(orders, "Ventes du client Paul martin");
        see(orders, "#" + no(paulsSale));
        // Total orders on the backend, for comparison with the filtered list.
        int all = se("GET", "/api/v2/pos/orders", null).getAsJsonArray().size();
        assertTrue(orderCount(orders) < all);
        // Removing the filter brings back every order.
        Ui.click(orders, R.id.delete_filter);
        Ui.waitFor(() -> orderCount(orders) == all);

        // Turned, the screen still shows the picked customer
        Activity t = Ui.turned(CustomerActivity.class, customers.getIntent());
        // The recreated screen can still pick a customer and show its details.
        pickCustomer(t, "Lea");
        see(t, "lea@client.example");
    }

    /** C7: a customer buys a credit note, paid by card; the amount is required. */
    @Test
    public void issuesACreditNoteToACustomer() {
        // Starts from the customer list without a prior sale.
        Activity customers = Ui.launch(CustomerActivity.class);
        Ui.waitFor(() -> adapter(customers) != null && adapter(customers).getCount() >= 2);
        pickCustomer(customers, "Paul");
        see(customers, "paul@client.example");
        // The credit note entry opens the list dialog, and its add button opens the form.
        Ui.click(customers, R.id.container_credit_note);
        View list = dialog(customers, "list_creditnote_fragment").getView();
        list.findViewById(R.id.btn_add_creditnote).performClick();
        View form = dialog(customers, "update_credit_note").getView();
        // Card payment with an empty amount is refused; the same button submits once the amount is
        // 15.
        form.findViewById(R.id.paymentmode_card).performClick();
        assertEquals(app().getString(R.string.field_required), ((EditText) form.findViewById(R.id.creditnote_amount)).getError().toString());
        ((EditText) form.findViewById(R.id.creditnote_amount)).setText("15");
        form.findViewById(R.id.paymentmode_card).performClick();
        // The form dialog is gone once the note is saved.
        Ui.waitFor(() -> customers.getFragmentManager().findFragmentByTag("update_credit_note") == null);
        // Read after the save; the newest note is the last in the customer's list.
        JsonArray notes = se("GET", "/api/v2/pos/customers/" + paul, null).getAsJsonObject().getAsJsonArray("creditNotes");
        assertEquals(15.0, notes.get(notes.size() - 1).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        // The on-screen note count catches up with the backend's count.
        Ui.waitFor(() -> String.valueOf(notes.size()).equals(((TextView) customers.findViewById(R.id.tv_creditnote)).getText().toString()));
    }

    /** C8: the credit notes screen lists the shop's notes; one opens with its barcode and amount. */
    @Test
    public void browsesCreditNotes() {
        // Adds a 7.5 note for the lea customer with paymentMode 1.
        se("POST", "/api/v2/pos/customers/" + lea + "/creditnotes", "{\"amount\":7.5,\"paymentMode\":1}");
        // get(0) is taken as the newest note, the one just made.
        JsonObject newest = se("GET", "/api/v2/pos/credit-notes", null).getAsJsonArray().get(0).getAsJsonObject();
        Activity notes = Ui.launch(CreditNoteActivity.class);
        ListView list = (ListView) notes.findViewById(R.id.admin_item_list);
        Ui.waitFor(() -> list.getAdapter() != null);
        // Row 0 is built straight from the adapter, and its status text reads "Émis".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Émis", ((TextView) row.findViewById(R.id.creditnote_status)).getText().toString());
        row.performClick();
        // Opening the row shows the note's barcode, and 7.5 is shown as 7.50€.
        see(notes, newest.get("barcode").getAsString());
        assertTrue(screen(notes).contains("7.50€"));

        // Turned, the screen still opens the picked note
        Activity t = Ui.turned(CreditNoteActivity.class, notes.getIntent());
        // The recreated screen loads its own list before a row can be opened.
        ListView again = (ListView) t.findViewById(R.id.admin_item_list);
        Ui.waitFor(() -> again.getAdapter() != null);
        again.getAdapter().getView(0, null, again).performClick();
        see(t, newest.get("barcode").getAsString());
    }

    /** C9: the customers export is mailed to the owner. */
    @Test
    public void exportsCustomersByEmail() {
        Activity customers = Ui.launch(CustomerActivity.class);
        Ui.click(customers, R.id.btn_export_customers);
        // Confirming the dialog sends the customers export.
        dialog(customers, "showExportCustomersDialog").getView().findViewById(R.id.btn_admin_validate).performClick();
        Ui.waitFor(() -> "Un email vous a été envoyé".equals(ShadowToast.getTextOfLatestToast()));
        String mail = last(backend.mails());
        assertTrue(mail.startsWith("To: c@shop.example\nSubject: Export des clients"));
        // A customer row lists first name, last name and e-mail, separated by ';'.
        assertTrue(mail.contains(";Lea;petit;lea@client.example;"));
        cancelWhileSending(customers, R.id.btn_export_customers, "showExportCustomersDialog");
    }

    /** An export cancelled while its request is on its way is still mailed, and its answer finds the dialog closed. */
    private static void cancelWhileSending(Activity a, int button, String tag) {
        // The mail count before the export, so exactly one new mail is expected even though the
        // dialog is closed mid-request.
        int mails = backend.mails().size();
        Ui.click(a, button);
        View d = dialog(a, tag).getView();
        Ui.during(() -> d.findViewById(R.id.btn_admin_validate).performClick(),
                () -> d.findViewById(R.id.btn_admin_cancel).performClick());
        // The mail is still sent after the dialog closes.
        Ui.waitFor(() -> backend.mails().size() == mails + 1);
        // Lets the late answer run, so the check below sees the state it leaves.
        Ui.settle();
        // The answer must not bring the dialog back.
        assertEquals(null, a.getFragmentManager().findFragmentByTag(tag));
    }

    /** The POS screen from the launcher, as after the PIN login. */
    private static Activity pos() {
        // Launching the splash screen must end on POSActivity, as it does after the PIN login.
        Activity pos = Ui.launch(SplashScreenActivity.class);
        assertEquals(POSActivity.class, pos.getClass());
        return pos;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An entry of the drawer's Activity group. */
    private static Activity drawer(Activity from, int child) {
        ((BaseMenuActivity) from).onChildClick(null, null, 2, child, 0);
        // onChildClick is called directly with group 2 and the given child; the view arguments are
        // null.
        return Ui.follow(from);
    }

    private static Activity tapRefundAction(Activity pos) {
        // Waits for the grid to be built before clicking its tile.
        Ui.waitFor(() -> refundTile(pos) != null);
        refundTile(pos).performClick();
        Activity find = Ui.follow(pos);
        // The tile opens the refund find step.
        assertEquals(RefundActivity.class, find.getClass());
        return find;
    }

    private static View refundTile(Activity pos) {
        // Walks the grid's cells looking for the tile tagged with the REFUND_CLIENT item.
        android.view.ViewGroup grid = (android.view.ViewGroup) pos.findViewById(R.id.item_grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.ViewGroup cell = (android.view.ViewGroup) grid.getChildAt(i);
            // Only a cell with a child view counts; that child is returned, and null is returned
            // while no such cell exists yet.
            if (cell.getTag() instanceof GenericItem && "REFUND_CLIENT".equals(((GenericItem) cell.getTag()).getName()) && cell.getChildCount() > 0)
                return cell.getChildAt(0);
        }
        return null;
    }

    /** Types the sale's number in the find step; the found sale opens the next refund screen. */
    private static Activity findOrder(Activity find, int number) {
        // Types the number and submits it in the find step.
        Ui.type(find, R.id.order_number, String.valueOf(number));
        Ui.click(find, R.id.button);
        // Waits until the next screen has been started.
        Ui.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity refund = Ui.follow(find);
        // Every sale passed here has a croissant line, so its name showing means the articles have
        // loaded.
        see(refund, "Croissant");
        return refund;
    }

    private static ExpandableListView list(Activity a) {
        return (ExpandableListView) a.findViewById(R.id.expandables_orders);
    }

    private static int orderCount(Activity a) {
        // Counts the children over all day groups; the count is 0 while the adapter is null.
        ExpandableListAdapter l = list(a).getExpandableListAdapter();
        int n = 0;
        for (int g = 0; l != null && g < l.getGroupCount(); g++) n += l.getChildrenCount(g);
        return n;
    }

    private static void openOrder(Activity a, int number) {
        // Waits for the number to show, so the adapter holds the order before the search.
        Ui.waitFor(() -> screen(a).contains("#" + number));
        ExpandableListView l = list(a);
        ExpandableListAdapter ad = l.getExpandableListAdapter();
        // Clicks every child whose shop number matches, at the flat position worked out from its
        // packed (group, child) position.
        for (int g = 0; g < ad.getGroupCount(); g++)
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (((Order) ad.getChild(g, c)).getShopOrderNumber() == number)
                    l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
    }

    private static android.widget.ListAdapter adapter(Activity a) {
        return ((ListView) a.findViewById(R.id.admin_item_list)).getAdapter();
    }

    private static void pickCustomer(Activity a, String firstname) {
        // Waits for the list adapter before searching it.
        Ui.waitFor(() -> adapter(a) != null);
        ListView l = (ListView) a.findViewById(R.id.admin_item_list);
        // Every row with that first name is clicked, through a row view built from the adapter.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (((Customer) l.getAdapter().getItem(i)).getFirstname().equals(firstname))
                l.getAdapter().getView(i, null, l).performClick();
        // Lets the click's effects run before the caller checks the screen.
        Ui.settle();
    }

    private static boolean formCleared(Activity a) {
        // The form counts as cleared when the select prompt is visible again.
        return a.findViewById(R.id.textview_select_entity).getVisibility() == View.VISIBLE;
    }

    private static JsonObject customer(String firstname) {
        // Looks the customer up on the backend by first name and returns the first match, or null.
        for (JsonElement c : se("GET", "/api/v2/pos/customers", null).getAsJsonArray())
            if (c.getAsJsonObject().get("firstname").getAsString().equals(firstname)) return c.getAsJsonObject();
        return null;
    }

    private static DialogFragment dialog(Activity a, String tag) {
        // Waits for the dialog, since dialogs are added after the click.
        Ui.waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static JsonObject order(Integer customer, int croissants, int baguettes) {
        // Builds the lines JSON. An article is included only with a positive count, and the comma
        // only when both are: (2,1) gives two objects, (0,2) one baguette line.
        String lines = (croissants > 0 ? "{\"quantity\":" + croissants + ",\"article\":" + croissant + "}" : "")
                + (croissants > 0 && baguettes > 0 ? "," : "")
                + (baguettes > 0 ? "{\"quantity\":" + baguettes + ",\"article\":" + baguette + "}" : "");
        // Pays 20 in mode 1 whatever the total; customer is added only when given.
        return se("POST", "/api/v2/pos/orders", "{\"orderArticles\":[" + lines + "],\"orderPaymentModes\":[{\"mode\":1,\"amount\":20}]"
                + (customer == null ? "" : ",\"customer\":" + customer) + "}").getAsJsonObject();
    }

    /** Refunds quantity units of the sale's lines of those articles, in one refund; returns the reversal order. */
    private static JsonObject refund(JsonObject sale, int quantity, int mode, int... articles) {
        StringBuilder lines = new StringBuilder();
        // For each sale line whose article id is in articles, adds one refund line with the given
        // quantity that references the sale line's id. A sale with both articles and the arguments
        // (croissant, baguette) gives two lines.
        for (JsonElement l : sale.getAsJsonArray("orderArticles"))
            for (int article : articles)
                if (l.getAsJsonObject().getAsJsonObject("article").get("id").getAsInt() == article)
                    lines.append(lines.length() == 0 ? "" : ",").append("{\"quantity\":" + quantity + ",\"orderArticle\":" + id(l) + "}");
        // One refund for all the lines in the given payment mode.
        se("POST", "/api/v2/pos/refunds", "{\"order\":" + id(sale) + ",\"paymentMode\":" + mode + ",\"refundOrderArticles\":[" + lines + "]}");
        JsonArray all = se("GET", "/api/v2/pos/orders", null).getAsJsonArray();
        // get(0) of the orders list is taken as the newest order, the reversal just created.
        return all.get(0).getAsJsonObject();
    }

    private static JsonElement se(String method, String path, String json) {
        // Calls the backend with the employee token.
        return api.call(method, path, json, seToken);
    }

    private static int id(JsonElement e) {
        // The id field of a JSON object.
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private static int no(JsonObject order) {
        // The shop's order number, shown as "#n" in the lists.
        return order.get("shopOrderNumber").getAsInt();
    }

    private static String last(List<String> list) {
        // Expects a non-empty list.
        return list.get(list.size() - 1);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // null when the field has no error set.
        return e == null ? null : e.toString();
    }

    private static String screen(Activity a) {
        // Visible texts of the whole window joined with '|', so neighbouring texts can be matched
        // in order.
        return String.join("|", Ui.texts(a.getWindow().getDecorView()));
    }

    private static void see(Activity a, String text) {
        // Waits until the text appears anywhere on screen.
        Ui.waitFor(() -> screen(a).contains(text));
    }
}
