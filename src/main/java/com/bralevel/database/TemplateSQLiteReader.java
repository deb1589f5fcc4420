/*
 * Moves templates between the Template table and the template list of ApplicationData's shared
 * instance. The editable flag is stored as an integer, 1 when editable and 0 otherwise.
 * insertRecords sets the object's ID from the new row, and updateRecord and deleteRecord find rows
 * by that ID.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Template;

import java.util.ArrayList;

public class TemplateSQLiteReader {
	
	private String tableName = "Template";

	public void readRecords(SQLiteDatabase db) 
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of TemplateSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				ArrayList<Template> templateList = appData.getTemplateList();
				do
				{
					Template templateObj = new Template();
					
					templateObj.setId(c.getInt(0));
					// The name is at index 2 and the editable flag at index 1, so the column order
					// differs from the order in which the fields are set.
					templateObj.setTemplateName(c.getString(2));
					
					boolean isEditable = false;
					// Any positive value counts as editable; 0 or a negative value does not.
					if(c.getInt(1) > 0) isEditable = true;
					
					templateObj.isEditable = isEditable;
					
					templateList.add(templateObj);
									
				}while (c.moveToNext());
			}
			c.close();
		}
	}

	public int insertRecords(SQLiteDatabase db, Template template) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", template.getTemplateName());
		getInfo.put("isEditable", template.isEditable == true ? 1 : 0);


		// The new row ID, or -1 if insert failed, is stored on the template and returned.
		int id = (int) db.insert(tableName, null, getInfo);
		template.setId(id);
		AppDebugLog.println("Id of inserted Template record : "+id);
		
		return id;
	}
	
	public void updateRecord(SQLiteDatabase db, Template template) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", template.getTemplateName());
		getInfo.put("isEditable",  template.isEditable == true ? 1 : 0);


		db.update(tableName, getInfo, "ID = "+template.getId(), null);
	}

	public void deleteRecord(SQLiteDatabase db, Template template) 
	{
		db.delete(tableName, "ID ="+template.getId(), null);
	}
}
