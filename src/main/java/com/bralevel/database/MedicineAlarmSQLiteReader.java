/*
 * Loads medicine alarms from the MedicineAlarm table into the alarm list of ApplicationData's
 * shared instance and writes changed alarms back by ID. The enable flag is stored as 1 for enabled
 * and 0 for disabled. This class has no insert or delete, so updateRecord only affects alarms
 * whose rows already exist.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.MedicineAlarm;

public class MedicineAlarmSQLiteReader {
	private String tableName = "MedicineAlarm";
	public void readRecords(SQLiteDatabase db)
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of MedicinAlarmSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				do
				{
					
					MedicineAlarm medicineAlarm = new MedicineAlarm();
					
					// Columns are read by position: 0 ID, 1 alarm time, 2 notification ID, 3
					// medicine ID and 4 enable flag. The table's column order must match.
					medicineAlarm.setId(c.getInt(0));
					medicineAlarm.setAlarmTime(c.getString(1));
					medicineAlarm.setNotificationId(c.getString(2));
					medicineAlarm.setMedicineId(c.getString(3));
					
					int  isEnable = c.getInt(4);
					
					// Only exactly 1 enables the alarm; 0 or any other value disables it.
					if(isEnable == 1)    medicineAlarm.setEnable(true);
					else			medicineAlarm.setEnable(false);
	
					
					
					// Each row is added to the shared list without clearing it first.
					appData.getMedicineAlarmsList().add(medicineAlarm);
									
				}while (c.moveToNext());
			}
			c.close();
		}
		
	}
	
	public void updateRecord(SQLiteDatabase db, MedicineAlarm medicineAlarm) 
	{
		AppDebugLog.println("Alarm Details in updateRecord of MedicinAlarmSQLiteReader : "+medicineAlarm.getId()+" : "+medicineAlarm.getAlarmTime()+" : "+medicineAlarm.getNotificationId()+" : "+medicineAlarm.getMedicineId()+" : "+medicineAlarm.isEnable());
		ContentValues getInfo =  new ContentValues();

		getInfo.put("time", medicineAlarm.getAlarmTime());
		getInfo.put("notificationId", medicineAlarm.getNotificationId());
		getInfo.put("medicineId", medicineAlarm.getMedicineId());
		
		
		int isEnable = 0;
		if(medicineAlarm.isEnable())	isEnable = 1;
		
		getInfo.put("isEnable", isEnable);

		// No row changes when the ID matches none; the ID column itself is never written.
		db.update(tableName, getInfo, "ID = "+medicineAlarm.getId(), null);
	}
}
