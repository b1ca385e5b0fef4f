/*
 * Lets the user pick an Epson receipt printer and print a sample receipt with it. On creation it
 * restores the printer stored by SessionManager, wires both buttons to onClick, and fills a map
 * from series-name prefixes to model numbers. Discovery runs as a child activity. onActivityResult
 * takes the returned target and name, resolves the model by prefix match, and stores the printer
 * only when a model is found. Printing the sample disables its button until PrinterUtils reports
 * back through onPtrReceive, which enables it again on the UI thread.
 */
package com.galrolin.caisse.printer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.epson.epos2.Log;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EpsonPrinterActivity extends Activity implements android.view.View.OnClickListener, ReceiveListener {

    /**
     * Set in onCreate. Used for the SDK log settings and for the messages shown through ShowMsg.
     */
    private Context mContext = null;
    private String printerName;
    private String macAddress;
    /**
     * Value taken from modelSeriesMap. It is null when no series prefix matched the printer name.
     */
    Integer printerModel;
    // In reverse order, a series name comes before the shorter names it extends (TM-P60II before TM-P60).
    private Map<String, Integer> modelSeriesMap = new TreeMap<>(Collections.<String>reverseOrder());


    private Printer mPrinter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_selection);

        mContext = this;

        int[] buttonIds = { R.id.btnDiscovery,
                R.id.btnSampleReceipt };

        //Load printer saved in sharedPrefs
        if (SessionManager.getPrinterMacAddress(this) != null) {
            // A stored MAC address is taken as the sign that a printer was saved, so the model and
            // name are read only in that case.
            macAddress = SessionManager.getPrinterMacAddress(this);
            printerModel = SessionManager.getPrinterModel(this);
            printerName = SessionManager.getPrinterModelName(this);
            TextView nameView = findViewById(R.id.printerName);
            nameView.setText(printerName);
        }

        //Set onclick for all buttons
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = findViewById(buttonIds[i]);
            button.setOnClickListener(this);
        }

        //generate mapping for printerSeries
        modelSeriesMap.put(getString(R.string.printerseries_m10), 0);
        // With the line above, each key comes from a string resource, so matching depends on those
        // texts. The numbers 0 to 17 are the model codes that later reach
        // SessionManager.savePrinter.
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

        // Configure the Epson SDK log output

        try {
            // A failure here is only reported to the user, and the activity stays usable.
            Log.setLogSettings(mContext, 0, 1, null, 0, 1, 0);
        } catch (Exception e) {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only a successful result that carries data is handled, so cancelling discovery keeps the
        // current printer.
        if (intent != null && responseCode == Activity.RESULT_OK) {
            String target = intent.getStringExtra(getString(R.string.title_target));
            if (target != null) {
                // If no target extra is returned, the previous MAC address is kept.
                macAddress = target;
            }
            printerName = intent.getStringExtra(getString(R.string.title_name));
            printerModel = findPrinterModel();

            if (printerName != null && printerModel != null && printerModel.intValue() != -1) {
                TextView nameView = findViewById(R.id.printerName);
                nameView.setText(printerName);
                // Only a match is written to preferences, but macAddress and printerName are
                // already overwritten in memory above even when the model is rejected.
                SessionManager.savePrinter(this, macAddress, printerModel, printerName);
            } else {
                ShowMsg.showMsg(getString(R.string.incompatible_model), mContext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnDiscovery:
                Intent intent = new Intent(this, DiscoveryActivity.class);
                // Request code 0. onActivityResult does not check the request code.
                startActivityForResult(intent, 0);
                break;
            case R.id.btnSampleReceipt:
                // The button is disabled first. If the sequence reports it did not start, the
                // button is enabled again at once; otherwise onPtrReceive enables it.
                updateButtonState(false);
                if (!PrinterUtils.runPrintReceiptSampleSequence(this, this)) {
                    updateButtonState(true);
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * @return the model matching the beginning of the printer name, or null if none matches
     */
    private Integer findPrinterModel() {

        // Entries come in descending key order because of the reverse comparator set on the map.
        Iterator<Map.Entry<String,Integer>> iter = modelSeriesMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,Integer> entry = iter.next();
            // The first key that is a case-sensitive prefix of the name wins, so the longest one.
            if (printerName.startsWith(entry.getKey().toString())) {
                return entry.getValue();
            }
            // Each key that does not match is written to standard output.
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }

        // No series prefix matched, and onActivityResult then shows the incompatible-model
        // message.
        return null;
    }

    private void updateButtonState(boolean state) {
        Button sampleReceiptButton = findViewById(R.id.btnSampleReceipt);
        sampleReceiptButton.setEnabled(state);
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // PrinterUtils handles the print result first. The view change must happen on the UI
        // thread, so the button update is posted there.
        PrinterUtils.onPtrReceive(printerObj, code, status, printJobId, this, this);
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                updateButtonState(true);
            }
        });
    }
}
