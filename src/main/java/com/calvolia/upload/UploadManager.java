/*
 * Keeps a queue of uploads, stored in an upload.xml file under ScreenConfig.appsDataPath plus an
 * upload path, and drives each upload item through a four-step request protocol. startUpload sets
 * the singleton and path, loads the XML and builds a pending task for each item, then can resume
 * the tasks and schedule an UploadWorker. The worker calls dispatchRequest, which fills a reused
 * RequestTask according to the state string kept in its attachments. handleRequestState moves that
 * state on after each reply and reports progress to the request's listener. The static accessors
 * and setters reach the shared pendingTasks, activeTasks and XML tree through the instance field,
 * so a manager must exist first.
 */
package com.calvolia.upload;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.callback.BaseManager;
import com.calvolia.callback.ResultHandler;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.net.NetManager;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.ByteEncoder;
import com.calvolia.runtime.Hasher;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ApplicationObject;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.UploadTask;
import com.calvolia.settings.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * UploadManager
 *
 * General upload manager.
 *
 */
public class UploadManager extends BaseManager {
	/**
	 * Stored and returned by getMaxRequests; the setter only accepts positive values.
	 */
	public int maxRequests = 30;
	CommandProcessor requestHandler= null;
	private static UploadManager instance = null;
	private boolean initialized = false;
	private boolean workerRunning = false;
	/**
	 * Tasks in the order they were added; the worker scans this list each run.
	 */
	Vector pendingTasks = null;
	/**
	 * Tasks whose request has been dispatched and is awaiting a result; while null, loadUploadXml
	 * treats the queue as not yet loaded.
	 */
	Vector activeTasks = null;
	private UploadWorker worker = null;
	/**
	 * The parsed upload.xml document; uploadItems below is its root element, whose children are
	 * the upload items.
	 */
	private Object uploadXml = null;
	private Object uploadItems = null;
	private String uploadPath = null;
	public int concurrency = 1;
	/**
	 * Size of one upload slice in bytes (51200 = 50 * 1024); setChunkSize replaces it with a value
	 * from 10 KB to 200 KB.
	 */
	public int chunkSize = 51200;
	/**
	 * Constructor
	 *
	 * @param aResultHandler the handler that processes the upload requests
	 */
	public UploadManager(ResultHandler aResultHandler) {
        super(aResultHandler, "uploadmanager", 3);
		requestHandler = aResultHandler;
		initialized = true;
		// The static setters and getters read this field, so they refer to the most recently
		// constructed or started manager.
		instance = this;
	}

	public synchronized static UploadManager getInstance() {
		return instance;
	}
	 
	private Object wrapRequest(Object uploadItem, RequestTask request) {
		return ScriptBridge.createRequest(uploadItem, request);
	}
	 
	/**
	 * The instance field must be set, as it is dereferenced without a check; zero or negative
	 * counts are ignored.
	 */
	public static void setMaxRequests(int count) {
		if(count>0)
			instance.maxRequests = count;
	}
	 
	/**
	 * Only counts from 1 to 9 are accepted; anything else leaves the current concurrency.
	 */
	public static void setConcurrency(int count) {
		if(count>0 && count <10) {
			instance.concurrency = count;
		}
	}
	 
	/**
	 * The argument is in kilobytes and is clamped to 10..200: 5 gives 10240 bytes, 300 gives
	 * 204800, and 64 gives 65536.
	 */
	public static void setChunkSize(int size) {
		if(size <10){
			size = 10;
		}else if(size > 200){
			size = 200;
		}
		if(size>=10 && size<=200){
			instance.chunkSize = size*1024;
		}
	}
	 
	/**
	 * Returns 0 when no manager exists, instead of failing.
	 */
	public static int getMaxRequests() {
		return instance!=null?instance.maxRequests:0;
	}
	 
	public static int getConcurrency() {
		return instance!=null?instance.concurrency:0;
	}
	public static int getChunkSize() {
		return instance!=null?instance.chunkSize:0;
	}
	public static Object getUploadItems() {
		return instance!=null?instance.uploadItems:null;
	}
	 
	/**
	 * Starts every pending task in place and then makes sure the worker is scheduled.
	 */
	private void resumeAll() {
		if(pendingTasks != null && pendingTasks.size()>0) {
			 
			for(int i=0;i<pendingTasks.size();i++){
				UploadTask task = (UploadTask) pendingTasks.elementAt(i);
				if(task!=null)
					task.start();
			}
			 
		}
		startWorker();
	}

