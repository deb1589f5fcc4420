/*
 * Keeps the Medicine table and the medicine list of ApplicationData's shared instance in step.
 * readRecords adds one object per row, insertRecords adds a row and copies the new row ID onto the
 * object, and deleteRecord removes a row by that ID. updateRecord either rewrites the row or, when
 * the time zone value holds no '1', passes the medicine to the shared instance's deleteMedicine
 * instead. The gallery image name is kept in a column named gallaryImgURL.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Medicine;

public class MedicineSQLiteReader {
	
	private String tableName = "Medicine";

	public void readRecords(SQLiteDatabase db) 
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of MedicineSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				do
				{
					Medicine medicineObj = new Medicine();
					
					// Columns 0 through 7 are read by position, in the same order as these
					// setters, so the table's column order must match.
					medicineObj.setId(c.getInt(0));
					medicineObj.setName(c.getString(1));
					medicineObj.setDosageCount(c.getInt(2));
					medicineObj.setTimeZone(c.getString(3));
					medicineObj.setNote(c.getString(4));
					medicineObj.setMedicineType(c.getString(5));
					medicineObj.setGallaryImgName(c.getString(6));
					medicineObj.setMedicineImgName(c.getString(7));
					
					appData.getMedicineList().add(medicineObj);
					
				}while (c.moveToNext());
			}
			c.close();
		}
	}
	
	public int insertRecords(SQLiteDatabase db, Medicine medicine) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", medicine.getName());
		getInfo.put("dosageCount", medicine.getDosageCount());
		getInfo.put("timeZone", medicine.getTimeZone());
		getInfo.put("note", medicine.getNote());
		getInfo.put("medicineType", medicine.getMedicineType());
		getInfo.put("gallaryImgURL", medicine.getGallaryImgName());
		getInfo.put("medicineImgName", medicine.getMedicineImgName());

		// The new row ID, or -1 if nothing was written, is set on the object and returned either
		// way.
		int id = (int) db.insert(tableName, null, getInfo);
		medicine.setId(id);
		AppDebugLog.println("Id of inserted Medicine record : "+id);
		
		return id;
	}
	
	public void updateRecord(SQLiteDatabase db, Medicine medicine) 
	{
		// This value must not be null, because contains is called on it directly below.
		String timeZome = medicine.getTimeZone();
		
		
		AppDebugLog.println("timeZome in updateRecord : "+timeZome);
		
		// A medicine with no active time slot is removed instead of updated
		if(!timeZome.contains("1"))
		{
			ApplicationData appData = ApplicationData.getSharedInstance();
			appData.deleteMedicine(medicine);
		}
		else
		{
			ContentValues getInfo =  new ContentValues();
			
			getInfo.put("name", medicine.getName());
			getInfo.put("dosageCount", medicine.getDosageCount());
			getInfo.put("timeZone", medicine.getTimeZone());
			getInfo.put("note", medicine.getNote());
			getInfo.put("medicineType", medicine.getMedicineType());
			getInfo.put("gallaryImgURL", medicine.getGallaryImgName());
			getInfo.put("medicineImgName", medicine.getMedicineImgName());
	
			// The same seven columns as insertRecords are written, and the row is matched by ID.
			db.update(tableName, getInfo, "ID = "+medicine.getId(), null);
		}
		
		
		
	}

	public void deleteRecord(SQLiteDatabase db, Medicine medicine) 
	{
		db.delete(tableName, "ID ="+medicine.getId(), null);
	}
	
}
