/*
 * Shows the saved printer's model name and gives access to adding a printer and to the options
 * dialog for that printer. Adding a printer needs receipt info with a registration. With it, the
 * discovery dialog opens directly; without it, a toast and ReceiptInfoDialogFragment come first,
 * and validating that dialog then opens discovery. fetchPrinter reads the saved model name from
 * SessionManager and shows or hides the printer row. It runs when the view is created and on each
 * "printer.saved" event.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.printer.PrinterDevice;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.SessionManager;

public class PrinterInfoFragment extends Fragment {

    /**
     * The inflated root, kept so fetchPrinter can look up views again when an event arrives.
     */
    private View container;
    /**
     * Application context, kept for the SessionManager read in fetchPrinter when it runs from an
     * event.
     */
    private Context appContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.frament_info_printer, null, false);
        this.appContext = getActivity().getApplicationContext();

        // Runs before the listeners are set, so the row already matches the saved printer on first
        // display.
        fetchPrinter();

        this.container.findViewById(R.id.btn_add_printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptInfo receiptInfo = SessionManager.getReceiptInfo(getActivity());
                // A null receipt info is handled the same way as one without a registration.
                if (receiptInfo != null && receiptInfo.hasRegistration()) {
                    showDiscoveryDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.fill_registration_before_print, Toast.LENGTH_LONG).show();
                    final ReceiptInfoDialogFragment fragment = new ReceiptInfoDialogFragment();
                    fragment.setListener(new CrudButtonsHelper.OnButtonCrudListener() {
                        @Override
                        public void onValidate() {
                            fragment.getDialog().dismiss();
                            showDiscoveryDialog();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    fragment.show(getFragmentManager(), "ReceiptInfoDialogFragment");
                }
            }
        });

        EventBus.getInstance().addOnlyOneListener("printer.saved", new Listener() {
            @Override
            public void onEvent(String name, com.galrolin.caisse.event.Error error, Object value) {
                fetchPrinter();
            }
        });


        // The row is GONE when no printer is saved, and a GONE view gets no clicks, so this
        // handler only runs when a model name is saved.
        this.container.findViewById(R.id.container_printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrinterInfoDialogFragment fragment = new PrinterInfoDialogFragment();
                fragment.setPrinterDevice(getPrinter());
                fragment.show(getFragmentManager(), "PrinterInfoDialogFragment");
            }
        });
        return this.container;
    }

    private void showDiscoveryDialog() {
        PrinterDiscoveryDialogFragment fragment = new PrinterDiscoveryDialogFragment();
        fragment.show(getFragmentManager(), "PrinterDiscoveryDialogFragment");
    }

    private void fetchPrinter() {
        String printer = SessionManager.getPrinterModelName(appContext);
        View container = this.container.findViewById(R.id.container_printer);

        // A null name means no printer is saved; the row is hidden and its old text is left as it
        // was.
        if (printer != null) {
            container.setVisibility(View.VISIBLE);
            TextView printerName = this.container.findViewById(R.id.printername);
            printerName.setText(printer);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a device that holds only the saved model name and no target;
     * PrinterInfoDialogFragment uses just the name, for its title.
     */
    private PrinterDevice getPrinter() {
        PrinterDevice device = new PrinterDevice();
        device.setDeviceName(SessionManager.getPrinterModelName(getActivity()));
        return device;
    }
}
