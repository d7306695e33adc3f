/*
 * Builds a calendar event as ContentValues from named string fields, inserts it through the
 * content resolver, then adds a reminder row for it. Callers use createValues, then putEventField
 * once per field, then insertEvent, passing the values object around as a plain Object. The
 * resolver and the target calendar id are loaded together from the calendars table, at
 * construction and again lazily when a field is set while the resolver is null. deleteEvent
 * expects the path string that insertEvent returns.
 */
package com.calvolia.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calvolia.runtime.StringUtil;

import java.util.Calendar;

public class CalendarEventWriter {
	/**
	 * Null means not loaded yet or the last load threw; loadCalendarId sets it back to null on
	 * failure.
	 */
	ContentResolver resolver;
	/**
	 * Stays the empty string unless a calendar row with a non-empty _id is read.
	 */
	String calendarId = "";
	public CalendarEventWriter(){
		// The field has no initializer, so this check passes and the load runs on every
		// construction; a failed load is retried by putEventField.
		if(resolver == null) loadCalendarId();
    }
	private void addReminder(Uri uri, ContentValues values) { 
	    // The id comes from the inserted row's URI, e.g. a URI ending in /events/42 gives 42.
	    long eventId = Long.parseLong(uri.getLastPathSegment());  
	    // "duration" is only set by the "notifyTime" field; without it, no reminder is added.
	    Long duration = values.getAsLong("duration"); 
	    // ContentValues.getAsLong also yields null for a non-numeric string, so a notifyTime like
	    // "abc" adds no reminder.
	    if (duration == null) return;
	    ContentValues cv = new ContentValues();
	    cv.put("event_id", eventId);
	    cv.put("method", 1);
	    cv.put("minutes", duration);
	    resolver.insert(Uri.parse("content://calendar/reminders"), cv);
	}
	public static void deleteEvent(String eventId){
		if(eventId!=null){
			try{
				PlatformInfo.applicationInstance.getContentResolver().delete(Uri.parse("content://calendar"+eventId), null, null);
			}catch(Exception ex){
			}
		}
	}
	/**
	 * Returns false and clears resolver on any exception; the cursor is closed in finally on both
	 * paths.
	 */
	private boolean loadCalendarId(){
		Cursor cursor = null;
		try{
			resolver = PlatformInfo.applicationInstance.getContentResolver();
		
			String[] projection = new String[]{"_id", "name"};
			Uri calendar = Uri.parse("content://calendar/calendars");
			cursor = resolver.query(calendar, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("_id");
		        // Each non-empty _id overwrites the last, so rows "1", "", "3" leave calendarId as
		        // "3".
		        do{
		        	String temp = cursor.getString(columnIndex);
		        	if(temp!=null && temp.length()>0){
		        		calendarId = temp;
		        	}
		        }while (cursor.moveToNext()) ;
		    }
		}catch(Exception ex){
			resolver = null;
			return false;
		}finally{
			if(cursor!=null) cursor.close();
		}
		return true;
	}
	public Object createValues(){
		ContentValues values = new ContentValues();
	    // Uses calendarId as it is now; a later reload does not change values that were already
	    // created.
	    values.put("calendar_id", calendarId);
	    return values;
	}
	public String insertEvent(Object value){
		Uri uri = Uri.parse("content://calendar/events");
		// Requires resolver to be non-null, which holds after a successful load in the constructor
		// or in putEventField.
		Uri result = resolver.insert(uri, (ContentValues)value);
		addReminder(result,(ContentValues)value);
		return result.getPath();
	}
	public void putEventField(Object value,String field,String fieldvalue){
		if(value!=null){
			// Short-circuits, so the calendars table is queried again only while resolver is null.
			if(resolver!=null || loadCalendarId()){
				if(value instanceof ContentValues){
					ContentValues v = (ContentValues)value;
					if("title".equals(field)){
						v.put("title", fieldvalue);
					}else if("type".equals(field)){
					}else if("starttime".equals(field)){
						// 格式: yyyy-MM-dd HH:mm:ss
						String[] temp = StringUtil.split(fieldvalue, " ");
						String[] dateTemp = StringUtil.split(temp[0], "-");
						String[] timeTemp = StringUtil.split(temp[1], ":");
						// getInstance starts at the current time in the default time zone, so
						// every field is overwritten and milliseconds are zeroed to make the
						// result depend only on the input.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, StringUtil.getIntValue(dateTemp[0], 0));
						// Calendar months are zero-based, so "03" becomes 2.
						c.set(Calendar.MONTH, StringUtil.getIntValue(dateTemp[1], 0)-1);
						c.set(Calendar.DATE, StringUtil.getIntValue(dateTemp[2], 0));
						c.set(Calendar.HOUR_OF_DAY, StringUtil.getIntValue(timeTemp[0], 0));
						c.set(Calendar.MINUTE, StringUtil.getIntValue(timeTemp[1], 0));
						c.set(Calendar.SECOND, StringUtil.getIntValue(timeTemp[2], 0));
						c.set(Calendar.MILLISECOND, 0);
						// Stored as epoch milliseconds for the given local time.
						v.put("dtstart", c.getTime().getTime());
					}else if("endtime".equals(field)){
						// 格式: yyyy-MM-dd HH:mm:ss
						String[] temp = StringUtil.split(fieldvalue, " ");
						String[] dateTemp = StringUtil.split(temp[0], "-");
						String[] timeTemp = StringUtil.split(temp[1], ":");
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, StringUtil.getIntValue(dateTemp[0], 0));
						c.set(Calendar.MONTH, StringUtil.getIntValue(dateTemp[1], 0)-1);
						c.set(Calendar.DATE, StringUtil.getIntValue(dateTemp[2], 0));
						c.set(Calendar.HOUR_OF_DAY, StringUtil.getIntValue(timeTemp[0], 0));
						c.set(Calendar.MINUTE, StringUtil.getIntValue(timeTemp[1], 0));
						c.set(Calendar.SECOND, StringUtil.getIntValue(timeTemp[2], 0));
						c.set(Calendar.MILLISECOND, 0);
						// Same parsing as starttime, stored as the end instant.
						v.put("dtend", c.getTime().getTime());
					}else if("address".equals(field)){
						v.put("eventLocation", fieldvalue);
					}else if("notifyTime".equals(field)){
						v.put("hasAlarm", 1);
						// The raw string is kept here and read back by addReminder after insertion
						// as the reminder's minutes.
						v.put("duration", fieldvalue);
					}else if("memo".equals(field)){
						v.put("description", fieldvalue);
						v.put("visibility", 0);
					}
				}
			}
		}
	}
}
