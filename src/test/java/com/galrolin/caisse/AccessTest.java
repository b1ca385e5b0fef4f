/*
 * Robolectric tests that drive the app's start screens through real clicks, typing and started
 * intents, against a backend reached through api.call and inspected through backend. Each test
 * stores the session state it needs with SessionManager, launches SplashScreenActivity or another
 * screen, and checks both the screen reached and what the backend or the SessionManager then
 * holds. The helpers at the bottom wait for asynchronous work, find grid cells by their label and
 * tap the PIN pad. They also read or insert backend rows by reflection on its db field, for rows
 * that no owner call can create.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.dialogs.PremiumDialogFragment;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Access jobs (A1-A12, G): sign-up, login, shops, employees, the start screens. */
public class AccessTest extends AppTest {

    /**
     * A wrong password must leave no owner in SessionManager; only the second attempt, with the
     * right password, moves on to the shop chooser with the owner stored.
     */
    @Test
    public void ownerLogsInAndLandsOnTheShopChooser() {
        api.owner("a1@shop.example", "secret1");
        Activity splash = Ui.launch(SplashScreenActivity.class);
        Activity login = Ui.follow(clickOn(splash, R.id.landing_button_connect));
        assertEquals(LoginActivity.class, login.getClass());
        Ui.type(login, R.id.login_edittext_email, "a1@shop.example");
        Ui.type(login, R.id.login_edittext_password, "wrong");
        Ui.click(login, R.id.login_button_login);
        toast("Email ou mot de passe incorrect");
        assertEquals(null, SessionManager.getOwner(login));

        Ui.type(login, R.id.login_edittext_password, "secret1");
        Ui.click(login, R.id.login_button_login);
        Activity next = next(login);
        assertEquals(ChooseShopActivity.class, next.getClass());
        assertEquals("a1@shop.example", SessionManager.getOwner(next).getEmail());
    }

