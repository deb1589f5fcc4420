/*
 * Creates the SQLite schema when the database file is first made and seeds it with three reminder
 * slots, the stock diary events and the plant descriptions. The constructor opens the writable
 * database at once, so on a fresh install onCreate has run before the constructor returns.
 */
package com.bralevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralevel.custom.AppDebugLog;

/**
 * Creates and opens the app's database. myDataBase stays open for the life of the process.
 * The readers read columns by position, so the column order below must match them.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "asthmahelfer.db";
	/**
	 * onCreate runs only when the database file does not exist yet.
	 */
	private static final int DB_VERSION = 1;

	public SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// getWritableDatabase creates the file and calls onCreate if needed. If the database
		// cannot be opened it throws, so the constructor fails instead of leaving myDataBase null.
		myDataBase = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
		// partly seeded database.
		AppDebugLog.println("In onCreate of DataBaseHelper");

		db.execSQL("CREATE TABLE favoritePollen (ID INTEGER PRIMARY KEY AUTOINCREMENT, pincode TEXT, location TEXT, pincodeType INTEGER)");
		// The column order follows the fields of Medicine, though the image column is named
		// gallaryImgURL where the field is gallaryImgName.
		db.execSQL("CREATE TABLE Medicine (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dosageCount INTEGER, timeZone TEXT, note TEXT, medicineType TEXT, gallaryImgURL TEXT, medicineImgName TEXT)");
		// isEnable stores the boolean as 1 or 0; every seeded slot starts as 1.
		db.execSQL("CREATE TABLE MedicineAlarm (ID INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, notificationId TEXT, medicineId TEXT, isEnable INTEGER)");
		db.execSQL("CREATE TABLE peakFlow (ID INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, peakFlowValue TEXT)");
		db.execSQL("CREATE TABLE TemplateResult (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dateTime TEXT)");
		db.execSQL("CREATE TABLE Template (ID INTEGER PRIMARY KEY AUTOINCREMENT, isEditable INTEGER, name TEXT)");
		db.execSQL("CREATE TABLE UserProfile (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gender INTEGER, height TEXT, birthdate TEXT, pincode TEXT, address TEXT, peakflow TEXT)");
		// This table has no ID column. Its column order equals the order inside each plant array
		// below, which pollenSql binds by position.
		db.execSQL("CREATE TABLE PollenDetail (plantName TEXT, plantInfo TEXT, heyDay TEXT, months TEXT, allergenicPotency TEXT, crossReaction TEXT, imgName TEXT)");

		// The three reminder slots: 1 morning, 2 noon, 3 evening
		String alarmSql = "INSERT INTO MedicineAlarm (ID, time, notificationId, medicineId, isEnable) VALUES (?, ?, ?, ?, ?)";
		// The IDs are given explicitly so the slots are exactly 1, 2 and 3. Each slot starts with
		// empty notification and medicine lists.
		db.execSQL(alarmSql, new Object[] { 1, "08:00", "", "", 1 });
		db.execSQL(alarmSql, new Object[] { 2, "12:00", "", "", 1 });
		db.execSQL(alarmSql, new Object[] { 3, "18:00", "", "", 1 });

		// Stock diary events, not editable
		String[] templates = { "Husten", "Atemnot", "Sport", "Erkältung", "Notfallspray" };
		// ID is left to AUTOINCREMENT, so on a fresh table the stock events get 1 to 5 in array
		// order.
		for (String name : templates) {
			db.execSQL("INSERT INTO Template (isEditable, name) VALUES (?, ?)", new Object[] { 0, name });
		}

		// plant name, info, heyday, months, allergenic potency, cross reaction, image name
		String[][] plants = {
			{ "Hasel", "Die Hasel ist ein Strauch, der sehr früh im Jahr blüht. Ihre Pollen kommen aus gelben Kätzchen und fliegen schon bei milder Witterung im Winter.",
				"Februar bis März", "1#2#3", "Mittel", "Erle, Birke; auch Haselnüsse", "plant_hasel" },
			{ "Erle", "Die Erle wächst gern an Bächen und feuchten Orten. Sie blüht kurz nach der Hasel, oft gleichzeitig mit ihr.",
				"März", "2#3#4", "Mittel", "Hasel, Birke", "plant_erle" },
			{ "Esche", "Die Esche ist ein hoher Laubbaum. Sie blüht vor dem Laubaustrieb und gibt viele Pollen ab.",
				"April", "3#4#5", "Mittel", "", "plant_esche" },
			{ "Birke", "Die Birke ist einer der wichtigsten Auslöser von Heuschnupfen im Frühjahr. Ein einziges Kätzchen gibt Millionen Pollen frei.",
				"April", "3#4#5", "Hoch", "Hasel, Erle; auch Äpfel, Kirschen und Nüsse", "plant_birke" },
			{ "Gräser", "Gräser wachsen auf Wiesen, an Wegen und in Gärten. Ihre Pollen sind der häufigste Auslöser von Heuschnupfen im Sommer.",
				"Mai bis Juli", "5#6#7#8", "Hoch", "Roggen und andere Getreide", "plant_graeser" },
			{ "Roggen", "Roggen ist ein Getreide und gehört zu den Gräsern. Er gibt mehr Pollen ab als andere Getreidearten.",
				"Juni", "5#6#7", "Hoch", "Gräser", "plant_roggen" },
			{ "Beifuß", "Beifuß ist ein Kraut an Wegrändern und auf Brachflächen. Er blüht im Spätsommer.",
				"August", "7#8#9", "Mittel", "Ambrosia; auch Sellerie, Karotte und Gewürze", "plant_beifuss" },
			{ "Ambrosia", "Ambrosia ist eine eingewanderte Pflanze, die sich immer weiter ausbreitet. Schon wenige Pollen können Beschwerden auslösen.",
				"August bis September", "8#9#10", "Sehr hoch", "Beifuß", "plant_ambrosia" } };
		String pollenSql = "INSERT INTO PollenDetail (plantName, plantInfo, heyDay, months, allergenicPotency, crossReaction, imgName) VALUES (?, ?, ?, ?, ?, ?, ?)";
		for (String[] plant : plants) {
			// Each array must hold seven strings, one per placeholder, bound in order: "Hasel"
			// goes to plantName and "plant_hasel" to imgName.
			db.execSQL(pollenSql, plant);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
