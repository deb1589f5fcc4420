/*
 * Builds and posts the medicine reminder for one alarm slot, then stops the service. The slot id
 * from the intent selects a MedicineAlarm in ApplicationData, and the names in that slot's
 * medicine list are appended to the shared reminder text. Tapping the notification opens
 * StartUpActivity. Each start is handled entirely inside onStartCommand, so no state is kept
 * between starts.
 */
package com.bralevel.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bralevel.data.ApplicationData;
import com.bralevel.data.Medicine;
import com.bralevel.data.MedicineAlarm;

import de.melvafen.Asthmahelfer.R;
import de.melvafen.Asthmahelfer.StartUpActivity;

import java.util.ArrayList;

/**
 * Started by the alarms of ApplicationData.setMedicineNotification. Posts the reminder for one
 * time slot (extras notificationId, alarmTime, medicineAlarmId) and stops again.
 */
public class MedicineNotificationService extends Service {

	/**
	 * Registered on Android 8 and later; the channel's visible name is the same German title the
	 * notification uses.
	 */
	private static final String CHANNEL_ID = "medicine_reminder";

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Missing extras fall back to 0. notificationId is used both as the notification id and as
		// the PendingIntent request code, so two reminders with the same id replace each other.
		int notificationId = intent.getIntExtra("notificationId", 0);
		int medicineAlarmId = intent.getIntExtra("medicineAlarmId", 0);
		AppDebugLog.println("In onStartCommand of MedicineNotificationService : " + notificationId + " : "
				+ intent.getStringExtra("alarmTime") + " : " + medicineAlarmId);

		ApplicationData appData = ApplicationData.getSharedInstance();
		String text = appData.getMedicineAlarmMessage();

		// The names of the slot's medicines follow the reminder text, for example
		// "Bitte denken Sie an Ihre Medikamente. Spray, Tabletten".
		MedicineAlarm medicineAlarm = appData.getMedicineAlarmFromId(medicineAlarmId);
		// An unknown slot id, or a slot without medicines, leaves the text as the bare reminder
		// message.
		if (medicineAlarm != null) {
			ArrayList<Medicine> medicineList = appData.getMedicinListForTimneZone(medicineAlarm);
			if (medicineList != null && medicineList.size() > 0) {
				StringBuilder names = new StringBuilder();
				for (Medicine medicine : medicineList) {
					// The separator goes only between names, so "Spray" then "Tabletten" gives
					// "Spray, Tabletten" with no trailing comma.
					if (names.length() > 0) {
						names.append(", ");
					}
					names.append(medicine.getName());
				}
				text = text + " " + names;
			}
		}

		Intent startIntent = new Intent(this, StartUpActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, startIntent, 0);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel; older versions use the builder without
		// one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Medikamente",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icotabnotification_blue)
				.setContentTitle("Medikamente")
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true);
		manager.notify(notificationId, builder.build());

		// Stopping with this startId ends the service only if no later start has arrived
		// meanwhile; START_NOT_STICKY means the system does not restart a killed service with a
		// null intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
