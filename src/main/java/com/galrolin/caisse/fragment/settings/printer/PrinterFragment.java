/*
 * Shows whether the saved printer answers, using an icon and a label, and opens the discovery
 * dialog from its add button. When the discovery dialog saves a printer it dispatches
 * "printer.saved". This fragment reacts by opening ReceiptInfoDialogFragment, and it re-checks the
 * printer state only after that dialog is validated.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.SessionManager;

public class PrinterFragment extends Fragment implements View.OnClickListener {

    ImageView statusIcon;
    TextView printerLabel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_printer, null, false);

        view.findViewById(R.id.btn_add_item).setOnClickListener(this);

        statusIcon = view.findViewById(R.id.status_printer_icon);
        printerLabel = view.findViewById(R.id.textView7);

        displayPrinterState();
        // Registered each time the view is created, through addOnlyOneListener, under the same
        // event name that PrinterDiscoveryDialogFragment and PrinterInfoDialogFragment dispatch.
        EventBus.getInstance().addOnlyOneListener("printer.saved", new Listener() {
            @Override
            public void onEvent(String name, com.galrolin.caisse.event.Error error, Object value) {
                final ReceiptInfoDialogFragment fragment = new ReceiptInfoDialogFragment();
                fragment.show(getFragmentManager(), "ReceiptInfoDialogFragment");
                fragment.setListener(new CrudButtonsHelper.OnButtonCrudListener() {
                    @Override
                    public void onValidate() {
                        fragment.getDialog().dismiss();
                        displayPrinterState();
                    }

                    // Cancel leaves the displayed status as it was; the state is refreshed only on
                    // validate.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        return view;
    }

    private void displayPrinterState() {
        // A failed ping shows the disconnected state even when a printer is saved in the session.
        if (!PrinterUtils.pingCurrentPrinter(getActivity())) {
            statusIcon.setImageResource(R.drawable.delete_icon);
            printerLabel.setText("Aucune imprimante connectée");
        } else {
            // The label uses the model name stored by SessionManager, not a name read back from
            // the printer.
            String printerModelName = SessionManager.getPrinterModelName(getActivity());
            statusIcon.setImageResource(R.drawable.checkmark);
            printerLabel.setText(printerModelName + " connectée");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_item) {
            showDiscoveryPrinterDialog();
        }

    }

    private void showDiscoveryPrinterDialog() {
        PrinterDiscoveryDialogFragment fragment = new PrinterDiscoveryDialogFragment();
        fragment.show(getFragmentManager(), "PrinterDiscoveryDialogFragment");
    }
}
