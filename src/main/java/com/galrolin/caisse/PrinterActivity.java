/*
 * Hosts the printer settings fragment and three links: the list of compatible printers, a receipt
 * information dialog, and a help page. All three views share the single onClick handler, which
 * dispatches on the view id. The help link records a tracking event for the current shop employee
 * before opening the page. The screen's class is saved in the session so the app can route back to
 * it.
 */
package com.galrolin.caisse;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.fragment.settings.printer.CompliantPrinterListDialogFragment;
import com.galrolin.caisse.fragment.settings.printer.PrinterFragment;
import com.galrolin.caisse.fragment.settings.printer.ReceiptInfoDialogFragment;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.helpers.PosEventTracker;
import com.galrolin.caisse.utils.SessionManager;

public class PrinterActivity extends BaseMenuPosActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens, even if the fragment contains
        // input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // After a recreation the fragment manager has restored the fragment: it is not added again.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.frame_container, new PrinterFragment()).commit();
        setHeader(R.string.printer);

        // These three ids must exist in activity_printer, or findViewById returns null and setting
        // the listener fails.
        findViewById(R.id.compliant_printer_link).setOnClickListener(this);
        findViewById(R.id.receipt_info_link).setOnClickListener(this);
        findViewById(R.id.help_printer).setOnClickListener(this);

        // save activity for route
        SessionManager.saveLocation(this, getClass());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer;
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view reach this switch but match no case, so nothing happens.
        switch (view.getId()){
            case R.id.compliant_printer_link:
                showCompliantPrinterDialog();
                break;
            case R.id.receipt_info_link:
                showReceiptInfoDialog();
                break;
            case R.id.help_printer:
                // The event is recorded before the browser is opened, so the visit is counted even
                // if the user never returns.
                trackEvent();

                openWebPage("https://pos-vendor.example/faq-articles/connecter-son-imprimante-epson");
                break;
        }

    }

    private void trackEvent() {
        ShopEmployee user = SessionManager.getShopEmployee(this);
        PosEventTracker posEventTracker = new PosEventTracker(this);
        // The current shop employee is attached to the event, and null is passed for the third
        // argument.
        posEventTracker.trackEvent(PosEventTracker.EventType.CONSULT_PRINTER_FAQ, user, null);
    }

    private void showCompliantPrinterDialog(){
        CompliantPrinterListDialogFragment compliantPrinterListDialogFragment = new CompliantPrinterListDialogFragment();
        compliantPrinterListDialogFragment.show(getFragmentManager(), "CompliantPrinterListDialogFragment");
    }

    private void showReceiptInfoDialog(){
        final ReceiptInfoDialogFragment fragment = new ReceiptInfoDialogFragment();
        fragment.show(getFragmentManager(), "ReceiptInfoDialogFragment");
        // The listener is set after show; Validate closes the dialog through getDialog, and Cancel
        // does nothing here.
        fragment.setListener(
                new CrudButtonsHelper.OnButtonCrudListener() {
                    @Override
                    public void onValidate() {
                        fragment.getDialog().dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }
}
