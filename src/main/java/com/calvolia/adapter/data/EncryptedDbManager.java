/*
 * Wraps one SQLite3.Database handle for the script's DataBase object. openDatabase resolves a
 * "jsdata:" name under jsDataDir, copying the file from the app's assets when it is absent or
 * under 1 MB, and then query, execSql, the transaction calls and importCsvToTable act on that
 * handle. usePassword and resetPassword use a password file kept beside the databases, encoded
 * with Base64Coder under StringUtil.defaultKey. Most methods return 0 on success and -1 on failure
 * instead of throwing, and query returns null on failure. isOpen is set by openDatabase and
 * cleared by closeDatabase; it gates query, execSql and importCsvToTable but not the transaction
 * calls.
 */
package com.calvolia.adapter.data;

import SQLite3.Database;

import android.database.Cursor;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.BomAwareReader;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.security.Base64Coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class EncryptedDbManager {
	/**
	 * Static, so every instance shares it: each constructor call rewrites it, and openDatabase
	 * also rebuilds it when MscMain.appId was empty.
	 */
	public static String jsDataDir = ScreenConfig.appsDataPath + MscMain.appId+"/"+"jsdata/";

	
	/**
	 * The single native handle; openDatabase closes it before reopening, so one instance holds at
	 * most one open database file.
	 */
	public Database database;
	public boolean isOpen = false;
	/**
	 * Whether the script may use and change the database password (usePW, resetPW).
	 */
	public boolean passwordEnabled = true;

	
	public EncryptedDbManager()
	{
		// Recomputed on each construction so the directory follows the current app id, e.g. appId
		// "demo" gives appsDataPath + "demo/jsdata/".
		jsDataDir = ScreenConfig.appsDataPath + MscMain.appId+"/"+"jsdata/";
		if(database == null){
			database = new Database();
		}
	}
	
	public EncryptedDbManager(String path)
	{
		// The path is used verbatim as a prefix, and file names are appended directly, so it needs
		// a trailing separator.
		jsDataDir = path;
		if(database == null){
			database = new Database();
		}
	}
	
	/**
	 * 执行加密
	 * 使用密码文件中的密钥设置数据库密码
	 * @return
	 */
	public int usePassword()
	{
		int status = -1;
		try {
			if(false){
				throw new SQLite3.Exception("");
			}
			// readPassword returns null only when reading or decoding the password file throws; a
			// missing file or an empty first line gives its default password instead, so status
			// becomes 0 whenever database.key accepts the value.
			String password = readPassword();
			if (password != null) {
					database.key(password);
					status = 0;
					MscLogger.logDebug("EncryptDBManager usePassword success!");
			} else {
				status = -1;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * 打开数据库 
	 * @param dbName
	 * @return
	 */
	public int openDatabase(String dbName){
		
		String dbPath = "";
		// The name must carry the "jsdata:" prefix, e.g. "jsdata:user.db" resolves to jsDataDir +
		// "user.db"; an empty or unprefixed name returns -1.
		if(StringUtil.isEmpty(dbName) || !dbName.startsWith("jsdata:")){
			return -1;
		}
		String pDbName = dbName.replace("jsdata:", "");
		
		// Refused while the current app runs in mode 0.
		if(AppManager.currentApp!=null && AppManager.currentApp.appMode == 0){
			return -1;
		}
		
		// With no app id yet, it is restored from the "AutoRunApplication" preference, and the
		// shared jsDataDir is rebuilt before the path is formed.
		if (StringUtil.isEmpty(MscMain.appId)) {
			MscMain.appId = PlatformUtil.getPreferenceString(
					PlatformUtil.context, "AutoRunApplication");
			jsDataDir = ScreenConfig.appsDataPath + MscMain.appId+"/"+"jsdata/";
		}
		dbPath=jsDataDir+pDbName;
		
		MscLogger.logDebug("EncryptDBManager openDateBase dbPath="+dbPath);
		boolean isCopy = false;
		
		try {
			File checkFile = new File(dbPath);
			// File.length() returns 0 for a missing file, so this value is used only after
			// existence is known. Integer division rounds down: 1,048,575 bytes gives 1023 KB and
			// forces a recopy, while 1,048,576 bytes gives 1024 KB and keeps the file.
			long dbSizeKb = checkFile.length() / 1024;
			MscLogger.logDebug("EncryptDBManager openDateBase exists = "
					+ checkFile.exists());
			if (!checkFile.exists()) {
				isCopy = true;
			} else if (dbSizeKb < 1024) {	//数据库文件小于1M时重新拷贝
				MscLogger.logDebug("EncryptDBManager openDateBase dbsize(KB) = "
						+ dbSizeKb);
				isCopy = true;
			}

			//需要拷贝数据库文件到加密数据库目录下
			if (isCopy) {	
				//由assets中拷贝数据库
				String assetsDbPath = "apps/"
						+ AppManager.resolveAppDir(MscMain.appId)
						+ ("mscmodify/jsdata/" + pDbName);

				// The asset source is apps/ plus the resolved app dir plus mscmodify/jsdata/ and
				// the name. The current file is deleted before the copy, and a failed copy returns
				// -1.
				FileUtil.deleteFile(dbPath);
				// 拷贝数据库
				if (!PlatformUtil.copyAssetsFile(assetsDbPath, dbPath,
						pDbName)) {
					MscLogger
							.logDebug("EncryptDBManager db copy error!");
					return -1;
				}
				MscLogger
						.logDebug("EncryptDBManager db copy success!");
			}

			// 打开数据库
			if (new File(dbPath).exists()) {
				// Closing first means reopening or switching files never leaves the previous file
				// open on this handle.
				closeDatabase();
				database.open(dbPath, 6); 
				isOpen = true;
			}else{
				MscLogger.logDebug("EncryptDBManager openDateBase dbPath = "
						+ dbPath);
				return -1;
			}
			
		} catch (Exception e) {
			// Any failure in the size check, the copy or the open returns -1; if the open itself
			// threw, closeDatabase has already cleared isOpen.
			MscLogger.logDebug("EncryptDBManager openDateBase Exception dbPath"
					+ dbPath);
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	
	/**
	 * 表数据插入
	 * @param sFilename
	 * @param sClearTableName
	 * @return
	 */
	public int importCsvToTable(String sFilename, String sClearTableName){

	    // Only a "jsdata:" name is resolved under jsDataDir; any other value is opened as a
	    // literal path.
	    String originFilename = jsDataDir;
	    if(sFilename.startsWith("jsdata:")){
	        originFilename = sFilename.replace("jsdata:", "");
	        sFilename = jsDataDir + originFilename;
	    }
	    
	    int colCount = 0;
	    long lineCount = 0;
	    int i = 0;

	    if(!isOpen){
	        return -1;
	    }

	    // Table and column names are double-quoted with embedded quotes doubled, so names
	    // containing spaces or quotes still form one identifier.
	    String tableName = quoteIdentifier(sClearTableName);
	    BufferedReader br = null;
	    try{
	        br = new BufferedReader(new BomAwareReader(new FileInputStream(sFilename), "UTF-8"));  
	        // The first line is the header. On an empty file readLine returns null, trim throws,
	        // and the catch returns -1 before the table is cleared.
	        String line = br.readLine().trim();
	        //清除已有数据
	        execSql("delete from " + tableName);
	        // String.split drops trailing empty fields, so the header "a,b," yields two columns.
	        String []columeValue = line.split(",");
	        String []finalColumeValues = new String[columeValue.length];
	        colCount = columeValue.length;

	        // For the header "a,b" this builds INSERT INTO "t"("a","b") values('%q','%q').
	        // database.exec fills each %q from the argument array, and SQLite's %q doubles single
	        // quotes inside the values.
	        String sql = "INSERT INTO "+tableName+"(";
	        StringBuffer columns = new StringBuffer();
	        for(i=0;i<columeValue.length;i++){
	            if(i > 0){
	                columns.append(",");
	            }
	            columns.append(quoteIdentifier(columeValue[i]));
	        }
	        sql += columns.toString();
	        sql += ") values(";
	        StringBuffer value = new StringBuffer();
	        for(i=0;i<columeValue.length;i++){
	            if((columeValue.length - 1) == i){
	                value.append("'%q')");
	            }else{
	                value.append("'%q',");
	            }
	        }
	        sql += value.toString();

	        // Each later non-empty line is one row. finalColumeValues is reused across rows, so
	        // every slot up to colCount is rewritten for each row.
	        while((line = br.readLine()) != null)
	        {   
	            if(StringUtil.isEmpty(line)){
	                continue;
	            }

	            int values_count = colCount;

	            columeValue = line.split(",");
	            if(columeValue.length>0)
	            {
	                //值个数小于colCount时自动填充完整
	                if(columeValue.length<colCount)
	                {
	                    // A short row is padded with empty strings. For example, header a,b,c and
	                    // the line "1,2" insert '1','2',''; trailing commas count as missing
	                    // values because split drops them.
	                    values_count = columeValue.length;
	                    for(i=columeValue.length;i<colCount;i++){
	                        finalColumeValues[i] = "";
	                    }
	                }

	                // Values are trimmed and empty ones stored as ''. In a long row only the first
	                // colCount values are copied.
	                for (i = 0; i < values_count; i++)
	                {
	                    if (!StringUtil.isEmpty(columeValue[i])){
	                        finalColumeValues[i] = columeValue[i].trim();
	                    }else{
	                        finalColumeValues[i] = "";
	                    }
	                }

	                //值个数大于colCount时
	                if(columeValue.length>colCount){
	                    // Extra values beyond the header are only logged; the row is still
	                    // inserted with its first colCount values.
	                    MscLogger.logDebug("EncryptDBManager updateTable colum number  error!");
	                }
	                
	                // A failing insert ends the import with -1 and keeps the rows already
	                // inserted.
	                database.exec(sql,null,finalColumeValues);	                    
	                MscLogger.logDebug("EncryptDBManager updateTable Record  lineCount: "+lineCount);
	                lineCount++;
	            }		            
	        }
	    }
	    catch(Exception e){
	        e.printStackTrace();
	        return -1;
	    }	
	    finally{
	        // The reader is closed on both the success and the error path.
	        IoUtil.closeQuietly(br);
	    }

	    return 0;
	}
	
	private static String quoteIdentifier(String name) {
		// A quote inside the name is doubled, e.g. a"b becomes "a""b"; a null name becomes "null"
		// through String.valueOf.
		return "\"" + String.valueOf(name).trim().replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * 输出字符串到文件
	 * @param content
	 * @return
	 */
	public int writeText(String filename, String content, boolean isAppend)
	{
		int status = -1;
		FileWriter writer = null;
		try {
			// With isAppend false the file is truncated first. FileWriter uses the platform
			// default charset.
			writer = new FileWriter(filename, isAppend);
			writer.write(content);
			writer.close();
			// Nulling the writer after an explicit close keeps the finally block from closing it
			// again. On an exception, the finally block closes the writer that is still open, and
			// status stays -1.
			writer = null;
			status = 0;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(writer);
		}
		return status;
	}
	
	public Cursor query(String sql)
	{
		Cursor rtnCursor = null;
		try {
			String pSql = sql;
			// Adds a 1000-row cap unless the lower-cased SQL already contains " limit " with
			// spaces on both sides, e.g. "select * from t" becomes "select * from t limit 1000 ".
			if (!sql.toLowerCase(Locale.ROOT).contains(" limit ")) {
				pSql = sql + " limit 1000 ";
			}
			MscLogger.logDebug("EncryptDBManager query  dbIsOpen = "+isOpen);			
			if (database == null || !isOpen) {
				MscLogger.logDebug("EncryptDBManager query  cursor is null !");
				rtnCursor = null;
			} else {
				rtnCursor = database.prepare(pSql).get_cursor();
				MscLogger.logDebug("EncryptDBManager query  pSql = " +pSql);
				if (rtnCursor != null) {
					MscLogger.logDebug("EncryptDBManager query  cursor size = "
							+ rtnCursor.getCount());
					// A non-empty cursor is returned on its first row, so callers can read columns
					// without moving it.
					if (rtnCursor.getCount() > 0) {
						rtnCursor.moveToFirst();
					}
				} else {
					MscLogger.logDebug("EncryptDBManager query  cursor size is null !");
					rtnCursor = null;
				}
			}
		} catch (Exception e) {
			// Any exception, including a null sql reaching toLowerCase, returns null.
			MscLogger.logDebug("EncryptDBManager query  is error !");
			e.printStackTrace();
			return null;
		}
		
		return rtnCursor;
	}
	
	/**
	 * 关闭数据库
	 * @return
	 */
	public void closeDatabase(){
		try {
			if(false){
				throw new SQLite3.Exception("");
			}
			// isOpen is cleared only when close succeeds.
			if(database!=null){
				database.close();
				isOpen = false;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}
	
	public int beginTransaction()
	{
		// The transaction calls do not check isOpen; each returns -1 when database.exec throws,
		// and commit and rollback drop the exception silently.
		int result = -1;
		try {
			database.exec("begin", null);
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 重置数据库密码
	 * @param newPassword
	 * @return
	 */
	public int resetPassword(String newPassword) {
		int result = -1;
		try {
			if(false){
				throw new SQLite3.Exception("");
			}
			// An empty or null password rekeys with "" and writes an empty file, which
			// readPassword later replaces with its default. A non-empty one is stored encoded
			// under StringUtil.defaultKey so readPassword can decode it. A failing rekey skips the
			// write and returns -1.
			if (StringUtil.isEmpty(newPassword)) {
				database.rekey("");
				result = writePasswordToFile("");
			} else {
				database.rekey(newPassword);
				result = writePasswordToFile(Base64Coder.encode(newPassword,StringUtil.defaultKey(), "utf-8"));
			}
			MscLogger.logDebug("EncryptDBManager resetPassword OK!");
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * 提交事务
	 * @return
	 */
	public int commitTransaction()
	{
		int result = -1;
		try {
			database.exec("commit", null);
			result = 0;
		} catch (Exception e) {
		}
		return result;
	}
	
	/** 
	 * 执行SQL语句  
	 * @param sql
	 * @return
	 */
	public int execSql(String sql)
	{
		// Returns -1 without touching the handle when no database is open.
		if (!isOpen) {
			return -1;
		}
		
		try {
			database.exec(sql,null);
			MscLogger.logDebug("EncryptDBManager execSQL success!");
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 回滚事务
	 * @return
	 */
	public int rollbackTransaction()
	{
		int result = -1;
		try {
			database.exec("rollback", null);
			result = 0;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 表是否存在
	 * @param tbname
	 * @return
	 */
	public boolean tableExists(String tbname)
	{
		if (StringUtil.isEmpty(tbname)) {
			return false;
		}
		
		boolean exists = false;
		Cursor curT;
		try {
			// Single quotes in the name are doubled so it stays one SQL literal, e.g. it's becomes
			// 'it''s'. query appends its limit, and the single count row is read from column 0.
			curT = query("select count(*) as c from Sqlite_master  where type ='table' and name ='"+ tbname.trim().replace("'", "''") + "' ");
			if (curT != null && curT.getCount() > 0
					&& curT.moveToFirst() && curT.getInt(0) > 0) {
				exists = true;
			} else {
				exists = false;
			}
			curT.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	//写入密码文件
	public int writePasswordToFile(String password) {
		int result = -1;
		// The file sits in jsDataDir, so it follows whichever directory the last constructor call
		// or openDatabase set.
		String filename = jsDataDir + "dh_mt.xml";
		try {
			File checkFile = new File(filename);
			MscLogger.logDebug("EncryptDBManager writePasswordToFile exists = " + checkFile.exists());
			if(!checkFile.exists()){
				checkFile.createNewFile();
			}
			result = writeText(filename, password, false);
		} catch (IOException e1) {
			MscLogger.logDebug("EncryptDBManager writePasswordToFile error! ");
			e1.printStackTrace();
			return -1;
		} 
		return result;
	}	
	
	/**
	 * 读取密码文件
	 * @return
	 */
	public String readPassword()
	{
		String output = "";
		try {
			String filename = jsDataDir + "dh_mt.xml";
			File checkFile = new File(filename);
			MscLogger.logDebug("EncryptDBManager openDateBase exists = "+ checkFile.exists());
			// A missing file or an empty first line yields the default password; otherwise the
			// first line is decoded and trimmed.
			if (!checkFile.exists()) {
				output = "DB_PASSWORD";
			} else {
				String input = readFirstLine(filename);	
				if(StringUtil.isEmpty(input)){
					output = "DB_PASSWORD";
				}else{
					output = Base64Coder.decode(input,StringUtil.defaultKey(), "utf-8").trim();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}
	
	/**
	 * 读文件第一行
	 * @param filename
	 * @return
	 */
	public String readFirstLine(String filename) {
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filename));
			// Only the first line is read; the result is null on an I/O error or for an empty
			// file.
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	// The names the script DataBase object calls; it passes (table, csv file).
	public int open(String dbName) {
		return openDatabase(dbName);
	}

	public void close() {
		closeDatabase();
	}

	public int exec(String sql) {
		return execSql(sql);
	}

	/**
	 * The argument order is swapped here: the script passes the table first, and importCsvToTable
	 * takes the file first.
	 */
	public int updateTable(String sClearTableName, String sFilename) {
		return importCsvToTable(sFilename, sClearTableName);
	}

	public int commit() {
		return commitTransaction();
	}

	public int rollback() {
		return rollbackTransaction();
	}
}