	/**
	 * Cancels each pending task's request from last to first, then empties both lists; both lists
	 * must be non-null, and each pending entry must be an UploadTask or the cast throws.
	 */
	private void cancelAll() {
	 
        int poolSize = pendingTasks.size();
        for(int i = poolSize -1 ;i >=0; i--){
        	NetManager.cancelRequest(((UploadTask)pendingTasks.elementAt(i)).getRequest(), true);
        }
        pendingTasks.removeAllElements();
        activeTasks.removeAllElements();
	
	}
	public void stopUpload(String aUploadPath) {
		try {
			// A null argument falls back to the path given to startUpload.
			String path = aUploadPath==null?uploadPath:aUploadPath;
		 
			if(uploadXml!=null) {
				// The file is rewritten only while items remain; with no items left, the file on
				// disk is not touched.
				if(XmlUtil.getChildCount(uploadItems)>0){
				Object file = FileUtil.getFile(ScreenConfig.appsDataPath
						+ path + "/upload.xml");
				if(FileUtil.exists(file))
					FileUtil.deleteFile(file);
				FileUtil.createFile(file);
				XmlUtil.saveDocument(uploadXml, file, false);
				}
				uploadXml = null;
				uploadItems = null;
			}
			workerRunning = false;
			if(worker!=null){
				DrawableCache.getInstance().cancel(worker);
				worker = null;
			}
			cancelAll();
			// Clearing activeTasks makes the next startUpload reload upload.xml, because
			// loadUploadXml only reads the file while activeTasks is null.
			activeTasks = null;
		} catch (Exception e) {
			MscLogger.logDebug("stopUpload exception"+e.getMessage());
		}
	}
	 
