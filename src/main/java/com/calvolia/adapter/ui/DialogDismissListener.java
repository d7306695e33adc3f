/*
 * Handles a dialog button press. For a FileBrowser target on an AlertDialog it reads the typed
 * name from the focused EditText and hands it to the callback. It then sets the dialog's hidden
 * mShowing field: the dialog stays open while an overwrite is confirmed or a folder created, and
 * is released to close otherwise. Any other target goes straight to the callback.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.FileBrowser;

import java.lang.reflect.Field;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Object target;
    final String action;
    final BackProcessor callback;
    
    DialogDismissListener(Object target, String action, BackProcessor callback) {
    	this.target = target;
    	this.action = action;
    	this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int whichButton) {         
        if(target!=null && (target instanceof FileBrowser)){
	        FileBrowser fb=(FileBrowser)target;	        	        
	        if(dialog instanceof AlertDialog){	        	
	        	// while mShowing is false the dialog is not dismissed by the button click
	        	Field mShowing = null;
	    		// The field is looked up on the superclass of the dialog's runtime class. If the
	    		// lookup fails, mShowing stays null, and each later set call throws inside its own
	    		// catch block, which only prints it.
	    		Class dialogClass = dialog.getClass().getSuperclass();
	    		try {
	    			mShowing = dialogClass.getDeclaredField("mShowing");
	    			mShowing.setAccessible(true);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	        	// Only the confirm label reads input. If focus is not on an EditText, nothing
	        	// happens, not even the callback.
	        	if(action.equals(Strings.confirmLabel)){//点确定时
	        		View f = ((AlertDialog)dialog).getCurrentFocus();  
	                if(f instanceof EditText){              
	                	  String inputName = ((EditText)f).getText().toString();	                	  
	                	  fb.typedName = inputName;
	                	  callback.processBack(target);	                	  
	                	  // The flags are read after the callback has run, so any change it makes
	                	  // to them decides whether the dialog stays open.
	                	  if(fb.confirmingOverwrite || fb.creatingFolder){
			        			try {
			    					mShowing.set(dialog, false);
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
			        			if((EditText)f!=null){
				        			VersionCompat.hideSoftInput((EditText)f,MscMain.getActivity());
			        			}
			        			if(fb.confirmingOverwrite)
			        				fb.pendingDialog = dialog;			        			
			        	 }else{
			        		 try {
			    					mShowing.set(dialog, true);
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
			        		}	        		
	                }
	        	 }else if(action.equals(Strings.cancelLabel)){	               	
	               	try {
						mShowing.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
	               }
              }
        }else{
        	callback.processBack(target);
        }
    }
}
