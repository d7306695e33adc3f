/*
 * Drives BaseWebView's page-load state from WebView callbacks. Each load start, resource, finish
 * and error is reported to the owner's loadListener with a numeric code and raised as runtime
 * events such as "loading", "loaded" and "failed". Navigation is always handled here rather than
 * by the WebView: map, dial, message and mail links go to other apps, and every other URL is
 * loaded in the same view after currentUrl is updated.
 */
package io.dcloud.adapter.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.adapter.util.FileLogger;
import io.dcloud.core.AppRuntime;
import io.dcloud.common.StringUtils;

final class PageWebViewClient extends WebViewClient {
	BaseWebView owner = null;
	PageWebViewClient( BaseWebView webview ){
		owner = webview;
	}
	@Override
	public void onLoadResource(WebView view,
			String url) {
		AppRuntime od = owner.getRuntime();
		if(od.getState() != 3)
			od.onDestroy();
		if( owner.loadListener != null ){
			owner.loadListener.handle( 2, url );
		}
		super.onLoadResource(view, url);
	}
	@Override
	public void onPageFinished(WebView view,
			String url)
	{
		if( owner.loadListener != null ){
			owner.loadListener.handle( 1, url );
		}
		FileLogger.debug("webload", "onPageFinished url="+url);
		// Pending cookies are flushed before the string is built, because the flush also empties
		// the queue. The loaded string joins the runtime name, the decoded cookie entries, a
		// script firing a 'plusready' event on document, and the flushed cookies.
		String cookieString = owner.flushPendingCookies();
 		view.loadUrl(new StringBuffer().append(owner.options.getName()).append(owner.getCookieString()).append( String.format("javascript:(function(){var e = document.createEvent('HTMLEvents');e.initEvent('%s', false, true);document.dispatchEvent(e);})();", "plusready" ) ).append(cookieString).toString());
 		owner.options.dispatchEvent("loaded", null); // 触发当前webview数据加载完毕事件
 		AppRuntime ar = owner.options;
 		if(ar.getState() != 3)
 			ar.bind(null);
 		if(!owner.pageLoaded)
 			owner.pageLoaded = true;
 		super.onPageFinished(view, url);
 		
 		// History is wiped only after a page that is not a data: URL finishes; until then the flag
 		// stays set.
 		if ( owner.clearHistoryPending && !url.startsWith( "data:" ) )
 		{
 			owner.webView.clearHistory(  );
 			owner.clearHistoryPending = false;
 		}
		// Undoes the LOAD_NO_CACHE set by BaseWebView.reload.
		owner.webView.webSettings
		  .setCacheMode( WebSettings.LOAD_DEFAULT );
	}
	
	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon)
	{
		FileLogger.debug("webload", "onPageStarted url="+url);
		owner.webView.currentUrl = url;
		// Every new load resets pageLoaded until onPageFinished sets it again.
		owner.pageLoaded = false;
		if( owner.loadListener != null ){
			owner.loadListener.handle( 0, url );
		}
		AppRuntime ar = owner.options;
		owner.options.dispatchEvent("loading", null);
		int state = ar.getState();
		if(state  != 3)
			ar.onHide();
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl)
	{
		if( owner.loadListener != null ){
			// The listener receives the error description, not the failing URL.
			owner.loadListener.handle( 5, description );
		}
		owner.options.dispatchEvent("failed", owner);
		FileLogger.error("webview", "onReceivedError description="+description+";failingUrl="+failingUrl);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view,String url)
	{
		if ((url.startsWith("geo:"))
				|| (url.startsWith("tel:"))
				|| (url.startsWith("sms:"))
				|| (url.startsWith("mms:"))
				|| (url.startsWith("mailto:")))
		{
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
				owner.getContext().startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				// With no app to handle the link, the failure is only logged and the page stays
				// where it is.
				FileLogger.warn( "url="+url, e );
			}
			
		} else {
			// A "window_close" event is sent only when a page was already shown.
			if( !StringUtils.isEmpty(owner.webView.currentUrl))
				owner.options.dispatchEvent("window_close", owner);
			owner.webView.currentUrl = url;
			view.clearView(  );
			view.loadUrl(url);
		}
		// Always true, so the WebView never loads a URL on its own.
		return true;
	}
}
