/*
 * Shows an on-screen overlay with the caller's name and number for an incoming call and keeps a
 * short list of recent callers. While the phone rings, the receiver calls listenPhoneNumber. It
 * opens a per-app database under dataPath + appId + "/jsdata/", plain or encrypted according to
 * pbs_encode, and matches the number against the configured table and columns. It then draws the
 * result in a window and records matched callers in the "recent" table. onCreate prepares the same
 * database, creates "recent" if it is missing and trims it to 20 rows. The database manager,
 * overlay view, window manager and isRunning are static, so the receiver's calls and the service
 * instance share them. The overlay can only appear after onCreate has set windowManager.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.DbManager;
import com.calvolia.adapter.data.EncryptedDbManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneStateService extends Service{
	/**
	 * Holds the lookup prefix "select <col0>, <col1> from <table> where ". It is built on the
	 * first lookup and reused afterwards, so later changes to pbs_column or pbs_dtable do not
	 * reach it.
	 */
	private static String sql;
	/**
	 * Either an EncryptedDbManager or a DbManager. Each helper below dispatches on its runtime
	 * type and does nothing useful for any other value, null included.
	 */
	private static Object pDBM = null;
    public static String pbs_dtable = "";
    public static boolean pbs_encode = false;
    public static String appId;
    private static LinearLayout addressView;
    private static WindowManager windowManager;
    private TelephonyManager telephonyManager;
    private Context context;
    public static final String RECENTTABLE_NAME = "recent";
    public static String dataPath = ScreenConfig.appsDataPath;
	public static String pbs_dbfile = "";	
    public static boolean isRunning = false;
    public static boolean pbs_boot = false;
    public static String pbs_rtable = "";
    public static String pbs_mode = "0";
    /**
     * pbs_column names the two result columns, with the name shown first and the number second.
     * pbs_columnwhereSets names up to five columns compared with the incoming number.
     */
    public static String[] pbs_column = new String[2];
	public static String[] pbs_columnwhereSets = new String[5];
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Started without a running app (at boot), appId comes from the preferences; otherwise
		// MscMain.appId wins.
		if (StringUtil.isEmpty(MscMain.appId)) {
			appId = PlatformUtil.getPreferenceString(context, "AutoRunApplication");
			appId = MscMain.appId = appId;
		} else {
			appId = MscMain.appId;
		}		
        dataPath = ScreenConfig.appsDataPath;
        MscLogger.logDebug("PBS PhoneStateService onCreate dataPath_1 = " + dataPath);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
        if (StringUtil.isEmpty(dataPath)){
             ScreenConfig.appsDataPath = PlatformUtil.getPreferenceString(context,"SysParamDIR") + "data/apps/";
	         dataPath = ScreenConfig.appsDataPath;
        } 
		// startPbsService is called when the lookup table or database file name is empty, or when
		// pbs_encode is false.
		if (StringUtil.isEmpty(pbs_dtable) || StringUtil.isEmpty(pbs_dbfile) || StringUtil.isEmpty(pbs_encode) || !pbs_encode) {
    	  PlatformUtil.startPbsService(context);   
        } 
		MscLogger.logDebug("PBS PhoneStateService onCreate pbs_encode = " + pbs_encode);
        MscLogger.logDebug("PBS PhoneStateService onCreate dataPath_2 = " + dataPath);
		try { 
    	  if (StringUtil.isEmpty(pbs_encode) || pbs_encode) {
    		  // An existing manager is closed rather than replaced, so initPhoneStateService finds
    		  // it closed and opens it again.
    		  if (pDBM == null) {
    			  pDBM = new EncryptedDbManager(dataPath + appId + "/jsdata/"); 
    		  } else {
    			  closeDatabase(pDBM);
    		  } 
    	  } else {
    		  if (pDBM == null) {
    			  pDBM = new DbManager(dataPath + appId + "/jsdata/");
    		  } else {
    			  closeDatabase(pDBM);
    		  }    		  
    	  }    
    	  initPhoneStateService(pDBM);
		} catch (Exception e) {
          MscLogger.logDebug("PBS PhoneStateService onCreate  startservice error! "); 
		  e.printStackTrace();
		}
	}

    /**
     * Closes an open database and drops the manager, so the next onCreate or lookup builds a new
     * one. isRunning is cleared, so lookups are skipped until the receiver checks the service
     * again.
     */
    @Override
    public void onDestroy() {
       super.onDestroy();
       if (pDBM != null) {
    	   if (dbIsOpen(pDBM)) {
			   closeDatabase(pDBM);
		   }
    	   pDBM = null;
       }
	      telephonyManager = null;
	      isRunning = false;
    }
	
	private void  closeDatabase(Object pDBM) {
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) {
			((EncryptedDbManager) ptr).closeDatabase();
		} else if (ptr instanceof DbManager) {
			((DbManager) ptr).closeDatabase();
		}
	}
		
	public static boolean dbIsOpen(Object pDBM) {
		boolean b = false;
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) {
			b = ((EncryptedDbManager) ptr).isOpen;
		} else if (ptr instanceof DbManager) {
			b = ((DbManager) ptr).opened;
		}
		return b;
	}
		
	/**
	 * Returns the manager's execSql result, or -1 when pDBM is neither manager type.
	 */
	public static int execSQL(Object pDBM,String sql) {
		int i = -1;
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) {
			i = ((EncryptedDbManager) ptr).execSql(sql);
		} else if (ptr instanceof DbManager) {
			i = ((DbManager) ptr).execSql(sql);
		}
		return i;
	}

	private void initPhoneStateService(Object pDBM) {
		int cursorCount = 0;
		// Only a closed manager is opened and given the recent table; an already open one is used
		// as it is.
		if (!dbIsOpen(pDBM)) {
	    		if (openDateBase(pDBM)) {					
	                if (!tableISExist(pDBM)) {
	        		    String sql = "CREATE TABLE IF NOT EXISTS " + RECENTTABLE_NAME + " ("
	        			               + "mobile text primary key not null ," + "dialtimes text not null,"
	        			               + "dialtime text ," + "dialmode text );";
	        		    execSQL(pDBM,sql);    			                	
	                }   
	    		}			
		} 
		if (dbIsOpen(pDBM)) {
			// keep only the 20 most recent entries
			Cursor cursor = query(pDBM,"select mobile from " + RECENTTABLE_NAME + " order by dialtime Asc");
			if (cursor != null) { 
				cursorCount = cursor.getCount();
			    if (cursorCount > 20) {
				cursor.moveToFirst();
			    // dialtime text sorts in time order, so the first count - 20 rows are the oldest.
			    // With 23 rows, the loop deletes the first 3 mobiles.
			    for (int i = 0; i < (cursorCount - 20);i++ ) {
		        	String mobile = "delete from " + RECENTTABLE_NAME + " where mobile =" + quoteLiteral(cursor.getString(0));
		    	    execSQL(pDBM,mobile);
		    	    cursor.moveToNext();		    	    
			    }
			    }
			    cursor.close();
			}
		}
	}

	
	/**
	 * Restores appId and dataPath from preferences when they are empty, then picks or rebuilds the
	 * manager, opens it and creates the recent table if needed. The lookup runs only while
	 * isRunning is true, the database is open and the number is not empty. Exceptions are logged
	 * and swallowed, so they never reach the receiver.
	 */
	public static void listenPhoneNumber(Context context,String phoneNumber) {	
	       try {
	  		if (StringUtil.isEmpty(appId)) {
			      appId = PlatformUtil.getPreferenceString(context, "AutoRunApplication");
		    } 
	  		if (StringUtil.isEmpty(dataPath)){
	  			ScreenConfig.appsDataPath = PlatformUtil.getPreferenceString(context,"SysParamDIR") + "data/apps/";
		    	dataPath = ScreenConfig.appsDataPath;
		    }
	  		PlatformUtil.startPbsService(context);
		    MscLogger.logDebug("PBS PhoneStateService listenPhoneNumber: pbs_encode = " + pbs_encode);
	  	      if (!StringUtil.isEmpty(pbs_encode) && !pbs_encode) {
	  	    	 if (pDBM == null){
	  	    		pDBM = new DbManager(dataPath + appId + "/jsdata/");
		         }
	  	      } else {
	  	    	if (pDBM == null) {
	  	    		pDBM = new EncryptedDbManager(dataPath + appId + "/jsdata/");
		    	}
	  	    	// An existing manager that is not an EncryptedDbManager, or whose database is
	  	    	// null, is replaced by a new encrypted one on the same path.
	  	    	if (!(pDBM instanceof EncryptedDbManager) || ((EncryptedDbManager)pDBM).database == null) {
	  	    		pDBM = null;
	  	    		pDBM = new EncryptedDbManager(dataPath + appId + "/jsdata/");
	  	    	}
	  	      }
	  	      if (pDBM != null) {
	  	    	  if (!dbIsOpen(pDBM)) {
	  	    		  // Before opening, the manager's directory is reset to dataPath + appId +
	  	    		  // "/jsdata/", and MscMain.appId is synced with the appId used here.
	  	    		  setJSDataPath(pDBM,dataPath + appId + "/jsdata/");
                      MscMain.appId = appId;
                      if (openDateBase(pDBM)) {
	  						if (!tableISExist(pDBM)) {
		  												String sql = "CREATE TABLE IF NOT EXISTS "
																+ RECENTTABLE_NAME + " ("
																+ "mobile text primary key not null ,"
																+ "dialtimes text not null,"
																+ "dialtime text ," + "dialmode text );";
										execSQL(pDBM,sql);
									}
								}
				          }						
	  	    	  if (pDBM != null) {
	  	    		  if (isRunning && dbIsOpen(pDBM) && !StringUtil.isEmpty(phoneNumber)) { 
	  	    			  if (StringUtil.isEmpty(sql)) {
	  	    		          sql = "select " + pbs_column[0] + ", " + pbs_column[1] + " from " + pbs_dtable + " where ";
	                      }
	              	      String searchSql = sql;                             
	    				  // Each non-empty match column adds column='number', with the number
	    				  // trimmed and its single quotes doubled. " OR " is added only once
	    				  // searchSql has grown past the prefix. With "tel" in slot 0, "mobile" in
	    				  // slot 2 and number 123, the clause becomes tel='123' OR mobile='123'.
	    				  if (!StringUtil.isEmpty(pbs_columnwhereSets[0])) {
	    					  searchSql += pbs_columnwhereSets[0] + "=" + "'"
	    							+ phoneNumber.trim().replace("'", "''") + "'";
	    				  }
	    				  if (!StringUtil.isEmpty(pbs_columnwhereSets[1])) {
	    					  searchSql += (searchSql.length() > sql.length() ? " OR " : "") + pbs_columnwhereSets[1] + "="
	    							+ "'" + phoneNumber.trim().replace("'", "''") + "'";
	    				  }
	    				  if (!StringUtil.isEmpty(pbs_columnwhereSets[2])) {
	    					  searchSql += (searchSql.length() > sql.length() ? " OR " : "") + pbs_columnwhereSets[2] + "="
	    							+ "'" + phoneNumber.trim().replace("'", "''") + "'";
	    				  }
	     				 if (!StringUtil.isEmpty(pbs_columnwhereSets[3])) {
	    					  searchSql += (searchSql.length() > sql.length() ? " OR " : "") + pbs_columnwhereSets[3] + "="
	    							+ "'" + phoneNumber.trim().replace("'", "''") + "'";
	    				  }
	    				  if (!StringUtil.isEmpty(pbs_columnwhereSets[4])) {
	    					  searchSql += (searchSql.length() > sql.length() ? " OR " : "") + pbs_columnwhereSets[4] + "="
	    							+ "'" + phoneNumber.trim().replace("'", "''") + "'";
	    				  }	
	    				  Cursor cursor = query(pDBM,searchSql);
					      MscLogger.logDebug("PBS PhoneStateService listenPhoneNumber dbquery: sql = " + searchSql);
	    				  // On a match, the overlay shows the first row's name and number, and the
	    				  // caller is recorded in recent. With no match, it shows an empty name
	    				  // with the raw number and records nothing.
	    				  if (cursor != null && cursor.getCount() > 0) {
						      MscLogger.logDebug("PBS PhoneStateService listenPhoneNumber cursorCount = " + cursor.getCount());
	    					  String dialName = "";
	    					  String dialNum = "";
	    					  if (cursor != null && cursor.getCount() > 0) {
	    						  cursor.moveToFirst();
	    						  dialName =  cursor.getString(0);
	    						  dialNum = cursor.getString(1);
	      	    			  } else {
	      	    			    dialNum = phoneNumber;
	      	    			  }	    						  
	    				      showAddress(context,dialName, dialNum);
						      cursor.close();
						      updataRecentTable(pDBM,1,phoneNumber);
				          } else {
	    					  showAddress(context, "", phoneNumber);
	    					  if (cursor != null) {
	    						  cursor.close();
	    					  }
	              		  }
		              }
	  	    	  }  						
	  	      }   
	       } catch (Exception e) {
	    	   MscLogger.logDebug("PBS PhoneStateService listenPhoneNumber  Error !!!");
	    	   e.printStackTrace();
	       }
	}	
	
	public static void setJSDataPath(Object pDBM,String path) {  
			Object ptr = pDBM;
			MscLogger.logDebug("PBS PhoneStateService setJSDataPath: jsdataPath = " + path);
			if (ptr instanceof EncryptedDbManager) {
				((EncryptedDbManager) ptr).jsDataDir = path;
			} else if (ptr instanceof DbManager) {
				 ((DbManager)ptr).basePath = path;
			}
	}
	
	/**
	 * For an EncryptedDbManager the result stays -1 unless pbs_encode is set, so it counts as
	 * opened only when usePassword returns 0. A DbManager reports openDatabase's own result, where
	 * 0 means opened.
	 */
	public static boolean openDateBase(Object pDBM) {
		int result = -1;
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) {
			((EncryptedDbManager) ptr).openDatabase(pbs_dbfile);
			if (pbs_encode) {
				result = ((EncryptedDbManager) ptr).usePassword();
			}
		} else if (ptr instanceof DbManager) {
			result = ((DbManager) ptr).openDatabase(pbs_dbfile);
		}
		return result == 0 ? true : false;		
	}
	
	public static boolean tableISExist(Object pDBM) {
		boolean b = false;
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) { 
			b = ((EncryptedDbManager) ptr).tableExists(RECENTTABLE_NAME);
		} else if (ptr instanceof DbManager) {
		    b = ((DbManager) ptr).tableExists(RECENTTABLE_NAME);
		}
		return b;
	}
	
	/**
	 * Returns null for anything but the two manager types; every caller checks the cursor for
	 * null.
	 */
	private static Cursor query(Object pDBM,String sql) {
		Cursor cursor = null;
		Object ptr = pDBM;
		if (ptr instanceof EncryptedDbManager) {
		     cursor = ((EncryptedDbManager) ptr).query(sql);
		} else if (ptr instanceof DbManager) {
			 cursor = ((DbManager) ptr).query(sql);
		}
			return cursor;
	}
	
	/**
	 * Runs only when mode is 1 and pbs_mode is "1"; otherwise it returns -1 without querying. An
	 * existing row gets dialtimes incremented (a stored "4" becomes 5), the current time and
	 * dialmode 'i'. A new number is inserted with count 1. The result comes from execSQL, or is -1
	 * when the query gives no cursor.
	 */
	public static int updataRecentTable(Object pDBM,int mode, String mobile) {
		int result = -1;
		Cursor cursor = null;
		if ((!StringUtil.isEmpty(pbs_mode) || !pbs_mode.equals("0")) && mode == 1 && pbs_mode.equals("1")) {
		    cursor =  query(pDBM,"select * from " + RECENTTABLE_NAME + " where mobile = " + quoteLiteral(mobile));
			 if (cursor != null) {
	 		    String result_sql = null;
	 			 if (cursor != null && cursor.getCount() > 0) {
	 				cursor.moveToFirst();
	 				String time = cursor.getString(cursor.getColumnIndex("dialtimes")).trim();
	 				int i = Integer.parseInt(time);
	 				result_sql = "update " + RECENTTABLE_NAME
	 						+ " set " + "dialtimes=" + (i + 1)
	 						+ "," + "dialtime='" + getSySdateTime()
	 						+ "'," + "dialmode='i' where mobile ="
	 						+ quoteLiteral(mobile);
	 			 } else {
	 			 	result_sql = "insert into " + RECENTTABLE_NAME
	 					+ " values(" + quoteLiteral(mobile) + "," + "1" + "," + "'"
	 					+ getSySdateTime() + "'," + "'i')";
	 			 }
	 			 result = execSQL(pDBM,result_sql);
	 			 cursor.close();
			  }   		
	    }
		return result;		
	}

	/**
	 * The yyyy-MM-dd HH:mm:ss pattern makes the text sort in time order, which the trim in
	 * initPhoneStateService relies on.
	 */
	public static String getSySdateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Builds an SQL string literal. Null becomes NULL; otherwise the value is trimmed and its
	 * single quotes are doubled, so O'Neil becomes 'O''Neil'.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + value.trim().replace("'", "''") + "'";
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static void showAddress(Context context,String dialName, String dialNum) {
		try {
			// Removing the previous overlay first keeps at most one on screen.
			removeView();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.y += 100;
			// The window is neither focusable nor touchable, so the call screen underneath keeps
			// receiving input. It sits 100 pixels below its default position.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.format = PixelFormat.TRANSLUCENT;
			// From SDK 26 the system takes overlays only as TYPE_APPLICATION_OVERLAY (with SYSTEM_ALERT_WINDOW).
			params.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_TOAST;

			addressView = new LinearLayout(context);
			addressView.setOrientation(LinearLayout.VERTICAL);
			addressView.setGravity(Gravity.CENTER);
			
			TextView dialNameTxt = new TextView(context);
			dialNameTxt.setText(dialName);
			dialNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			
			TextView dialNumTxt = new TextView(context);
			dialNumTxt.setText(dialNum);
			dialNumTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			
		    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addressView.addView(dialNameTxt,  p);
			addressView.addView(dialNumTxt,  p);
			// Uses the static windowManager set in onCreate. Any failure here is logged, and the
			// overlay is simply not shown.
			windowManager.addView(addressView, params);
			
		} catch (Exception ex) {			
			ex.printStackTrace();
			MscLogger.logDebug("PBS PhoneStateService showAddress is error !");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public static void removeView() {
		// Nulling addressView after removal makes repeated calls, such as successive idle
		// broadcasts, do nothing.
		if(addressView != null && windowManager != null) {
		    windowManager.removeView(addressView);
		    addressView = null;
		}		
	}
	
}
