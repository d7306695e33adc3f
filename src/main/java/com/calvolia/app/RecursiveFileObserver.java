/*
 * Watches a directory tree by creating one SubdirFileObserver per directory; each forwards its
 * events, with the full path, to onEvent here. startWatching walks down from rootPath depth-first
 * with a stack, then starts all child observers. The native watch of this object itself is never
 * started, so the first child covers the root. Deletes, changes and moves out of any watched
 * directory start a signature check of AppManager.currentApp, while other events are only logged.
 * Directories created after startWatching get no watcher.
 */
package com.calvolia.app;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver{  
    private List watchers;  
    private String rootPath;
    private int eventMask;
       
    public RecursiveFileObserver(String path) {  
        this(path, ALL_EVENTS);  
    }  
      
    public RecursiveFileObserver(String path, int mask) {  
        super(path, mask);  
        rootPath = path;  
        eventMask = mask;  
    }  
      
    @Override  
    public void onEvent(int event, String path) {  
        // Masking removes flag bits outside ALL_EVENTS, so an event carrying extra flags still
        // matches the cases.
        final int action = event & FileObserver.ALL_EVENTS;     
        switch (action)
        {
			case FileObserver.DELETE:// 删除	
			case FileObserver.DELETE_SELF:// 自删除，删除监听对象自身时发送该事件。	
			case FileObserver.MODIFY:// 修改。
			case FileObserver.MOVED_FROM: // 从监视目录移动，以监视目录为基准，目录中的文件/目录被移动至别的目录
			case FileObserver.MOVE_SELF:// 自移动，监视对象自身被移动时发送该事件。	
				// Deletes, modifications and moves out verify the current app again; every other
				// event is only logged.
				AppManager.currentApp.verifier.startSignVerify(true);
				break;
			case FileObserver.CREATE:// 创建	
			case FileObserver.ATTRIB: //元数据改变（e.g. chmod 或修改目录或文件的拥有者）。
			case FileObserver.CLOSE_NOWRITE:// 关闭不可写（不包括子目录）
			case FileObserver.CLOSE_WRITE:// 关闭可写（不包括子目录）
			case FileObserver.MOVED_TO: // 已移动（从内部或填充），以监视目录为基准，目录中的文件/目录被移动至该目录
			case FileObserver.OPEN:// 打开
			case FileObserver.ACCESS:// 读取
			case FileObserver.ALL_EVENTS: //所有
        	default:
        		Log.i("RecursiveFileObserver", "DEFAULT("+event+" : " + path);
        		break;
        }
    }  
    
    
    @Override  
    public void startWatching() {  
        // Repeat calls return early until stopWatching resets watchers.
        if (watchers != null) {  
            return;  
        }  
          
        watchers = new ArrayList();  
          
        
        Stack dirs = new Stack();  
        dirs.push(rootPath);  
          
        while (!dirs.isEmpty()) {  
            String dir = (String) dirs.pop();  
              
            // The observer is added before the existence check, so a missing directory still gets
            // one.
            watchers.add(new SubdirFileObserver(this, dir, eventMask));  
              
            File file = new File(dir);  
            // A missing directory ends the whole walk, leaving directories still on the stack
            // unwatched.
            if(!file.exists()) 
                break;
            File[] files = file.listFiles();               
            // An unlistable directory keeps its observer but is not descended.
            if (files == null)  
                continue;  
              
            for (int i = 0, size = files.length; i < size; i++) {  
                file = files[i];  
                if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {  
                    dirs.push(file.getPath());  
                }  
            }  
        }  
          
        // Children start only after the walk has finished.
        for (int i = 0, size = watchers.size(); i < size; i++) {  
            ((SubdirFileObserver) watchers.get(i)).startWatching();  
        }  
    }  
    
    
    @Override  
    public void stopWatching() {  
        if (watchers == null)  
            return;  
          
        for (int i = 0, size = watchers.size(); i < size; i++)  
            ((SubdirFileObserver) watchers.get(i)).stopWatching();  
          
        watchers.clear();  
        watchers = null;  
    }  
    
}
