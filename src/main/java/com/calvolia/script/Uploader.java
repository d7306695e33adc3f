/*
 * Script object for driving uploads. Its native ids start or stop uploading through runtime
 * commands, list tasks, read or change the UploadManager limits and chunk size, and create tasks
 * that register this object as listener on their request. processBack takes array reports, updates
 * a task's state, error code or response text, fires event 11 to the script side and saves the
 * upload XML. The script callback is stored here and called by notifyStateChange, with the new
 * task as data.
 */
package com.calvolia.script;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.upload.UploadManager;
import java.util.Vector;

public class Uploader extends com.a.b.b.e implements BackProcessor {
    
    /**
     * Rebuilt from runtime.processSrc on every notifyStateChange and placed in the first two call
     * slots.
     */
    protected Object jsObject = null;
    protected com.a.b.b.c_2 callback = null;
    
    public Uploader() {
		super(prototype);
	}
	
	public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE)
	    .addNative("startUpload", 280001, 0)
	    .addNative("stopUpload", 280002, 0)
	    .addNative("onStateChange", 280005, -1)
	    .addNative("getUploadTasks", 280003, 0)
	    .addNative("retryCount", 280007, -1)
	    .addNative("maxTaskCount", 280009, -1)
	    .addNative("createUploadTask", 280011, 0)
	    .addNative("kBPertime", 280012, -1);
	
    public void notifyStateChange(Object data) {
        if (callback != null) {
            jsObject = ScriptBridge.runtime.processSrc((byte) 42, null, null, Uploader.this, null);
            com.a.b.b.f fn = new com.a.b.b.f();
            fn.a(0, jsObject);
            fn.a(1, jsObject);
            fn.a(2, callback);
            fn.a(3, data);
            callback.a(fn, 1, 1);
        }
    }
    
	public String toString() {
		return "[object Uploader]";
	}

	public void dispose() {
		super.dispose();
	}
	
	/**
     * Handles the Uploader object's native getters, setters and methods.
     */
	public void evalNative(int func, com.a.b.b.f frame, int sp, int argc) {
		try {
			switch (func) {
				case 280001:
					ScriptBridge.runtime.processCmd(null, (byte) 68, null);
					break;
				case 280002:
					ScriptBridge.runtime.processCmd(null, (byte) 69, null);
					break;
				case 280003:
					// Copies the Vector into a new script array index by index. A null Vector
					// gives an empty array, not null.
					Vector fileItems = (Vector) ScriptBridge.runtime.processSrc((byte) 56, null, null, this, null);
					com.a.b.b.f fileArray = new com.a.b.b.f();
					if (fileItems != null) {
						int index = fileItems.size();
						for (int i = 0; i < index; i++) {
							fileArray.a(i, fileItems.elementAt(i));
						}
					}
					frame.a(sp, fileArray);
					break;
				case 280005:
					frame.a(sp, callback);
					break;
				case 280006:
					callback = (com.a.b.b.c_2) frame.e(sp);
					break;
				case 280007:
					// 280007 reports getMaxRequests under the name retryCount, and 280009 reports
					// getConcurrency under maxTaskCount. 280008 and 280010 set these values,
					// truncating the number to int.
					frame.a(sp, (double) UploadManager.getMaxRequests());
					break;
				case 280009:
					frame.a(sp, (double) UploadManager.getConcurrency());
					break;
				case 280008:
					UploadManager.setMaxRequests((int) frame.d(sp));
					break;
				case 280010:
					UploadManager.setConcurrency((int) frame.d(sp));
					break;
				case 280011: {
					// The new task gets its fileNumber attribute from fileIndexCounter and is
					// handed to the runtime. It is returned to the script and only then announced
					// through notifyStateChange.
					UploadTask task = new UploadTask();
					task.createTask();
					XmlUtil.setAttribute(task.taskData, "fileNumber", String.valueOf(task.fileIndexCounter));
					task.request.setListener(Uploader.this);
					ScriptBridge.runtime.processCmd(null, (byte) 70, task);
					frame.a(sp, task);
					notifyStateChange(task);
					break;
				}
				case 280012:
					// Reports kilobytes, so a 65536-byte chunk reads as 64. 280013 takes kilobytes
					// too; setChunkSize keeps them as bytes.
					frame.a(sp, (double) (UploadManager.getChunkSize() >> 10));
					break;
				case 280013:
					UploadManager.setChunkSize((int) frame.d(sp));
					break;
				default:
					super.evalNative(func, frame, sp, argc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Updates the upload task from a reported state and notifies the script side.
	 */
    public Object processBack(Object objs) {
        // Input that is not an array is ignored. elms[1] must be the UploadTask, and elms[0] is
        // either a String[] of state and error code or a single String.
        if (objs instanceof Object[]) {
            Object[] elms = (Object[]) objs;
            UploadTask task = (UploadTask) elms[1];
            boolean stateChanged=false;
            if (elms[0] instanceof String[]) {
                String[] temp = (String[])elms[0];
                // A task already in a negative state ignores any non-negative report. For example,
                // state -1 followed by "2" returns null at once, without notifying or saving.
                if (task.state < 0) {
                	if (Integer.parseInt(temp[0])>=0) {
                        return null;
                	}
                	if (task.state != Integer.parseInt(temp[0])) {
                    	stateChanged=true;
                	}
                }else {
                	if (task.state != Integer.parseInt(temp[0])) {
                		stateChanged=true;
                	}
                }
                if (stateChanged) {
                	task.state = Integer.parseInt(temp[0]);
				}
                // The error code comes from temp[1] on every String[] report, even when the state
                // did not change.
                task.errorCode = Integer.parseInt(temp[1]);
            }
            boolean notifyScript = true;
            if (elms[0] instanceof String) {
                String stateOrError = (String) elms[0];
                // A "responseData" prefix marks response text, and the rest of the string is
                // stored: "responseDataOK" stores "OK". The script is not notified for it.
                if (stateOrError.startsWith("responseData")) {
                	task.responseText = stateOrError.substring("responseData".length());
                	notifyScript = false;
                } else {
                	if (task.state < 0) {
                		// A non-numeric string parses as -1 through toIntOrDefault, so it counts
                		// as a negative state.
                		if (StringUtil.toIntOrDefault((String) elms[0], -1)>=0) {
                            return null;
                    	}
                    	if (task.state != StringUtil.toIntOrDefault((String) elms[0], -1)) {
                    		stateChanged=true;
                    	}
					}else {
						if (task.state != StringUtil.toIntOrDefault((String) elms[0], -1)) {
							stateChanged=true;
	                	}
					}
                	if (stateChanged) {
                		task.state = StringUtil.toIntOrDefault((String) elms[0], -1);
				    }
                }
            }
            // The script is notified on every report that gets this far, whether or not the state
            // changed.
            if (notifyScript) {
                ScriptHelper.dispatchEvent(null, Uploader.this, 11, task);
            }
            // a -2 state is followed by a -3 notification
            if(task.state==-2){
            	task.state=-3;
            	ScriptHelper.dispatchEvent(null, Uploader.this, 11, task);
            }
            // The upload XML is saved after every handled array report, including response-text
            // reports.
            UploadManager.saveUploadXml();
        }
        return null;
    }
}
