/*
 * Watches one directory and passes each event to the parent, with the event's name appended to
 * this directory's path after a '/'.
 */
package com.calvolia.app;

import android.os.FileObserver;

class SubdirFileObserver extends FileObserver{  
		
    final RecursiveFileObserver parent;	
	String path;
	
	public SubdirFileObserver(RecursiveFileObserver recursiveFileObserver, String path, int eventMask) {
		super(path, eventMask);		
		parent = recursiveFileObserver;
		this.path = path;
	}	
	
	public void onEvent(int event, String path1) {
		String newPath = path + "/" + path1;
		parent.onEvent(event, newPath);
	}	

}
