package com.galrolin.caisse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonParseException;

/**
 * Keeps the shop being created, and the last step done, in private preferences, so every step
 * screen (each with its own configurator) and a later launch start from what was entered.
 */
public class ShopConfigurator {

    private static final String TAG = "ShopConfigurator";
    private static final String PREFERENCES = "caisse_shop_configurator";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_STEP = "step";
    private static final String KEY_CLOSED_DURING_LUNCH_TIME = "closed_during_lunch_time";

    /**
     * Steps in their order; NONE means nothing was entered yet.
     */
    public enum STEP {
        NONE,
        SHOP,
        OPENING_DAYS,
        OPENING_HOURS,
        UNUSUAL_CLOSURE
    }

    /**
     * Told by each step screen once its step is saved.
     */
    public interface onStepFinalizedListener {
        void onStepFinalized(STEP step);
    }

    private SharedPreferences preferences;

    public ShopConfigurator(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The last step saved, NONE at first.
     */
    public STEP getCurrentStep() {
        String step = preferences.getString(KEY_STEP, STEP.NONE.name());
        try {
            return STEP.valueOf(step);
        } catch (IllegalArgumentException e) {
            return STEP.NONE;
        }
    }

    /**
     * The shop saved so far, or a new one.
     */
    public Shop getShop() {
        String json = preferences.getString(KEY_SHOP, null);
        Shop shop = null;
        if (json != null) {
            try {
                shop = DeserializationHandler.gson.fromJson(json, Shop.class);
            } catch (JsonParseException e) {
                Log.e(TAG, "Unreadable shop: " + e.getMessage());
            }
        }
        return shop == null ? new Shop() : shop;
    }

    /**
     * Stores the shop as entered up to step, and step as done.
     */
    public void saveShop(Shop shop, STEP step) {
        preferences.edit()
                .putString(KEY_SHOP, DeserializationHandler.gson.toJson(shop))
                .putString(KEY_STEP, step.name())
                .apply();
    }

    public void setIsClosedDuringLunchTime(boolean closed) {
        preferences.edit().putBoolean(KEY_CLOSED_DURING_LUNCH_TIME, closed).apply();
    }

    public boolean isClosedDuringLunchTime() {
        return preferences.getBoolean(KEY_CLOSED_DURING_LUNCH_TIME, false);
    }

    /**
     * Forgets the shop, its steps and choices, once the shop is created.
     */
    public void eraseAll() {
        preferences.edit().clear().apply();
    }
}