	/**
	 * Builds and sends the request for the item's current step, read from attachments[2]: 1 checks
	 * the file state, 2 sends a data slice, 3 sends the file hash, and 4 commits the item with its
	 * data and file params. Returns true only when the request was handed to the request handler.
	 */
	final boolean dispatchRequest(RequestTask request) {
		try{
		if (request != null) {
			// A state that does not parse becomes -1, which matches no branch, so the request is
			// sent with no action params.
			int state = StringUtil.toInt(
					(String) ((Object[]) request.attachments)[2], -1);
			Object uploadItem = ((Object[]) request.attachments)[1];
			// The same RequestTask is reused for every step, so params from the previous step are
			// dropped first.
			clearRequestData(request);
			request.useUploadFileId = true;
			request.setKeepAlive(false);
			// The file being worked on is looked up through the item's fileindex attribute, which
			// handleRequestState advances after each file.
			Object fileItem = XmlUtil.findChildByAttribute(uploadItem,
					"fileindex");
			/*
			 * 根据不同的状态调用不同的接口，包括 1，检查文件上传状态, 2，上传文件块，3检查文件, 4 提交文件 检查文件存在与否接口为
			 * checkfilestate 上传文件块接口为 uploadfile 检查文件hash接口为 Filecomplete 提交文件接口为
			 * uploadcomplete
			 */
			if (state == 1) {
				request.setIgnoreError(false);
				String fieldValue = XmlUtil.getAttribute(fileItem, "itemid");
				addRequestParam(request, "_MSC_ACTION_", "checkfilestate", true);
				addRequestParam(request, "itemid", fieldValue, true);
				addRequestParam(request, "cachetime", String.valueOf(12), true);
				UploadManager
						.notifyBack(request, String.valueOf(1));
			} else if (state == 2) {
				String fieldValue = XmlUtil.getAttribute(fileItem, "FilePath");
				if (((Object[]) request.attachments)[0] != null
						&& ((Object[]) request.attachments)[0] instanceof UploadTask) {
					UploadTask curTask = (UploadTask) ((Object[]) request.attachments)[0];
					if (curTask != null) {
						// When validation fails, the listener gets state -1, unless the task
						// already holds -1. Returning false keeps the task out of activeTasks.
						if (curTask.validateFile(fieldValue) == false) {
							if (curTask.getState() != -1)
								request.getListener().processBack(
										new Object[] {
												String
														.valueOf(-1),
												curTask });
							return false;
						}
					}
				}
				request.setIgnoreError(true);
				addRequestParam(request, "_MSC_ACTION_", "uploadfile", true);
				String uploadBytesValue = XmlUtil.getAttribute(fileItem,
						"uploadBytes");
				addRequestParam(request, "uploadBytes",
						uploadBytesValue, true);
				String fileidValue = XmlUtil.getAttribute(fileItem, "itemid");
				addRequestParam(request, "itemid", fileidValue, true);
				String fileNameValue = XmlUtil.getAttribute(fileItem, "fileName");
				boolean compressFlag = true;
				// A path starting with "?" is sent without compression, and its itemid goes in
				// place of the path.
				if (fieldValue.startsWith("?"))
					compressFlag = false;
				int maxFileSize = StringUtil.toInt(XmlUtil.getAttribute(fileItem,
						"fileSize"), 0);
			
				Vector fileNameList = new Vector();
				// A file no larger than one chunk is sent whole, as a path or itemid. Larger files
				// are sent as raw bytes read from the recorded offset.
				if (maxFileSize <= chunkSize) {
					fileNameList.addElement(new Object[] {
							fileNameValue,
							(compressFlag ? fieldValue
									: fileidValue),
							String.valueOf(compressFlag) });
					
				} else {
					int curBytesUpload = 0;
		
					curBytesUpload = StringUtil
							.toInt(uploadBytesValue, 0);
					int sliceSize = chunkSize;
					// Example: fileSize 120000, chunkSize 51200, uploadBytes 102400 leaves 17600
					// bytes, so the last slice is 17600 bytes long.
					if ((maxFileSize - curBytesUpload) < chunkSize)
						sliceSize = maxFileSize - curBytesUpload;
					String chunkPath = fieldValue;
					// "jsdata:" paths become the string returned by NetManager.processEvent(1, 5,
					// ...) followed by the path with every ':' changed to '/'.
					if (chunkPath.startsWith("jsdata:"))
						chunkPath = NetManager.processEvent(1, 5, null, null) + chunkPath.replace(':', '/');
					fileNameList.addElement(new Object[] { fileNameValue,
							readChunk(chunkPath, curBytesUpload, sliceSize), String.valueOf(compressFlag) });
				}
				addRequestParam(request,"data",fileNameList,true);
			} else if (state == 3) {
				request.setIgnoreError(false);
				addRequestParam(request, "_MSC_ACTION_",
						"Filecomplete", true);
				String fieldValue = XmlUtil.getAttribute(fileItem, "itemid");
				addRequestParam(request, "itemid", fieldValue, true);
				String fieldValue1 = XmlUtil.getAttribute(fileItem, "FilePath");
				// A hash is computed only for real file paths; "?" paths send just the itemid.
				if (!fieldValue1.startsWith("?")) {
					if (fieldValue1.startsWith("jsdata:")) {
						String path = fieldValue1.replace(':', '/');
						fieldValue1 = NetManager.processEvent(1, 5, null, null) + path;
					}
					InputStream inStream = FileUtil
					.openInputStream(FileUtil.getFile(fieldValue1));
					try {
						Hasher hash = new Hasher();
						String fieldValue2 = ByteEncoder.encode(hash
								.digest(inStream));
						addRequestParam(request, "hash", fieldValue2, true);
					} finally {
						inStream.close();
					}
				}
			} else if (state == 4) {
				request.setIgnoreError(true);
				addRequestParam(request, "_MSC_ACTION_",
						"uploadcomplete", true);
				int uploadChildCount = XmlUtil.getChildCount(uploadItem);
				// If the item has any file child, flag becomes false, and every param in this step
				// is then added without encoding.
				boolean flag = true;
				Hashtable hash = new Hashtable();
				for (int j = 0; j < uploadChildCount; j++) {
					Object child = XmlUtil.getChild(uploadItem, j);
					String nodeName = XmlUtil.getTagName(child);
					if ("file".equals(nodeName))
						flag = false;
				}
				for (int i = 0; i < uploadChildCount; i++) {
					Object child = XmlUtil.getChild(uploadItem, i);
					String nodeType = XmlUtil.getTagName(child);
					if("data".equals(nodeType)){
						String dataState = XmlUtil.getAttribute(child, "state");
						// Only data nodes still marked -1 are sent. They are then marked 0, so a
						// repeated commit does not send them again.
						if("-1".equals(dataState)){
							String paramName = XmlUtil.getAttribute(child,"Name");
							String paramValue = XmlUtil.getAttribute(child,"Value");
							XmlUtil.setAttribute(child,"state","0");
							addRequestParam(request,paramName,paramValue,flag);
					 	}
					}else if("file".equals(nodeType)){
						String paramName = XmlUtil.getAttribute(child, "Name");
						String fileidValue = XmlUtil.getAttribute(child, "itemid");
						String fileNameValue = XmlUtil.getAttribute(child, "fileName");
						// File nodes that share a Name are grouped into one Vector of {fileName,
						// itemid, "false"} entries, sent as a single param.
						Vector vector = (Vector) hash.get(paramName);
						if (vector != null) {
							vector.addElement(new Object[] { fileNameValue, fileidValue, "false" });
						} else {
							Vector v = new Vector();
							v.addElement(new Object[] { fileNameValue, fileidValue, "false" });
							hash.put(paramName, v);
						}
					}
				}
				// keys() and elements() of the same Hashtable are walked in step, so each name is
				// paired with its own Vector.
				for (Enumeration e = hash.keys(), counter = hash.elements(); e
						.hasMoreElements();) {
					String fileNameParam = (String) e.nextElement();
					addRequestParam(request,fileNameParam, counter.nextElement(), flag);
				}
			}
		    
			MscLogger.logDebug("uploader request state = " + state);
     
			// The Uploader is attached once and then reused as both callback and error handler on
			// later steps.
			if (request.errorHandler == null) {
				Uploader handler = new Uploader();
				request.setCallback(handler);
				handler.request = request;
				request.setErrorHandler(handler);
			}
			request.setTarget("_blank");
		    requestHandler.processHref(request);
		 
		    return true;
		} else
			return false;
		}catch(Exception e){
			e.printStackTrace();
			MscLogger.logException(e);
			return false;
		}
	}
	 
