/*
 * Bridges scripts to a file picker page. open checks a Boolean and opens UI page 6 when true or
 * page 5 when false, passing this object to openPage. When a result comes back, processBack packs
 * it with the sender of the current frame and calls the stored callback. With callback null, a
 * returned result is dropped. The constructor also publishes the instance as FileManager on the
 * shared prototype.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.UiManager;

class FileManagerObject extends e implements BackProcessor {
	
	private static final int PROTOTYPE_ID = 3400000;

	public static final e fileManagerPrototype = new e(e.OBJECT_PROTOTYPE)
			.addNative("onConfirm", PROTOTYPE_ID + 1 ,-1)
			.addNative("open", PROTOTYPE_ID + 3, 1);
			;
	public FileManagerObject(){
		super(fileManagerPrototype);
        fileManagerPrototype.addVar("FileManager", this);
	}

    /**
     * Script callback invoked with the selected files.
     */
	c_2 callback = null;
	
	public static void openFileManager(int funcId, f stack, int bp, int stackSize) {
		PlatformUtil. initVersionLevel(); 
	}

	public void evalNative(int funcId ,f stack, int bp, int stackSize) {
		switch ( funcId){
		case 340000:
			return;
		// A read of onConfirm gives back the callback currently stored, or null.
		case PROTOTYPE_ID + 1: 
			stack.a(bp, this.callback);//stack[bp] = result;			
			break;
		// The cast accepts only a c_2 or null; any other value throws ClassCastException.
		case PROTOTYPE_ID + 2: 
			callback = (c_2) stack.e( bp);
			break;
		case PROTOTYPE_ID + 3:
			Object flag = stack.e( bp+2);
			// Only a Boolean from bp + 2 opens a page; null or any other type does nothing.
			if(flag!=null&&flag instanceof Boolean){
				boolean result = ((Boolean)flag).booleanValue();
				if(result){
					UiManager.getInstance().openPage(this,
                            (byte) 6, null, false,true,null,null,false);
				}else{
					UiManager.getInstance().openPage(this,
                            (byte) 5, null, false,true,null,null,false);
				}
			}
			
            break;
		default:
			super.evalNative( funcId, stack, bp, stackSize);
		}
	}
	
	public Object processBack(Object result) {
		if (callback != null) {
			Object sender = UiManager.getCurrentFrame().sender;
			f stack = new f();
			stack.a(0,sender);
			stack.a(1,sender);
			stack.a(2,callback);
			// A String[] is copied in order into selectFiles, so {"a.jpg", "b.jpg"} arrives as two
			// entries in that order at index 3. A single String is passed as is, and any other
			// result leaves index 3 unset.
			if(result instanceof String[]){
				f selectFiles = new  f();
				String[] img = (String[])result;
				for(int i=0;i < img.length;i++){
					selectFiles.a ( selectFiles.a(),  img[i]);
				}
				stack.a( 3, selectFiles);
			}else if(result instanceof String){
				stack.a( 3, result);
			}
			
            callback.a(stack, 1, 1);
		}
		return null;
	}

}
