package com.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import setting.MySettings;

/**
 * Starts the app after boot when the 开机自启 option is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && MySettings.get().isStartAtPowerOn()) {
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
