/*
 * Saves template results to the TemplateResult table and loads them into the template result list
 * of ApplicationData's shared instance. Each result holds a template name and a date, written to
 * the name and dateTime columns. insertRecords sets the new row ID on the object, and updateRecord
 * and deleteRecord match the row by that ID.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.TemplateResult;

import java.util.ArrayList;

public class TemplateResultSQLiteReader {
	
	private String tableName = "TemplateResult";

	public void readRecords(SQLiteDatabase db) 
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of TemplateResultSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				// Rows are added after any entries already in the shared list.
				ArrayList<TemplateResult> TemplateResultList = appData.getTemplateResultList();
				do
				{
					TemplateResult templateResultObj = new TemplateResult();
					
					// Columns are read by position: 0 ID, 1 name and 2 date.
					templateResultObj.setId(c.getInt(0));
					templateResultObj.setTemplateName(c.getString(1));
					templateResultObj.setDate(c.getString(2));
					
					TemplateResultList.add(templateResultObj);
									
				}while (c.moveToNext());
			}
			c.close();
		}
	}

	public int insertRecords(SQLiteDatabase db, TemplateResult templateResult) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", templateResult.getTemplateName());
		getInfo.put("dateTime", templateResult.getDate());


		// The row ID, or -1 when no row was written, goes onto the object and back to the caller.
		int id = (int) db.insert(tableName, null, getInfo);
		templateResult.setId(id);
		AppDebugLog.println("Id of inserted TemplateResult record : "+id);
		
		return id;
	}

	public void updateRecord(SQLiteDatabase db, TemplateResult templateResult) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", templateResult.getTemplateName());
		getInfo.put("dateTime", templateResult.getDate());


		// Only rows whose ID equals the object's ID are rewritten.
		db.update(tableName, getInfo, "ID = "+templateResult.getId(), null);
	}

	public void deleteRecord(SQLiteDatabase db, TemplateResult templateResult) 
	{
		db.delete(tableName, "ID ="+templateResult.getId(), null);
	}
}
