/*
 * A WakefulBroadcastReceiver whose onReceive is empty, so incoming broadcasts start no work and
 * take no wake lock.
 */
package com.galrolin.caisse;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{

	}
}
