/*
 * Stores the user profile in the UserProfile table and makes the loaded profile the active one on
 * ApplicationData's shared instance. readRecords builds a profile for each row and passes it to
 * setActiveUserProfile, so with several rows the last one read stays active. insertRecords and
 * updateRecord write the same seven fields. insertRecords sets the new row ID on the object, and
 * updateRecord matches on it.
 */
package com.bralevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.UserProfile;

public class UserProfileSQLiteReader {
	
	private String tableName = "UserProfile";

	public void readRecords(SQLiteDatabase db) 
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("In readRecords of UserProfileSQLiteReader : "+c.getCount());
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				
				do
				{
					UserProfile userProfileObj = new UserProfile();
					
					userProfileObj.setId(c.getInt(0));
					userProfileObj.setName(c.getString(1));
					
					// Any value above zero at index 2 reads as male; 0 or below reads as not male.
					boolean isMale = false;
					if(c.getInt(2) > 0) isMale = true;
					
					userProfileObj.isMale = isMale;
					// Indexes 3 to 7 hold height, birth date, pin code, address and best peak
					// flow, all read as strings.
					userProfileObj.setHeight(c.getString(3));
					userProfileObj.setBirthDate(c.getString(4));
					userProfileObj.setPinCode(c.getString(5));
					userProfileObj.setAddress(c.getString(6));
					userProfileObj.setBestPeakFlow(c.getString(7));

					// Each row replaces the previous active profile.
					appData.setActiveUserProfile(userProfileObj);
					
				}while (c.moveToNext());
			}
			c.close();
		}
	}
	
	public int insertRecords(SQLiteDatabase db, UserProfile userProfile) 
	{
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", userProfile.getName());
		// The boolean is put directly; when read back, a stored value above zero maps to true.
		getInfo.put("gender", userProfile.isMale);
		getInfo.put("height", userProfile.getHeight());
		getInfo.put("birthdate", userProfile.getBirthDate());
		getInfo.put("pincode", userProfile.getPinCode());
		getInfo.put("address", userProfile.getAddress());
		getInfo.put("peakflow", userProfile.getBestPeakFlow());
		
		// The row ID, or -1 on failure, is set on the profile and returned.
		int id = (int) db.insert(tableName, null, getInfo);
		userProfile.setId(id);
		AppDebugLog.println("Id of inserted UserProfile record : "+id);
		
		return id;
	}

	public void updateRecord(SQLiteDatabase db, UserProfile userProfile) 
	{
		AppDebugLog.println("address in updateRecord : "+userProfile.getAddress());
		
		ContentValues getInfo =  new ContentValues();

		getInfo.put("name", userProfile.getName());
		getInfo.put("gender", userProfile.isMale);
		getInfo.put("height", userProfile.getHeight());
		getInfo.put("birthdate", userProfile.getBirthDate());
		getInfo.put("pincode", userProfile.getPinCode());
		getInfo.put("peakflow", userProfile.getBestPeakFlow());
		getInfo.put("address", userProfile.getAddress());

		// The row is matched by the profile's ID, and the ID itself is not rewritten.
		db.update(tableName, getInfo, "ID = "+userProfile.getId(), null);
	}
	
}
