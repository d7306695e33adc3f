/*
 * Does dialog and progress-indicator work on the thread of the Looper it is built with. Each
 * message's what selects an action, and obj holds its arguments, mostly as an Object[] read by
 * position. The actions show and fill alert, progress, picker and input dialogs, close dialogs,
 * toggle the ProgressOverlay of UiManager's main queue, and build dialog sets handed back through
 * a BackProcessor. Any exception is caught at the end, printed and logged, so a malformed message
 * is dropped.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.lang.reflect.Field;

class DialogHandler extends Handler {
	DialogHandler(Looper looper) {
		super(looper);
	}

	public void handleMessage(Message msg) {
		try {
			switch(msg.what) {
			case 1:{
				// Layout: [0] kind as a string, [1] the dialog to fill, [2] title, [3] text, [4]
				// icon, [5] button specs. Kinds "1" and "4" are alert dialogs; "2" and "3" are
				// progress dialogs.
				Object[] params = (Object[])msg.obj;
				String messageType = (String)params[0];
				String messageTitle;

				// The supplied title is used only when a current app exists and enables dialog
				// titles; otherwise the title is three spaces.
				if(AppManager.currentApp!=null && AppManager.currentApp.dialogTitle){
					messageTitle = (String)params[2];
				}else{
					messageTitle = "   ";
				}

				String messageText = (String)params[3];
				Bitmap image = null;

				// An icon that is neither a Bitmap nor a BitmapDrawable leaves image null, and the
				// alert then gets no icon.
				if(params[4] instanceof Bitmap) {
					image = (Bitmap)params[4];
				} else if(params[4] instanceof BitmapDrawable) {
					image = ((BitmapDrawable)params[4]).getBitmap();
				} 

				if("1".equals(messageType) || "4".equals(messageType)) {
					long stime = System.currentTimeMillis();
					AlertDialog alertDialog = (AlertDialog)params[1];
					// A missing alert dialog returns at once, which also skips the timing log at
					// the end of this case.
					if(alertDialog==null){
						return;
					}
					alertDialog.setCanceledOnTouchOutside(false);
					if(image!=null){
						alertDialog.setIcon(GraphicsHelper.toDrawable(image));
					}
					alertDialog.setTitle(messageTitle);
					alertDialog.setMessage(messageText);

					if(params[5] != null) {
						Object[] cmds = (Object[])params[5];
						// Each spec is {label, listener}, and the loop stops at the first null
						// spec. Only the first three specs fill BUTTON1 to BUTTON3, so for {A, B,
						// null, C} only A and B become buttons.
						for(int i=0; i<cmds.length && cmds[i]!=null; i++) {
							String label = (String)((Object[])cmds[i])[0];
							OnClickListener listener = (OnClickListener)((Object[])cmds[i])[1];

							if(i == 0 ) {
								alertDialog.setButton(DialogInterface.BUTTON1, label, listener);
								// getButton returns null until the dialog has been built, so the
								// label reaches a live button only when this dialog was built
								// before.
								if(alertDialog.getButton(DialogInterface.BUTTON1)!=null){
									alertDialog.getButton(DialogInterface.BUTTON1).setText(label);
								}
							} else if(i == 1) {
								alertDialog.setButton(DialogInterface.BUTTON2, label, listener);
								if(alertDialog.getButton(DialogInterface.BUTTON2)!=null){
									alertDialog.getButton(DialogInterface.BUTTON2).setText(label);
								}
							} else if(i == 2) {
								alertDialog.setButton(DialogInterface.BUTTON3, label, listener);
								if(alertDialog.getButton(DialogInterface.BUTTON3)!=null){
									alertDialog.getButton(DialogInterface.BUTTON3).setText(label);
								}
							} 
						}	
					}	

					if("4".equals(messageType)) {
						alertDialog.setOnKeyListener(new RecordingBackKeyListener(this));
					}

					try{
						alertDialog.show(); 
					}catch(Exception e){
						e.printStackTrace();
					}

					long etime = System.currentTimeMillis();
					MscLogger.log("ShowMessage","showMessage useTime:"+(etime - stime));
				} else if("2".equals(messageType)) {
				// For kind 2, params[5] must hold {cancel label, BackProcessor}; the cancel button
				// runs that processor through a DialogCancelListener.
				ProgressDialog pgDialog = (ProgressDialog)params[1];
				pgDialog.setTitle(messageTitle);
				pgDialog.setIcon(GraphicsHelper.toDrawable(image));
					
					if(messageText!=null && !messageText.equals("")){
						pgDialog.setMessage(messageText);
					}

				Object oCancelButton[] = (Object[])params[5];
				String cancelButtonLabel = (String)oCancelButton[0];
					BackProcessor command = (BackProcessor)oCancelButton[1];
					pgDialog.setButton(cancelButtonLabel, new DialogCancelListener(this, command));

				} else if("3".equals(messageType)) {
					Object params2[] = (Object[])msg.obj;
					ProgressDialog pgDialog = (ProgressDialog)params2[1];
					pgDialog.setTitle(messageTitle);
					pgDialog.setIcon(GraphicsHelper.toDrawable(image));
					if(messageText!=null && !messageText.equals("")){
						pgDialog.setMessage(messageText);
					}
					// Kind 3 restarts the bar at zero each time it is configured.
					pgDialog.setProgress(0);
				} 

				MscLogger.log("Messagebox","show messageBox useTime:"+(System.currentTimeMillis() - MessageBox.startTime));
			}
			break;

			case 2:{
				// obj is {percent as a decimal string, message, ProgressDialog}. "40" sets the bar
				// to 40; a non-numeric string throws and is caught by the outer handler.
				int percent = Integer.parseInt((String)(((Object[])msg.obj)[0]));
				String message = (String)(((Object[])msg.obj)[1]);
				ProgressDialog pgDialog = (ProgressDialog)(((Object[])msg.obj)[2]);
				pgDialog.setProgress(percent);
				pgDialog.setMessage(message);			
			}
			break;

			// obj is {ProgressDialog, message}. Returning here has the same effect as break, since
			// nothing follows the switch.
			case 4:{
				//进度条消息需要刷新
				ProgressDialog pgDialog2 = (ProgressDialog)(((Object[])msg.obj)[0]);
				pgDialog2.setMessage((String)(((Object[])msg.obj)[1])); 
			}
			return;

			case 5:{
				// obj is {value, picker type, BackProcessor}. For "time" and "longtime" the value
				// is "H:m" in 24-hour form, so "09:30" opens at hour 9, minute 30. Any type other
				// than these and "date" shows nothing.
				String originalTime = (String)((Object[])msg.obj)[0];
				String type = (String)((Object[])msg.obj)[1];
				BackProcessor command = (BackProcessor)((Object[])msg.obj)[2];

				if(type.equals("time")||type.equals("longtime")){
					String[] time = originalTime.split(":");
					TimePickerCallback timePickerCallback = new TimePickerCallback(this, command);

					TimePickerDialog dialog = new TimePickerDialog(MscMain.getActivity(),timePickerCallback, Integer.parseInt(time[0]), Integer.parseInt(time[1]),true);
					dialog.show();

				// The title and button labels are set only after show, because getButton returns
				// null before the dialog is built. The title is replaced only on API level 14 and
				// up.
				if(PlatformInfo.androidSdkVersion>=14){
				     dialog.setTitle(Strings.timePickerTitle);
				    }
					Button okButton=dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if(okButton!=null){
						okButton.setText(Strings.okLabel);
					}
					if(cancelButton!=null){
					    cancelButton.setText(Strings.cancelLabel);
					}

				}else if(type.equals("date")){
					// The value is "year-month-day" with a one-based month, while the picker
					// counts months from zero, so month 3 is passed as 2.
					String[] time = originalTime.split("-");
					DatePickerCallback datePickerCallback = new DatePickerCallback(this, command);
					DateDialog dateDialog = new DateDialog(MscMain.getActivity(), datePickerCallback, Integer.parseInt(time[0]),Integer.parseInt(time[1])-1, Integer.parseInt(time[2]));
					dateDialog.show();
					
				}
			}
			break;

			case 6:{
				try{         			
					// Cancel runs before dismiss so that any cancel listener fires. Errors here
					// are caught locally.
					DialogInterface alertDialog = (DialogInterface)msg.obj;
					if(alertDialog!=null){
						alertDialog.cancel();
						alertDialog.dismiss();
					}

				}
				catch(Exception e){
					e.printStackTrace();
				}			     
			}
			break;

			case 15:{
				GraphicsHelper.buildOptionsMenu();
			}
			break;

			case 8:{
				// obj is {five Integers for attach, label or null}, and a null label falls back to
				// Strings.progressLabel. Nothing happens when the main queue holds no overlay.
				Object params[] = (Object[])msg.obj;
				ProgressOverlay po = UiManager.getInstance().mainQueue.dialogHandle;
				if(po!=null){
					po.attach((Integer)params[0], (Integer)params[1], (Integer)params[2] , (Integer)params[3], (Integer)params[4]);

					if(((String)params[5])==null ){
						po.setLabel(Strings.progressLabel);
					}else{
						po.setLabel((String)params[5]);
					}
					po.setEnabledFlag(true);
					if(po.progressBar!=null){
						po.progressBar.setVisibility(View.VISIBLE);
					}
					if(po.percentText!=null){
						po.percentText.setVisibility(View.VISIBLE);
					}
					if(po.icon!=null){
						po.icon.setVisibility(View.VISIBLE);
					}
					DrawableCache.getInstance().add(po);
				}
			}
			break;

			case 10:{ 
				// Undoes case 8: resets the label and bar, hides the overlay's parts and
				// unregisters it from DrawableCache. The remove call runs even when there is no
				// overlay.
				ProgressOverlay po = UiManager.getInstance().mainQueue.dialogHandle;
				if(po!=null){
					po.setLabel(Strings.progressLabel);
					if(po.progressBar!=null){
						 po.progressBar.setProgress(0);
					}
					po.setEnabledFlag(false);
					po.progressBar.setVisibility(View.GONE);
					if(po.percentText!=null){
						po.percentText.setVisibility(View.GONE);
					}
					if(po.icon!=null){
						po.icon.setVisibility(View.GONE);
					}
				}
				DrawableCache.getInstance().remove(po);
			}
			break;

			// Cases 11 and 3 build the same set: three alert dialogs, a spinner dialog and a
			// horizontal dialog ranging 0 to 100, passed in that order. The horizontal dialog uses
			// the activity as its context, and the rest use PlatformUtil.context. Case 11 skips
			// the callback when obj is null.
			case 11:{
				AlertDialog alertDialog = new AlertDialog.Builder(PlatformUtil.context).create();
				AlertDialog alertDialog2 = new AlertDialog.Builder(PlatformUtil.context).create();
				AlertDialog alertDialog3 = new AlertDialog.Builder(PlatformUtil.context).create();

				ProgressDialog pgDialog = new ProgressDialog(PlatformUtil.context);
				pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				ProgressDialog pgDialog2 = new ProgressDialog(MscMain.getActivity());
				pgDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pgDialog2.setMax(100);

				if(msg.obj!=null){

					((BackProcessor)msg.obj).processBack(new Object[]{alertDialog, alertDialog2, alertDialog3, pgDialog, pgDialog2});
				}
			}
			break;

			case 3:{
				AlertDialog alertDialog = new AlertDialog.Builder(PlatformUtil.context).create();
				AlertDialog alertDialog2 = new AlertDialog.Builder(PlatformUtil.context).create();
				AlertDialog alertDialog3 = new AlertDialog.Builder(PlatformUtil.context).create();

				ProgressDialog pgDialog = new ProgressDialog(PlatformUtil.context);
				pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				ProgressDialog pgDialog2 = new ProgressDialog(MscMain.getActivity());
				pgDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pgDialog2.setMax(100);

				((BackProcessor)msg.obj).processBack(new Object[]{alertDialog, alertDialog2, alertDialog3, pgDialog, pgDialog2});
			}
			break;

			case 12:{
				// obj is {title, button specs}. The first spec becomes the positive button and the
				// second the negative; later specs are ignored. An empty EditText forms the
				// dialog's body.
				AlertDialog.Builder builder = new AlertDialog.Builder(MscMain.getActivity());
				builder.setTitle((String)((Object[])msg.obj)[0]);
				Object buttons[] = (Object[])((Object[])msg.obj)[1];
				for(int i=0; i<buttons.length && buttons[i]!=null; i++) {
					String label = (String)((Object[])buttons[i])[0];
					OnClickListener listener = (OnClickListener)((Object[])buttons[i])[1];

					if(i==0) {
						builder.setPositiveButton(label, listener);
					} else if(i==1) {
						builder.setNegativeButton(label, listener);
					}

				}

				EditText editText = new EditText(MscMain.getActivity());
				builder.setView(editText);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			break;

			case 14:{
				// obj is {AlertDialog, message}; this replaces the text of a dialog that already
				// exists.
				AlertDialog ad = (AlertDialog)(((Object[])msg.obj)[0]);
				String message = (String)(((Object[])msg.obj)[1]);
				ad.setMessage(message);
			}
			break;

			case 13:{
				try{         			
					// getDeclaredField searches only the direct superclass of the dialog's runtime
					// class. If mShowing is not declared there, the exception is caught here and
					// the dialog stays open.
					DialogInterface alertDialog = (DialogInterface)msg.obj;
					if(alertDialog!=null){
						Field field = alertDialog.getClass() .getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，确保cancel和dismiss不会被跳过
						field.set(alertDialog, true);
						alertDialog.cancel();
						alertDialog.dismiss();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}			     
			}
			break;
			case  7:{
				if(msg.obj != null){
					if(msg.obj instanceof Object[]){
						// obj is {positive label, String[] items, initial index, listener, mode},
						// and drawState starts at the initial index. In "simple" mode, item taps
						// go straight to the listener and only a cancel button is added. In
						// "complex" mode, taps go to a DialogChoiceListener and the listener runs
						// from the positive button. Any other mode shows a dialog with only the
						// blank title.
						Object[] params = (Object[])msg.obj;
						AlertDialog.Builder builder = new AlertDialog.Builder(PlatformUtil.context);
						builder.setTitle("   ");
						if(params[1]!= null && params[1]instanceof String[] ){
							String[] items = (String[])params[1];
							int checkItem = Integer.valueOf(params[2].toString());
							GraphicsHelper.drawState = checkItem;
							if(params[4].toString().equals("simple")){
								builder.setSingleChoiceItems(items, checkItem, (OnClickListener)params[3]);
								builder.setNegativeButton(Strings.cancelLabel, null);
							}else if(params[4].toString().equals("complex")){
								builder.setSingleChoiceItems(items, checkItem, new DialogChoiceListener(this));
								builder.setPositiveButton(params[0].toString(), (OnClickListener)params[3]);
								builder.setNegativeButton(Strings.cancelLabel, null);
							}
							builder.create().show();
						}
					}
				}
			}
			break;
			}
		} catch(Exception e) {
			e.printStackTrace();
			MscLogger.logDebug("DHCanvas handler exception:" + e.getMessage());	
		}
	}
}
