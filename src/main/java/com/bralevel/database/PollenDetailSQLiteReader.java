/*
 * Loads the pollen reference rows from the PollenDetail table into the pollen detail list of
 * ApplicationData's shared instance, adding one object per row after any existing entries. The
 * class only reads the table.
 */
package com.bralevel.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.PollenDetail;

import java.util.ArrayList;

public class PollenDetailSQLiteReader {
	
	private String tableName = "PollenDetail";

	public void readRecords(SQLiteDatabase db)
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of PollenDetailSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				ArrayList<PollenDetail> pollenDetailList = appData.getPollenDetailList();
				do
				{
					PollenDetail pollenDetailObj = new PollenDetail();
					
					// Unlike the other tables here, no ID is read. Index 0 is the plant name, and
					// indexes 1 to 6 fill info, heyday, months, allergenic potency, cross reaction
					// and image name, in that order.
					pollenDetailObj.setPlantName(c.getString(0));
					pollenDetailObj.setPlantInfo(c.getString(1));
					pollenDetailObj.setHeyDay(c.getString(2));
					pollenDetailObj.setMonths(c.getString(3));
					pollenDetailObj.setAllergenicpotency(c.getString(4));
					pollenDetailObj.setCrossReaction(c.getString(5));
					pollenDetailObj.setImgName(c.getString(6));
					
					pollenDetailList.add(pollenDetailObj);
									
				}while (c.moveToNext());
			}
			c.close();
		}
	}
}
