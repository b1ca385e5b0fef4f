/*
 * Shows a full-screen offline notice. On creation it records an offline event for the current shop
 * employee and owner. A retry tap while still offline does nothing; once online it asks the
 * tracker to flush pending events and closes the screen. Back moves the whole task to the
 * background instead of leaving this screen.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrolin.caisse.helpers.PosEventTracker;
import com.galrolin.caisse.utils.DeviceUtils;
import com.galrolin.caisse.utils.SessionManager;

public class RetryConnectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; it is then hidden so
        // only the layout's own header shows.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.retry_connection);
        PosEventTracker tracker = new PosEventTracker(this);
        tracker.trackOfflineEvent(
                SessionManager.getShopEmployee(this), SessionManager.getOwner(this));

        Button btn = findViewById(R.id.retry_connection);
        TextView txtHeader = findViewById(R.id.header_blue_textview);
        txtHeader.setText(R.string.no_connection);
        // The menu icon is hidden so the notice leaves no way to navigate elsewhere.
        findViewById(R.id.menu_icon).setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isOnline(RetryConnectionActivity.this)) {
                    new PosEventTracker(RetryConnectionActivity.this).flushPendingEvents();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The task is moved to the background instead of finishing, so back never returns to the
        // screens behind while offline.
        moveTaskToBack(true);
    }
}
