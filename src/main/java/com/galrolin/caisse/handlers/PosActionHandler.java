/*
 * Dispatches point-of-sale actions by name while the cart is not being edited. The customer and
 * refund actions bring their activity forward. The library actions open the item library with an
 * empty Article, CustomCategory or Discount as the target. The three express actions go to a new
 * ExpressPaymentHandler, but only for a non-empty cart. A null action or an unknown name does
 * nothing. The static helpers find an action's display label in string resources named after the
 * action.
 */
package com.galrolin.caisse.handlers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.galrolin.caisse.CustomerActivity;
import com.galrolin.caisse.RefundActivity;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.PosAction;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;

import java.util.List;

public class PosActionHandler {

    private Activity activity;

    public PosActionHandler(Activity activity){
        this.activity = activity;
    }

    /**
     * Handle PosAction in Pos layout when cart is not in edit mode.
     * @param action the action to process
     */
    public void handleNoEditMode(PosAction action, List<GenericItem> cart) {

        if (action == null) {
            return;
        }

        switch (action.getName()) {

            case("ADD_USER"):
                startActivity(CustomerActivity.class);
                break;

            case("REFUND_CLIENT"):
                startActivity(RefundActivity.class);
                break;

            case("EXPRESS_CASH"):
            case("EXPRESS_CB"):
            case("EXPRESS_CASH_NO_RENDER"):
                // An express sale on a null or empty cart is skipped silently, so no empty order
                // is ever saved.
                if (cart != null && !cart.isEmpty()) {
                    handleExpressPayment(action, cart);
                }
                break;
            case("ARTICLES"):
                GenericItemLibraryFragmentActivity.newInstanceWithTarget(activity, new Article());
                break;

            case("CATEGORIES"):
                GenericItemLibraryFragmentActivity.newInstanceWithTarget(activity, new CustomCategory());
                break;

            case("DISCOUNTS"):
                GenericItemLibraryFragmentActivity.newInstanceWithTarget(activity, new Discount());
                break;

            default:
                break;
        }
    }

    /**
     * A new ExpressPaymentHandler, with its own repository, is built for each express action.
     * Exceptions thrown while building or starting the sale are logged and shown as a toast here.
     * Save failures reported later through the repository callback are handled inside
     * ExpressPaymentHandler instead.
     */
    private void handleExpressPayment(GenericItem action, List<GenericItem> cart) {

        ExpressPaymentHandler expressPaymentHandler = new ExpressPaymentHandler(activity);

        try {
            switch (action.getName()) {
                case ("EXPRESS_CASH"):
                    expressPaymentHandler.cashExpress(cart);
                    break;
                case ("EXPRESS_CB"):
                    expressPaymentHandler.cardExpress(cart);
                    break;
                case ("EXPRESS_CASH_NO_RENDER"):
                    expressPaymentHandler.cashExpressNoRender(cart);
                    break;
            }
        } catch(Exception e) {
            Log.e("EXPR", e.getMessage());
            Toast.makeText(activity, "Une erreur est survenue pendant la vente", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only EXPRESS_CASH opens a dialog, the amount-received prompt in cashExpress; the other
     * express actions save straight away.
     */
    public boolean isDialog(PosAction action) {
        return action.getName().equals("EXPRESS_CASH");
    }

    // Launch a new activity
    private void startActivity(Class klass) {
        Intent intent = new Intent(activity, klass);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an instance of the activity already in the task to
        // the front instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    // start a new dialog fragment
    private void startDialogFragment(DialogFragment frag, String label){
        try {
            FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
            frag.show(this.activity.getFragmentManager(), label);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e){
            Log.v("PosActionHandler", "startDialogFragment IllegalStateException");
        }
    }

    private void toast(String message){
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getTranslatedName(GenericItem action, Context context) {
        // getIdentifier returns 0 when no string resource has the action's name, and getString(0)
        // then throws Resources.NotFoundException. The fallback is the lower-cased name, so
        // "EXPRESS_CB" becomes "express_cb".
        int id = context.getResources().getIdentifier(action.getName(), "string", context.getPackageName());
        try {
            return context.getResources().getString(id);
        } catch (Resources.NotFoundException ex) {
            return action.getName().toLowerCase();
        }
    }

    public static String getAbrTranslatedName(GenericItem action, Context context) {
        // Does the same lookup for a short label, using the action name plus "_abr" (for example
        // "EXPRESS_CASH_abr"), with the same lower-cased fallback.
        int id = context.getResources().getIdentifier(action.getName() + "_abr", "string", context.getPackageName());
        try {
            return context.getResources().getString(id);
        } catch (Resources.NotFoundException ex) {
            return action.getName().toLowerCase();
        }
    }
}
