package com.galrolin.caisse;

import android.content.Context;

import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonElement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Base of the job tests: a fresh backend stand-in per test class, the app pointed at it, Wi-Fi up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    protected static Api api;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("caisse.backend", backend.baseUrl());
        api = new Api(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void device() {
        Ui.wifi(true);
    }

    /** Keeps owner, shop and shop employee (as the stand-in sent them) on the device, as the app does after the PIN login. */
    protected static void signedIn(JsonElement owner, JsonElement shop, JsonElement employee) {
        Context c = RuntimeEnvironment.getApplication();
        SessionManager.saveOwner(DeserializationHandler.gson.fromJson(owner, Employee.class), c);
        SessionManager.saveShop(DeserializationHandler.gson.fromJson(shop, Shop.class), c);
        SessionManager.saveShopEmployee(DeserializationHandler.gson.fromJson(employee, ShopEmployee.class), c);
    }
}
