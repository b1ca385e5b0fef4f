/*
 * Robolectric tests for the settings reached from the POS drawer, the owner's settings, the
 * printer screens and the dashboards, each run against a backend prepared by SessionTest.seed.
 * settings opens the drawer's settings screen. setting taps a row and returns the form fragment
 * placed in form_container, while settingScreen taps a row that starts another activity and
 * returns that activity. Results are checked both in the app's saved state through SessionManager
 * and on the backend through the API, using the owner token seed leaves in SessionTest.ownToken.
 * Several tests rebuild a screen with Ui.turned to check that no fragment is added twice.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.dialogs.AlertDialogFragment;
import com.galrolin.caisse.utils.SessionManager;
import com.epson.epos2.printer.Printer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.galrolin.caisse.SessionTest.dialog;
import static com.galrolin.caisse.SessionTest.seed;
import static com.galrolin.caisse.SessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, printer and dashboard jobs (F1-F7, G), from the POS drawer's settings and the owner's screens. */
public class SettingsTest extends AppTest {

    /**
     * Row 0 is the profile form, prefilled from the seeded employee.
     */
    @Test
    public void profileNamesAndPinAreChanged() {
        seed("f1@shop.example");
        Activity settings = settings();
        View form = setting(settings, 0);
        assertEquals("Marie", ((EditText) form.findViewById(R.id.tv_firstname)).getText().toString());
        ((EditText) form.findViewById(R.id.tv_lastname)).setText("");
        // An empty last name is refused with an error on that field.
        form.findViewById(R.id.btn_admin_validate).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.tv_lastname)).getError());
        ((EditText) form.findViewById(R.id.tv_firstname)).setText("Julie");
        ((EditText) form.findViewById(R.id.tv_lastname)).setText("Martin");
        form.findViewById(R.id.btn_admin_validate).performClick();
        // The save is done once the saved employee carries the new first name; the backend entry
        // is then checked for the last name.
        Ui.waitFor(() -> "Julie".equals(SessionManager.getShopEmployee(settings).getEmployee().getFirstname()));
        JsonObject me = entry();
        assertEquals("Martin", me.getAsJsonObject("employee").get("lastname").getAsString());

        form.findViewById(R.id.btn_change_pin).performClick();
        Ui.settle();
        View pin = dialog(settings, "change_pin").getView();
        ((EditText) pin.findViewById(R.id.old_pin)).setText("9999");
        ((EditText) pin.findViewById(R.id.new_pin)).setText("5678");
        pin.findViewById(R.id.btn_admin_validate).performClick();
        // An old PIN other than the seeded 1234 is refused.
        assertNotNull(((EditText) pin.findViewById(R.id.old_pin)).getError());
        ((EditText) pin.findViewById(R.id.old_pin)).setText("1234");
        ((EditText) pin.findViewById(R.id.new_pin)).setText("567");
        pin.findViewById(R.id.btn_admin_validate).performClick();
        // A three-digit new PIN is refused with the four-digit message.
        assertEquals(settings.getString(R.string.pin_code_4_digit), ((EditText) pin.findViewById(R.id.new_pin)).getError().toString());
        ((EditText) pin.findViewById(R.id.new_pin)).setText("5678");
        pin.findViewById(R.id.btn_admin_validate).performClick();
        // The valid change updates the saved employee first, then the backend entry is checked.
        Ui.waitFor(() -> "5678".equals(SessionManager.getShopEmployee(settings).getPin()));
        assertEquals("5678", entry().get("pin").getAsString());
    }

    @Test
    public void shopSettingsAreSavedToTheShop() {
        seed("f2@shop.example");
        Activity settings = settings();
        // Saved before the currencies have arrived: the name is sent with the shop's own currency.
        View[] early = new View[1];
        // Ui.during opens the shop form and, before its currencies arrive, renames the shop and
        // saves; the shop must keep its EUR currency.
        Ui.during(() -> early[0] = setting(settings, 1), () -> {
            ((EditText) early[0].findViewById(R.id.tv_shopname)).setText("Chez Paul");
            early[0].findViewById(R.id.btn_admin_validate).performClick();
        });
        Ui.waitFor(() -> "Chez Paul".equals(SessionManager.getShop(settings).getName()));
        assertEquals("EUR", api.call("GET", "/services/shops", null, SessionTest.ownToken).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("currency").get("code").getAsString());
        View form = setting(settings, 1);
        Spinner currencies = form.findViewById(R.id.currencies);
        // The currency spinner fills from a request; four currencies are expected.
        Ui.waitFor(() -> currencies.getAdapter() != null && currencies.getAdapter().getCount() == 4);
        ((EditText) form.findViewById(R.id.tv_shopname)).setText(" ");
        // A name made only of a space counts as empty and is refused.
        form.findViewById(R.id.btn_admin_validate).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.tv_shopname)).getError());

        ((EditText) form.findViewById(R.id.tv_shopname)).setText("Chez Julie");
        // Index 1 of the currency list is the one saved as USD, shown as "$".
        currencies.setSelection(1);
        ((Switch) form.findViewById(R.id.mealticket_enabled)).setChecked(true);
        // Turning meal tickets on reveals the meal-ticket policy choice.
        assertEquals(View.VISIBLE, form.findViewById(R.id.container_policy_mealticket).getVisibility());
        ((RadioButton) form.findViewById(R.id.mealticket_credit_note)).setChecked(true);
        ((Switch) form.findViewById(R.id.giftcard_enabled)).setChecked(true);
        // With the credit-note policy and gift cards on, the shop is saved with mealTicketPolicy
        // 2, giftCardEnabled true and giftCardPolicy 1.
        form.findViewById(R.id.btn_admin_validate).performClick();
        Ui.waitFor(() -> "Chez Julie".equals(SessionManager.getShop(settings).getName()));
        // A successful save shows an AlertDialogFragment.
        assertTrue(dialog(settings, "AlertDialogFragment") instanceof AlertDialogFragment);
        assertEquals("$", SessionManager.getShop(settings).getCurrency().getSymbol());
        JsonObject shop = api.call("GET", "/services/shops", null, SessionTest.ownToken).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Chez Julie", shop.get("name").getAsString());
        assertEquals("USD", shop.getAsJsonObject("currency").get("code").getAsString());
        assertEquals(2, shop.get("mealTicketPolicy").getAsInt());
        assertTrue(shop.get("giftCardEnabled").getAsBoolean());
        assertEquals(1, shop.get("giftCardPolicy").getAsInt());

        // Turned, the screen keeps one settings list
        Activity t = Ui.turned(SettingActivity.class, settings.getIntent());
        // Rebuilt by Ui.turned from the same intent, list_container still holds a single child.
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.list_container)).getChildCount());
    }

    @Test
    public void printerIsFoundAndTheNewReceiptHeaderIsPrintedOnTheNextReceipt() {
        String se = seed("f3@shop.example");
        // A sale is recorded so the sales screen has an order to reprint.
        SessionTest.order(se, SessionTest.articles(se), 1, 10);
        // Clears what Printer has recorded, so getLastPrinted only sees this test's prints.
        Printer.clearPrintedReceipts();
        // Row 2 opens the printer activity; with no printer saved, it says none is connected.
        Activity printer = settingScreen(settings(), 2);
        assertEquals(PrinterActivity.class, printer.getClass());
        assertEquals("Aucune imprimante connectée", text(printer, R.id.textView7));

        Ui.click(printer, R.id.btn_add_item);
        Dialog discovery = dialog(printer, "PrinterDiscoveryDialogFragment").getDialog();
        ListView found = discovery.findViewById(R.id.printers_listview);
        // Discovery lists two printers; validating saves the chosen one's address and model.
        Ui.waitFor(() -> found.getAdapter().getCount() == 2);
        discovery.findViewById(R.id.btn_admin_validate).performClick();
        Ui.settle();
        assertEquals("TCP:127.0.0.1", SessionManager.getPrinterMacAddress(printer));
        assertEquals(Integer.valueOf(6), SessionManager.getPrinterModel(printer));   // TM-T20 series

        // After the choice, the receipt info dialog opens with the shop's name as the default
        // header.
        View receipt = dialog(printer, "ReceiptInfoDialogFragment").getView();
        Ui.waitFor(() -> "Chez Marie".equals(((EditText) receipt.findViewById(R.id.tv_header)).getText().toString()));
        ((EditText) receipt.findViewById(R.id.tv_header)).setText("Boulangerie Marie");
        ((EditText) receipt.findViewById(R.id.tv_footer)).setText("A bientot");
        ((EditText) receipt.findViewById(R.id.tv_receipt_registration)).setText("RCS Paris 123");
        // Saving the receipt info stores it on the backend, and the screen then shows the printer
        // as connected.
        receipt.findViewById(R.id.button_check).performClick();
        Ui.waitFor(() -> "TM-T20II (stand-in) connectée".equals(text(printer, R.id.textView7)));
        assertEquals("TM-T20II (stand-in)", text(printer, R.id.printername));
        JsonObject stored = api.call("GET", "/api/v2/pos/receipt-info", null, se).getAsJsonObject();
        assertEquals("Boulangerie Marie", stored.get("receiptHeader").getAsString());
        // Turned, the screen keeps one printer panel
        assertEquals(((ViewGroup) printer.findViewById(R.id.frame_container)).getChildCount(),
                ((ViewGroup) Ui.turned(PrinterActivity.class, printer.getIntent()).findViewById(R.id.frame_container)).getChildCount());

        // The next receipt: a sale reprinted from the sales screen.
        Activity sales = SessionTest.drawer(printer, R.string.sales);
        ExpandableListView orders = sales.findViewById(R.id.expandables_orders);
        // This test's single sale is the only order group.
        Ui.waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == 1);
        // Clicking position 1 opens the order's detail, whose total then loads.
        orders.performItemClick(null, 1, 0);
        Ui.waitFor(() -> text(sales, R.id.order_total) != null);
        Ui.click(sales, R.id.order_print);
        // The reprinted ticket must hold the new header, footer and registration number, and the
        // article name in capitals.
        Ui.waitFor(() -> Printer.getLastPrinted() != null);
        String ticket = Printer.getLastPrinted();
        assertTrue(ticket, ticket.contains("Boulangerie Marie") && ticket.contains("A bientot")
                && ticket.contains("RCS Paris 123") && ticket.contains("CROISSANT"));

        // The printer selection screen takes a TM-P60II as its own series, not as a TM-P60.
        Activity selection = Ui.launch(com.galrolin.caisse.printer.EpsonPrinterActivity.class);
        // Discovery starts another activity; receiveResult returns its result as if a printer with
        // this target and name had been picked.
        Ui.click(selection, R.id.btnDiscovery);
        Intent p60 = new Intent().putExtra(selection.getString(R.string.title_target), "BT:00:01:90:00:00:02")
                .putExtra(selection.getString(R.string.title_name), "TM-P60II");
        shadowOf(selection).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, p60);
        assertEquals(Integer.valueOf(4), SessionManager.getPrinterModel(selection));
    }

    @Test
    public void testPageIsPrintedAndThePrinterRemoved() {
        seed("f5@shop.example");
        // Saves an address, model 6 and name directly, skipping discovery.
        SessionManager.savePrinter(RuntimeEnvironment.getApplication(), "TCP:127.0.0.1", 6, "TM-T20II (stand-in)");
        Printer.clearPrintedReceipts();
        Activity printer = settingScreen(settings(), 2);
        assertEquals("TM-T20II (stand-in)", text(printer, R.id.printername));
        // Tapping the printer row opens its options dialog.
        Ui.click(printer, R.id.container_printer);
        Dialog options = dialog(printer, "PrinterInfoDialogFragment").getDialog();
        options.findViewById(R.id.printsample).performClick();
        Ui.waitFor(() -> Printer.getLastPrinted() != null);
        assertTrue(Printer.getLastPrinted().contains(printer.getString(R.string.print_test_ticket)));
        // Delete clears the saved address and hides the printer row.
        options.findViewById(R.id.delete).performClick();
        Ui.settle();
        assertNull(SessionManager.getPrinterMacAddress(printer));
        assertEquals(View.GONE, printer.findViewById(R.id.container_printer).getVisibility());

        // Adding one again first asks for the shop's registration number on the receipt.
        Ui.click(printer, R.id.btn_add_printer);
        // This shop has no registration number saved, so adding a printer shows a toast and opens
        // no discovery dialog.
        assertEquals(printer.getString(R.string.fill_registration_before_print), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(printer, "PrinterDiscoveryDialogFragment"));
    }

    @Test
    public void launchOnStartUpAndScreenTimeoutAreSet() {
        seed("f6@shop.example");
        Activity settings = settings();
        setting(settings, 3);   // opened twice: the first one's label is no longer refreshed
        View form = setting(settings, 3);
        // select_lock_time opens a list of delays.
        Ui.click(settings, R.id.select_lock_time);
        ListView times = dialog(settings, "change_lockscreen_time").getView().findViewById(R.id.admin_item_list);
        // Item 1 is 15 minutes, written to the system setting as 15 x 60 x 1000 = 900000 ms.
        times.performItemClick(null, 1, 1);
        Ui.settle();
        assertEquals(900000, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("15 minutes", text(settings, R.id.select_lock_time));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Application app = RuntimeEnvironment.getApplication();
        // Clears the started activities so the null check below only sees what the receiver
        // starts.
        shadowOf(app).clearNextStartedActivities();
        new LaunchOnStartUp().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());   // off until switched on
        ((Switch) form.findViewById(R.id.switch_launch_onstartup)).setChecked(true);
        // Once the switch is on, the same boot broadcast starts POSActivity.
        new LaunchOnStartUp().onReceive(app, boot);
        assertEquals(POSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A new settings screen shows the switch still on, so the choice was stored.
        assertTrue(((Switch) setting(Ui.launch(SettingActivity.class), 3).findViewById(R.id.switch_launch_onstartup)).isChecked());
    }

    @Test
    public void ownerPasswordIsAskedToDisconnectTheShop() {
        seed("f7@shop.example");
        Context c = RuntimeEnvironment.getApplication();
        // With employee and shop cleared, the splash screen leads to the shop chooser; the shop is
        // kept to restore later.
        SessionManager.saveShopEmployee(null, c);
        Shop shop = SessionManager.getShop(c);
        SessionManager.saveShop(null, c);
        Activity shops = Ui.launch(SplashScreenActivity.class);
        assertEquals(ChooseShopActivity.class, shops.getClass());
        // The shop chooser's settings menu item opens the owner's settings.
        shops.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Activity owner = Ui.follow(shops);
        assertEquals(OwnerSettingActivity.class, owner.getClass());
        ((Switch) setting(owner, 0).findViewById(R.id.switch_owner_password_shop)).setChecked(true);
        assertTrue(SessionManager.isOwnerPasswordNeededForShopDisconnection(owner));
        // Turned, the owner's screen keeps one list, of the owner's settings
        Activity t = Ui.turned(OwnerSettingActivity.class, owner.getIntent());
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.list_container)).getChildCount());
        assertNotNull(setting(t, 0).findViewById(R.id.switch_owner_password_shop));

        // With the shop restored, the splash screen leads to the employee chooser.
        SessionManager.saveShop(shop, c);
        Activity employees = Ui.launch(SplashScreenActivity.class);
        assertEquals(ChooseEmployeesActivity.class, employees.getClass());
        // With the switch on, going back from the employee chooser asks for the owner's password.
        employees.onBackPressed();
        Ui.settle();
        View ask = dialog(employees, "ShopDisconnectionDialogFragment").getView();
        ((EditText) ask.findViewById(R.id.password)).setText("wrong");
        ask.findViewById(R.id.btn_admin_validate).performClick();
        // A wrong password gives a field error and the shop stays saved.
        Ui.waitFor(() -> ((EditText) ask.findViewById(R.id.password)).getError() != null);
        assertNotNull(SessionManager.getShop(employees));
        ((EditText) ask.findViewById(R.id.password)).setText("secret1");
        // secret1, the password seed gave the owner, disconnects the shop and returns to the shop
        // chooser.
        ask.findViewById(R.id.btn_admin_validate).performClick();
        Ui.waitFor(() -> SessionManager.getShop(employees) == null);
        assertEquals(ChooseShopActivity.class, Ui.follow(employees).getClass());
    }

    @Test
    public void dashboardsLoadTheBackOfficeWithTheOwnerToken() {
        seed("g@shop.example");
        // The expected address carries the owner token from seed, the default locale's language
        // and the owner's email as query parameters.
        String url = "https://backoffice.pos-vendor.example/#dashboard?token=" + SessionTest.ownToken + "&lang="
                + Locale.getDefault().getLanguage() + "&owner_email=g@shop.example";
        // Reached from the employee's drawer, the dashboard is StatsShopEmployeeActivity.
        Activity employee = SessionTest.drawer(Ui.launch(SplashScreenActivity.class), R.string.dashboard);
        assertEquals(StatsShopEmployeeActivity.class, employee.getClass());
        assertEquals(url, shadowOf((WebView) employee.findViewById(R.id.stats_webview)).getLastLoadedUrl());

        // With employee and shop cleared, the splash and drawer are the owner's, and the owner's
        // StatsActivity must load the same address.
        SessionManager.saveShopEmployee(null, employee);
        SessionManager.saveShop(null, employee);
        Activity owner = SessionTest.drawer(Ui.launch(SplashScreenActivity.class), R.string.dashboard);
        assertEquals(StatsActivity.class, owner.getClass());
        assertEquals(url, shadowOf((WebView) owner.findViewById(R.id.stats_webview)).getLastLoadedUrl());
    }

    /** The shop employee's entry as the backend holds it. */
    private static JsonObject entry() {
        // Reads the first employee entry of the seeded shop with the owner's token, the entry seed
        // gave the PIN to.
        return api.call("GET", "/services/shops/" + SessionTest.shopId + "/shop-employees", null, SessionTest.ownToken)
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** From the start (the POS, as after the PIN login), the drawer's settings. */
    static Activity settings() {
        // Starts from the splash screen, which leads to the POS screen as seed left the app signed
        // in.
        Activity settings = SessionTest.drawer(Ui.launch(SplashScreenActivity.class), R.string.settings);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /** Taps a row of the settings list that opens a screen, and returns that screen. */
    static Activity settingScreen(Activity a, int row) {
        // The list is found inside list_container; the row index is passed as both position and
        // id.
        ListView list = a.findViewById(R.id.list_container).findViewById(R.id.admin_item_list);
        list.performItemClick(null, row, row);
        return Ui.follow(a);
    }

    /** Taps a row of the settings list and returns the form it shows. */
    static View setting(Activity a, int row) {
        ListView list = a.findViewById(R.id.list_container).findViewById(R.id.admin_item_list);
        list.performItemClick(null, row, row);
        Ui.settle();
        // After settling, returns the view of whatever fragment is now in form_container; a row
        // that opens no form there makes this throw.
        return a.getFragmentManager().findFragmentById(R.id.form_container).getView();
    }
}
