/*
 * Holds one alarm row of the local notification table as plain fields with getters and setters.
 * LocalNotificationDBHelper maps each field to one column when writing and builds instances from
 * cursor rows when reading. Every field except id is a String, so numbers such as times are stored
 * as text and parsed by callers.
 */
package com.lorvimex.androidplugin.sql;

public class AlarmData {
	
	//private variables
	private int id;
    private String alarmName;
    private String requestCode;
    /**
     * Flag kept as text; SQLTest writes "0" here.
     */
    private String isRepeating;
    private String interval;
    /**
     * SQLTest writes epoch milliseconds here as a decimal string and later reads it back with
     * Long.parseLong.
     */
    private String startTime;
    private String targetTime;
	
    // Empty constructor
	public AlarmData(){
    	
    }
    // constructor
    public AlarmData(String alarmName,String requestCode, String isRepeating,String interval,String startTime,String targetTime){
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }
    
    /**
     * Used when reading rows back, so the stored key travels with the data.
     */
    public AlarmData(int id,String alarmName,String requestCode,String isRepeating,String interval,String startTime,String targetTime){
        this.id = id;
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }
    // getting ID
    public int getId(){
        return this.id;
    }
     
    // setting id
    public void setId(int id){
        this.id = id;
    }
     
    // getting name
    public String getAlarmName(){
        return this.alarmName;
    }
     
    // setting name
    public void setAlarmName(String name){
        this.alarmName = name;
    }
     
    // getting request Code
    public String getRequestCode(){
        return this.requestCode;
    }
     
    // setting request Code
    public void setRequestCode(String val){
        this.requestCode = val;
    }    
    
    // getting repeating flag
    public String getIsRepeating(){
        return this.isRepeating;
    }
     
    // setting repeating flag
    public void setIsRepeating(String val){
        this.isRepeating = val;
    } 
    
    // getting interval
    public String getInterval(){
        return this.interval;
    }
     
    // setting interval
    public void setInterval(String val){
        this.interval = val;
    } 
    
    // getting start time
    public String getStartTime(){
        return this.startTime;
    }
     
    // setting start time
    public void setStartTime(String val){
        this.startTime = val;
    } 
    
    // getting target time
    public String getTargetTime(){
        return this.targetTime;
    }
     
    // setting target time
    public void setTargetTime(String val){
        this.targetTime = val;
    }
}
