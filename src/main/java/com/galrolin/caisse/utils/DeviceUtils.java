/*
 * Collects device facts and handles Google Cloud Messaging registration. fromHardware and isOnline
 * are static helpers, while the instance methods share one Context and one private preferences
 * file. registerDevice checks Play Services and then runs RegisterAsyncTask: its worker thread
 * fetches a registration id and its main-thread callback stores it. Until a registration has
 * succeeded, getRegid returns null.
 */
package com.galrolin.caisse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.galrolin.caisse.beans.business.Device;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class DeviceUtils {

    private static final String KEY_PREF = "DeviceUtils";
    private static final String KEY_REGID = "REGID";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    Context context;

    public DeviceUtils(Context context) {
        this.context = context;
    }

    public static Device fromHardware() {
        Device device = new Device();

        device.setBrand(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setVersion(Build.VERSION.RELEASE);
        return device;
    }

    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false; the log line appears only for errors the
        // user cannot resolve, and no resolution dialog is shown here.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("PLAY_S", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public boolean registerDevice() {
        if (!checkPlayServices()) {
            return false;
        }
        RegisterAsyncTask registerTask = new RegisterAsyncTask();
        registerTask.execute();
        // True only means the task was started; the id is saved later, so getRegid may still be
        // null right after this returns.
        return true;
    }

    public String getRegid() {
        return context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).getString(KEY_REGID, null);
    }

    private void saveRegid(String regid) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value for the next getRegid.
        context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit().putString(KEY_REGID, regid).apply();
    }

    private class RegisterAsyncTask extends AsyncTask<Void, Void, String> {
        GoogleCloudMessaging gcm;

        @Override
        protected String doInBackground(Void... params) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid;
            try {
                regid = gcm.register(SENDER_ID);
            } catch (IOException ex) {
                // A network failure yields null, so onPostExecute only logs it and leaves any
                // previously saved id in place.
                regid = null;
                ex.printStackTrace();
            }
            return regid;
        }

        @Override
        protected void onPostExecute(String regid) {
            if (regid == null) {
                Log.i("REG", "Unable to save regid");
            } else {
                saveRegid(regid);
            }
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is queried, so a device connected solely over mobile data is
        // reported offline.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null && networkInfo.isConnected());
    }

}
