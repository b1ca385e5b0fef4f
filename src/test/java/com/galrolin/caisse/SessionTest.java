/*
 * Robolectric tests that drive the till's session and cash-flow screens against a backend prepared
 * through its API, plus helpers that SettingsTest also uses. seed creates an owner, a shop and an
 * employee with a PIN. It opens a session holding 100 and leaves the app signed in as that
 * employee; articles and order then record sales through the same API. Each test starts at the
 * splash screen, reaches a screen through drawer, and reads values back with text and dialog. seed
 * writes the static seJson, ownToken and shopId, so code that reads them must run after seed in
 * the same test.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.baseActivity.BaseMenuActivity;
import com.galrolin.caisse.baseActivity.ItemMenu;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Register session and cash jobs (D2, D3), from the POS drawer. */
public class SessionTest extends AppTest {

    /**
     * Expected figures: the session opens with 100, one 9.00 cash sale and one 9.00 card sale make
     * 18 in sales, and a 5 cash-out leaves 100 + 9 - 5 = 104 expected in the drawer.
     */
    @Test
    public void xReportAgreesWithTheSalesAndClosingClearsTheEmployee() {
        // A distinct email per test gives each test its own owner and shop.
        String se = seed("d2@shop.example");
        int[] art = articles(se);
        order(se, art, 1, 10);   // 2 x 2.50 + 4.00 = 9.00 in cash, 1.00 given back
        order(se, art, 2, 9);    // 9.00 by card
        // The cash-out is posted through the API, not the UI, so it reaches the screen only
        // through the report the backend returns.
        api.call("POST", "/api/v2/pos/pos-cash-flows", "{\"type\":\"OUT\",\"amount\":5,\"description\":\"Banque\"}", se);

        Activity sessions = drawer(Ui.launch(SplashScreenActivity.class), R.string.sessions);
        assertEquals(PosSessionActivity.class, sessions.getClass());
        // text returns null for an empty field, so this waits until the totals have been filled
        // in.
        Ui.waitFor(() -> text(sessions, R.id.totalsales) != null);
        assertEquals("2", text(sessions, R.id.countsales));
        assertEquals("18€", text(sessions, R.id.totalsales));
        assertEquals("9€", text(sessions, R.id.totalcash));
        assertEquals("9€", text(sessions, R.id.totalcreditcard));
        assertEquals("5€", text(sessions, R.id.totalcashflowout));
        assertEquals("104€", text(sessions, R.id.thoericalcashfund));
        // An end of "-" marks a session that is still open.
        assertEquals("-", text(sessions, R.id.end));

        // Counted cash differs from the expected 104: a justification is required.
        Ui.type(sessions, R.id.realcash, "100");
        // 100 counted against 104 expected with no justification: the justification field gets an
        // error and no confirmation dialog opens.
        Ui.click(sessions, R.id.btn_validate);
        assertNotNull(((EditText) sessions.findViewById(R.id.justfication)).getError());
        assertNull(dialog(sessions, "PosSessionCloseCustomDialogFragment"));

        // A negative count is refused by the server: the confirmation can be validated or left again.
        Ui.type(sessions, R.id.realcash, "-5");
        Ui.type(sessions, R.id.justfication, "Erreur de rendu");
        // With a justification filled in, the confirmation dialog opens even for -5; the refusal
        // only comes once the close request is sent.
        Ui.click(sessions, R.id.btn_validate);
        DialogFragment refused = dialog(sessions, "PosSessionCloseCustomDialogFragment");
        View again = refused.getDialog().findViewById(R.id.btn_admin_validate);
        // Validating sends the close request; the test waits for the button to be enabled again,
        // and the employee still being saved shows the session was not closed.
        again.performClick();
        Ui.waitFor(again::isEnabled);
        assertNotNull(SessionManager.getShopEmployee(sessions));
        // So is a server out of reach.
        System.setProperty("caisse.backend", "http://127.0.0.1:9");
        try {
            again.performClick();
            Ui.waitFor(again::isEnabled);
        } finally {
            System.setProperty("caisse.backend", backend.baseUrl());
        }
        // Leaving the dialog returns to the form, where the justification typed above is still
        // present.
        refused.getDialog().findViewById(R.id.btn_admin_cancel).performClick();
        Ui.settle();

        // 100 counted against 104 expected: the stored difference is 100 - 104 = -4.
        Ui.type(sessions, R.id.realcash, "100");
        Ui.click(sessions, R.id.btn_validate);
        DialogFragment confirm = dialog(sessions, "PosSessionCloseCustomDialogFragment");
        confirm.getDialog().findViewById(R.id.btn_admin_validate).performClick();
        // A successful close clears the saved employee and moves on to the employee chooser.
        Ui.waitFor(() -> SessionManager.getShopEmployee(sessions) == null);
        Activity next = Ui.follow(sessions);
        assertEquals(ChooseEmployeesActivity.class, next.getClass());
        // Only one session exists at this point, so element 0 of the list is the session just
        // closed.
        JsonObject closed = api.call("GET", "/api/v2/pos/pos-sessions", null, se).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(-4, closed.get("cashFundDifference").getAsDouble(), 0.001);
        assertEquals("Erreur de rendu", closed.get("justification").getAsString());

        // A new session is opened; the closed one's Z report is picked from the list.
        api.call("POST", "/api/v2/pos/pos-sessions/open", "{\"openingAmount\":50,\"cashRegisterIdentifier\":\"t\"}", se);
        // Closing cleared the saved employee; the JSON kept from seed's PIN login restores it so
        // the session screen can open.
        SessionManager.saveShopEmployee(DeserializationHandler.gson.fromJson(seJson, ShopEmployee.class), next);
        Activity z = Ui.launch(PosSessionActivity.class);
        ListView list = z.findViewById(R.id.admin_item_list);
        // Two sessions are now listed, and the new open one, with 50, is shown first.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && "50€".equals(text(z, R.id.openingamount)));
        // Row 1 is the closed session; picking it replaces the shown report with its Z report: 100
        // opening amount, -4 difference.
        list.getAdapter().getView(1, null, list).performClick();
        // An end other than "-" or blank shows that the closed session's report has loaded.
        Ui.waitFor(() -> !"-".equals(text(z, R.id.end)) && text(z, R.id.end) != null);
        assertEquals("100€", text(z, R.id.openingamount));
        assertEquals("-4€", text(z, R.id.cashdifference));
        assertEquals("100€", text(z, R.id.realcashfund));
        assertEquals("Erreur de rendu", text(z, R.id.justficationstr));
        // The close form is hidden for a session that is already closed.
        assertEquals(View.GONE, z.findViewById(R.id.container_close_session).getVisibility());

        // Recreated (a rotation), the screen holds one list and one receipt, and a pick still shows.
        ActivityController<PosSessionActivity> turned = Robolectric.buildActivity(PosSessionActivity.class);
        Ui.open(turned);
        turned.recreate();
        Activity t = turned.get();
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.list_container)).getChildCount());
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.form_container)).getChildCount());
        ListView turnedList = t.findViewById(R.id.admin_item_list);
        Ui.waitFor(() -> turnedList.getAdapter() != null && turnedList.getAdapter().getCount() == 2 && "50€".equals(text(t, R.id.openingamount)));
        turnedList.getAdapter().getView(1, null, turnedList).performClick();
        Ui.waitFor(() -> "100€".equals(text(t, R.id.openingamount)));
    }

    /**
     * Ui.during clicks validate and, while that close request is under way, cancel; the close must
     * still finish and the app must land on the employee chooser.
     */
    @Test
    public void closingEndsOnTheChooserWhenTheConfirmationIsLeftDuringTheRequest() {
        seed("d4@shop.example");
        Activity sessions = drawer(Ui.launch(SplashScreenActivity.class), R.string.sessions);
        // With no sales, the expected drawer is just the 100 opening amount, so counting 100 needs
        // no justification.
        Ui.waitFor(() -> "100€".equals(text(sessions, R.id.thoericalcashfund)));
        Ui.type(sessions, R.id.realcash, "100");
        Ui.click(sessions, R.id.btn_validate);
        android.app.Dialog confirm = dialog(sessions, "PosSessionCloseCustomDialogFragment").getDialog();
        Ui.during(() -> confirm.findViewById(R.id.btn_admin_validate).performClick(),
                () -> confirm.findViewById(R.id.btn_admin_cancel).performClick());
        Ui.waitFor(() -> SessionManager.getShopEmployee(sessions) == null);
        assertEquals(ChooseEmployeesActivity.class, Ui.follow(sessions).getClass());
    }

    /**
     * 100 opening + 9 cash sale = 109; after a 20 cash-in the drawer holds 129, so a 130 cash-out
     * is refused, 30 is accepted, and 129 - 30 = 99 remains.
     */
    @Test
    public void cashInAndCashOutAreListedAndTheOutCannotPassTheCash() {
        String se = seed("d3@shop.example");
        order(se, articles(se), 1, 10);   // 9.00 in cash: 109 expected in the drawer

        Activity flows = drawer(Ui.launch(SplashScreenActivity.class), R.string.poscashflows);
        assertEquals(PosCashFlowActivity.class, flows.getClass());
        // The balance sums only the cash flows: 0.00 at first, then 20, then 20 - 30 = -10.
        Ui.waitFor(() -> "0.00€".equals(text(flows, R.id.id_balance)));

        View in = addFlow(flows);
        flowForm(in, "20", "");   // no description: refused
        assertNotNull(((EditText) in.findViewById(R.id.description)).getError());
        flowForm(in, "20", "Appoint");
        Ui.waitFor(() -> "20.00€".equals(text(flows, R.id.id_balance)));
        // After a valid cash-in the dialog is no longer found.
        assertNull(dialog(flows, "check_in_check_out_dialog_fragment"));

        View out = addFlow(flows);
        // cash_out switches the same form from a cash-in to a cash-out.
        out.findViewById(R.id.cash_out).performClick();
        flowForm(out, "130", "Banque");   // more than the 129 expected: refused
        // The refusal shows up as an error on the amount field only after a wait, hence waitFor
        // rather than an immediate assert.
        Ui.waitFor(() -> ((EditText) out.findViewById(R.id.amount)).getError() != null);
        flowForm(out, "30", "Banque");
        Ui.waitFor(() -> "-10.00€".equals(text(flows, R.id.id_balance)));
        Ui.waitFor(() -> ((ListView) flows.findViewById(R.id.flows_listview)).getAdapter().getCount() == 2);
        ListView list = flows.findViewById(R.id.flows_listview);
        // Row 1 is the cash-out, shown with its amount negated.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Banque", ((TextView) row.findViewById(R.id.tvreason)).getText().toString());
        assertEquals("-30.00€", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        // The server's X report confirms the 99 expected in the drawer.
        JsonObject x = api.call("GET", "/api/v2/pos/pos-sessions/x-receipt", null, se).getAsJsonObject();
        assertEquals(99, x.get("theoricalCashFund").getAsDouble(), 0.001);
    }

    /** Opens the cash-in/out dialog with "Ajouter". */
    private static View addFlow(Activity a) {
        // If the dialog does not open, dialog returns null and getView throws.
        Ui.click(a, R.id.button_finish);
        return dialog(a, "check_in_check_out_dialog_fragment").getView();
    }

    /**
     * Fills an already open cash-flow form, submits it and lets pending UI work settle; callers
     * then read field errors or the balance.
     */
    private static void flowForm(View form, String amount, String description) {
        ((EditText) form.findViewById(R.id.amount)).setText(amount);
        ((EditText) form.findViewById(R.id.description)).setText(description);
        form.findViewById(R.id.button).performClick();
        Ui.settle();
    }

    // ---- set-up through the backend, as the app finds things after a PIN login ----

    static String seJson, ownToken;
    /**
     * seJson holds the employee JSON from the PIN login, ownToken the owner's access token and
     * shopId the shop's id; seed overwrites all three on each call.
     */
    static int shopId;

    /** Owner, shop, PIN 1234, an open session with 100 in the drawer; owner, shop and employee saved as after the PIN login. */
    static String seed(String email) {
        // The password secret1 is reused later to check the owner's password.
        api.owner(email, "secret1");
        JsonObject owner = api.call("POST", "/services/login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", null).getAsJsonObject();
        String own = owner.get("accessToken").getAsString();
        JsonObject shop = api.shop(own, "Chez Marie");
        ownToken = own;
        shopId = shop.get("id").getAsInt();
        String path = "/services/shops/" + shop.get("id").getAsInt() + "/shop-employees";
        // The shop's first employee entry; its id receives PIN 1234, which the PIN login then
        // uses.
        JsonObject entry = api.call("GET", path, null, own).getAsJsonArray().get(0).getAsJsonObject();
        api.call("POST", path + "/" + entry.get("id").getAsInt() + "/pin", "{\"pincode\":\"1234\"}", own);
        // The PIN login is authorised with the owner's token, and its reply carries the employee's
        // accessToken.
        JsonObject se = api.call("POST", path + "/login", "{\"email\":\"" + email + "\",\"pincode\":\"1234\"}", own).getAsJsonObject();
        seJson = se.toString();
        String token = se.get("accessToken").getAsString();
        // The 100 put in the drawer here is the base of every expected-cash figure in these tests.
        api.call("POST", "/api/v2/pos/pos-sessions/open", "{\"openingAmount\":100,\"cashRegisterIdentifier\":\"t\"}", token);
        signedIn(owner, shop, se);
        return token;
    }

    /** Two articles with the shop's first tax: 2.50 and 4.00. */
    static int[] articles(String se) {
        // Takes the first tax in the shop's list.
        int tax = api.call("GET", "/api/v2/pos/taxes", null, se).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        int a = api.call("POST", "/api/v2/pos/articles", "{\"name\":\"Croissant\",\"price\":2.5,\"tax\":" + tax + "}", se).getAsJsonObject().get("id").getAsInt();
        int b = api.call("POST", "/api/v2/pos/articles", "{\"name\":\"Tarte\",\"price\":4,\"tax\":" + tax + "}", se).getAsJsonObject().get("id").getAsInt();
        return new int[]{a, b};
    }

    /** A sale of 2 x the first article and 1 x the second, paid in one mode. */
    static JsonObject order(String se, int[] art, int mode, double paid) {
        // The body is built by concatenation; paid is a double, so 10 is sent as 10.0. With 2.50
        // and 4.00 articles the order totals 2 x 2.50 + 4.00 = 9.00; the callers' comments give
        // mode 1 for cash and 2 for card.
        String body = "{\"orderArticles\":[{\"quantity\":2,\"article\":" + art[0] + "},{\"quantity\":1,\"article\":" + art[1] + "}],"
                + "\"orderPaymentModes\":[{\"mode\":" + mode + ",\"amount\":" + paid + "}]}";
        return api.call("POST", "/api/v2/pos/orders", body, se).getAsJsonObject();
    }

    // ---- screens ----

    /** Taps the POS or owner drawer entry with that text and opens what it starts. */
    static Activity drawer(Activity a, int text) {
        // Walks every group and every child of the drawer list and clicks each item whose ItemMenu
        // text id matches, passing the index as the id; Ui.follow then returns the activity that
        // was started.
        ExpandableListView list = a.findViewById(R.id.left_drawer);
        ExpandableListAdapter items = list.getExpandableListAdapter();
        for (int g = 0; g < items.getGroupCount(); g++) {
            if (((ItemMenu) items.getGroup(g)).getTextResourceId() == text)
                ((BaseMenuActivity) a).onGroupClick(list, null, g, g);
            for (int c = 0; c < items.getChildrenCount(g); c++)
                if (((ItemMenu) items.getChild(g, c)).getTextResourceId() == text)
                    ((BaseMenuActivity) a).onChildClick(list, null, g, c, c);
        }
        return Ui.follow(a);
    }

    static String text(Activity a, int id) {
        // The view must be a TextView; empty text becomes null so waitFor conditions treat a blank
        // field as not yet loaded.
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        return t == null || t.length() == 0 ? null : t.toString();
    }

    static DialogFragment dialog(Activity a, String tag) {
        // Looks the tag up in the framework FragmentManager and returns null when no fragment has
        // that tag, which the assertNull checks rely on.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }
}
