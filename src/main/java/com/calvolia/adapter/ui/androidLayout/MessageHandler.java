/*
 * Runs LayoutManager's UI work on the looper it is built with. Other code sends Messages whose
 * what code picks the action and whose obj carries the component, view or value to act on. Most
 * cases delegate to LayoutManager methods. Two cases build views inline: one places the shared
 * text editor over a component, the other adds a NativeWebView for a WebFrame. Both are positioned
 * absolutely, relative to the content layout of the component's top parent.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ClickDispatcher;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WebFrame;

class MessageHandler extends Handler{
	final LayoutManager owner;
	MessageHandler(LayoutManager manager,Looper loop){
		super(loop);
		owner = manager;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case 12:
			// Both codes create the Android view for a component; an obj that is not a component
			// is ignored.
			case 13:{
				if(msg.obj!=null && msg.obj instanceof AbstractComponent){
					AbstractComponent model = (AbstractComponent)msg.obj;
					owner.createViewFor(model);
				}
				break;
			}
			case 15:{
				if(msg.obj!=null && msg.obj instanceof AbstractComponent){
					AbstractComponent model = (AbstractComponent)msg.obj;
					owner.showAndroidItem(model);
				}
				break;
			}
			case 2:{
				owner.showAdView((String)msg.obj);
				break;
			}
			case 1:{
				try{
					if(owner.textEditor==null){
						break;
					}
					// The component to edit is always the static rootNode, not msg.obj. The editor
					// goes into the content layout of that component's top parent.
					AbstractComponent textObj = LayoutManager.rootNode;
					AbstractComponent topView = LayoutManager.getTopParent(textObj);
					if(topView.getLayoutSource()==null){
						break;
					}
					owner.editLayer = topView.getLayoutSource().getContentLayout();
					if(owner.editLayer==null){
						break;
					}
					int left = 0;
					int top = 0;
					int height = 0;
					int width = 0;
					if (textObj instanceof SelectBox) {
						// A SelectBox has SelectBox.screenHeight taken off its width.
						width = textObj.getOuterWidth() - SelectBox.screenHeight;
					} else {
						width = textObj.getOuterWidth();
					}
					height = textObj.getOuterHeight();
					// Converts screen positions into the top parent's content area. For textObj
					// screenX 120, x 110, outerX 100 and topView screenX 20, innerX 25, x 20: left
					// = (120 - 10) - (20 + 5) = 85.
					left = (textObj.getScreenX()-(textObj.getX()-textObj.getOuterX()))-(topView.getScreenX()+(topView.getInnerX()-topView.getX()));
					top = (textObj.getScreenY()-(textObj.getY()-textObj.getOuterY()));
					top = top-(topView.getScreenY()+(topView.getInnerY()-topView.getY()));
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							width, height, left, top);
					// A view can have only one parent, so the editor is detached before addView;
					// otherwise Android throws IllegalStateException.
					if(owner.textEditor.getParent()!=null){
						ViewGroup vg = (ViewGroup)owner.textEditor.getParent();
						vg.removeView(owner.textEditor);
					}
					owner.editLayer.addView(owner.textEditor, lp);
					owner.textEditor.requestFocus();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			}
			case 9:{
				LayoutManager.absoluteLayout.invalidate();
				break;
			}
			case 8:{
				ClickDispatcher.getInstance().open(UiManager.getActiveCanvas(), UiManager.rootFrame, null);
				LayoutManager.absoluteLayout.invalidate();
				break;
			}
			case 3:{
				owner.showEditDialog(msg.obj);
				break;
			}
			case 4:{
				owner.showEditDialogFor(msg.obj);
				break;
			}
			case 10:{
				owner.handleShowDialog(msg.obj);
				break;
			}
			case 5:{
				owner.hideEditorLater();
				break;
			}
			case 11:{
				owner.hideEditorNow();
				break;
			}
			case 14:{
				if(msg.obj!=null && msg.obj instanceof View){
					View view = (View) msg.obj;
					view.invalidate();
				}
				break;
			}
			case 7:{
				if(msg.obj!=null && msg.obj instanceof WebFrame){
					WebFrame frame = (WebFrame)msg.obj;
					NativeWebView view = new NativeWebView(LayoutManager.activity,frame);
					AbstractComponent top = LayoutManager.getTopParent(frame);
					AbsoluteLayout layout = top.getLayoutSource().getContentLayout();
					int width = frame.getOuterWidth();
					int height = frame.getOuterHeight();
					// The web view is placed at the frame's screen offset from its top parent. For
					// example, a frame at (150, 300) under a parent at (50, 100) goes at (100,
					// 200).
					int left = frame.getScreenX()-top.getScreenX();
					int tp = frame.getScreenY()-top.getScreenY();
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							width, height, left, tp);
					layout.addView(view, lp);
				}
				break;
			}
		}
	}

}
