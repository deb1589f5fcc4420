/*
 * Moves favorite pollen locations between the favoritePollen table and the favorite pollen list
 * held by ApplicationData's shared instance. readRecords loads every row into that list, while
 * insertRecords, updateRecord and deleteRecord each write one object back. The pin code type is
 * stored as an integer code, 0 for the home type and 1 for any other, and read back the same way.
 * insertRecords copies the new row ID onto the object, and updateRecord and deleteRecord find the
 * row by that ID.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.AppConstant;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.FavoritePollen;

import java.util.ArrayList;

public class FavoritePollenSQLiteReader {
	
	private String tableName = "favoritePollen";

	public void readRecords(SQLiteDatabase db) 
	{
		// Null column list and selection fetch every column of every row in table order, and the
		// reads by position below depend on that order.
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of FavoritePollenSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				// Rows are added after any entries already in the shared list.
				ArrayList<FavoritePollen> favoritePollenList = appData.getFavoritePollenList();
				do
				{
					FavoritePollen favoritePollenObj = new FavoritePollen();
					
					// Columns are read by position: 0 as the ID, 1 as pin code, 2 as location and
					// 3 as the type code.
					favoritePollenObj.setID(c.getInt(0));
					favoritePollenObj.setPinCode(c.getString(1));
					favoritePollenObj.setLocation(c.getString(2));
					
					int pincodeTyepeValue = c.getInt(3);
					// Objects built from stored rows are always marked as not temporary.
					favoritePollenObj.isTemporaryRecord = false;
	
					// Only 0 gives the home type; any other code, such as 1 or 5, gives the random
					// type.
					if(pincodeTyepeValue == 0)
					{
						favoritePollenObj.setPinCodeType(AppConstant.PinCodeType.HomePinCodeType);
					}
					else
					{
						favoritePollenObj.setPinCodeType(AppConstant.PinCodeType.RandomPinCodeType);
					}
					
					favoritePollenList.add(favoritePollenObj);
				}while (c.moveToNext());
			}
			c.close();
		}
	}

	public int insertRecords(SQLiteDatabase db, FavoritePollen favoritePollen) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("pincode", favoritePollen.getPinCode());
		getInfo.put("location", favoritePollen.getLocation());
		
		if(favoritePollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType)
		{
			getInfo.put("pincodeType", 0);
		}
		else
		{
			getInfo.put("pincodeType", 1);
		}

		// insert returns the new row ID, or -1 if no row was written; the value is cast to int,
		// set on the object and returned in both cases.
		int id = (int) db.insert(tableName, null, getInfo);
		favoritePollen.setID(id);
		AppDebugLog.println("Id of inserted FavoritePollen record : "+id);
		
		return id;
	}

	public void updateRecord(SQLiteDatabase db, FavoritePollen favoritePollen) 
	{
		ContentValues getInfo =  new ContentValues();
		
		getInfo.put("pincode", favoritePollen.getPinCode());
		getInfo.put("location", favoritePollen.getLocation());
		
		if(favoritePollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType)
		{
			getInfo.put("pincodeType", 0);
		}
		else
		{
			getInfo.put("pincodeType", 1);
		}

		// The row is matched by ID. If no row has that ID, nothing changes, and the count of
		// changed rows is not used.
		db.update(tableName, getInfo, "ID = "+favoritePollen.getID(), null);
	}

	public void deleteRecord(SQLiteDatabase db, FavoritePollen favoritePollen) 
	{
		db.delete(tableName, "ID ="+favoritePollen.getID(), null);
	}
}
