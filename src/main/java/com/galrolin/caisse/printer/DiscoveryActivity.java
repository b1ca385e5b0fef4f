/*
 * Runs an Epson device discovery for as long as the activity lives. onCreate starts the discovery
 * with the listener. The listener adds each found device both to a list of DeviceInfo and to the
 * adapter's rows, in the same order. A tap reads the device back from the list by row position.
 * onDestroy stops the discovery.
 */
package com.galrolin.caisse.printer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for Epson printers while open and lists them. Tapping one returns RESULT_OK with its
 * target and device name under the title_target and title_name keys.
 */
public class DiscoveryActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Kept in step with the adapter's rows, so a row position is also an index into this list.
     */
    private List<DeviceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // Both additions run on the UI thread, so the list and the adapter grow together and
            // stay aligned.
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    devices.add(deviceInfo);
                    adapter.add(deviceInfo.getDeviceName() + "\n" + deviceInfo.getTarget());
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        // Built before the discovery starts, because the listener writes into it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.discovery_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Printers only, as in PrinterDiscoveryDialogFragment.
        FilterOption filter = new FilterOption();
        filter.setDeviceType(1);
        filter.setEpsonFilter(0);
        try {
            Discovery.start(this, filter, discoveryListener);
        } catch (Exception e) {
            // On failure the activity stays open with an empty list and an error toast.
            ShowMsg.showException(e, "start", this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One entry was added here per row, so position 2 is the third device found.
        DeviceInfo device = devices.get(position);
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.title_target), device.getTarget());
        intent.putExtra(getString(R.string.title_name), device.getDeviceName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // retry while the discovery is still processing
        while (true) {
            try {
                Discovery.stop();
                break;
            } catch (Epos2Exception e) {
                // Only ERR_PROCESSING loops again; any other status ends the loop without
                // stopping. Exceptions other than Epos2Exception are not caught.
                if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                    break;
                }
            }
        }
    }
}
