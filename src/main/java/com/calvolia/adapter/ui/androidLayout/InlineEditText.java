/*
 * Inline text editor placed over a component while it is edited. setTarget records the component
 * as the owner's current listener and as the static LayoutManager.rootNode. onKeyDown then ends
 * editing on Enter (only when keyHandled is set) or Back: it hides the soft keyboard, removes the
 * owner's textEditor from editLayer, and clears PlatformUtil.editing and focus. The first branch
 * also sets the target's visible, showLabel or showText flag back to true.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.TextInputListener;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.EditField;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TextArea;

public class InlineEditText extends EditText
{
	/**
	 * While false, Enter falls through to the default EditText handling instead of closing the
	 * editor.
	 */
	public boolean keyHandled;
	final LayoutManager owner;
	public InlineEditText(LayoutManager layoutManager, Context context)
	{
		super(context);
		owner = layoutManager;
		// editorActionListener is a field initializer, so it is already built when this runs after
		// super(context).
		setOnEditorActionListener(editorActionListener);
	}
	public int downX = 0;
	public int downY = 0;
	public int downAction = 0;

	public void setTarget(TextInputListener target)
	{
		// The target must be an AbstractComponent, or the cast below throws. It also becomes
		// LayoutManager.rootNode.
		owner.currentListener = target;
		LayoutManager.rootNode =(AbstractComponent)owner.currentListener;
	}

	OnEditorActionListener editorActionListener = new EnterActionListener(this);
	View.OnKeyListener keyListener = new EnterKeyListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bReturn = false;
		// Enter closes editing only when keyHandled is set. Back closes it when focused.
		// Both remove the editor, restore the target's display flag, end editing and consume the
		// key.
		if (((keyCode == KeyEvent.KEYCODE_ENTER)  || ((isFocused()) &&keyCode == KeyEvent.KEYCODE_BACK)) && 
              ((this.keyHandled) ||  ((isFocused()) &&keyCode == KeyEvent.KEYCODE_BACK)))
		{
			VersionCompat.hideSoftInput(this,LayoutManager.activity);
	        // Setting textEditor to null after removing it keeps a later close from removing it a
	        // second time.
	        if ((this.owner.textEditor != null) && (this.owner.editLayer != null))
	        {
	          this.owner.editLayer.removeView(this.owner.textEditor);
	          this.owner.textEditor = null;
	        }

			if ((owner.currentListener != null) && ((owner.currentListener instanceof EditField)))
			{
				((EditField) owner.currentListener).visible = true;
			}
			if ((owner.currentListener != null) && ((owner.currentListener instanceof SelectBox)))
			{
				((SelectBox) owner.currentListener).showLabel = true;
			}

			if ((owner.currentListener != null) && ((owner.currentListener instanceof TextArea)))
			{
				((TextArea) owner.currentListener).showText = true;
			}

			PlatformUtil.editing = false;
			clearFocus();
			bReturn = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			VersionCompat.hideSoftInput(this,LayoutManager.activity);
	        if ((this.owner.textEditor != null) && (this.owner.editLayer != null))
	        {
	          this.owner.editLayer.removeView(this.owner.textEditor);
	          this.owner.textEditor = null;
	        }

			PlatformUtil.editing = false;
			clearFocus();
			bReturn = true;
		}
		else{
			// 方向键上/下转换为左/右
			bReturn = super.onKeyDown(keyCode == KeyEvent.KEYCODE_DPAD_UP ? KeyEvent.KEYCODE_DPAD_LEFT : (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? KeyEvent.KEYCODE_DPAD_RIGHT : keyCode), event);
		}
		return bReturn;
	}
}
