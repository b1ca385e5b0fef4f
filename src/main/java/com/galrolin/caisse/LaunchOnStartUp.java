/*
 * Opens the app after the device finishes booting, but only if the launch-on-startup setting is
 * on. With no saved shop employee it opens the splash screen; otherwise it goes straight to the
 * POS screen.
 */
package com.galrolin.caisse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrolin.caisse.utils.SessionManager;

/**
 *
 * Launch app on Start Up
 *
 */

public class LaunchOnStartUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) &&
                SessionManager.getLaunchOnStartupState(context)) {
            Intent stupIntent = SessionManager.getShopEmployee(context) == null ? new Intent(context, SplashScreenActivity.class)
                    : new Intent(context, POSActivity.class);
            // A receiver has no activity task, so starting an activity from its context needs
            // FLAG_ACTIVITY_NEW_TASK.
            stupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(stupIntent);
        }
    }
}
