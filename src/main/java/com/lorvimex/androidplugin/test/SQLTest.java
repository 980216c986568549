/*
 * Exercises LocalNotificationDBHelper from an Activity: it saves a sample alarm, logs stored
 * alarms, and looks up, updates or deletes rows by request code. Each public method creates the
 * helper on first use, so they can be called in any order. Times are stored as epoch-millisecond
 * strings and parsed back before being handed to TimeController for remaining time and date
 * formatting.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.util.Log;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.Calendar;
import java.util.List;

public class SQLTest{
	private static final String TAG = "MainActivity";
	private LocalNotificationDBHelper db;
	private TimeController timeController;
	private Activity activity;
	public SQLTest(Activity activity) {
		this.activity = activity;
		this.timeController = new TimeController(this.activity);
	}
	
	public void SaveSQL(){
		if(db == null){
			db = new LocalNotificationDBHelper(activity);
		}
		// Start and target each read the clock separately, so timeRemaining is about 30000 ms,
		// possibly off by the milliseconds between the calls.
		String startTimeStr = "" +System.currentTimeMillis();
		long startTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
	    // The target is 30 seconds after now; for example, a start of 1000000 gives a target of
	    // 1030000.
	    calendar.add(Calendar.SECOND, 30);
	    String targetTimeStr = ""+calendar.getTimeInMillis();
	    long targetTime = calendar.getTimeInMillis();
	    long timeRemaining = targetTime - startTime;
		String startDate = timeController.getFormattedDateFromTimestamp(startTime);
		String targetDate = timeController.getFormattedDateFromTimestamp(targetTime);
	    Log.d(TAG, "StartTime: "+startTime+" targetTime: "+targetTime+" timeRemaining: "+timeRemaining+" targetDate: "+targetDate+" StartDate "+startDate);
	    // The request code is fixed at "100005", so through addAlarm's duplicate removal each call
	    // replaces the previous sample row instead of adding another.
	    db.addAlarm(new AlarmData("alarm_5","100005","0","0",startTimeStr,targetTimeStr));
	}
	
	public void CheckSQL(){
		if(db == null){
			db = new LocalNotificationDBHelper(activity);
		}
	    // Reading all contacts
	    Log.d("Reading: ", "Reading all contacts..");
	    List<AlarmData> alarmDataCollection = db.getAllAlarms();       
	 
	    for (AlarmData alarmData : alarmDataCollection) {
	    	// Throws NumberFormatException if a stored time is not a decimal number; rows written
	    	// by SaveSQL always are.
	    	long targetTime = Long.parseLong(alarmData.getTargetTime());
	    	long timeRemaining =  timeController.getTimeRemaining(targetTime);
	    	String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
			String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));        
	        String log = "Id: "+alarmData.getId()+" ,Name: " + alarmData.getAlarmName()+" ,RequestCode: " + alarmData.getRequestCode()+" ,IsRepeating: " + alarmData.getIsRepeating()+" ,Interval: " + alarmData.getInterval()+" ,StartTime: " + alarmData.getStartTime()+" ,TargetTime: " + alarmData.getTargetTime()+" ,RemainingTime: " + timeRemaining+" ,TargetDate: "+targetDate+" ,StartDate: "+startDate;	          
	        Log.d("SaveSQL ", log);
	    }
	}
	public void DeleteSQLByRequestCode(String requestCode){
		if(db == null){
			db = new LocalNotificationDBHelper(activity);
		}
	    List<AlarmData> alarmDataCollection = db.getAllAlarms();
	    // Each match triggers deleteAlarmByRequestCode, which already removes all rows with that
	    // code, so later matches in the same list repeat a delete that finds nothing.
	    for(AlarmData alarmData:alarmDataCollection){
	    	if( alarmData.getRequestCode().equals(requestCode)){
	    		Log.d("DeleteSQLByRequestCode", "Deleting Alarm using requestCode: "+requestCode);   
			    db.deleteAlarmByRequestCode(requestCode);
	    	}
	    }
	}
	
	public void GetSQLByRequestCode(String requestCode){
		if(db == null){
			db = new LocalNotificationDBHelper(activity);
		}
		// An empty table and a missing code are reported separately. The count check runs first,
		// and then a null from getAlarmByRequestCode means no row has that code.
		if(db.getAlarmsCount()>0){
			AlarmData alarmData = db.getAlarmByRequestCode(requestCode);   
			if(alarmData!=null){
				Log.d("GetSQLByRequestCode", "GetSQLByRequestCode using requestCode: "+requestCode);   
		    	long targetTime = Long.parseLong(alarmData.getTargetTime());
		    	long timeRemaining =  timeController.getTimeRemaining(targetTime);
		    	String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
				String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));        
		        String log = "Id: "+alarmData.getId()+" ,Name: " + alarmData.getAlarmName()+" ,RequestCode: " + alarmData.getRequestCode()+" ,IsRepeating: " + alarmData.getIsRepeating()+" ,Interval: " + alarmData.getInterval()+" ,StartTime: " + alarmData.getStartTime()+" ,TargetTime: " + alarmData.getTargetTime()+" ,RemainingTime: " + timeRemaining+" ,TargetDate: "+targetDate+" ,StartDate: "+startDate;	          
		        Log.d("GetSQLByRequestCode", "GetSQLByRequestCode found alarmData: "+log);
			}else{
				Log.d("GetSQLByRequestCode", "no save alarms");
			}
		}else{
			Log.d("GetSQLByRequestCode", "Failed AlarmData Database is empty");
		}
	}
	
	public void GetUpdateSQLByRequestCode(String requestCode){
		if(db == null){
			db = new LocalNotificationDBHelper(activity);
		}
		if(db.getAlarmsCount()>0){
			AlarmData alarmData = db.getAlarmByRequestCode(requestCode);
			if(alarmData!=null){
				Log.d("GetSQLByRequestCode", "GetSQLByRequestCode using requestCode: "+requestCode);   
		    	long targetTime = Long.parseLong(alarmData.getTargetTime());
		    	long timeRemaining =  timeController.getTimeRemaining(targetTime);
		    	String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
				String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));        
		        String log = "Id: "+alarmData.getId()+" ,Name: " + alarmData.getAlarmName()+" ,RequestCode: " + alarmData.getRequestCode()+" ,IsRepeating: " + alarmData.getIsRepeating()+" ,Interval: " + alarmData.getInterval()+" ,StartTime: " + alarmData.getStartTime()+" ,TargetTime: " + alarmData.getTargetTime()+" ,RemainingTime: " + timeRemaining+" ,TargetDate: "+targetDate+" ,StartDate: "+startDate;	          
		        Log.d("GetSQLByRequestCode", "GetSQLByRequestCode found alarmData: "+log);
		        // updateAlarm matches by the id read back here, so only this row's name changes;
		        // the other fields are rewritten with their current values.
		        alarmData.setAlarmName("JustUpdated");
		        db.updateAlarm(alarmData);
			}
		}else{
			Log.d("GetSQLByRequestCode", "Failed AlarmData Database is empty");
		}
	}
}
