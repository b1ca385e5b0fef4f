/*
 * Runs an Epson ePOS2 discovery while the dialog is open, lists each printer found and lets the
 * user save the selected one as the current printer. Found devices arrive on the
 * DiscoveryListener, are moved to the UI thread, appended to devices with the first one
 * preselected, and shown through the adapter. On validate, the selected device name is matched by
 * prefix against modelSeriesMap to get a model code. That code is stored with the device target in
 * SessionManager, and then "printer.saved" is dispatched on the EventBus. Discovery is started in
 * onCreateView and stopped in onDestroy.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.ListViewPrinterDeviceAdapter;
import com.galrolin.caisse.beans.printer.PrinterDevice;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.ErrorUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PrinterDiscoveryDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    private ListViewPrinterDeviceAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The adapter is built over this list, so each change here is followed by notifyDataSetChanged
     * through renderList.
     */
    private List<PrinterDevice> devices = new ArrayList<>();

    // series name -> printer model code
    // In reverse order, a series name comes before the shorter names it extends (TM-P60II before TM-P60).
    private Map<String, Integer> modelSeriesMap = new TreeMap<>(Collections.<String>reverseOrder());
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // The add and refresh are posted to the UI thread rather than run where the discovery
            // callback arrives.
            PrinterDiscoveryDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    PrinterDevice device = new PrinterDevice().from(deviceInfo);
                    // Only the first device found is marked selected here, so validate works
                    // without a tap when a single printer answers.
                    if (devices.size() == 0) {
                        device.setSelected(true);
                    }
                    devices.add(device);
                    renderList();
                }
            });

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_frament_discover_printers;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        ListView list = layout.findViewById(R.id.printers_listview);
        progressBar = layout.findViewById(R.id.loader_printer);

        // put replaces existing keys, so filling the map again on a recreated view keeps the same
        // 18 entries.
        fillModelMap();
        adapter = new ListViewPrinterDeviceAdapter(getActivity(), devices);
        list.setAdapter(adapter);

        layout.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        layout.findViewById(R.id.btn_admin_validate).setOnClickListener(this);

        // Started after the adapter and progress bar are set, because each discovery result calls
        // renderList, which uses both.
        discoverPrinters();

        return layout;
    }

    private void fillModelMap() {
        modelSeriesMap.put(getString(R.string.printerseries_m10), 0);
        modelSeriesMap.put(getString(R.string.printerseries_m30), 1);
        modelSeriesMap.put(getString(R.string.printerseries_p20), 2);
        modelSeriesMap.put(getString(R.string.printerseries_p60), 3);
        modelSeriesMap.put(getString(R.string.printerseries_p60ii), 4);
        modelSeriesMap.put(getString(R.string.printerseries_p80), 5);
        modelSeriesMap.put(getString(R.string.printerseries_t20), 6);
        modelSeriesMap.put(getString(R.string.printerseries_t70), 7);
        modelSeriesMap.put(getString(R.string.printerseries_t81), 8);
        modelSeriesMap.put(getString(R.string.printerseries_t82), 9);
        modelSeriesMap.put(getString(R.string.printerseries_t83), 10);
        modelSeriesMap.put(getString(R.string.printerseries_t88), 11);
        modelSeriesMap.put(getString(R.string.printerseries_t90), 12);
        modelSeriesMap.put(getString(R.string.printerseries_t90kp), 13);
        modelSeriesMap.put(getString(R.string.printerseries_u220), 14);
        modelSeriesMap.put(getString(R.string.printerseries_u330), 15);
        modelSeriesMap.put(getString(R.string.printerseries_l90), 16);
        modelSeriesMap.put(getString(R.string.printerseries_h6000), 17);
    }

    private void discoverPrinters() {

        FilterOption filter = new FilterOption();

        filter.setDeviceType(1);
        filter.setEpsonFilter(0);

        try {
            // If start fails, the trace is printed and no result arrives, so the loader stays
            // visible and the list stays empty.
            Discovery.start(getActivity(), filter, mDiscoveryListener);
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String setTitle() {
        return getString(R.string.add_printer);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // retry while the discovery is still processing (status 6)
        while (true) {
            try {
                Discovery.stop();
                break;
            } catch (Epos2Exception e) {
                // Any other failure status ends the loop without retrying, so the loop exits
                // either when stop succeeds or on an error other than processing.
                if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                    break;
                }
            }
        }
    }

    private void renderList() {
        adapter.notifyDataSetChanged();
        // The list only grows, so once the first device arrives the loader stays hidden.
        if (devices.size() > 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                getDialog().dismiss();
                break;
            case R.id.btn_admin_validate:
                savePrinter();
                break;
        }
    }

    private void savePrinter() {
        PrinterDevice selected = getSelected();
        // With no device selected, validate does nothing and the dialog stays open.
        if (selected == null) {
            return;
        }
        Integer model = findPrinterModel(selected.getDeviceName());
        // A name that starts with no known series gives null, and the user sees an error instead
        // of a printer being saved without a model code.
        if (model == null) {
            ErrorUtils.errorHappen(getActivity());
            return;
        }

        SessionManager.savePrinter(getActivity(), selected.getTarget(), model, selected.getDeviceName());
        // PrinterFragment and PrinterInfoFragment listen for this exact event name to refresh
        // their display.
        EventBus.getInstance().dispatch("printer.saved");
        this.getDialog().dismiss();
    }

    private PrinterDevice getSelected() {
        // If more than one device is selected, the first one in discovery order wins.
        for (PrinterDevice device : devices) {
            if (device.getSelected()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the code of the first series name the device name starts with, or null. The names
     * run in reverse order, so the longest series name that matches wins.
     */
    private Integer findPrinterModel(String name) {
        for (Map.Entry<String, Integer> entry : modelSeriesMap.entrySet()) {
            if (name.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }
}
