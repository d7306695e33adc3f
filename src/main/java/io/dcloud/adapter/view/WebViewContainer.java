/*
 * Hosts one BaseWebView in a full-size absolute layout and ties the web view's release to the
 * container's.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class WebViewContainer extends ViewContainer
{
	WebViewContainer( Context context ){
		super( context );
		layout = new WebContainerLayout( this, context );
		setView( layout );
	}
	
	AbsoluteLayout layout = null;
	BaseWebView webView = null;

	void attachWebView( BaseWebView view ){
		webView = view;
		layout.addView( view.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
	}
	
	@Override
	public void release(){
		super.release();
		// Dropping the reference after release means a second release does not release the web
		// view again.
		if( webView != null ){
			webView.release();
			webView = null;
		}
	}
}