    @Test
    public void ownerResetsThePasswordAndComesBackThroughTheLink() {
        // The email typed on the login form must carry over into the forgot-password field. An
        // unknown address gets the server's message as a toast before a known one is accepted.
        api.owner("a2@shop.example", "old-pass");
        Activity login = Ui.follow(clickOn(Ui.launch(SplashScreenActivity.class), R.id.landing_button_connect));
        Ui.type(login, R.id.login_edittext_email, "nobody@shop.example");
        clickOn(login, R.id.login_textview_forgotpassword);
        Ui.settle();
        assertEquals("nobody@shop.example", text(login, R.id.forgot_password_edittext_email));
        Ui.click(login, R.id.forgot_password_button_send);
        toast("Unknown email");
        Ui.type(login, R.id.forgot_password_edittext_email, "a2@shop.example");
        Ui.click(login, R.id.forgot_password_button_send);
        toast(login.getString(R.string.request_password_has_been_sent));

        // Opened with ACTION_LOGIN and turned: the login form is there and its link still works
        ActivityController<LoginActivity> turned = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_LOGIN).setClass(app(), LoginActivity.class));
        // The screen is recreated as on a rotation, to check that the forgot-password link is
        // still wired after the activity is rebuilt.
        Ui.open(turned);
        turned.recreate();
        Ui.settle();
        Ui.type(turned.get(), R.id.login_edittext_email, "a2@shop.example");
        clickOn(turned.get(), R.id.login_textview_forgotpassword);
        Ui.settle();
        assertEquals("a2@shop.example", text(turned.get(), R.id.forgot_password_edittext_email));

        // The mailed reset link, with the new password appended to its path, answers with a
        // location. Opening that location as an ACTION_VIEW intent on LoginActivity must log the
        // owner in and reach the shop chooser.
        String location = api.call("GET", path(api.mailedLink("/reset-password?")) + "new-pass", null, null).getAsString();
        Activity back = Ui.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(location), app(), LoginActivity.class));
        Activity shops = reach(back, ChooseShopActivity.class);
        assertEquals("a2@shop.example", SessionManager.getOwner(shops).getEmail());
        // The backend itself must now accept the new password.
        api.call("POST", "/services/login", "{\"email\":\"a2@shop.example\",\"password\":\"new-pass\"}", null);
        assertEquals(200, api.status);
    }

    /**
     * Signing up without ticking the terms checkbox only shows the accept_cgu toast. Once the
     * checkbox is ticked, the confirmation screen appears and the stored owner is not enabled yet.
     */
    @Test
    public void ownerSignsUpAndConfirmsTheEmail() {
        Activity reg = Ui.follow(clickOn(Ui.launch(SplashScreenActivity.class), R.id.landing_button_createaccount));
        assertEquals(RegisterActivity.class, reg.getClass());
        Ui.type(reg, R.id.register_edittext_firstname, "Paul");
        Ui.type(reg, R.id.register_edittext_lastname, "Martin");
        Ui.type(reg, R.id.register_edittext_email, "a3@shop.example");
        Ui.type(reg, R.id.register_edittext_password, "pass3");
        Ui.click(reg, R.id.register_button_next);
        toast(reg.getString(R.string.accept_cgu));
        ((CheckBox) reg.findViewById(R.id.cgu)).setChecked(true);
        Ui.click(reg, R.id.register_button_next);
        Ui.waitFor(() -> reg.findViewById(R.id.check_confirmation_email) != null);
        assertFalse(SessionManager.getOwner(reg).isEnabled());

        Ui.click(reg, R.id.check_confirmation_email);
        toast(reg.getString(R.string.your_email_is_not_confirmed));
        Ui.click(reg, R.id.resend_confirmation_email);
        toast(reg.getString(R.string.email_has_been_send_to_confirm_your_address));
        // Two mails to the new address are counted: the one sent at sign-up and the one sent by
        // the resend button.
        assertEquals(2, backend.mails().stream().filter(m -> m.startsWith("To: a3@")).count());

        // Logging in before the confirmation leads to a shop chooser that the backend keeps empty.
        Activity login = Ui.launch(LoginActivity.class);
        Ui.type(login, R.id.login_edittext_email, "a3@shop.example");
        Ui.type(login, R.id.login_edittext_password, "pass3");
        Ui.click(login, R.id.login_button_login);
        assertEquals(ChooseShopActivity.class, next(login).getClass());
        toast(reg.getString(R.string.email_not_confirmed));

        String location = api.call("GET", path(api.mailedLink("/confirm?")), null, null).getAsString();
        assertTrue(location.startsWith("caisse://backFromConfirmationEmail?token="));
        Ui.click(reg, R.id.check_confirmation_email);
        assertEquals(ChooseShopActivity.class, next(reg).getClass());
        // The confirmed owner is kept: the next start goes straight to the shop chooser.
        assertEquals(ChooseShopActivity.class, Ui.launch(SplashScreenActivity.class).getClass());
        // The link back into the app logs in the same way.
        SessionManager.logout(reg);
        Activity link = Ui.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(location), app(), RegisterActivity.class));
        reach(link, ChooseShopActivity.class);
        assertTrue(SessionManager.getOwner(reg).isEnabled());
    }

    @Test
    public void ownerPicksAShopAndAReadOnlyShopOpensThePremiumDialog() throws Exception {
        // The owner's shop row is copied, renamed and marked readonly, then inserted, so the
        // chooser must list two shops.
        JsonObject owner = confirmed("a4@shop.example", "pass4");
        JsonObject shop = api.shop(token(owner), "Boulangerie Martin");
        JsonObject old = rows("shops").get(shop.get("id").getAsInt()).deepCopy();
        old.addProperty("name", "Ancienne boutique");
        old.addProperty("readonly", true);
        insert("shops", old);
        SessionManager.saveOwner(as(owner, Employee.class), app());
        Activity chooser = Ui.launch(SplashScreenActivity.class);
        assertEquals(ChooseShopActivity.class, chooser.getClass());
        GridView grid = chooser.findViewById(R.id.choose_shops_listview_shops);
        Ui.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the read-only shop must open the premium dialog (found under this tag) and store
        // no shop. Its premium button opens a page that auto-logs in with the owner's own
        // shop-employee token and asks for the premium page.
        tap(grid, cell(grid, R.id.grid_shop_item_label, "Ancienne boutique"));
        PremiumDialogFragment premium = (PremiumDialogFragment) dialog(chooser, "ChangePasswordDialogFragment");
        assertNull(SessionManager.getShop(chooser));
        premium.getView().findViewById(R.id.btn_premium).performClick();
        Ui.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String page = shadowOf(app()).getNextStartedActivity().getDataString();
        assertTrue(page, page.contains("/auto-login/" + ownEntry(owner, shop).get("accessToken").getAsString() + "?next=premium"));
        premium.getView().findViewById(R.id.close_premium).performClick();

        // The writable shop still opens normally: it is stored in the session and leads to the
        // employee chooser.
        tap(grid, cell(grid, R.id.grid_shop_item_label, "Boulangerie Martin"));
        Activity employees = Ui.follow(chooser);
        assertEquals(ChooseEmployeesActivity.class, employees.getClass());
        assertEquals("Boulangerie Martin", SessionManager.getShop(employees).getName());
    }

    @Test
    public void ownerCreatesAFirstShopAndASecondStopsAtThePremiumGate() {
        // Not confirmed yet (as after the login): the profile reload is refused, its dialog closes on the chooser.
        JsonObject pending = api.call("POST", "/services/employees?inapp=android",
                "{\"firstname\":\"Ana\",\"email\":\"a5u@shop.example\",\"plainPassword\":\"pass5\"}", null).getAsJsonObject();
        // An owner whose email is not confirmed: the profile reload that the create-shop button
        // starts is refused. The test waits until its dialog is gone and checks that no screen was
        // started.
        SessionManager.saveOwner(as(pending, Employee.class), app());
        Activity refused = Ui.launch(ChooseShopActivity.class);
        Ui.click(refused, R.id.choose_shops_button_create_shop);
        Ui.waitFor(() -> refused.getFragmentManager().findFragmentByTag("RefreshEmployeeDialogFragment") == null);
        assertNull(shadowOf(app()).peekNextStartedActivity());

        JsonObject owner = confirmed("a5@shop.example", "pass5");
        SessionManager.saveOwner(as(owner, Employee.class), app());
        Activity chooser = Ui.launch(SplashScreenActivity.class);
        GridView grid = chooser.findViewById(R.id.choose_shops_listview_shops);
        Ui.waitFor(() -> grid.getAdapter() != null);
        Ui.click(chooser, R.id.choose_shops_button_create_shop);
        Activity create = next(chooser);
        assertEquals(CreateShopActivity.class, create.getClass());
        // Both spinners fill asynchronously, so the test waits for their adapters before counting
        // the seven domains or selecting an item.
        Spinner domains = create.findViewById(R.id.createshop_spinner_domains);
        Spinner currencies = create.findViewById(R.id.createshop_spinner_currencies);
        Ui.waitFor(() -> domains.getAdapter() != null && currencies.getAdapter() != null);
        assertEquals(7, domains.getAdapter().getCount());
        // With only a phone number, the next button must put an error on the name field and stay
        // on the form.
        Ui.type(create, R.id.createshop_edittext_phone, "0611223344");
        Ui.click(create, R.id.createshop_button_next);
        assertNotNull(((TextView) create.findViewById(R.id.createshop_edittext_name)).getError());

        Ui.type(create, R.id.createshop_edittext_name, "Fleurs de Paris");
        domains.setSelection(position(domains, "Boutique"));
        currencies.setSelection(position(currencies, "Dollar américain"));
        Ui.click(create, R.id.createshop_button_next);
        Activity employees = next(create);
        assertEquals(ChooseEmployeesActivity.class, employees.getClass());
        // The shop as the backend stored it must hold the chosen name, domain and USD currency,
        // and its id must match the shop now in the session.
        JsonObject stored = api.call("GET", "/services/shops", null, token(owner)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Fleurs de Paris", stored.get("name").getAsString());
        assertEquals("Boutique", stored.getAsJsonObject("shopDomain").get("name").getAsString());
        assertEquals("USD", stored.getAsJsonObject("currency").get("code").getAsString());
        assertEquals(stored.get("id").getAsInt(), (int) SessionManager.getShop(employees).getId());

        // Back on the shop chooser, a standard owner's second shop stops at the premium dialog.
        employees.onBackPressed();
        // The chooser is waited on until it lists exactly the one created shop. After that,
        // creating a second shop must stop at the premium dialog and start nothing.
        Activity again = Ui.follow(employees);
        GridView shops = again.findViewById(R.id.choose_shops_listview_shops);
        Ui.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
        Ui.click(again, R.id.choose_shops_button_create_shop);
        assertTrue(dialog(again, "ChangePasswordDialogFragment") instanceof PremiumDialogFragment);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void ownerChangesThePasswordFromTheDrawer() {
        JsonObject owner = confirmed("a13@shop.example", "pass13");
        SessionManager.saveOwner(as(owner, Employee.class), app());
        // The change-password dialog is opened from the drawer. The validate runnable clicks its
        // button and lets pending work run, so every attempt below is checked after the server has
        // answered.
        Activity chooser = SessionTest.drawer(Ui.launch(SplashScreenActivity.class), R.string.changer_pwd);
        View form = dialog(chooser, "ChangePasswordDialogFragment").getView();
        EditText old = form.findViewById(R.id.old_pwd);
        Runnable validate = () -> {
            form.findViewById(R.id.btn_admin_validate).performClick();
            Ui.settle();
        };
        validate.run();
        assertNotNull(old.getError());

        // A wrong old password must come back as the old_pws_incorrect error on that field; the
        // test waits for the error text because the check happens on the server.
        old.setText("wrong");
        ((EditText) form.findViewById(R.id.new_pwd)).setText("new13");
        validate.run();
        Ui.waitFor(() -> old.getError() != null && chooser.getString(R.string.old_pws_incorrect).equals(old.getError().toString()));
        // A refused token: the server's answer is shown.
        JsonObject stale = owner.deepCopy();
        stale.addProperty("accessToken", "stale-token");
        SessionManager.saveOwner(as(stale, Employee.class), app());
        // With a token the server refuses, the toast shows the raw response body.
        validate.run();
        toast("{\"error\":\"Invalid token\"}");
        SessionManager.saveOwner(as(owner, Employee.class), app());
        // The server cannot be reached: an error is shown.
        System.setProperty("caisse.backend", "http://127.0.0.1:9");
        // Routes.resolve reads the caisse.backend property on every call, so changing it here
        // reroutes the next request. The finally block restores it, so later steps and tests talk
        // to the backend again.
        try {
            validate.run();
            toast(chooser.getString(R.string.error_happen));
        } finally {
            System.setProperty("caisse.backend", backend.baseUrl());
        }
        old.setText("pass13");
        validate.run();
        toast(chooser.getString(R.string.pwd_has_been_changed));
        // The change must have reached the server: the new password logs in and the old one no
        // longer does.
        api.call("POST", "/services/login", "{\"email\":\"a13@shop.example\",\"password\":\"new13\"}", null);
        assertEquals(200, api.status);
        api.call("POST", "/services/login", "{\"email\":\"a13@shop.example\",\"password\":\"pass13\"}", null);
        assertNotEquals(200, api.status);
    }

    @Test
    public void employeeTapsTheirTileAndLogsInWithThePin() throws Exception {
        JsonObject owner = confirmed("a6@shop.example", "pass6");
        JsonObject shop = api.shop(token(owner), "Epicerie Fine");
        JsonObject mine = ownEntry(owner, shop);
        firstPin(owner, shop, mine, "2468");
        // A second employee is inserted directly with the PIN 1357 and their own token, next to
        // the owner's entry whose PIN is 2468. With the add tile, the grid shows three tiles.
        JsonObject julie = insert("employees", obj("firstname", "Julie", "lastname", "Roux", "email", "julie@shop.example", "enabled", true));
        insert("shopEmployees", obj("pin", "1357", "accessToken", "julie-token", "_shop", shop.get("id"), "_employee", julie.get("id")));
        Activity chooser = openEmployees(owner, shop);
        GridView tiles = chooser.findViewById(R.id.gridViewShopEmployees);
        assertEquals(3, tiles.getAdapter().getCount());

        // The tile tapped here is the owner's; typing the other employee's PIN on it must be
        // refused and leave no employee in the session.
        tap(tiles, cell(tiles, R.id.labelShopEmployee, "Marie D."));
        Ui.settle();
        assertEquals("Marie D.", text(chooser, R.id.se_short_name));
        pin(chooser, "1357");
        toast(chooser.getString(R.string.wrong_pin_code));
        assertNull(SessionManager.getShopEmployee(chooser));
        // A key cell that the pad hands back for another key shows that key's digit.
        GridView pad = chooser.findViewById(R.id.gridviewPincode);
        // The cell built for position 0 is passed back as the convertView for position 10, which
        // is the 0 key. The adapter must rewrite the digit rather than keep the 1 it showed.
        View reused = pad.getAdapter().getView(10, pad.getAdapter().getView(0, null, pad), pad);
        assertEquals("0", ((TextView) reused.findViewById(R.id.textViewPincodeNumber)).getText().toString());
        // The owner's own PIN opens the POS with the owner's shop-employee entry in the session;
        // the receipt information is loaded asynchronously, hence the wait.
        pin(chooser, "2468");
        Activity pos = next(chooser);
        assertEquals(POSActivity.class, pos.getClass());
        assertEquals(mine.get("id").getAsInt(), (int) SessionManager.getShopEmployee(pos).getId());
        Ui.waitFor(() -> SessionManager.getReceiptInfo(pos) != null);
    }

    @Test
    public void employeeWithoutPinSetsAFirstPin() {
        JsonObject owner = confirmed("a7@shop.example", "pass7");
        JsonObject shop = api.shop(token(owner), "Cave du Coin");
        Activity chooser = openEmployees(owner, shop);
        GridView tiles = chooser.findViewById(R.id.gridViewShopEmployees);
        tap(tiles, cell(tiles, R.id.labelShopEmployee, "Marie D."));
        Ui.settle();
        // An entry with no PIN shows create_pin_code in place of a name. Through pin(), the keys
        // 9, 8, erase, erase, 4, 3, 2, 1 leave 4321, which must be saved both on the server and in
        // the session.
        assertEquals(chooser.getString(R.string.create_pin_code), text(chooser, R.id.se_short_name));
        pin(chooser, "98<<4321");
        Activity pos = next(chooser);
        assertEquals(POSActivity.class, pos.getClass());
        assertEquals("4321", ownEntry(owner, shop).get("pin").getAsString());
        assertEquals("4321", SessionManager.getShopEmployee(pos).getPin());
    }

    @Test
    public void addingAnEmployeeStopsAtThePremiumGate() {
        JsonObject owner = confirmed("a8@shop.example", "pass8");
        JsonObject shop = api.shop(token(owner), "Salon Coiffure");
        Activity chooser = openEmployees(owner, shop);
        GridView tiles = chooser.findViewById(R.id.gridViewShopEmployees);
        // The add tile must open the premium dialog rather than the register fragment. The page it
        // opens asks for premium and names chooseemployees as the origin.
        tap(tiles, cell(tiles, R.id.labelShopEmployee, chooser.getString(R.string.add)));
        PremiumDialogFragment premium = (PremiumDialogFragment) dialog(chooser, "ChangePasswordDialogFragment");
        assertNull(chooser.getFragmentManager().findFragmentByTag("register"));
        premium.getView().findViewById(R.id.btn_premium).performClick();
        Ui.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String page = shadowOf(app()).getNextStartedActivity().getDataString();
        assertTrue(page, page.contains("next=premium") && page.endsWith("origin_action=chooseemployees"));
        // The stand-in refuses it as well.
        api.call("POST", "/services/shops/" + shop.get("id") + "/shop-employees", "{\"email\":\"x@shop.example\"}", token(owner));
        assertEquals(403, api.status);
    }

    @Test
    public void backOnTheEmployeeChooserDisconnectsTheShop() {
        JsonObject owner = confirmed("a9@shop.example", "pass9");
        JsonObject shop = api.shop(token(owner), "Bar Central");
        Activity chooser = openEmployees(owner, shop);
        // Without the password setting, going back disconnects the shop at once.
        Ui.click(chooser, R.id.button_previous);
        Activity shops = Ui.follow(chooser);
        assertEquals(ChooseShopActivity.class, shops.getClass());
        assertNull(SessionManager.getShop(shops));

        // With the owner's password asked (its setting: SettingsTest), a forgotten one can be mailed.
        SessionManager.setOwnerPasswordNeededForShopDisconnection(app(), true);
        chooser = openEmployees(owner, shop);
        Ui.click(chooser, R.id.button_previous);
        // With the setting on, going back asks for the owner's password. Its forgotten link mails
        // a reset link to the owner, and cancelling keeps the shop in the session.
        DialogFragment ask = dialog(chooser, "ShopDisconnectionDialogFragment");
        ask.getView().findViewById(R.id.password_forgotten).performClick();
        toast("Un email pour changer votre mot de passe vous a été envoyé");
        assertTrue(backend.mails().stream().anyMatch(m -> m.startsWith("To: a9@") && m.contains("/reset-password?")));
        ask.getView().findViewById(R.id.btn_admin_cancel).performClick();
        Ui.settle();
        assertNotNull(SessionManager.getShop(chooser));

        // Left before its tiles arrive: the late list finds no screen to fill.
        ActivityController<ChooseEmployeesActivity> left = Robolectric.buildActivity(ChooseEmployeesActivity.class);
        // The controller is paused, stopped and destroyed around its setup. The test passes if the
        // employee list that arrives late throws nothing once the screen is gone.
        Ui.during(left::setup, () -> left.pause().stop().destroy());
        assertTrue(left.get().isDestroyed());
    }

    @Test
    public void leaveOrTheMenuSwitchesEmployee() {
        Activity pos = openPos("a10@shop.example", "Pizzeria");
        ExpandableListView drawer = pos.findViewById(R.id.left_drawer);
        // The drawer item six rows past the headers must finish the POS, open the employee chooser
        // and clear the shop employee from the session.
        drawer.performItemClick(null, drawer.getHeaderViewsCount() + 6, 0);
        Activity chooser = Ui.follow(pos);
        assertEquals(ChooseEmployeesActivity.class, chooser.getClass());
        assertTrue(pos.isFinishing());
        assertNull(SessionManager.getShopEmployee(chooser));

        pos = openPos("a10b@shop.example", "Creperie");
        // The options menu item leads to the same chooser and clears the employee too.
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_shopemployee));
        assertEquals(ChooseEmployeesActivity.class, Ui.follow(pos).getClass());
        assertNull(SessionManager.getShopEmployee(pos));
    }

    @Test
    public void ownerLogsOut() {
        JsonObject owner = confirmed("a11@shop.example", "pass11");
        SessionManager.saveOwner(as(owner, Employee.class), app());
        Activity chooser = Ui.launch(SplashScreenActivity.class);
        // Back on the shop chooser asks before logging out; cancelling must keep the owner stored.
        chooser.onBackPressed();
        dialog(chooser, "LogoutOwnerDialogFragment").getView().findViewById(R.id.btn_admin_cancel).performClick();
        Ui.settle();
        assertNotNull(SessionManager.getOwner(chooser));

        ExpandableListView drawer = chooser.findViewById(R.id.left_drawer);
        // The drawer item five rows past the headers opens the same dialog; validating it clears
        // the owner and returns to login.
        drawer.performItemClick(null, drawer.getHeaderViewsCount() + 5, 0);
        dialog(chooser, "LogoutOwnerDialogFragment").getView().findViewById(R.id.btn_admin_validate).performClick();
        assertEquals(LoginActivity.class, Ui.follow(chooser).getClass());
        assertNull(SessionManager.getOwner(chooser));
    }

    @Test
    public void refusedTokenSendsBackToTheChooser() {
        JsonObject expired = session("a12@shop.example", "Fromagerie");
        // The stored employee gets a token the server refuses, so the first request at start sends
        // the app back to the employee chooser with the session_expired toast.
        expired.addProperty("accessToken", "expired");
        ShopEmployee se = as(expired, ShopEmployee.class);
        SessionManager.saveShopEmployee(se, app());
        Activity back = reach(Ui.launch(SplashScreenActivity.class), ChooseEmployeesActivity.class);
        toast(back.getString(R.string.session_expired));

        SessionManager.saveShopEmployee(se, app());
        // With the shop cleared as well, and MemoryCache emptied so nothing cached by the first
        // start is reused, the same refused token leads to the shop chooser instead.
        SessionManager.saveShop(null, app());
        MemoryCache.clear();
        reach(Ui.launch(SplashScreenActivity.class), ChooseShopActivity.class);
    }

    @Test
    public void splashForwardsToTheStoredScreen() {
        // With nothing stored, the splash stays on screen and shows its connect button.
        Activity splash = Ui.launch(SplashScreenActivity.class);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.landing_button_connect).getVisibility());

        // A freshly created owner has not confirmed their email, so the splash forwards straight
        // to RegisterActivity showing the confirmation check.
        JsonObject owner = api.call("POST", "/services/employees?inapp=android",
                "{\"firstname\":\"Luc\",\"email\":\"g@shop.example\",\"plainPassword\":\"pg\"}", null).getAsJsonObject();
        SessionManager.saveOwner(as(owner, Employee.class), app());
        Activity waiting = Ui.launch(SplashScreenActivity.class);
        assertEquals(RegisterActivity.class, waiting.getClass());
        assertNotNull(waiting.findViewById(R.id.check_confirmation_email));

        Activity pos = openPos("g2@shop.example", "Librairie");
        assertEquals(POSActivity.class, pos.getClass());
        // A stored location takes precedence on the next start: the splash opens SettingActivity
        // instead of the POS.
        SessionManager.saveLocation(app(), SettingActivity.class);
        assertEquals(SettingActivity.class, Ui.launch(SplashScreenActivity.class).getClass());
    }

    @Test
    public void bootStartsTheSplashWithoutEmployee() {
        // With launch on startup enabled, a boot broadcast must start the splash screen.
        SessionManager.setLaunchOnStartupState(app(), true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Ui.settle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineScreenShowsUntilWifiIsBack() throws Exception {
        SessionManager.saveOwner(as(confirmed("g3@shop.example", "pg3"), Employee.class), app());
        Ui.wifi(false);
        // With wifi off, only the retry screen's intent is started, even though an owner is
        // stored. One event is recorded in the session for the offline display.
        Activity splash = Ui.open(Robolectric.buildActivity(SplashScreenActivity.class));
        // The stored owner is not forwarded over it: the retry screen is the only one started.
        Intent retryIntent = shadowOf(app()).getNextStartedActivity();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        Activity retry = Ui.launch(retryIntent);
        assertEquals(RetryConnectionActivity.class, retry.getClass());
        assertEquals(1, SessionManager.getEvents(retry).size());
        // A retry while wifi is still off must keep the screen open.
        Ui.click(retry, R.id.retry_connection);
        assertFalse(retry.isFinishing());

        Ui.wifi(true);
        // Once wifi is back, retrying closes the screen and clears the stored events. The
        // OFFLINE_DISPLAY event then appears in the backend's events table; the test waits because
        // it is sent asynchronously.
        Ui.click(retry, R.id.retry_connection);
        assertTrue(retry.isFinishing());
        assertNull(SessionManager.getEvents(retry));
        Ui.waitFor(() -> rowsOrEmpty("events").values().stream().anyMatch(e -> "OFFLINE_DISPLAY".equals(e.get("type").getAsString())));
        // The closed retry screen hands back to the splash (as the device does), which goes on to the shop chooser.
        shadowOf(splash).receiveResult(retryIntent, Activity.RESULT_CANCELED, null);
        assertEquals(ChooseShopActivity.class, Ui.follow(splash).getClass());
    }

    // ---- helpers ----

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity clickOn(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    /** The screen of that class, from a, or from what a starts next. */
    private static Activity reach(Activity a, Class<?> screen) {
        // When the launch already landed on the wanted screen it is returned as is; otherwise the
        // test waits for the screen it starts next. Either way the class must match.
        Activity b = screen.isInstance(a) ? a : next(a);
        assertEquals(screen, b.getClass());
        return b;
    }

    /** Waits until the app starts another screen, then opens it. */
    private static Activity next(Activity from) {
        // Waiting until a start is queued keeps Ui.follow from running before an asynchronous
        // answer has started the next screen.
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Ui.follow(from);
    }

    private static void toast(String text) {
        // Waits for the latest toast to show this exact text, since most toasts come after a
        // background call.
        Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String path(String link) {
        // The link is cut by the length of the backend's base url. For example, base url plus
        // /confirm?token=x gives /confirm?token=x, so the link must start with that base url.
        return link.substring(backend.baseUrl().length());
    }

    private static <T> T as(JsonElement json, Class<T> type) {
        return DeserializationHandler.gson.fromJson(json, type);
    }

    /** A signed-up owner with a confirmed email, as the login answers it. */
    private static JsonObject confirmed(String email, String password) {
        api.owner(email, password);
        // The JSON body is built by concatenation, so the email and password must hold no quotes
        // or backslashes.
        return (JsonObject) api.call("POST", "/services/login",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
    }

    private static String token(JsonObject owner) {
        return owner.get("accessToken").getAsString();
    }

    private static DialogFragment dialog(Activity a, String tag) {
        // Waits for the fragment's view as well as the fragment, because callers look up buttons
        // in that view right away.
        Ui.waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null
                && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(AdapterView<?> grid, int position) {
        // A fresh cell view is built for the position and passed with the click, as a real tap
        // would; settling then lets the handler's work run.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Ui.settle();
    }

    /** The position of the cell whose label (view id) shows the text. */
    private static int cell(AdapterView<?> grid, int label, String text) {
        // Builds each cell with no convertView and compares its label text exactly; when no cell
        // shows the text, an AssertionError names it.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (text.equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(label)).getText().toString()))
                return i;
        throw new AssertionError("no cell " + text);
    }

    private static int position(Spinner spinner, String text) {
        // Items are compared with the text by equals, so this only finds spinners whose adapter
        // holds Strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (text.equals(spinner.getAdapter().getItem(i)))
                return i;
        throw new AssertionError("no item " + text);
    }

    /** Taps the PIN pad: digits, and '<' for the erase key. */
    private static void pin(Activity a, String keys) {
        GridView pad = a.findViewById(R.id.gridviewPincode);
        for (char c : keys.toCharArray()) {
            // Pad positions run 1 to 9 at 0 to 8, then 0 at 10 and erase at 11. For example, '4'
            // gives '4' - '1' = 3.
            int position = c == '<' ? 11 : c == '0' ? 10 : c - '1';
            pad.performItemClick(pad.getAdapter().getView(position, null, pad), position, 0);
        }
    }

    /** The owner's own entry among the shop's employees, as the stand-in holds it now. */
    private static JsonObject ownEntry(JsonObject owner, JsonObject shop) {
        // Lists the shop's employees through the backend and matches employee.id with the owner's
        // id; JsonElement equality compares the values.
        for (JsonElement se : api.call("GET", "/services/shops/" + shop.get("id") + "/shop-employees", null, token(owner)).getAsJsonArray())
            if (se.getAsJsonObject().getAsJsonObject("employee").get("id").equals(owner.get("id")))
                return se.getAsJsonObject();
        throw new AssertionError("no own entry");
    }

    private static void firstPin(JsonObject owner, JsonObject shop, JsonObject se, String pin) {
        // Sets the PIN through the backend's pin route of that shop-employee entry, authorized
        // with the owner's token.
        api.call("POST", "/services/shops/" + shop.get("id") + "/shop-employees/" + se.get("id") + "/pin",
                "{\"pincode\":\"" + pin + "\"}", token(owner));
    }

    /** The employee chooser as the start opens it for a stored owner and shop, tiles loaded. */
    private static Activity openEmployees(JsonObject owner, JsonObject shop) {
        // With an owner and a shop stored, the splash is expected to forward to the employee
        // chooser. Callers then find its tiles already loaded.
        SessionManager.saveOwner(as(owner, Employee.class), app());
        SessionManager.saveShop(as(shop, Shop.class), app());
        Activity chooser = Ui.launch(SplashScreenActivity.class);
        assertEquals(ChooseEmployeesActivity.class, chooser.getClass());
        GridView tiles = chooser.findViewById(R.id.gridViewShopEmployees);
        Ui.waitFor(() -> tiles.getAdapter() != null);
        return chooser;
    }

    /** The POS as the start opens it for a stored owner, shop and logged-in employee. */
    private static Activity openPos(String email, String shopName) {
        session(email, shopName);
        return Ui.launch(SplashScreenActivity.class);
    }

    /** Stores an owner, their new shop and their own entry there, logged in with a PIN. */
    private static JsonObject session(String email, String shopName) {
        JsonObject owner = confirmed(email, "pw");
        JsonObject shop = api.shop(token(owner), shopName);
        // The owner's own entry gets PIN 1234, then the shop-employee login with that PIN returns
        // the entry with its access token, which is returned for tests that alter it.
        firstPin(owner, shop, ownEntry(owner, shop), "1234");
        JsonObject se = (JsonObject) api.call("POST", "/services/shops/" + shop.get("id") + "/shop-employees/login",
                "{\"email\":\"" + email + "\",\"pincode\":\"1234\"}", token(owner));
        signedIn(owner, shop, se);
        // MemoryCache is process-wide, so it is emptied to keep the launched app from reading
        // values cached while the session was built.
        MemoryCache.clear();
        return se;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Takes key and value pairs, so the argument count must be even and keys must be Strings.
        // JsonElement values are kept as they are and any other value becomes a string primitive,
        // so true is stored as "true"; a null value fails on toString.
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new com.google.gson.JsonPrimitive(kv[i + 1].toString()));
        return o;
    }

    // The stand-in's tables, for what no standard owner's call makes (a read-only shop, a second employee).

    private static Object field(Object o, String name) throws Exception {
        // Reads a private field by reflection; the field must be declared on the object's own
        // class, not a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, JsonObject> rows(String table) throws Exception {
        // Reaches the rows map of the named table through the backend's db field, so the test can
        // read or change stored rows in place.
        return (Map<Integer, JsonObject>) field(field(field(backend, "db"), table), "rows");
    }

    private static Map<Integer, JsonObject> rowsOrEmpty(String table) {
        try {
            // The copy is taken while holding the backend's lock, so the lambda that polls it
            // iterates a snapshot. Reflection failures are wrapped because a lambda cannot throw
            // checked exceptions.
            synchronized (backend) {
                return new java.util.HashMap<>(rows(table));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject insert(String table, JsonObject row) throws Exception {
        Object t = field(field(backend, "db"), table);
        // Calls the table's own insert method rather than putting into rows, and returns the row
        // it gives back, which the tests read an id from.
        Method insert = t.getClass().getDeclaredMethod("insert", JsonObject.class);
        insert.setAccessible(true);
        return (JsonObject) insert.invoke(t, row);
    }
}
