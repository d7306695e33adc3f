/*
 * Gives script code a per-app SQLite database under basePath: openDatabase resolves a 'jsdata:'
 * name, copies a default database out of the app's assets when no file exists yet, and opens it.
 * query, execSql, importTable and incrementalUpdateTable check the opened flag and give -1 or null
 * while nothing is open. Transactions run beginTransaction, markTransactionSuccessful,
 * endTransaction in that order. basePath is static, so all instances share one directory and each
 * constructor overwrites it.
 */
package com.calvolia.adapter.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.BomAwareReader;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class DbManager{
	/**
	 * Shared by all instances, e.g. data path 'base/' and app id 'demo' give 'base/demo/jsdata/';
	 * constructors and openDatabase replace it.
	 */
	public static String basePath = ScreenConfig.appsDataPath + MscMain.appId +"/jsdata/";

	public SQLiteDatabase database;
	/**
	 * Set by a successful openDatabase and cleared by closeDatabase; the transaction methods check
	 * database.isOpen() instead of this flag.
	 */
	public boolean opened = false;

	

	/**
	 * Rebuilds basePath from the app id current at construction, replacing whatever another
	 * instance set.
	 */
	public  DbManager() {
		// the data of the app now running
		basePath = ScreenConfig.appsDataPath + MscMain.appId +"/jsdata/";
	}

	/**
	 * 构造函数
	 * 
	 * @param path
	 *            数据文件保存地址，会根据这个地址拷贝默认数据文件到默认地址。
	 */
	public  DbManager(String path) {
		// Replaces the shared basePath for every instance; names are appended with no separator,
		// so path should end in '/'.
		basePath = path;
	}

	/*
	* 打开 db
	*
	* 参数： dbName 文件路径名称
	*
	* 返回参数： 0打开成功，-1打开失败
	*
	*/
	public int openDatabase(String dbName){
		
		// Only 'jsdata:' names are accepted, e.g. 'jsdata:goods.db' becomes 'goods.db' and is
		// opened as basePath + 'goods.db'.
		if( StringUtil.isEmpty( dbName)|| !dbName.startsWith("jsdata:"))
			return -1;

		dbName = dbName.replace("jsdata:", "");
		
		if(AppManager.currentApp != null && AppManager.currentApp.appMode == 0){
			return -1;
		}
		
		//检验appId
		if(StringUtil.isEmpty(MscMain.appId)){
			// With no app id yet, the id stored under the 'AutoRunApplication' preference is used
			// and basePath is rebuilt before dbPath is formed.
			MscMain.appId = PlatformUtil.getPreferenceString(PlatformUtil.context, "AutoRunApplication");
			basePath = ScreenConfig.appsDataPath + MscMain.appId +"/jsdata/";
		}

		int ret = 0;
		String dbPath = basePath + dbName;
		MscLogger.logDebug("DBManager openDateBase dbPath=" + dbPath);
		try {
			File dbPathFile = new File(dbPath);

			MscLogger.logDebug("DBManager openDateBase exists = " + dbPathFile.exists());
			// On first open, the default file at apps/<app dir>mscmodify/jsdata/<name> in the
			// assets is copied to dbPath; if the copy fails, -1 is returned and nothing is opened.
			if(!dbPathFile.exists()) {
				String oldDbPath = "mscmodify/jsdata/" + dbName;
				oldDbPath = "apps/" + AppManager.resolveAppDir(MscMain.appId) + oldDbPath;
				FileUtil.deleteFile( dbPath);
				if(PlatformUtil.copyAssetsFile(oldDbPath, dbPath, dbName)) {
					MscLogger.logDebug("DBManager db copy success!");
				} else {
					MscLogger.logDebug("DBManager db copy error!");
					return -1;
				}
			}

			dbPathFile = new File(dbPath);

			MscLogger.logDebug("DBManager openDateBase exists = " + dbPathFile.exists());
			if(dbPathFile.exists()) {
				// Any database this instance already held is closed first, so one instance keeps
				// at most one open database.
				closeDatabase();
				database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				this.opened = true;
				ret = 0;
			} else {
				MscLogger.logDebug("DBManager openDateBase dbPath = " + dbPath);
				ret = -1;
			}
		} catch (Exception e) {
			MscLogger.logDebug("DBManager openDateBase Exception dbPath" + dbPath);
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 * 关闭数据库。
	 *
	 */
	public void closeDatabase() {
		// The closed object stays referenced, so later transaction calls see isOpen() false rather
		// than null.
		if(database != null) {
			database.close();
			this.opened = false;
		}
	}

	/**
	 * 执行查询语句
	 *
	 * @param pSql
	 *            sql 语句
	 * @return 记录集
	 */
	public Cursor query(String pSql) {
		Cursor cur = null;
		try {
			//默认加 limit 1000
			if(!pSql.toLowerCase(Locale.US).contains(" limit ")) {
				pSql = pSql.trim();
				if(pSql.endsWith(";")) {
					pSql = pSql.substring(0, pSql.length() - 1);
				}
				pSql = pSql + " limit 1000 ";
			}

			MscLogger.logDebug("DBManager query  dbIsOpen = " + this.opened);

			if (null==database || !this.opened) {
				MscLogger.logDebug("DBManager query  cursor is null !");					
				return null;
			} else {
				cur = database.rawQuery(pSql, null);
				MscLogger.logDebug("DBManager query  pSql = " + pSql);
			if(null != cur){
				MscLogger.logDebug("DBManager query  cursor size = " + cur.getCount());
				// A non-empty cursor comes back already on its first row; the caller owns the
				// cursor and must close it.
				if (cur.getCount()> 0) {
					cur.moveToFirst(); 
				}
			} else{
				cur = null;
				MscLogger.logDebug("DBManager query  cursor size is null !");
			}
		}
		} catch (Exception e) {
			MscLogger.logDebug("DBManger query  is error !");
			e.printStackTrace();
			return null;
		}
		return cur;
	}

	/**
	* 导入一张表
	*
	* 参数：prefix 文件路径， sheet另外表名
	*
	* 返回值：
	* 1. 执行成功，返回0
	* 2. 执行错误，返回-1
	*/
	public int importTable(String prefix, String sheet) {
		
		String path = basePath;
		// A 'jsdata:' prefix is resolved under basePath; anything else is used as a file path as
		// given.
		if(prefix.startsWith("jsdata:")) {
			prefix = prefix.replace("jsdata:", "");
			path += prefix;
		} else {
			path = prefix;
		}

		int cols = 0;
		long result = 0;
		BufferedReader read = null;

		try{
			if (!this.opened) {
				return -1;
			}

			String line = null;
			read = new BufferedReader(new BomAwareReader(new FileInputStream(path), "UTF-8"));
			// The first line holds the column names; an empty file makes it null, the exception
			// returns -1 and the table is left untouched.
			line = read.readLine();
			String[] colums = line.trim().split(",");
			// All rows are deleted before any insert and stay deleted if a later insert fails,
			// unless an unmarked transaction surrounds the call.
			execSql("delete from " + sheet);//物理删除所有记录
			cols = colums.length;
			String[] values = new String[colums.length];

			ContentValues l_new = new ContentValues();
			int fieldNum = cols;
			line = null;
			while((line = read.readLine()) != null) {
				fieldNum = cols;
				l_new.clear();

				if(StringUtil.isEmpty( line))
					continue;

				// split drops trailing empty fields, so 'a,b,,' yields two values and a line of
				// only commas yields none and is skipped.
				String[] records = line.split(",");

				if(records.length <= 0) continue;
				
				// With header 'id,name,age', the line '7, Bob' stores id '7', name 'Bob' and age
				// ''; a fourth value is dropped and only logged.
				if(records.length < colums.length){
					fieldNum = records.length; //值的列数小于shema定义					
					//不足设置为空
					for(int i = records.length; i < colums.length;i++){
						values[i] = "";
					}
				}

				for(int i = 0; i < fieldNum; i++) {
					if(!StringUtil.isEmpty(records[i])){
						values[i] = records[i].trim();
					}
					else
						values[i] = "";
				}

				if(records.length > colums.length){//值的列数大于shema
					MscLogger.logDebug("DBManager updateTable colum number  error!");
				}

				//组装更新内容
				for(int i = 0; i < values.length; i++) {						
					l_new.put(colums[i].trim(), values[i]);
				}
				
				// The first failed insert returns -1 at once, leaving earlier rows inserted and
				// the rest of the file unread.
				result = database.insert(sheet,  null, l_new);
				if (result == -1) {
					return -1;
				}
				else{
					MscLogger.logDebug("DBManager updateTable Record  numbe: " + result);
				}
			}
			read.close();
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		} finally {
			IoUtil.closeQuietly(read);
		}
		
		return 0;
	}

	/**
	* 增量更新一张表
	*
	* 参数：prefix 文件路径， sheet另外表名
	*
	* 返回值：
	* 1. 执行成功，返回0
	* 2. 执行错误，返回-1
	*/
	public int incrementalUpdateTable(String prefix,String sheet, String[] pPrimaryKeys) {
		String path = basePath;
		BufferedReader read = null;
		if(prefix.startsWith("jsdata:")) {
			prefix = prefix.replace("jsdata:", "");
			path += prefix;
		} else {
			path = prefix;
		}

		try{
			if (!this.opened) {
				return -1;
			}

			String line = null;		

			read = new BufferedReader(new BomAwareReader(new FileInputStream(path), "UTF-8"));
			line = read.readLine();
			String[] colums = line.split(",");
			line = null;
			ContentValues l_new=null;
			
			while((line = read.readLine()) != null){
				l_new = new ContentValues();
				String[] records = line.split(",");
				// Values map to header columns by position; a line with more values than columns
				// throws and returns -1, and a shorter line leaves the remaining columns out.
				for(int i = 0; i < records.length; i++) {
					l_new.put(colums[i].trim(), records[i].trim());
				}

				//判断是否存在相同记录
				Cursor cursor;
				String[] whereArgs = new String[pPrimaryKeys.length] ;
				String WhereClause = "";
				long result = -1;

				// Keys {'id','lang'} give 'id=? and lang=?', with arguments taken from this line's
				// id and lang values.
				for(int i = 0 ; i< pPrimaryKeys.length; i++)
				{
					whereArgs[i]= l_new.getAsString(pPrimaryKeys[i].trim());
					
					if (i == pPrimaryKeys.length - 1) {
						WhereClause += pPrimaryKeys[i] + "=?";
					}
					else{
						WhereClause += pPrimaryKeys[i] + "=?"+ " and ";
					}
				}

				cursor = database.query(sheet, pPrimaryKeys, WhereClause, whereArgs, null, null, null);

				// A matching row is updated in place, otherwise the line is inserted; this table
				// is never cleared first.
				if (cursor.getCount() > 0) {
					result = database.update(sheet, l_new, WhereClause, whereArgs);

					MscLogger.logDebug("DBManager increUpdateTable updata Record  numbe: " + result);
				}
				else
				{
					result = database.insert(sheet,null, l_new);
					MscLogger.logDebug("DBManager increUpdateTable insert Record numbe: " + result);
				}

				// A result of 0 or -1 stops with -1, and lines already applied stay in the table.
				cursor.close();

				//更新失败直接返回
				if(result <= 0) return -1;
			}
			read.close(); 
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		} finally {
			IoUtil.closeQuietly(read);
		}
		return 0;
	}

	/**
	* 开始事务
	*
	* 返回参数：0 表示成功，-1 表示失败。当数据库没有打开时返回失败
	*/
	public int beginTransaction() {
		try{
			// If no database was ever opened, the null access is caught and -1 returned.
			if (this.database.isOpen()) {
				this.database.beginTransaction();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	* 设置事务成功 
	* 返回参数: 0表示成功, -1表示失败
	*/
	public int markTransactionSuccessful() {
		// Without this mark, endTransaction rolls back everything done since beginTransaction.
		try{
			if (this.database.isOpen()) {
				this.database.setTransactionSuccessful();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	* 结束一个事务
	*
	* 返回参数： 0表示成功，-1表示失败
	*/
	public int endTransaction() {
		try{
			if (this.database.isOpen()) {
				this.database.endTransaction();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 这里执行更新等没有返回值的语句
	 *
	 * @param pSql
	 *            SQL语句
	 * @return 如果成功，返回0 ,否则返回 -1。
	 */
	public int execSql(String pSql) {
 
		try {
			if (!this.opened) {
				return -1;
			}
			database.execSQL(pSql);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	* 判断表是否存在
	*
	* 参数： sheet表的名称
	*
	* 返回参数：true：存在 false：不存在
	*/
	public boolean tableExists(String sheet) {
		if( StringUtil.isEmpty(sheet))
			return false;

		boolean exists = false;
		Cursor cur;
		try {
			// Compares every sqlite_master name, indexes and views included, case-sensitively; an
			// empty schema or missing database ends in the catch and false.
			cur = database.query("sqlite_master", new String[] { "name" }, null, null, null, null, null);
			cur.moveToFirst();

			while(true){
				if( cur.getString(0).equals(sheet)) {
					exists = true;
					break;
				}

				if(!cur.moveToNext()){//filed the last one
					exists = false;
					break;
				}
			}
			cur.close();
			return exists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	// The names the script DataBase object calls; it passes (table, csv file).
	public int open(String dbName) {
		return openDatabase(dbName);
	}

	public void close() {
		closeDatabase();
	}

	public int exec(String pSql) {
		return execSql(pSql);
	}

	/**
	 * The script passes (sheet, file), so the arguments are swapped for importTable.
	 */
	public int updateTable(String sheet, String prefix) {
		return importTable(prefix, sheet);
	}

	public int increUpdateTable(String sheet, String prefix, String[] pPrimaryKeys) {
		return incrementalUpdateTable(prefix, sheet, pPrimaryKeys);
	}

	/**
	 * Only marks success; the changes are applied when endTransaction runs.
	 */
	public int commit() {
		return markTransactionSuccessful();
	}
}
