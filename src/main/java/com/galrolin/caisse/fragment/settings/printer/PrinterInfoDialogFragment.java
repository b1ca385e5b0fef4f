/*
 * Offers three actions on the current printer: print a sample receipt, delete the saved printer,
 * or close. Deleting clears the printer from SessionManager and dispatches "printer.saved", the
 * same event a save sends, so the listening screens refresh either way. The sample print passes
 * this dialog as the ReceiveListener, and the printer's reply comes back through onPtrReceive to
 * PrinterUtils.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.printer.PrinterDevice;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public class PrinterInfoDialogFragment extends CustomDialogFragment implements View.OnClickListener, ReceiveListener {

    private PrinterDevice printerDevice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        int[] ids = new int[]{
                R.id.printsample,
                R.id.delete,
                R.id.btn_admin_cancel,
        };
        // Each of these ids must exist in the layout, because the findViewById result is used
        // without a check.
        for (int id : ids) {
            layout.findViewById(id).setOnClickListener(this);
        }

        return layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_frament_info_printer;
    }

    @Override
    protected String setTitle() {
        // setPrinterDevice has to be called before the title is read, otherwise the generic title
        // is used; a device named N gives the title "EPSON N".
        return printerDevice == null ? "Options d'imprimante" : "EPSON " + printerDevice.getDeviceName();
    }

    public void setPrinterDevice(PrinterDevice printerDevice) {
        this.printerDevice = printerDevice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                getDialog().dismiss();
                break;
            case R.id.delete:
                deletePrinter();
                break;
            case R.id.printsample:
                printSample();
                break;
        }
    }

    private void deletePrinter() {
        SessionManager.removePrinter(getActivity());
        // Dispatched after a delete as well, so PrinterInfoFragment reads the session again and
        // hides the printer row.
        EventBus.getInstance().dispatch("printer.saved");
        this.getDialog().dismiss();
    }

    private void printSample() {
        PrinterUtils.runPrintReceiptSampleSequence(getActivity(), this);
    }

    @Override
    public void onPtrReceive(Printer printer, int code, PrinterStatusInfo info, String text) {
        // The activity is passed for both context arguments.
        PrinterUtils.onPtrReceive(printer, code, info, text, getActivity(), getActivity());
    }
}
