/*
 * Handles a system locale-change broadcast by calling finishAffinity on every activity the app's
 * activity manager returns, then killing the app's own process; a null intent or any other action
 * is ignored.
 */
package com.valnora.sensor.client.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            for (Activity activity : SensorApp.Companion.getActivityManager().getActivities()) {
                activity.finishAffinity();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