	private void clearRequestData(RequestTask request) {
		request.setParamValues((ArrayList) null);
		request.setParamNames((ArrayList) null);
	}

	/**
	 * Reads up to readBytes bytes starting at startPos. The returned array always has length
	 * readBytes. If the path is not a file, or fewer bytes are read, the rest of the array is left
	 * unfilled. IO errors are printed, not thrown.
	 */
	byte[] readChunk(String appId, long startPos, int readBytes) {
		byte[] dataChunk = new byte[readBytes];
		InputStream in = null;
        try {
            if (FileUtil.isFile(appId)) {
                in = FileUtil.openInputStream(appId);
                in.skip(startPos);
                int readed =in.read(dataChunk);
                MscLogger.logInfo("_read:"+readed);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	try {
            if(in != null)
				
					in.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return dataChunk;
	}
	 
	/**
	 * True only when every child's state is "0", where a missing state counts as "0". The root's
	 * state is set to "0", or to "-1" at the first child that is not done.
	 */
	private boolean allItemsDone(Object aUploadItems) {
		int count = XmlUtil.getChildCount(aUploadItems);
		boolean result = true;
		XmlUtil.setAttribute(aUploadItems, "state", "0");
		for (int index = 0; index < count; index++) {
			Object item = XmlUtil.getChild(aUploadItems, index);
			String itemState = XmlUtil.getAttributeOrDefault(item, "state", "0");
			result = "0".equals(itemState);
			if(!result){
				XmlUtil.setAttribute(aUploadItems, "state", "-1");
				break;
			}
		}
		return result;
	}
	/** 
	 * Passes the given state value and the request's task to the request's listener.
	 */
	static final void notifyBack(RequestTask request, Object obj) {
		// The listener receives {state value, attachments[0]}, the task or wrapped item that owns
		// the request.
		if (request != null && request.getListener() != null) {
			request.getListener().processBack(
					new Object[] { obj,
							((Object[]) request.attachments)[0] });
		}
	}
	 
	/**
	 * Advances the step after a reply. 1 goes to 2. 2 stays until uploadBytes reaches fileSize,
	 * then goes to 3. 3 either moves to the next file back at step 1 or goes to 4 after the last
	 * file. 4 finishes the item once all children are done. Each case ends by dropping the task
	 * from activeTasks, so the worker dispatches it again.
	 */
	public static void handleRequestState(final RequestTask request,
			boolean successed) {           
		if (request == null)
			return;
		UploadTask curTask = null;
		if (((Object[]) request.attachments)[0] != null
				&& ((Object[]) request.attachments)[0] instanceof UploadTask) {
			curTask = (UploadTask) ((Object[]) request.attachments)[0];
		}
		if (successed) {
			int state = StringUtil.toInt(
					(String) ((Object[]) request.attachments)[2], 0);
			Object uploadItems = ((Object[]) request.attachments)[1];
			Object curFile = XmlUtil.findChildByAttribute(uploadItems,
					"fileindex");
			if (state == 1){
				((Object[]) request.attachments)[2] = String.valueOf(2);
			} else if (state == 2){
				int uploadBytes = StringUtil.toInt(XmlUtil
						.getAttributeOrDefault(curFile, "uploadBytes", "0"), 0);
				int fileSize = StringUtil.toInt(XmlUtil.getAttribute(curFile,
						"fileSize"), 0);
				if (uploadBytes >= fileSize)
					((Object[]) request.attachments)[2] = String.valueOf(3);
				notifyBack(request, String.valueOf(2));
			} else if (state == 3) {
				UploadManager.notifyBack(request, String.valueOf(3));
				int totalFile = StringUtil.toInt(XmlUtil.getAttributeOrDefault(
						uploadItems, "fileNumber", "0"), 0);
				int fileIndex = StringUtil.toInt(XmlUtil.getAttributeOrDefault(
						uploadItems, "fileindex", "0"), 0);
				// Example: fileNumber 3. At fileindex 1, 2 <= 1 is false, so fileindex becomes 2
				// and the state returns to 1. At fileindex 2, 2 <= 2 holds, so the state becomes
				// 4.
				if((totalFile - 1)<=fileIndex){
					((Object[]) request.attachments)[2] = String
					.valueOf(4);
					MscLogger.logDebug("uploader the file over");
					UploadManager.notifyBack(request, String.valueOf(4));
				}else{
					XmlUtil
					.setAttribute(curFile, "state", "0");
					XmlUtil.setAttribute(uploadItems, "fileindex",
						String.valueOf(fileIndex + 1));
				((Object[]) request.attachments)[2] = String
						.valueOf(1);
					MscLogger.logDebug("uploader the file continue");
				}
			} else if (state == 4 && instance.allItemsDone(uploadItems)) {
				try {
					FileUtil.deleteFile(ScreenConfig.appsDataPath
							+ instance.uploadPath + "/upload.xml");
				} catch (IOException e) {
					e.printStackTrace();
				}
				XmlUtil.removeChild(instance.uploadItems, uploadItems);
				UploadManager.notifyBack(request, String.valueOf(5));
				UploadManager.notifyBack(request, String.valueOf(6));
				if(curTask!=null) {
					removeTask(curTask);
					if(curTask.getRequest()!=null)
						NetManager.cancelRequest(curTask.getRequest(),true);
				}
				if(instance.pendingTasks.size()==0){
					return;
				}
			}
		}
		// A failed reply leaves attachments[2] as it was, so the same step is retried on the next
		// dispatch.
		if(curTask!=null)
			instance.activeTasks.removeElement(curTask);
	}
	 
	/**
	 * Drops the task from both lists; the instance field must be set.
	 */
	static public void removeTask(UploadTask aTask) {
		instance.pendingTasks.removeElement(aTask);
		instance.activeTasks.removeElement(aTask);
	}
	
	/**
	 * Adds a param to the request, optionally encoding its name and string value.
	 */
	public static void addRequestParam(RequestTask request, String paramName,
			Object paramValue, boolean needEncode) {
		// Only String values are encoded; a Vector of file entries is added as it is.
		if (needEncode) {
			if (paramName != null)
				paramName = StringUtil.encodeString(paramName, false, false,
						false, true);
			if (paramValue != null && paramValue instanceof String)
				paramValue = StringUtil.encodeString((String) paramValue, false,
						false, false, true);
		}
		request.addParam(paramName, paramValue);
	}

	public void onIdle() {
	}

	public void onEvent(String Command, String[] parameters) {
	}

	/** 关闭上传管理器 */
	public void release() {
		// Clears only the singleton reference; the static setters then fail, and the getters
		// return 0 or null.
		instance = null;
	}
	 
	/**
	 * Wraps loadUploadXml so that any exception is logged and does not reach startUpload.
	 */
	private void loadQueueSafely(String aPath){
		try{
			loadUploadXml(aPath);
		}catch (Exception e) {
			MscLogger.logException(e);
		}
	}
	 
	private void loadUploadXml(String aPath) {
		try {
	 
		// The file is read only when activeTasks is null, so repeated startUpload calls do not add
		// the same items twice.
		if(pendingTasks==null)
			pendingTasks = new Vector();
		if(activeTasks==null) {
			activeTasks = new Vector();
			Object file = null;
			file = FileUtil.getFile(ScreenConfig.appsDataPath
				+ aPath + "/upload.xml");
			if (FileUtil.exists(file)) {
			 
		        InputStream in = null;
				try {
					in = FileUtil.openInputStream(file);
					uploadXml = XmlUtil.loadDocument(in);
					uploadItems = XmlUtil.getDocumentRoot(uploadXml);
					int itemCounts = XmlUtil.getChildCount(uploadItems);
					for (int i = 0; i < itemCounts; i++) {
						Object uploadItem = XmlUtil.getChild(uploadItems, i);
						// Each child element of the root becomes a pending task with state "1".
						addTask(aPath, uploadItem);
				}
				} catch (Exception e) {
					e.printStackTrace();
		        } finally {
		            if (in != null) {
		                in.close();
		            }
		        }
			 
		        FileUtil.closeFile(file);
			}else{
				// With no upload.xml, an empty root element is used, and new items are inserted
				// into it.
				uploadXml = XmlUtil.loadDocument(new ByteArrayInputStream("<msc/>".getBytes()));
			 
				uploadItems = XmlUtil.getDocumentRoot(uploadXml);
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Writes the tree back to upload.xml, replacing the old file, but only when a path is set and
	 * items remain; failures are only logged.
	 */
	public static synchronized void saveUploadXml(){
		try{
		if(instance.uploadPath!=null && 
		   instance.uploadXml!=null && XmlUtil.getChildCount(instance.uploadItems)>0){
			Object file = FileUtil.getFile(ScreenConfig.appsDataPath
					+ instance.uploadPath + "/upload.xml");
			if(FileUtil.exists(file))
				FileUtil.deleteFile(file);
			FileUtil.createFile(file);
			XmlUtil.saveDocument(instance.uploadXml, file, false);
		}
		}catch(Exception e){
			MscLogger.logDebug("release upload xml exception" +e.getMessage());
		}
	}
	 
	/**
	 * add a new upload request to the queue
	 */
	public void addTask(String aPath, Object uploadId) {
		 
		// Ignored before construction finishes and for null input.
		if(initialized && uploadId!=null) {
			if(uploadId instanceof UploadTask){
				UploadTask task  = (UploadTask)uploadId;
				pendingTasks.addElement(task );
				// The task's XML item, attachments[1], is placed into the shared root at child
				// position 2.
				XmlUtil.insertChild(uploadItems, ((Object[])task .getRequest().attachments)[1], 2);
			}else if(XmlUtil.isElement(uploadId)) {
				RequestTask request = RequestFactory.createTask(SettingsStore.accountAlias);
				request.setFlags(5);
				Object uploadItem = wrapRequest(uploadId,request);
				// Attachment layout used throughout: [0] is the owning task or wrapped item, [1]
				// is the XML upload item, and [2] is the step as a string, starting at "1".
				request.attachments = new Object[] {uploadItem, uploadId, String.valueOf(1)};     
			
				if(ApplicationObject.getUploader()!=null){
					request.setListener(ApplicationObject.getUploader());
				}
				pendingTasks.addElement(uploadItem);
		 	}
		 
		}
	}
	 
	/**
	 * Returns the pending list only when aPath equals the path given to startUpload; otherwise it
	 * returns null.
	 */
	public Object getTasksFor(String aPath) {
		if(!initialized)
			return null;
		if(uploadPath==null || aPath==null)
			return null;
		if(!uploadPath.equals(aPath))
			return null;
		return pendingTasks;
	}
	 	public void startUpload(String aPath, boolean anAutoStart) {
		// Makes this object the singleton again, even if another manager was constructed after it.
		instance = this;
		uploadPath = aPath;
		if(initialized) {
			try {
				loadQueueSafely(aPath);
				if(anAutoStart) {
					resumeAll();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Calls cancel on each pending task but keeps it in the queue, so resumeAll can restart it.
	 */
	public void pauseAll() {
		if(pendingTasks!=null && pendingTasks.size()>0) {
			 
			for(int i=0;i<pendingTasks.size();i++){
				UploadTask task = (UploadTask) pendingTasks.elementAt(i);
				if(task!=null)
					task.cancel();
			}
			 
		}
	}
	 
	/**
	 * Schedules at most one worker; stopUpload clears the field, so a later call schedules a new
	 * one.
	 */
	public void startWorker() {
		if(worker==null) {
			worker = new UploadWorker(this);
			DrawableCache.getInstance().schedule(worker);
			workerRunning = true;
		}
	}
	 
}
