/*
 * Drives the point-of-sale screens end to end against the backend object the tests share, checking
 * three things: the cart texts, the orders and other rows the backend stored, and the receipts the
 * Printer class recorded. Each test first calls shopWithCatalogue, which creates an owner, a shop,
 * an employee token, five articles and an eleven-tile grid through api calls, then saves a session
 * so the app starts logged in. The UI helpers (launchPos, openPos, tap, keys, pickRow, pay) settle
 * or wait after each action, and the readers (cart, lastOrder, receipt, stored) return what the
 * tests compare with amounts worked out from the catalogue prices. The token se, shopId and the
 * ids name map are shared per test. Every test but the first calls openPos, so a cash session is
 * open before anything is sold.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.epson.epos2.printer.Printer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling jobs (D1, B1-B8): the POS screen, its grid and cart, checkout, receipts. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellingTest extends AppTest {

    /**
     * Counts shopWithCatalogue calls in this JVM; being static it outlives each test instance, so
     * every call gets a new owner e-mail and shop name (1, 2, ...).
     */
    private static int shops;
    /**
     * Shop employee token from the PIN step; every /api/v2/pos route is called with it, while shop
     * setup uses the owner's token.
     */
    private String se;
    /**
     * Shop made by the latest shopWithCatalogue call; stored() keeps only rows tagged with it.
     */
    private int shopId;
    /**
     * Backend ids by name for taxes, POS actions and everything post() creates; all share one key
     * space, so a later entry with the same name replaces the earlier id.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    /**
     * Owner, shop (with the given shop settings), PIN, a small catalogue and grid; the owner's own
     * shop employee kept in session as after a PIN login; a printer attached if asked.
     */
    private void shopWithCatalogue(boolean printer, String settings) {
        // The counter is incremented before use, so the first call gets suffix 1.
        JsonObject owner = api.owner("sell" + (++shops) + "@shop.example", "secret1");
        String own = owner.get("accessToken").getAsString();
        shopId = api.shop(own, "Boulangerie " + shops).get("id").getAsInt();
        // Settings are written before the shop is read back on the next line, so the shop object
        // later passed to signedIn carries them.
        if (settings != null)
            api.call("PUT", "/services/shops-lite/" + shopId, settings, own);
        // Takes the first shop in the owner's list; this owner has made only this one.
        JsonObject shop = api.call("GET", "/services/shops", null, own).getAsJsonArray().get(0).getAsJsonObject();
        // The first listed shop employee is taken as the owner's own entry; setting its PIN
        // returns that entry with an access token, which then replaces the listed one.
        JsonObject entry = api.call("GET", "/services/shops/" + shopId + "/shop-employees", null, own)
                .getAsJsonArray().get(0).getAsJsonObject();
        entry = api.call("POST", "/services/shops/" + shopId + "/shop-employees/" + entry.get("id") + "/pin",
                "{\"pincode\":\"1234\"}", own).getAsJsonObject();
        se = entry.get("accessToken").getAsString();
        // Taxes and POS actions come preset by the backend, so their ids are looked up by name,
        // e.g. "TVA 5,5%" or "EXPRESS_CB", for use in the articles and the grid below.
        for (String list : new String[]{"taxes", "pos-actions"})
            for (JsonElement t : api.call("GET", "/api/v2/pos/" + list, null, se).getAsJsonArray())
                ids.put(t.getAsJsonObject().get("name").getAsString(), t.getAsJsonObject().get("id").getAsInt());
        // The discount and the category must exist before the articles that carry their ids. Promo
        // is 10 percent, so one 2.50 Chausson gives a Remise line of 0.25.
        post("discounts", "{\"name\":\"Promo\",\"amount\":10,\"isPercentage\":true}");
        post("custom-categories", "{\"name\":\"Viennoiseries\"}");
        // Shared JSON tail that closes an article with the 5.5% tax and the category; the
        // Croissant, Chausson and Cerises use it, so the category dialog lists those three.
        String viennoiserie = ",\"tax\":" + ids.get("TVA 5,5%") + ",\"customCategory\":" + ids.get("Viennoiseries") + "}";
        post("articles", "{\"name\":\"Croissant\",\"price\":1.2,\"barcode\":\"3760000000011\"" + viennoiserie);
        post("articles", "{\"name\":\"Chausson\",\"price\":2.5,\"discount\":" + ids.get("Promo") + viennoiserie);
        post("articles", "{\"name\":\"Café\",\"price\":1.5,\"barcode\":\"3760000000028\",\"tax\":" + ids.get("TVA 10%") + "}");
        // priceType 2 has no price, and the tests show it asking for an amount on a keypad;
        // priceType 3 at price 8 is sold by weight, so 1.250 kg gives 10.00.
        post("articles", "{\"name\":\"Gâteau\",\"priceType\":2,\"tax\":" + ids.get("TVA 20%") + "}");
        post("articles", "{\"name\":\"Cerises\",\"priceType\":3,\"price\":8" + viennoiserie);
        // Each pair is a tile type and the name whose id the tile shows; the array index becomes
        // the position, so tiles appear in this order with the four actions first.
        String[][] grid = {{"POS_ACTION", "EXPRESS_CASH"}, {"POS_ACTION", "EXPRESS_CB"}, {"POS_ACTION", "EXPRESS_CASH_NO_RENDER"},
                {"POS_ACTION", "ADD_USER"}, {"ARTICLE", "Croissant"}, {"ARTICLE", "Chausson"}, {"ARTICLE", "Café"},
                {"ARTICLE", "Gâteau"}, {"ARTICLE", "Cerises"}, {"CUSTOM_CATEGORY", "Viennoiseries"}, {"DISCOUNT", "Promo"}};
        JsonArray cells = new JsonArray();
        for (int i = 0; i < grid.length; i++) {
            JsonObject cell = new JsonObject();
            cell.addProperty("type", grid[i][0]);
            cell.addProperty("id", ids.get(grid[i][1]));
            cell.addProperty("position", i);
            cells.add(cell);
        }
        // Replaces the whole grid in one call with all eleven cells.
        api.call("PUT", "/api/v2/pos/custom-grid", cells.toString(), se);

        Context ctx = RuntimeEnvironment.getApplication();
        // The memory cache and the printed receipt list are static and outlive a test, so they are
        // emptied before the app starts; receipt(1) then means this test's first receipt.
        MemoryCache.clear();
        Printer.clearPrintedReceipts();
        signedIn(owner, shop, entry);
        // Parsed with DeserializationHandler's Gson and saved in the session before any activity
        // starts.
        SessionManager.saveReceiptInfo(ctx, DeserializationHandler.gson.fromJson(
                api.call("GET", "/api/v2/pos/receipt-info", null, se), ReceiptInfo.class));
        // Only the tests that read receipts pass true; the others never call receipt().
        if (printer)
            SessionManager.savePrinter(ctx, "BT:00:01:90:00:00:01", 0, "TM-T20");
    }

    /**
     * Creates one catalogue entry of kind what and records its returned id under its returned
     * name, so later JSON can refer to it through ids.
     */
    private void post(String what, String json) {
        JsonObject o = api.call("POST", "/api/v2/pos/" + what, json, se).getAsJsonObject();
        ids.put(o.get("name").getAsString(), o.get("id").getAsInt());
    }

    /** Starts the app from the launcher, which forwards the logged-in employee to the POS. */
    private static Activity launchPos() {
        // The splash screen must forward to POSActivity because a session is already saved; the
        // assertion fails the test otherwise.
        Activity pos = Ui.launch(SplashScreenActivity.class);
        assertEquals(POSActivity.class, pos.getClass());
        GridLayout grid = pos.findViewById(R.id.item_grid_layout);
        // The grid fills after launch; waiting until the first tile carries its item tag lets
        // tap() match names.
        Ui.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).getTag() != null);
        return pos;
    }

    /** The POS, with the session opened at 150 in the dialog it asks for. */
    private static Activity openPos() {
        Activity pos = launchPos();
        // The opening dialog shows while no cash session is open; the 150 typed here becomes the
        // opening fund used later in 150 + 4.95 + 1.2.
        View open = waitDialog(pos, "opening_closure_dialog_fragment").getView();
        ((EditText) open.findViewById(R.id.amount)).setText("150");
        open.findViewById(R.id.button).performClick();
        // The dialog leaves only once the open request was accepted.
        Ui.waitFor(() -> dialog(pos, "opening_closure_dialog_fragment") == null);
        return pos;
    }

    /**
     * Lets pending UI work run before the lookup, so a dialog just shown or just dismissed is seen
     * in its new state; returns null when no fragment has that tag.
     */
    private static DialogFragment dialog(Activity a, String tag) {
        Ui.settle();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits for both the fragment and its view, because callers go on to search inside getView().
     */
    private static DialogFragment waitDialog(Activity a, String tag) {
        Ui.waitFor(() -> dialog(a, tag) != null && dialog(a, tag).getView() != null);
        return dialog(a, tag);
    }

    /**
     * Searches from the window's decor view, which reaches views of the activity and its
     * fragments; views inside dialogs are reached through click(View, int).
     */
    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Settles after the click so the next assertion sees its effect; an id absent under root
     * throws NullPointerException.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Ui.settle();
    }

    /** Taps the grid tile of that item. */
    private static void tap(Activity pos, String name) {
        // Tiles are matched by the GenericItem in each cell's tag; action tiles match on their
        // action names, such as EXPRESS_CB or ADD_USER.
        GridLayout grid = pos.findViewById(R.id.item_grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            GenericItem item = (GenericItem) cell.getTag();
            if (item != null && name.equals(item.getName())) {
                // The click goes to the cell's first child.
                cell.getChildAt(0).performClick();
                Ui.settle();
                return;
            }
        }
        // The failure message lists the grid's texts.
        throw new AssertionError("no tile " + name + " in " + Ui.texts(grid));
    }

    /** Presses the keypad keys of a free amount dialog, e.g. "450" gives 4.50. */
    private static void keys(View keypad, String digits) {
        // Index i holds the id of key i, so each char picks its key through c - '0'; only digits
        // are valid, anything else indexes outside the array.
        int[] keys = {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4, R.id.calc_5, R.id.calc_6,
                R.id.calc_7, R.id.calc_8, R.id.calc_9};
        // The keypad places the decimals: "450" shows 4.50 for a price, while "1250" is read as
        // 1.250 kg for a weighed article.
        for (char c : digits.toCharArray())
            keypad.findViewById(keys[c - '0']).performClick();
    }

    /**
     * Waits for rows, then builds each row view through the adapter and clicks the first one whose
     * texts contain text; fails when none does.
     */
    private static void pickRow(ListView list, String text) {
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Ui.texts(row).toString().contains(text)) {
                // Position and id are both passed as i.
                list.performItemClick(row, i, i);
                Ui.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The cart as a flat list of texts, e.g. [2x, Croissant, 2.40€, Remise, - 0.25€]; a line shows
     * quantity and quantity times unit price, and the discount has its own Remise line.
     */
    private static List<String> cart(Activity pos) {
        Ui.settle();
        return Ui.texts(pos.findViewById(R.id.list_view_cart));
    }

    /**
     * Label of the checkout button, which shows the cart total such as "22.60 €".
     */
    private static String checkout(Activity pos) {
        return ((TextView) pos.findViewById(R.id.cart_checkout)).getText().toString();
    }

    /** The newest order the backend stored. */
    private JsonObject lastOrder() {
        // Read with the employee token; element 0 is taken as the newest.
        return api.call("GET", "/api/v2/pos/orders", null, se).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * count is 1-based and counts receipts since shopWithCatalogue cleared the list; waits until
     * that many exist.
     */
    private static String receipt(int count) {
        Ui.waitFor(() -> Printer.getPrintedReceipts().size() >= count);
        return Printer.getPrintedReceipts().get(count - 1);
    }

    /**
     * A receipt row: label left-aligned in 26 columns, a space, then the amount in 10 columns with
     * two decimals and a euro sign; Locale.US keeps the dot separator.
     */
    private static String row(String label, double amount) {
        return String.format(Locale.US, "%-26s %10.2f€", label, amount);
    }

    /** The printed receipt shows the stored order's lines, discount, totals, taxes and payments. */
    private static void assertReceiptShows(JsonObject order, String receipt) {
        // excl, discount and tax sum the stored order lines; printedTax sums the amounts read back
        // from the receipt's tax table.
        double excl = 0, discount = 0, tax = 0, printedTax = 0;
        for (JsonElement e : order.getAsJsonArray("orderArticles")) {
            JsonObject l = e.getAsJsonObject();
            // One receipt line per order line: quantity in 3 columns, upper-case name in 26, then
            // the line's priceIncludingTax in 6 with two decimals.
            assertTrue(receipt, receipt.contains(String.format(Locale.US, "%3d %-26s %6.2f€", l.get("quantity").getAsInt(),
                    l.get("name").getAsString().toUpperCase(), l.get("priceIncludingTax").getAsDouble())));
            excl += l.get("totalExcludingTax").getAsDouble();
            discount += l.get("totalDiscount").getAsDouble();
            tax += l.get("totalTax").getAsDouble();
        }
        // The tax table is the text between the TAXES heading and the Total TTC row; if either is
        // missing, substring throws.
        String taxes = receipt.substring(receipt.indexOf("TAXES"), receipt.indexOf("Total TTC"));
        // Only lines with a percent sign are rate lines; the regex keeps the last number before
        // the trailing euro sign.
        for (String line : taxes.split("\n"))
            if (line.contains("%"))
                printedTax += Double.parseDouble(line.replaceAll(".*\\s([0-9.]+)€$", "$1"));
        // The 0.011 tolerance allows one cent of rounding between per-line and per-rate tax.
        assertEquals(tax, printedTax, 0.011);
        assertTrue(receipt, receipt.contains(row("Total HT", excl)));
        assertTrue(receipt, receipt.contains(row("Total TTC", order.get("total").getAsDouble())));
        // Comparing booleans checks both ways: the promotion row with that amount is printed when
        // the order has a discount, and absent when it has none.
        assertEquals(discount > 0, receipt.contains(row("TOTAL PROMOTION", discount)));
        // The stored total must equal excluding-tax plus tax within a cent.
        assertEquals(order.get("total").getAsDouble(), excl + tax, 0.011);
        // Payments print one line per mode.
        Map<Integer, Double> paid = new HashMap<>();
        // Several payments in one mode, such as two credit notes, are summed per mode, e.g. 3 + 2
        // = 5 for mode 4.
        for (JsonElement e : order.getAsJsonArray("orderPaymentModes"))
            paid.merge(e.getAsJsonObject().get("paymentMode").getAsInt(), e.getAsJsonObject().get("amount").getAsDouble(), Double::sum);
        // Only the amount column is matched, not the mode's label.
        for (double amount : paid.values())
            assertTrue(receipt, receipt.contains(String.format(Locale.US, "%10.2f€", amount)));
    }

    /** This shop's rows of one of the backend stand-in's tables (for what no route reads back). */
    private List<JsonObject> stored(String table) {
        // Reads the backend's private db field, then the named table field inside it, then calls
        // that table's all method; each member is private, hence setAccessible.
        try {
            java.lang.reflect.Field db = Backend.class.getDeclaredField("db");
            db.setAccessible(true);
            Object store = db.get(backend);
            java.lang.reflect.Field t = store.getClass().getDeclaredField(table);
            t.setAccessible(true);
            java.lang.reflect.Method all = t.get(store).getClass().getDeclaredMethod("all");
            all.setAccessible(true);
            List<JsonObject> rows = new ArrayList<>();
            // Rows without a _shop key are kept along with this shop's rows.
            for (Object row : (List<?>) all.invoke(t.get(store)))
                if (!((JsonObject) row).has("_shop") || ((JsonObject) row).get("_shop").getAsInt() == shopId)
                    rows.add((JsonObject) row);
            return rows;
        } catch (ReflectiveOperationException e) {
            // A missing field or method, or a failing call, turns into an unchecked failure of the
            // test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the session through the dialog, covering a missing amount, a session already open
     * elsewhere, and a relaunch once it is open.
     */
    @Test
    public void sessionOpensWithTheOpeningAmount() {
        shopWithCatalogue(false, null);
        Activity pos = launchPos();
        View open = waitDialog(pos, "opening_closure_dialog_fragment").getView();
        EditText amount = open.findViewById(R.id.amount);
        // With the amount left empty, the field gets an error and the backend status stays CLOSED.
        click(open, R.id.button);
        assertNotNull(amount.getError());
        assertEquals("CLOSED", api.call("GET", "/api/v2/pos/pos-sessions/status", null, se).getAsJsonObject().get("status").getAsString());

        // Another till opened a session meanwhile: the refusal is shown and the button works again.
        api.call("POST", "/api/v2/pos/pos-sessions/open", "{\"openingAmount\":20,\"cashRegisterIdentifier\":\"u\"}", se);
        // 150.50 stays in the field through the refused try, so the session finally opened carries
        // 150.5.
        amount.setText("150.50");
        click(open, R.id.button);
        assertEquals("Une session de caisse est déjà ouverte", ShadowToast.getTextOfLatestToast());
        assertTrue(open.findViewById(R.id.button).isEnabled());
        // Once the other session is closed, the same dialog retries without retyping.
        api.call("POST", "/api/v2/pos/pos-sessions/close", "{\"realCashFund\":20}", se);
        click(open, R.id.button);
        Ui.waitFor(() -> dialog(pos, "opening_closure_dialog_fragment") == null);
        JsonObject session = api.call("GET", "/api/v2/pos/pos-sessions/x-receipt", null, se).getAsJsonObject();
        assertEquals(150.5, session.get("openingAmount").getAsDouble(), 0.001);
        // The session carries this device's identifier from SessionManager, not the "u" used by
        // the API call above.
        assertEquals(SessionManager.getUniqueMachineIdentifier(pos), session.get("cashRegisterIdentifier").getAsString());

        // Once open, the next start goes straight to the register.
        pos.finish();
        // launchPos checks for POSActivity again; with the session still open, no opening dialog
        // appears.
        Activity again = launchPos();
        assertNull(dialog(again, "opening_closure_dialog_fragment"));
    }

    /**
     * Totals from the catalogue: 3 Croissants 3.60, 2 Chaussons 5.00, the Gâteau at 4.50 and 1.250
     * kg of Cerises at 8 giving 10.00, less 10% of 5.00 = 0.50, make 22.60.
     */
    @Test
    public void gridRingsUpArticlesCategoriesDiscountsAndActions() {
        shopWithCatalogue(true, null);
        Activity pos = openPos();
        tap(pos, "Croissant");
        tap(pos, "Croissant");
        tap(pos, "Chausson");
        // Two taps on one article merge into one 2x line; the Remise is 10% of 2.50.
        assertEquals("[2x, Croissant, 2.40€, 1x, Chausson, 2.50€, Remise, - 0.25€]", cart(pos).toString());

        // A variable price asks for the amount; validating 0 adds nothing.
        tap(pos, "Gâteau");
        View keypad = waitDialog(pos, "freeAmountDialogFragmentVariable").getView();
        // Validating the keypad untouched leaves the dialog open.
        click(keypad, R.id.calc_done);
        assertNotNull(dialog(pos, "freeAmountDialogFragmentVariable"));
        keys(keypad, "450");
        click(keypad, R.id.calc_done);
        assertNull(dialog(pos, "freeAmountDialogFragmentVariable"));
        // A weighed article asks for the weight: 1.250 kg at 8 €/kg.
        tap(pos, "Cerises");
        keypad = waitDialog(pos, "freeAmountDialogFragmentVariable").getView();
        keys(keypad, "1250");
        click(keypad, R.id.calc_done);

        // A category lists its articles, a discount the articles it applies to.
        tap(pos, "Viennoiseries");
        pickRow(waitDialog(pos, "CategoryArticlesListDialogFragment").getView().findViewById(R.id.article_list_view), "Croissant");
        tap(pos, "Promo");
        // Picking from the discount's list adds that article, so Chausson goes to 2x and the
        // Remise to 0.50.
        pickRow(waitDialog(pos, "DiscountArticlesListDialogFragment").getView().findViewById(R.id.article_list_view), "Chausson");
        assertEquals("[3x, Croissant, 3.60€, 2x, Chausson, 5.00€, 1x, Gâteau, 4.50€, 1.250kg, Cerises, 10.00€, Remise, - 0.50€]",
                cart(pos).toString());
        assertEquals("22.60 €", checkout(pos));

        // POS actions: a customer screen, and an express card sale of the cart.
        tap(pos, "ADD_USER");
        // getNextStartedActivity takes the intent off the queue; ADD_USER is checked by the
        // CustomerActivity it starts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), started.getComponent().getClassName());
        // EXPRESS_CB sells the whole cart by card in one step; the stored order shows payment mode
        // 2 and the cart empties.
        tap(pos, "EXPRESS_CB");
        String receipt = receipt(1);
        JsonObject order = lastOrder();
        assertEquals(22.6, order.get("total").getAsDouble(), 0.001);
        assertEquals(2, order.getAsJsonArray("orderPaymentModes").get(0).getAsJsonObject().get("paymentMode").getAsInt());
        assertReceiptShows(order, receipt);
        assertEquals("[]", cart(pos).toString());

        // Next customer: a weighed article picked twice from the category dialog is weighed at its own price each time.
        for (String weight : new String[]{"250", "100"}) {
            tap(pos, "Viennoiseries");
            pickRow(waitDialog(pos, "CategoryArticlesListDialogFragment").getView().findViewById(R.id.article_list_view), "Cerises");
            keypad = waitDialog(pos, "freeAmountDialogFragmentVariable").getView();
            keys(keypad, weight);
            click(keypad, R.id.calc_done);
        }
        assertEquals("[0.250kg, Cerises, 2.00€, 0.100kg, Cerises, 0.80€]", cart(pos).toString());
        // This sale's receipt is the second since the list was cleared.
        tap(pos, "EXPRESS_CB");
        order = lastOrder();
        assertEquals(2.8, order.get("total").getAsDouble(), 0.001);
        assertEquals(2, order.getAsJsonArray("orderArticles").size());
        assertReceiptShows(order, receipt(2));

        // A discount removed meanwhile (on another till, the app started again): its dialog is
        // closed before the refusal comes back.
        api.call("DELETE", "/api/v2/pos/discounts/" + ids.get("Promo"), null, se);
        MemoryCache.clear();
        Ui.during(() -> tap(pos, "Promo"), () -> waitDialog(pos, "DiscountArticlesListDialogFragment").dismiss());
        assertEquals("[]", cart(pos).toString());
    }

    /**
     * Two scans of the Croissant code, one of the Café code and one matching no article leave 2 ×
     * 1.20 + 1.50 = 3.90 in the cart.
     */
    @Test
    public void barcodeAddsTheArticleAndReportsUnknownCodes() {
        shopWithCatalogue(false, null);
        Activity pos = openPos();
        EditText field = pos.findViewById(R.id.barcode_input);
        String[] scans = {"3760000000011", "3760000000011", "3760000000028", "3769999999999"};
        for (String code : scans) {
            // The toast is reset so each wait ends only on this scan's toast or on a cart change.
            ShadowToast.reset();
            String before = cart(pos).toString();
            field.setText(code);
            // The main looper clock is advanced 60 ms before waiting, so handling of the typed
            // text that is posted with a delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Ui.waitFor(() -> !cart(pos).toString().equals(before) || ShadowToast.getTextOfLatestToast() != null);
        }
        // The field ends empty, and the last, unknown code leaves the not-found toast.
        assertEquals("", field.getText().toString());
        assertEquals("Code-barre non trouvé", ShadowToast.getTextOfLatestToast());
        assertEquals("[2x, Croissant, 2.40€, 1x, Café, 1.50€]", cart(pos).toString());
        assertEquals("3.90 €", checkout(pos));
    }

    @Test
    public void searchAndLibraryAddToTheCart() {
        shopWithCatalogue(false, null);
        Activity pos = openPos();
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        View search = waitDialog(pos, "search").getView();
        ListView found = search.findViewById(R.id.list_view_search);
        EditText text = search.findViewById(R.id.admin_list_search);
        // "caf" matches one article only.
        text.setText("caf");
        Ui.waitFor(() -> found.getAdapter().getCount() == 1);
        // Clearing the text clears the results.
        text.setText("");
        // Checked at once, without waiting, the cleared search shows no results.
        assertEquals(0, found.getAdapter().getCount());
        text.setText("caf");
        pickRow(found, "Café");
        // Picking a result adds it and closes the search dialog.
        assertNull(dialog(pos, "search"));

        pos.onOptionsItemSelected(new RoboMenuItem(R.id.list_all_items));
        // The library is a separate activity started from the POS; picking an article there
        // finishes it.
        Activity library = Ui.follow(pos);
        assertEquals(GenericItemLibraryFragmentActivity.class, library.getClass());
        pickRow(library.findViewById(R.id.article_list_view), "Chausson");
        assertTrue(library.isFinishing());
        // The categories tab shows a category's articles, which go to the cart the same way.
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.list_all_items));
        Activity tabs = Ui.follow(pos);
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(0);
        pickRow(tabs.findViewById(R.id.customcategory_list_view), "Viennoiseries");
        pickRow(tabs.findViewById(R.id.customcategory_content_container).findViewById(R.id.article_list_view), "Croissant");
        assertTrue(tabs.isFinishing());
        // Lines keep the order they were added in; 1.50 + 2.50 + 1.20 − 0.25 = 4.95.
        assertEquals("[1x, Café, 1.50€, 1x, Chausson, 2.50€, 1x, Croissant, 1.20€, Remise, - 0.25€]", cart(pos).toString());
        assertEquals("4.95 €", checkout(pos));

        // The shortcuts tab: a cleared search lists all the actions again.
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.list_all_items));
        Activity shortcuts = Ui.follow(pos);
        ((ViewPager) shortcuts.findViewById(R.id.pager)).setCurrentItem(3);
        ListView actions = shortcuts.findViewById(R.id.posaction_list_view);
        Ui.waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getCount() > 1);
        // The full count is taken first so clearing the filter can be compared with it.
        int all = actions.getAdapter().getCount();
        EditText find = ((View) actions.getParent()).findViewById(R.id.admin_list_search);
        // "client" filters the list to one action.
        find.setText("client");
        assertEquals(1, actions.getAdapter().getCount());
        find.setText("");
        assertEquals(all, actions.getAdapter().getCount());
    }

    @Test
    public void cartEditsAreRecordedAsTraceability() {
        shopWithCatalogue(false, null);
        Activity pos = openPos();
        tap(pos, "Croissant");
        tap(pos, "Chausson");
        tap(pos, "Café");
        ListView lines = pos.findViewById(R.id.list_view_cart);
        pickRow(lines, "Croissant");
        // Picking a cart line opens the line editor for it.
        View edit = waitDialog(pos, "EditCartItemDialogFragment").getView();
        EditText quantity = edit.findViewById(R.id.article_quantity);
        // An empty quantity confirmed with Done is refused and the line keeps its quantity of 1,
        // so the presses below go 1 → 2 → 3 → 2, each change one record.
        quantity.setText("");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(pos.getString(R.string.invalid_value), quantity.getError().toString());
        click(edit, R.id.plus_btn);
        click(edit, R.id.plus_btn);
        click(edit, R.id.minus_btn);
        assertEquals("2", quantity.getText().toString());
        // Typing over the selected quantity replaces it.
        quantity.getText().replace(0, 1, "50");
        assertEquals("50", quantity.getText().toString());
        // Closing with the cross drops the typed 50: no record has it, and the order keeps 2
        // Croissants.
        click(edit, R.id.ic_cross);
        pickRow(lines, "Café");
        // Removing the Café line records quantity 0 after 1.
        click(waitDialog(pos, "EditCartItemDialogFragment").getView(), R.id.remove_item_button);
        pickRow(lines, "Remise");
        View discounts = waitDialog(pos, "EditCartDiscountDialogFragment").getView();
        // The discount editor lists each discounted article with its discount, here Chausson's
        // 10%.
        assertEquals("[Chausson (Promo : - 10%), - 0.25€]", Ui.texts(discounts.findViewById(R.id.listview)).toString());
        click(discounts, R.id.btn_validate);
        assertEquals("[2x, Croissant, 2.40€, 1x, Chausson, 2.50€, Remise, - 0.25€]", cart(pos).toString());

        // The sale option label cycles through the shop's options.
        TextView option = pos.findViewById(R.id.label_sale_option);
        assertEquals("Sur place", option.getText().toString());
        // Each click moves to the next option; with two options the third label is the first
        // again.
        click(option, R.id.label_sale_option);
        assertEquals("A emporter", option.getText().toString());
        click(option, R.id.label_sale_option);
        assertEquals("Sur place", option.getText().toString());

        // The quantity changes are saved with the next order.
        tap(pos, "EXPRESS_CB");
        // Records reach the backend only with the sale, so the test waits until all four are
        // stored.
        Ui.waitFor(() -> stored("tracabilities").size() == 4);
        JsonObject order = lastOrder();
        // 2.40 + 2.50 − 0.25 = 4.65.
        assertEquals(4.65, order.get("total").getAsDouble(), 0.001);
        int croissant = ids.get("Croissant"), cafe = ids.get("Café");
        // Each row is article id, new quantity, previous quantity, in recording order; every
        // record is type 2 and points at this sale's order.
        int[][] details = {{croissant, 2, 1}, {croissant, 3, 2}, {croissant, 2, 3}, {cafe, 0, 1}};
        List<JsonObject> records = stored("tracabilities");
        for (int i = 0; i < 4; i++) {
            assertEquals(2, records.get(i).get("type").getAsInt());
            assertEquals(order.get("id"), records.get(i).get("order"));
            JsonObject detail = records.get(i).getAsJsonObject("detail");
            assertEquals(detail.toString(), details[i][0], detail.get("id").getAsInt());
            assertEquals(detail.toString(), details[i][1], detail.get("quantity").getAsInt());
            assertEquals(detail.toString(), details[i][2], detail.get("previousQuantity").getAsInt());
        }

        // Emptying the cart records what it held.
        tap(pos, "Café");
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_empty_cart));
        assertEquals("[]", cart(pos).toString());
        Ui.waitFor(() -> stored("tracabilities").size() == 5);
        JsonObject empty = stored("tracabilities").get(4);
        assertEquals(1, empty.get("type").getAsInt());
        assertEquals("[{\"id\":" + cafe + ",\"quantity\":1,\"price\":1.5}]", empty.get("detail").toString());
    }

    @Test
    public void expressSalesSaveAndPrintTheReceipt() {
        shopWithCatalogue(true, null);
        Activity pos = openPos();
        tap(pos, "Croissant");
        tap(pos, "Chausson");
        tap(pos, "Café");
        // Cash with change: the keypad opens on the total; less than the total is refused.
        tap(pos, "EXPRESS_CASH");
        View keypad = waitDialog(pos, "FreeAmountDialogFragment").getView();
        // The keypad opens on 1.20 + 2.50 + 1.50 − 0.25 = 4.95.
        assertEquals("4.95", ((TextView) keypad.findViewById(R.id.calc_screen)).getText().toString());
        click(keypad, R.id.calc_clear);
        // After clearing, "2" reads 0.02, below the total, so validating keeps the dialog and
        // saves no order.
        keys(keypad, "2");
        click(keypad, R.id.calc_done);
        assertNotNull(dialog(pos, "FreeAmountDialogFragment"));
        assertTrue(api.call("GET", "/api/v2/pos/orders", null, se).getAsJsonArray().isEmpty());
        // Three more zeros make "2000", that is 20.00; the change is 20 − 4.95 = 15.05.
        keys(keypad, "000");
        click(keypad, R.id.calc_done);
        String receipt = receipt(1);
        assertEquals("Vente effectuée. Rendu: 15.05€", ShadowToast.getTextOfLatestToast());
        JsonObject order = lastOrder();
        assertEquals(4.95, order.get("total").getAsDouble(), 0.001);
        assertEquals(20, order.getAsJsonArray("orderPaymentModes").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertReceiptShows(order, receipt);
        // The cash row shows the 20 handed over, not the total, next to the change row.
        assertTrue(receipt, receipt.contains(row("ESP", 20)) && receipt.contains(row("Rendu monnaie", 15.05)));
        Ui.waitFor(() -> lastOrder().get("printCount").getAsInt() == 1);
        assertEquals("[]", cart(pos).toString());

        // Cash without change: paid at the total, and the event tracked.
        tap(pos, "Croissant");
        // This action takes the exact total with no keypad.
        tap(pos, "EXPRESS_CASH_NO_RENDER");
        receipt = receipt(2);
        order = lastOrder();
        // The second order of this shop gets number 2.
        assertEquals(2, order.get("shopOrderNumber").getAsInt());
        assertEquals(1.2, order.getAsJsonArray("orderPaymentModes").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertReceiptShows(order, receipt);
        Ui.waitFor(() -> stored("events").toString().contains("CASH_EXPRESS"));
        JsonObject session = api.call("GET", "/api/v2/pos/pos-sessions/x-receipt", null, se).getAsJsonObject();
        // Both sales were cash, so the theoretical fund is 150 + 4.95 + 1.20 = 156.15, the amount
        // the close below reports.
        assertEquals(150 + 4.95 + 1.2, session.get("theoricalCashFund").getAsDouble(), 0.001);

        // The session was closed on another till: the refused sale keeps its cart.
        api.call("POST", "/api/v2/pos/pos-sessions/close", "{\"realCashFund\":156.15}", se);
        tap(pos, "Croissant");
        tap(pos, "EXPRESS_CB");
        // The refusal arrives asynchronously, so the test waits for its toast; the unsold
        // Croissant stays in the cart.
        Ui.waitFor(() -> "Une erreur est survenue pendant la vente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1x, Croissant, 1.20€]", cart(pos).toString());
    }

    /** Picks a payment mode on the payment list, types the amount and validates it. */
    private static void pay(Activity sale, int mode, String amount) {
        // The mode button is found from its own view, the amount goes into the shared amount
        // field, and btn_cash validates whatever mode was picked.
        click(sale.findViewById(mode), mode);
        ((EditText) sale.findViewById(R.id.amount)).setText(amount);
        click(sale, R.id.btn_cash);
    }

    private static String due(Activity sale) {
        // Remaining amount label, e.g. "4.15€".
        return ((TextView) sale.findViewById(R.id.amount_due)).getText().toString();
    }

    /** Rings up the four usual lines (6.15 €) and opens the checkout. */
    private static Activity checkoutOfFourLines(Activity pos) {
        // 2 × 1.20 + 2.50 + 1.50 − 0.25 = 6.15.
        for (String name : new String[]{"Croissant", "Croissant", "Chausson", "Café"})
            tap(pos, name);
        pos.findViewById(R.id.cart_checkout).performClick();
        // The checkout button starts SaleActivity, followed from the POS.
        Activity sale = Ui.follow(pos);
        assertEquals(SaleActivity.class, sale.getClass());
        assertEquals("6.15€", ((TextView) sale.findViewById(R.id.total)).getText().toString());
        return sale;
    }

    @Test
    public void checkoutTakesSeveralPaymentsAndGivesACreditNote() {
        // Enables meal tickets with policy 2; below, paying more than is due with one issues a
        // credit note.
        shopWithCatalogue(true, "{\"mealTicketEnabled\":true,\"mealTicketPolicy\":2}");
        Activity pos = openPos();
        // One click before checkout switches the sale option to "A emporter", which the order
        // stores.
        click(pos, R.id.label_sale_option);
        Activity sale = checkoutOfFourLines(pos);
        // The meal ticket button shows because the shop enabled it; the gift card button stays
        // hidden.
        assertEquals(View.VISIBLE, ((View) sale.findViewById(R.id.paymentmode_meal_ticket).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) sale.findViewById(R.id.paymentmode_gift_card).getParent()).getVisibility());

        // An empty or unreadable amount is refused on the field, and the button can be used again.
        pay(sale, R.id.paymentmode_card, "");
        EditText amount = sale.findViewById(R.id.amount);
        assertEquals(sale.getString(R.string.field_required), amount.getError().toString());
        assertTrue(sale.findViewById(R.id.btn_cash).isEnabled());
        // "." is not a number, so the field reports a format error.
        amount.setText(".");
        click(sale, R.id.btn_cash);
        assertEquals(sale.getString(R.string.wrong_format), amount.getError().toString());
        assertTrue(sale.findViewById(R.id.btn_cash).isEnabled());
        // A card cannot pay more than is due; a second try with less goes through.
        amount.setText("10");
        click(sale, R.id.btn_cash);
        assertEquals("Impossible de dépasser le restant dû avec ce type de paiement", ShadowToast.getTextOfLatestToast());
        ((EditText) sale.findViewById(R.id.amount)).setText("2");
        click(sale, R.id.btn_cash);
        assertEquals("4.15€", due(sale));
        // 1.15 by check leaves 3.00.
        pay(sale, R.id.paymentmode_check, "1.15");
        assertEquals("3.00€", due(sale));
        // A meal ticket above what is due gives a credit note (the shop's policy 2).
        pay(sale, R.id.paymentmode_meal_ticket, "5");
        Ui.waitFor(() -> sale.findViewById(R.id.finish_sale) != null);
        assertEquals("Avoir émis :", ((TextView) sale.findViewById(R.id.label_change)).getText().toString());
        assertEquals("2.00€", ((TextView) sale.findViewById(R.id.rest)).getText().toString());

        JsonObject order = lastOrder();
        assertEquals(6.15, order.get("total").getAsDouble(), 0.001);
        assertEquals("A emporter", order.getAsJsonObject("saleOption").get("name").getAsString());
        // Modes in payment order: card 2, check 3, meal ticket 5.
        assertEquals("[2,3,5]", modes(order));
        JsonObject note = order.getAsJsonObject("createdCreditNote");
        assertEquals(2, note.get("amount").getAsDouble(), 0.001);
        // The order and its credit note print on one job.
        String receipt = receipt(1);
        assertReceiptShows(order, receipt);
        // One print job holds the order, the credit note's amount and its barcode line.
        assertTrue(receipt, receipt.contains(row("Avoir émis", 2)) && receipt.contains("Avoir de :\n\n2.00€")
                && receipt.contains("[barcode " + note.get("barcode").getAsString() + "]"));

        // Finishing closes the checkout and empties the POS cart.
        click(sale, R.id.finish_sale);
        assertTrue(sale.isFinishing());
        assertEquals("[]", cart(pos).toString());
    }

    private static String modes(JsonObject order) {
        // Payment mode numbers in stored order as JSON text, e.g. "[2,3,5]".
        JsonArray modes = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("orderPaymentModes"))
            modes.add(e.getAsJsonObject().get("paymentMode"));
        return modes.toString();
    }

    private JsonObject customer() {
        // Creates the customer the invoice and credit note tests use; returns the backend's JSON
        // with its id.
        return api.call("POST", "/api/v2/pos/customers", "{\"firstname\":\"Jean\",\"lastname\":\"Martin\","
                + "\"email\":\"jean.martin@mail.example\",\"cellPhone\":\"0611223344\",\"gender\":\"Mr\"}", se).getAsJsonObject();
    }

    /** Scans a credit note barcode in the credit note dialog and waits for the answer. */
    private static EditText scanNote(Activity sale, String barcode) {
        // Clears any earlier error first, so the wait ends on this scan's answer: an error on the
        // field, or the dialog closing when the note is accepted.
        View dialog = waitDialog(sale, "UseCreditNoteDialogFragment").getView();
        EditText code = dialog.findViewById(R.id.barcode_input);
        code.setError(null);
        code.setText(barcode);
        Ui.waitFor(() -> code.getError() != null || dialog(sale, "UseCreditNoteDialogFragment") == null);
        return code;
    }

    @Test
    public void creditNotesFoundByTheirBarcodePay() {
        shopWithCatalogue(true, null);
        Activity pos = openPos();
        String customer = "/api/v2/pos/customers/" + customer().get("id") + "/creditnotes";
        // Two notes for the same customer, 3 and 2, both in payment mode 1.
        JsonObject first = api.call("POST", customer, "{\"amount\":3,\"paymentMode\":1}", se).getAsJsonObject();
        JsonObject second = api.call("POST", customer, "{\"amount\":2,\"paymentMode\":1}", se).getAsJsonObject();
        Activity sale = checkoutOfFourLines(pos);
        click(sale, R.id.paymentmode_credit);
        // A barcode matching no stored note is invalid.
        assertEquals("Cet avoir n'est pas valide", scanNote(sale, "2999999999999").getError().toString());
        // The 3.00 note is accepted with no error, leaving 6.15 − 3 = 3.15.
        assertNull(scanNote(sale, first.get("barcode").getAsString()).getError());
        assertEquals("3.15€", due(sale));
        // The same note coming back as a chosen result is refused too, and not counted.
        ((SaleActivity) sale).onActivityResult(SaleActivity.CODE_PAYMENT_CREDIT_NOTE, Activity.RESULT_OK,
                new Intent().putExtra("amount", 3f).putExtra("creditNoteId", first.get("id").getAsInt()));
        assertEquals("Cet avoir ne peut pas être utilisé", ShadowToast.getTextOfLatestToast());
        assertEquals("3.15€", due(sale));
        // The same note cannot pay twice; another one can.
        click(sale, R.id.paymentmode_credit);
        assertEquals("Cet avoir ne peut pas être utilisé plus d'une fois",
                scanNote(sale, first.get("barcode").getAsString()).getError().toString());
        ShadowToast.reset();
        // The 2.00 note goes through without a toast, leaving 1.15.
        scanNote(sale, second.get("barcode").getAsString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1.15€", due(sale));
        // The card pays exactly the rest, so the change is 0.00.
        pay(sale, R.id.paymentmode_card, "1.15");
        Ui.waitFor(() -> sale.findViewById(R.id.finish_sale) != null);
        assertEquals("Rendu monnaie :", ((TextView) sale.findViewById(R.id.label_change)).getText().toString());
        assertEquals("0.00€", ((TextView) sale.findViewById(R.id.rest)).getText().toString());

        JsonObject order = lastOrder();
        // Two credit note payments (mode 4), then the card (mode 2).
        assertEquals("[4,4,2]", modes(order));
        // Each used note reads status 2 afterwards.
        for (JsonObject note : new JsonObject[]{first, second})
            assertEquals(2, api.call("GET", "/api/v2/pos/credit-notes/" + note.get("id"), null, se).getAsJsonObject().get("status").getAsInt());
        String receipt = receipt(1);
        assertReceiptShows(order, receipt);
        // The credit note row sums both notes: 3 + 2 = 5.
        assertTrue(receipt, receipt.contains(row("AV", 5)));
    }

    @Test
    public void customerAttachedAndInvoiceMailed() {
        shopWithCatalogue(false, null);
        Activity pos = openPos();
        int customer = customer().get("id").getAsInt();
        Activity sale = checkoutOfFourLines(pos);
        pay(sale, R.id.paymentmode_card, "6.15");
        Ui.waitFor(() -> sale.findViewById(R.id.finish_sale) != null);
        AutoCompleteTextView search = sale.findViewById(R.id.search_customer);
        // The mail count is taken first so later checks look only at new mails.
        int mails = backend.mails().size();
        click(sale, R.id.send_bill);
        // Sending with no customer chosen sets a required-field error and sends nothing.
        assertEquals(sale.getString(R.string.field_required), search.getError().toString());
        assertEquals(mails, backend.mails().size());

        // A phone number written with slashes finds its customer.
        api.call("POST", "/api/v2/pos/customers", "{\"firstname\":\"Paul\",\"lastname\":\"Durand\",\"cellPhone\":\"06/12/34/56/78\"}", se);
        // A partial number typed with the same slashes gives exactly one suggestion.
        search.setText("06/12/34");
        Ui.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        assertTrue(search.getAdapter().getItem(0).toString().contains("Durand"));

        search.setText("Martin");
        Ui.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1
                && search.getAdapter().getItem(0).toString().contains("Martin"));
        // Calls the suggestion listener for row 0 directly, which puts the customer's e-mail in
        // the field.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("jean.martin@mail.example", search.getText().toString());
        click(sale, R.id.send_bill);
        Ui.waitFor(() -> backend.mails().size() > mails);
        // The first new mail is the invoice; it must show the recipient, the 6.15 total and the
        // −0.25 discount.
        String mail = backend.mails().get(mails);
        assertTrue(mail, mail.startsWith("To: jean.martin@mail.example") && mail.contains("Total TTC : 6.15 EUR")
                && mail.contains("Remises : -0.25 EUR"));
        // After sending, the checkout finishes on its own.
        Ui.waitFor(sale::isFinishing);
        assertEquals(sale.getString(R.string.invoice_sent), ShadowToast.getTextOfLatestToast());
        // The order is linked to the customer created at the start.
        assertEquals(customer, lastOrder().getAsJsonObject("customer").get("id").getAsInt());
        assertEquals("[]", cart(pos).toString());
    }

    @Test
    public void recreatedScreensKeepTheirCartAndARefusedSaleIsSavedOnceLater() {
        shopWithCatalogue(false, null);
        // Opens the session; its activity is set aside, and a controller-built POS is used so
        // recreate can be called.
        openPos();
        // The POS and the checkout recreated (a rotation) work on the grid, cart and payments shown.
        ActivityController<POSActivity> turnedPos = Robolectric.buildActivity(POSActivity.class);
        Ui.open(turnedPos);
        // Recreated before the grid is filled, so the wait below checks the rebuilt screen.
        turnedPos.recreate();
        Activity pos = turnedPos.get();
        GridLayout grid = pos.findViewById(R.id.item_grid_layout);
        Ui.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).getTag() != null);
        for (String name : new String[]{"Croissant", "Croissant", "Chausson", "Café"})
            tap(pos, name);
        // Recreated with four lines in the cart; the cart and its 6.15 total must survive.
        turnedPos.recreate();
        pos = turnedPos.get();
        assertEquals("[2x, Croissant, 2.40€, 1x, Chausson, 2.50€, 1x, Café, 1.50€, Remise, - 0.25€]", cart(pos).toString());
        assertEquals("6.15 €", ((TextView) pos.findViewById(R.id.cart_checkout)).getText().toString());
        pos.findViewById(R.id.cart_checkout).performClick();
        Ui.settle();
        // Built from the intent the checkout click started; peeking rather than taking leaves it
        // queued.
        ActivityController<SaleActivity> turnedSale = Robolectric.buildActivity(SaleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Ui.open(turnedSale);
        turnedSale.recreate();
        assertEquals("6.15€", ((TextView) turnedSale.get().findViewById(R.id.total)).getText().toString());
        // Paid and turned again, it stays on the sale's confirmation.
        pay(turnedSale.get(), R.id.paymentmode_card, "6.15");
        Ui.waitFor(() -> turnedSale.get().findViewById(R.id.finish_sale) != null);
        // Recreated after payment, the checkout must still show the finish button.
        turnedSale.recreate();
        Ui.settle();
        assertNotNull(turnedSale.get().findViewById(R.id.finish_sale));
        turnedSale.pause().stop().destroy();
        // After the controlled checkout is destroyed, another checkout for the same cart is
        // reached from the POS through Ui.follow.
        Activity sale = Ui.follow(pos);

        // The server refuses the sale (no open session); once opened, the next payment saves it with
        // its lines once.
        api.call("POST", "/api/v2/pos/pos-sessions/close", "{\"realCashFund\":150}", se);
        pay(sale, R.id.paymentmode_card, "6.15");
        Ui.waitFor(() -> "Aucune session de caisse ouverte".equals(ShadowToast.getTextOfLatestToast()));
        api.call("POST", "/api/v2/pos/pos-sessions/open", "{\"openingAmount\":100,\"cashRegisterIdentifier\":\"t\"}", se);
        // Back to the payment list (what Back on the card screen does).
        sale.getFragmentManager().popBackStackImmediate();
        // The refused card payment stays counted: the cash 1 comes after it, giving modes [2,1],
        // and the order is saved once with its three lines and a 6.15 total.
        pay(sale, R.id.paymentmode_cash, "1");
        Ui.waitFor(() -> sale.findViewById(R.id.finish_sale) != null);
        JsonObject order = lastOrder();
        assertEquals(3, order.getAsJsonArray("orderArticles").size());
        assertEquals(6.15, order.get("total").getAsDouble(), 0.001);
        assertEquals("[2,1]", modes(order));
    }
}
