package com.galrolin.caisse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.helpers.PosEventDto;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

/**
 * Session kept across launches in the app's private preferences: owner, shop, shop employee,
 * receipt info and printer, last screen, pending tracker events and device settings. Beans are
 * stored as JSON; saving null removes the entry.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    private static final String PREFERENCES = "caisse_session";

    private static final String KEY_OWNER = "owner";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_SHOP_EMPLOYEE = "shop_employee";
    private static final String KEY_RECEIPT_INFO = "receipt_info";
    private static final String KEY_PRINTER_MAC_ADDRESS = "printer_mac_address";
    private static final String KEY_PRINTER_MODEL = "printer_model";
    private static final String KEY_PRINTER_MODEL_NAME = "printer_model_name";
    private static final String KEY_PREVIOUS_LOCATION = "previous_location";
    private static final String KEY_EVENTS = "pending_events";
    private static final String KEY_LAUNCH_ON_STARTUP = "launch_on_startup";
    private static final String KEY_GRID_HELPER_VISIBILITY = "grid_helper_visibility";
    private static final String KEY_OWNER_PASSWORD_FOR_DISCONNECTION = "owner_password_for_shop_disconnection";
    private static final String KEY_MACHINE_IDENTIFIER = "unique_machine_identifier";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putJson(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, DeserializationHandler.gson.toJson(value));
        }
        editor.apply();
    }

    /**
     * Null when nothing is stored, or when the stored JSON cannot be read.
     */
    private static <T> T getJson(Context context, String key, Type type) {
        String json = preferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return DeserializationHandler.gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "Unreadable " + key + ": " + e.getMessage());
            return null;
        }
    }

    // Owner: the employee logged in with email and password, with their access token.

    public static void saveOwner(Employee owner, Context context) {
        putJson(context, KEY_OWNER, owner);
    }

    public static Employee getOwner(Context context) {
        return getJson(context, KEY_OWNER, Employee.class);
    }

    // Shop chosen by the owner.

    public static void saveShop(Shop shop, Context context) {
        putJson(context, KEY_SHOP, shop);
    }

    public static Shop getShop(Context context) {
        return getJson(context, KEY_SHOP, Shop.class);
    }

    // Shop employee logged in with their PIN; their token authorizes the POS services.

    public static void saveShopEmployee(ShopEmployee shopEmployee, Context context) {
        putJson(context, KEY_SHOP_EMPLOYEE, shopEmployee);
    }

    public static ShopEmployee getShopEmployee(Context context) {
        return getJson(context, KEY_SHOP_EMPLOYEE, ShopEmployee.class);
    }

    /**
     * Null when no shop employee is logged in.
     */
    public static String getSEAccessToken(Context context) {
        ShopEmployee shopEmployee = getShopEmployee(context);
        return shopEmployee == null ? null : shopEmployee.getAccessToken();
    }

    // Receipt header and footer of the shop.

    public static void saveReceiptInfo(Context context, ReceiptInfo receiptInfo) {
        putJson(context, KEY_RECEIPT_INFO, receiptInfo);
    }

    public static ReceiptInfo getReceiptInfo(Context context) {
        return getJson(context, KEY_RECEIPT_INFO, ReceiptInfo.class);
    }

    // Printer: its address (Epson target), model series and device name.

    public static void savePrinter(Context context, String macAddress, Integer model, String modelName) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString(KEY_PRINTER_MAC_ADDRESS, macAddress);
        if (model == null) {
            editor.remove(KEY_PRINTER_MODEL);
        } else {
            editor.putInt(KEY_PRINTER_MODEL, model);
        }
        editor.putString(KEY_PRINTER_MODEL_NAME, modelName);
        editor.apply();
    }

    public static void removePrinter(Context context) {
        preferences(context).edit()
                .remove(KEY_PRINTER_MAC_ADDRESS)
                .remove(KEY_PRINTER_MODEL)
                .remove(KEY_PRINTER_MODEL_NAME)
                .apply();
    }

    /**
     * Null when no printer is saved.
     */
    public static String getPrinterMacAddress(Context context) {
        return preferences(context).getString(KEY_PRINTER_MAC_ADDRESS, null);
    }

    public static Integer getPrinterModel(Context context) {
        SharedPreferences prefs = preferences(context);
        return prefs.contains(KEY_PRINTER_MODEL) ? prefs.getInt(KEY_PRINTER_MODEL, -1) : null;
    }

    public static String getPrinterModelName(Context context) {
        return preferences(context).getString(KEY_PRINTER_MODEL_NAME, null);
    }

    // Last screen opened, reopened by the splash screen while a shop employee is logged in.

    public static void saveLocation(Context context, Class<?> location) {
        preferences(context).edit().putString(KEY_PREVIOUS_LOCATION, location.getName()).apply();
    }

    /**
     * Null when no screen was saved, or when the saved one no longer exists.
     */
    public static Class<?> getPreviousLocation(Context context) {
        String name = preferences(context).getString(KEY_PREVIOUS_LOCATION, null);
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Unknown location " + name);
            return null;
        }
    }

    // Tracker events waiting to be sent.

    public static void saveEvents(Context context, List<PosEventDto> events) {
        putJson(context, KEY_EVENTS, events);
    }

    /**
     * Null when no event is waiting.
     */
    public static List<PosEventDto> getEvents(Context context) {
        return getJson(context, KEY_EVENTS, new TypeToken<List<PosEventDto>>() {}.getType());
    }

    public static void clearEvents(Context context) {
        preferences(context).edit().remove(KEY_EVENTS).apply();
    }

    // Device settings.

    public static void setLaunchOnStartupState(Context context, boolean launch) {
        preferences(context).edit().putBoolean(KEY_LAUNCH_ON_STARTUP, launch).apply();
    }

    /**
     * Off until turned on.
     */
    public static boolean getLaunchOnStartupState(Context context) {
        return preferences(context).getBoolean(KEY_LAUNCH_ON_STARTUP, false);
    }

    public static void setGridHelperVisibilty(Context context, boolean visible) {
        preferences(context).edit().putBoolean(KEY_GRID_HELPER_VISIBILITY, visible).apply();
    }

    /**
     * The grid helper shows until it is hidden once.
     */
    public static boolean getGridHelperVisibility(Context context) {
        return preferences(context).getBoolean(KEY_GRID_HELPER_VISIBILITY, true);
    }

    public static void setOwnerPasswordNeededForShopDisconnection(Context context, boolean needed) {
        preferences(context).edit().putBoolean(KEY_OWNER_PASSWORD_FOR_DISCONNECTION, needed).apply();
    }

    /**
     * Off until turned on.
     */
    public static boolean isOwnerPasswordNeededForShopDisconnection(Context context) {
        return preferences(context).getBoolean(KEY_OWNER_PASSWORD_FOR_DISCONNECTION, false);
    }

    /**
     * Random identifier of this device, made on first use and then kept, logout included.
     */
    public static synchronized String getUniqueMachineIdentifier(Context context) {
        SharedPreferences prefs = preferences(context);
        String identifier = prefs.getString(KEY_MACHINE_IDENTIFIER, null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_MACHINE_IDENTIFIER, identifier).apply();
        }
        return identifier;
    }

    /**
     * Ends the owner's session: owner, shop, shop employee, receipt info, printer and last screen
     * are removed; pending events and device settings stay.
     */
    public static void logout(Context context) {
        preferences(context).edit()
                .remove(KEY_OWNER)
                .remove(KEY_SHOP)
                .remove(KEY_SHOP_EMPLOYEE)
                .remove(KEY_RECEIPT_INFO)
                .remove(KEY_PRINTER_MAC_ADDRESS)
                .remove(KEY_PRINTER_MODEL)
                .remove(KEY_PRINTER_MODEL_NAME)
                .remove(KEY_PREVIOUS_LOCATION)
                .apply();
    }
}
