/*
 * Entry screen that sets up crash reporting and analytics, checks connectivity and push
 * registration, then forwards the user to the screen that matches the stored session. When
 * offline, a retry screen is opened for a result and forwarding waits for onActivityResult. When
 * online, pending tracker events are flushed and forwarding happens at once. If the session leads
 * nowhere, the screen stays up with its login and register buttons.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.helpers.PosEventTracker;
import com.galrolin.caisse.utils.DeviceUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.ui.Fonts;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends Activity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        // When offline, the retry screen is started and the forwarding waits until it closes
        // (onActivityResult). Pending tracker events are flushed only when online.
        boolean online = DeviceUtils.isOnline(this);
        if (!online) {
            Intent intent = new Intent(this, RetryConnectionActivity.class);
            startActivityForResult(intent, 0);
        } else
            new PosEventTracker(this).flushPendingEvents();
        setContentView(R.layout.activity_splash_screen);
        initViews();
        checkRegisterId();

        Uri data = getIntent().getData();
        // dispatchFromAction returns false, so a data URI never stops the forwarding below.
        if (data != null && dispatchFromAction(data))
            return;

        // Offline, onActivityResult forwards once the retry screen closes.
        if (!online)
            return;

        Class<?> next = forwardUser();
        if (next != null)
            nextActivity(next);
    }

    /**
     * The retry screen closes only once the device is online: the user goes on from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs the same forwarding as the online path of onCreate. A null result keeps the splash
        // screen up.
        Class<?> next = forwardUser();
        if (next != null)
            nextActivity(next);
    }

    /**
     * Registers the device only when getRegid() returns null. Without Play Services, a toast is
     * shown instead.
     */
    private void checkRegisterId() {
        final DeviceUtils deviceUtils = new DeviceUtils(getApplicationContext());
        if (deviceUtils.getRegid() == null) {
            if (deviceUtils.checkPlayServices()) {
                deviceUtils.registerDevice();
            } else {
                Toast.makeText(this, "Install Google Play Service APK", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initViews() {
        Button connect = findViewById(R.id.landing_button_connect);
        Button registerButton = findViewById(R.id.landing_button_createaccount);
        connect.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        Fonts.fontThemAll(new Integer[]{
                R.id.landing_button_connect,
                R.id.landing_button_createaccount,
                R.id.landing_textview_catchphrase
        }, "font/HelveticaNeue_Light.ttf", this);
    }

    private Boolean dispatchFromAction(Uri data) {
        return false;
    }

    /**
     * Checks the session in a fixed order: a logged shop employee, then a shop with no employee,
     * then an owner. An employee goes to the saved location or POSActivity, after the shop and
     * grid-helper visibility are cached. A shop alone leads to choosing an employee. An enabled
     * owner chooses a shop, and a disabled owner goes to registration. null means nothing is
     * stored.
     */
    private Class<?> forwardUser() {
        if (SessionManager.getShopEmployee(getApplicationContext()) != null) {
            Class<?> appLocation = SessionManager.getPreviousLocation(getApplicationContext());
            MemoryCache.put("SHOP", SessionManager.getShop(this));
            MemoryCache.put("GRID_HELPER_VISIBILITY", SessionManager.getGridHelperVisibility(this));
            return appLocation == null ? POSActivity.class : appLocation;
        } else if (SessionManager.getShop(getApplicationContext()) != null) {
            return ChooseEmployeesActivity.class;
        } else {
            Employee employee = SessionManager.getOwner(getApplicationContext());
            if (employee != null) {
                if (employee.isEnabled())
                    return ChooseShopActivity.class;
                else
                    return RegisterActivity.class;
            }
        }

        return null;
    }

    private void nextActivity(Class<?> newActivity) {
        startActivity(new Intent(this, newActivity));
        // finish removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onClick(View buttonToEnableActivity) {
        Class<?> toForward = null;
        switch (buttonToEnableActivity.getId()) {
            case R.id.landing_button_connect:
                toForward = LoginActivity.class;
                break;
            case R.id.landing_button_createaccount:
                toForward = RegisterActivity.class;
                break;
        }
        // The activity does not finish here, so Back from login or registration returns to this
        // screen.
        if (toForward != null) {
            Intent intent = new Intent(this, toForward);
            startActivity(intent);
        }
    }
}
