/*
 * Resolves the currency of the shop stored in the session and caches it in a static field shared
 * by the whole process. Later calls skip the session lookup until reloadShopCurrency clears the
 * cache. Display symbols come either from that cached currency or from a small code-to-symbol
 * table, with euro as the fallback.
 */
package com.galrolin.caisse.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.Currency;
import com.galrolin.caisse.utils.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class CurrencyHelper
{
    /**
     * Null means not yet resolved; only currentCurrency sets it and only reloadShopCurrency resets
     * it.
     */
    private static Currency shopCurrency = null;
    private static Map<String, String> codes = new HashMap<>();

    static
    {
        codes.put("EUR","€");
        codes.put("USD","$");
        codes.put("GBP","£");
        codes.put("CHF","CHF");
    }

    public static Currency currentCurrency(Context context)
    {
        if(shopCurrency == null)
        {
            // With no shop in session, the context is cast to an Activity and the user is sent to
            // shop selection with a toast. An empty Currency is returned without caching, so the
            // next call tries again.
            if (SessionManager.getShop(context) == null) {
                Activity activity = ((Activity)context);
                Intent intent = new Intent(activity, ChooseShopActivity.class);
                Toast.makeText(context, R.string.error_shop_null, Toast.LENGTH_LONG).show();
                activity.startActivity(intent);
                return new Currency();
            }
            shopCurrency = SessionManager.getShop(context).getCurrency();

            // A shop without a currency gets a euro currency with id 1, which is cached like a
            // real one.
            if(shopCurrency == null)
            {
                shopCurrency = new Currency();
                shopCurrency.setCode("EUR");
                shopCurrency.setId(1);
                shopCurrency.setName("Euro");
                shopCurrency.setSymbol("€");
            }
        }

        return shopCurrency;
    }

    public static String currentCurrencySymbol(Context context)
    {
        return currentCurrency(context).getSymbol();
    }

    public static String addCurrency(String txt, Context context)
    {
        return txt+currentCurrencySymbol(context);
    }

    /**
     * Null and unlisted codes both give the euro symbol, e.g. "JPY" gives € while "CHF" gives CHF.
     */
    public static String getSymbolFromCode(String code)
    {
        if(code == null)
            return codes.get("EUR");

        if(codes.containsKey(code))
            return codes.get(code);

        return codes.get("EUR");
    }

    /**
     * Drops the cache and resolves again straight away from the current session shop.
     */
    public static void reloadShopCurrency(Context context)
    {
        shopCurrency = null;
        currentCurrency(context);
    }


    public static Currency defaultCurrency()
    {
        Currency currency = new Currency();
        currency.setCode("EUR");
        currency.setId(1);
        currency.setSymbol("€");
        currency.setName("Euro");

        return currency;
    }





}
