package com.bralevel.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralevel.data.ApplicationData;

/**
 * Receives BOOT_COMPLETED: alarms do not survive a reboot, so they are scheduled again.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppDebugLog.println("In onReceive of BootReceiver : " + intent.getAction());
		ApplicationData.getSharedInstance().setNotificationInCaseOfRebbot();
	}
}
