/*
 * Plain view whose painting is delegated to the controller of its HorizontalScrollContainer
 * through drawWithState.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class ContentView extends View{
	final HorizontalScrollContainer owner;
	ContentView(HorizontalScrollContainer view,Context context){
		super(context);
		owner = view;
	}
	@Override  
    protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);
		// The controller is used without a null check, so it must be set before the first draw.
		owner.controller.drawWithState(canvas);
    }  
}
