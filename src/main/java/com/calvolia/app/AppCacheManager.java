/*
 * Keeps a per-app index from request URLs to cache records: in memory in cacheMap, and on disk as
 * one text row in a SqliteStore table named appName + "_cache". A record joins four fields with
 * "$3$": a stored name taken from request.attachments, the Cache-Control directive, the max-age
 * seconds and the headers. The row joins url "$2$" record pairs with "$1$". The constructor loads
 * the row, save appends to both row and map, lookup and remove resolve a record to a file, and
 * saveCacheMap rewrites the row and ends the instance's use.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.display.ScreenConfig;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppCacheManager {
	private Hashtable cacheMap = null;
	String cacheDir = null;
	private String cacheName = null;
	/**
	 * Row index of the single row that holds the whole persisted index; every read and write uses
	 * it.
	 */
	private int entryIndex = 1;
	

	public AppCacheManager(String appName) {
		cacheMap = new Hashtable(1);
		cacheName = appName + "_cache";
		cacheDir = ScreenConfig.appCachePath + appName + "/";
		loadCacheMap();
	}
	
	/**
	 * Appends one pair to the row without touching cacheMap. A repeated url is stored twice, and
	 * loadCacheMap keeps the later one because its put runs last.
	 */
	private void saveEntry(String url, String content) {
		Object tabledata = SqliteStore.ensureTable(cacheName , true);
		String str = SqliteStore.getText(tabledata, entryIndex);
		if (str != null) {
			// saveCacheMap ends the row with "$1$", so the separator is added only when it is
			// missing.
			if (!str.endsWith("$1$"))
				str += "$1$";
		} else {
			str = "";
		}
		String data = str + url + "$2$" + content;
		SqliteStore.updateValue(tabledata, entryIndex, data);
		SqliteStore.reserved(tabledata);
	}
	
	
	/**
	 * Both arguments are decimal strings, and a record is live while its age in ms is below
	 * seconds*1000. For example, seconds "60" with a creation time 30000 ms ago gives 60000 >
	 * 30000, not expired; at 60000 ms or later it is expired. Non-numeric text throws
	 * NumberFormatException.
	 */
	private boolean isExpired(String seconds, String createTime){
		if (Long.parseLong(seconds)*1000 > System.currentTimeMillis() - Long.parseLong(createTime))
			return false;
		return true;
	}


	/**
	 * Returns a path only in two cases. The first is a no-store or unexpired max-age record whose
	 * directive passes RequestTask.isNoCacheDirective and differs from cacheControl. The second is
	 * a prefetch record, which resolves under ScreenConfig.imageRoot. Anything else gives null.
	 */
	public String lookup(String url , final String cacheControl) {
		String str_value = getEntry(url);
		String[] values = StringUtil.split(str_value, "$3$") ;
		if(values == null)
			return null;
		String directive = values[1];
		if(StringUtil.isEmpty(directive))
			return null;
		String localName = null;
		if (RequestTask.isNoCacheDirective(directive) && ! directive.equals(cacheControl)) {
			if (directive.toLowerCase().equals("no-store")) {
				localName = cacheDir + values[0];// 缓存地址
			} else if (directive.toLowerCase().startsWith("max-age")) {
				// The stored name starts with its creation time in ms before the first '-'.
				String time = values[0].substring(0, values[0].indexOf('-'));
				if (isExpired(values[2], time)) {
					try{
						// An expired record is removed from disk and map here; an IOException is
						// ignored.
						FileUtil.deleteFile(cacheDir + values[0]);
						remove(url);
					}catch(IOException e){}
					return null;
				}else
					localName = cacheDir + values[0];// 缓存地址
			}
		}
		if ("prefetch".equals(directive))
			localName = ScreenConfig.imageRoot+ values[0];// 缓存地址
		
		return localName;
	}


	/**
	 * cacheMap is left unchanged, so records of deleted files stay in memory until the instance is
	 * rebuilt.
	 */
	void clearCache() {
		try {
			FileUtil.delete(cacheDir);
			SqliteStore.dropTable(cacheName);
		} catch (Exception e) {
			MscLogger.logThrowable("deleteCache ",e);
		}
	}

	public void removeRequest(RequestTask request) {
		remove(request.getName());
	}
	

	/**
	 * Only the map and the file change here; the persisted row drops the record when saveCacheMap
	 * rewrites it.
	 */
	public void remove(String url) {
		if (!StringUtil.isEmpty(url)) {
			String[] values = StringUtil.split((String) cacheMap.remove(url),"$3$");
			if (values == null)
				return;
			try {
				if ("prefetch".equals(values[1]))
					FileUtil.deleteFile(ScreenConfig.imageRoot+ values[0]);
				else
					FileUtil.deleteFile(cacheDir + values[0]);
				MscLogger.log("cache", "delete " + values[0]);
			} catch (IOException exception) {
				MscLogger.log("cache", "exception delete" + values[0] + ";data:" + exception.getMessage());
			}
		}
	}
	

	public String getEntry(final String key) {
		if (!StringUtil.isEmpty(key)) {
			return (String) cacheMap.get(key);
		}
		return null;
	}


	void loadCacheMap() {
		try {
			 Object tabledata = SqliteStore.ensureTable(cacheName,true);
			 // A new table gets one empty row so later updateValue calls at entryIndex have a row
			 // to write to.
			 if(SqliteStore.count(tabledata)<=0){
				 SqliteStore.insertValue(tabledata , "");
				 SqliteStore.reserved(tabledata);
				 return;
			 }
			 String[] str_keys = StringUtil.split(SqliteStore.getText(tabledata , entryIndex),"$1$");
			 if(str_keys==null){
				 SqliteStore.reserved(tabledata);
				 return;
			 }
			 String directive = null;
			 String[] values = null;
			 for(int i=0;i<str_keys.length;i++){
				try{
				 directive = null;
				 values = null;
				 String[] str_key = StringUtil.split(str_keys[i],"$2$") ;
				 if(str_key != null && str_key.length > 1 )
					 values = StringUtil.split(str_key[1],"$3$") ;
				 if(values != null && values.length > 1)
				 	directive = values[1];
				 // Only records passing isNoCacheDirective are loaded. No-store and no-cache files
				 // are deleted, max-age records load while unexpired, and other passing directives
				 // always load. Records failing the check are neither loaded nor deleted.
				 if (RequestTask.isNoCacheDirective(directive)) {
					if(directive.toLowerCase().equals("no-store") || directive.toLowerCase().equals("no-cache"))
						FileUtil.deleteFile(cacheDir + values[0]);//缓存地址
					else if (directive.toLowerCase().startsWith("max-age")) {
						String time = values[0].substring(0,values[0].indexOf('-'));
						if (isExpired(values[2], time)) {
							FileUtil.deleteFile(cacheDir + values[0]);//缓存地址
						}else{
					 		cacheMap.put(str_key[0], str_key[1]) ;
					 	}
					}else{
					 	cacheMap.put(str_key[0], str_key[1]) ;
					 }
				 }
				}catch(Exception e){
					// A bad record is logged and the loop goes on with the rest.
					MscLogger.logThrowable("initCacheMap", e);
				}
			 }
		 SqliteStore.reserved(tabledata);
		 } catch (Exception e) {
			 MscLogger.logThrowable("initCacheMap", e);
		 }
	}

	public void save(RequestTask request) {
		String Content_Type = (String)request.attachments;
		String name = request.getName();
		StringBuffer buf = new StringBuffer();
		buf.append(Content_Type).append("$3$");
		buf.append(request.cacheControl).append("$3$");
		// For "max-age=3600", indexOf('=') is 7, so substring(8) gives "3600".
		if(request.cacheControl != null && request.cacheControl.startsWith("max-age") ){
			int index = request.cacheControl.indexOf('=') + 1;
			request.maxAge = request.cacheControl.substring(index);
		}
		buf.append(request.maxAge).append("$3$");
		ArrayList headers = StringUtil.toList(request.headers);
		if (headers != null) {
			for (int i = 0, count = headers.size(); i < count; i++) {
				String[] header = (String[]) headers.get(i);
				// Each header is name "$5$" value, joined by "$4$", which is the format
				// getContentType parses.
				buf.append(header[0]).append("$5$").append(header[1]);
				if (i != count -1)
					buf.append("$4$");
			}
		}
		saveEntry(name, buf.toString());
		cacheMap.put(name, buf.toString());
		MscLogger.log("cache", "save successful file:" + buf.toString() + ";url:" + name);
	}
	
	public String getCacheControl(final String url) {
		String str_value = getEntry(url);
		if(str_value == null)
			return null;
		String[] values = StringUtil.split(str_value, "$3$") ;
		if(values == null)
			return null;
		String cacheControl = values[1];
		if(StringUtil.isEmpty(cacheControl))
			return null;
		return cacheControl;
	}


	/**
	 * Nulls cacheMap at the end, so it must be the last call: getEntry and save use the map
	 * without a null check. A second call does nothing.
	 */
	public void saveCacheMap() {
		if (cacheMap != null) {
			try {
				Object tabledata = SqliteStore.ensureTable(cacheName,true) ;
				Enumeration keys = cacheMap.keys();
				StringBuffer cache_keys = new StringBuffer();
				String str_key = null;
				String str_value = null;
				while (keys.hasMoreElements()) {
					try{
						str_key = (String) keys.nextElement();
						str_value = (String) cacheMap.get(str_key);
						
						String[] values = StringUtil.split(str_value, "$3$") ;
						String directive = values[1];
						// Mirrors loadCacheMap: no-store, no-cache and expired max-age records are
						// dropped with their files.
						if (RequestTask.isNoCacheDirective(directive)) {
							if(directive.toLowerCase().equals("no-store") || directive.toLowerCase().equals("no-cache")){
								FileUtil.deleteFile(cacheDir + values[0]);//缓存地址
								MscLogger.log("cache", "delete str_key:" + str_key);
								continue;
							} else if (directive.toLowerCase().startsWith("max-age")) {
								String time = values[0].substring(0, values[0].indexOf('-'));
								if (isExpired(values[2], time)) {
									FileUtil.deleteFile(cacheDir + values[0]);//缓存地址
									MscLogger.log("cache", "delete str_key:" + str_key);
									continue;
								}
							}
						} else {
							// Records failing isNoCacheDirective are not written back; a prefetch
							// one also loses its image file.
							if ("prefetch".equals(directive)) {
								FileUtil.deleteFile(ScreenConfig.imageRoot + values[0]);
							}
							// entries without a cache directive are not persisted
							continue;
						}
						cache_keys.append(str_key).append("$2$").append(str_value).append("$1$");
					}catch(Exception e){
						MscLogger.logThrowable("str_key:" + str_key + ";str_value" + str_value, e);
					}
				}
				SqliteStore.updateValue(tabledata, entryIndex, cache_keys.toString()) ;
				SqliteStore.reserved(tabledata) ;
			} catch (Exception e) {
				MscLogger.logThrowable("AppCacheManager saveChacheMap", e);
			}
			cacheMap = null;
		}
	}

                                            

	/**
	 * Returns the parsed XML document, or null when the file is absent or an IOException occurs.
	 * The stream and file are closed only if a stream was opened.
	 */
	public Object readResource(String fileName) {
		InputStream in = null;
		Object srcFile = null;
		Object resource = null;
		try {
			if (FileUtil.exists(fileName)) {
				srcFile = FileUtil.openFile(fileName);
				in = FileUtil.openStream(srcFile);
				resource = XmlUtil.parseDocument(in);
			}
			return resource;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
					FileUtil.closeFile(srcFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}



	public String getContentType(String url) {
		String str_value = getEntry(url);
		String[] values = StringUtil.split(str_value, "$3$") ;
		// Only records with all four fields are searched; the first header named content-type, in
		// any case, wins.
		if(values != null && values.length==4){
			String[] headers = StringUtil.split(values[3], "$4$") ;
			if(headers != null ){
				for (int i = 0; i < headers.length; i++) {
					String[] header = StringUtil.split(headers[i], "$5$") ;
		           	if (header != null && header[0].toLowerCase().equals("content-type")) {
		           		return header[1];
		           	}
		       }
			}
		}
		return null;
	}
}
