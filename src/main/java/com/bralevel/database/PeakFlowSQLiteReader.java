/*
 * Stores peak flow readings in the peakFlow table and copies them into the peak flow list held by
 * ApplicationData's shared instance. readRecords adds one object per row. insertRecords writes the
 * date and value and sets the new row ID on the object; updateRecord and deleteRecord then use
 * that ID to find the row. Both the date and the value are kept as strings.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.PeakFlow;

import java.util.ArrayList;

public class PeakFlowSQLiteReader {
	
	private String tableName = "peakFlow";

	public void readRecords(SQLiteDatabase db)
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of PeakFlowSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				// Rows go after any entries already in the list.
				ArrayList<PeakFlow> PeakFlowList = appData.getPeakFlowList();
				do
				{
					PeakFlow peakFlowObj = new PeakFlow();
					
					// Index 0 is read as the ID, 1 as the date and 2 as the reading.
					peakFlowObj.setId(c.getInt(0));
					peakFlowObj.setDate(c.getString(1));
					peakFlowObj.setPeakFlowValue(c.getString(2));
					
					PeakFlowList.add(peakFlowObj);
									
				}while (c.moveToNext());
			}
			c.close();
		}
	}
	
	public int insertRecords(SQLiteDatabase db, PeakFlow peakFlow) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("date", peakFlow.getDate());
		getInfo.put("peakFlowValue", peakFlow.getPeakFlowValue());


		// The new row ID, or -1 when insert fails, is stored on the object and returned.
		int id = (int) db.insert(tableName, null, getInfo);
		peakFlow.setId(id);
		AppDebugLog.println("Id of inserted PeakFlow record : "+id);
		
		return id;
	}
	
	public void updateRecord(SQLiteDatabase db, PeakFlow peakFlow) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("date", peakFlow.getDate());
		getInfo.put("peakFlowValue", peakFlow.getPeakFlowValue());

		db.update(tableName, getInfo, "ID = "+peakFlow.getId(), null);
	}

	public void deleteRecord(SQLiteDatabase db, PeakFlow peakFlow) 
	{
		// The count is only logged; 0 means no row had this ID.
		int rowAffected = db.delete(tableName, "ID ="+peakFlow.getId(), null);
		AppDebugLog.println("rowAffected in deleteRecord of PeakFlowSQLiteReader : "+rowAffected);
	}
}
