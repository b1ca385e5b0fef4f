package com.galrolin.caisse;

import android.app.Activity;

import com.galrolin.caisse.utils.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Access jobs (A1-A12): sign-up, login, shops, employees. */
public class AccessTest extends AppTest {

    @Test
    public void ownerLogsInAndLandsOnTheShopChooser() {
        api.owner("a1@shop.example", "secret1");
        Activity splash = Ui.launch(SplashScreenActivity.class);
        Activity login = Ui.follow(clickOn(splash, R.id.landing_button_connect));
        assertEquals(LoginActivity.class, login.getClass());
        Ui.type(login, R.id.login_edittext_email, "a1@shop.example");
        Ui.type(login, R.id.login_edittext_password, "wrong");
        Ui.click(login, R.id.login_button_login);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(null, SessionManager.getOwner(login));

        Ui.type(login, R.id.login_edittext_password, "secret1");
        Ui.click(login, R.id.login_button_login);
        Activity next = Ui.follow(login);
        assertEquals(ChooseShopActivity.class, next.getClass());
        assertEquals("a1@shop.example", SessionManager.getOwner(next).getEmail());
    }

    private static Activity clickOn(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }
}
