/*
 * Stores alarms in a single SQLite table through SQLiteOpenHelper, which creates the table on
 * first open and drops and recreates it on a version change. AlarmData objects become
 * ContentValues for inserts and updates and are rebuilt from cursor columns on reads. An insert
 * first removes any row with the same request code. Lookups and deletes go either by the numeric
 * id or by the request code. Some methods close the database handle, and the next
 * getReadableDatabase or getWritableDatabase call reopens it.
 */
package com.lorvimex.androidplugin.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationDBHelper extends SQLiteOpenHelper{

	private static final String TAG = "LocalNotificationDBHelper";
	
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "LocalNotificationAlarm";
		
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
	private static final String COMMA_SEP = ",";
	
	
	
	/**
	 * Passing DATABASE_VERSION to the superclass is what makes a raised version trigger onUpgrade,
	 * which discards all stored alarms.
	 */
	public LocalNotificationDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes 0 to 6 that getAllAlarms reads after SELECT *.
        // Because id is INTEGER PRIMARY KEY, SQLite assigns it whenever an insert leaves it out.
        String CREATE_ALARM_TABLE = "CREATE TABLE AUP_LocalNotificationTable(" + "id INTEGER PRIMARY KEY," + "AUP_LocalNotificationTitle TEXT," + "AUP_LocalNotificationRequestCode TEXT,"
                + "AUP_LocalNotificationRepeating TEXT," + "AUP_LocalNotificationInterval TEXT," + "AUP_LocalNotificationStartTime TEXT,"+"AUP_LocalNotificationTargetTime TEXT"+")";
        db.execSQL(CREATE_ALARM_TABLE);
	}



	/**
	 * Any version change throws away every stored alarm instead of migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		 // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS AUP_LocalNotificationTable");
 
        // Create tables again
        onCreate(db);
	}
	/**
	 * Drops the table without recreating it, unlike onUpgrade.
	 */
	public void deleteTable(SQLiteDatabase db){
		 // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS AUP_LocalNotificationTable");
	}
	public void addAlarm(AlarmData alarmData){
		
		String requestCode = alarmData.getRequestCode();
		// Runs before the insert so that an earlier row with the same request code is deleted
		// first. For example, adding "100005" twice leaves one row holding the second alarm's
		// values. That method closes the database, hence the fresh getWritableDatabase call that
		// follows.
		DuplicateRequestCodeFinder(requestCode);
		SQLiteDatabase db = this.getWritableDatabase();
		
	    ContentValues values = new ContentValues();
	    values.put("AUP_LocalNotificationTitle", alarmData.getAlarmName());
	    values.put("AUP_LocalNotificationRequestCode", requestCode);
	    values.put("AUP_LocalNotificationRepeating",alarmData.getIsRepeating());
	    values.put("AUP_LocalNotificationInterval",alarmData.getInterval());
	    values.put("AUP_LocalNotificationStartTime",alarmData.getStartTime());
	    values.put("AUP_LocalNotificationTargetTime", alarmData.getTargetTime());
	    Log.d(TAG, "Adding AlarmData into LocalNotification database with requestCode: "+requestCode);
	         
	    // id is not among the values, so the new row gets the next key. The returned row id is not
	    // kept, so callers learn the key only by reading the row back.
	    db.insert("AUP_LocalNotificationTable", null, values);
	    db.close(); // Closing database connection
	}
	public AlarmData getAlarm(int id){
        SQLiteDatabase db = this.getReadableDatabase();
         
        // Projection order matches the constructor's argument order, so cursor indexes 0 to 6 map
        // straight onto AlarmData fields.
        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[] { "id",
        		"AUP_LocalNotificationTitle","AUP_LocalNotificationRequestCode","AUP_LocalNotificationRepeating","AUP_LocalNotificationInterval","AUP_LocalNotificationStartTime","AUP_LocalNotificationTargetTime"}, "id=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // The id must exist, because the first row is read without the getCount check that
        // getAlarmByRequestCode makes.
        AlarmData alarm = new AlarmData(Integer.parseInt(cursor.getString(0)),
        		cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6));
        cursor.close();
        // return Alarm data
        return alarm;
	}
	
	public AlarmData getAlarmByRequestCode(String RequestCode){
        SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[] { "id",
        		"AUP_LocalNotificationTitle","AUP_LocalNotificationRequestCode","AUP_LocalNotificationRepeating","AUP_LocalNotificationInterval","AUP_LocalNotificationStartTime","AUP_LocalNotificationTargetTime"}, "AUP_LocalNotificationRequestCode=?",
                new String[] { RequestCode }, null, null, null, null);
        AlarmData alarm = null;
        // Returns null when no row matches; if several rows share the code, only the first is
        // read.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            alarm = new AlarmData(Integer.parseInt(cursor.getString(0)),
        		cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6));
        }
        cursor.close();
        // return Alarm data
        return alarm;
	}
	
	public List<AlarmData> getAllAlarms(){
		List<AlarmData> alarmList = new ArrayList<AlarmData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM AUP_LocalNotificationTable";
 
        SQLiteDatabase db = this.getWritableDatabase();
        // Column indexes below follow the CREATE TABLE order because the query selects *. id comes
        // back through getString and is parsed to int. On an empty table moveToFirst is false and
        // the empty list is returned.
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AlarmData alarm = new AlarmData();
                alarm.setId(Integer.parseInt(cursor.getString(0)));
                alarm.setAlarmName(cursor.getString(1));
                alarm.setRequestCode(cursor.getString(2));
                alarm.setIsRepeating(cursor.getString(3));
                alarm.setInterval(cursor.getString(4));
                alarm.setStartTime(cursor.getString(5));
                alarm.setTargetTime(cursor.getString(6));
                // Adding alarm to list
                alarmList.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return alarm list
        return alarmList;    
	}
	
	public int updateAlarm(AlarmData alarmData){
		String requestCode = alarmData.getRequestCode();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
	    values.put("AUP_LocalNotificationTitle", alarmData.getAlarmName());
	    values.put("AUP_LocalNotificationRequestCode", requestCode);
	    values.put("AUP_LocalNotificationRepeating",alarmData.getIsRepeating());
	    values.put("AUP_LocalNotificationInterval",alarmData.getInterval());
	    values.put("AUP_LocalNotificationStartTime",alarmData.getStartTime());
	    values.put("AUP_LocalNotificationTargetTime", alarmData.getTargetTime());
	    Log.d(TAG, "Updating AlarmData on LocalNotification database with requestCode: "+requestCode);
		// Matches on id rather than request code, so alarmData must carry the key read from the
		// database. Returns the number of rows changed, which is 0 when that id no longer exists.
		return db.update("AUP_LocalNotificationTable", values, "id = ?",
				new String[] { String.valueOf(alarmData.getId()) });
	}
	
	public void deleteAlarm(AlarmData alarmData){
	  String requestCode = alarmData.getRequestCode();
	  SQLiteDatabase db = this.getWritableDatabase();
	  Log.d(TAG, "Deleting AlarmData on LocalNotification database with requestCode: "+requestCode);
      // Deletes by id only; the request code serves just the log line.
      db.delete("AUP_LocalNotificationTable", "id = ?",
      new String[] { String.valueOf(alarmData.getId()) });
      db.close();
	}
	
	public void deleteAlarmByRequestCode(String RequestCode){
	  SQLiteDatabase db = this.getWritableDatabase();
	  Log.d(TAG, "Deleting AlarmData on LocalNotification database with requestCode: "+RequestCode);
      // Removes every row carrying this code, not just the first.
      db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode = ?",
      new String[] { RequestCode });
      db.close();
	}
	
	/**
	 * Scans all rows in Java and issues a delete by request code for each match. The first delete
	 * already removes all matching rows, so any later ones remove nothing.
	 */
	public void DuplicateRequestCodeFinder(String requestCode){
		SQLiteDatabase db = this.getWritableDatabase();
	    List<AlarmData> alarmDataCollection = this.getAllAlarms();
	    for(AlarmData alarmData:alarmDataCollection){
	    	if( alarmData.getRequestCode().equals(requestCode)){
	    		Log.d(TAG, "Found Duplicate AlarmData Deleting duplicate with requestCode: "+requestCode);   	
	    		db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode = ?",
			     new String[] { requestCode });
	    	}
	    }
	    db.close();
	}
	public int getAlarmsCount() {
        String countQuery = "SELECT  * FROM AUP_LocalNotificationTable";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
}
