/*
 * Wraps a platform web view as a page view. It creates the web view, puts it in a
 * WebViewContainer, and keeps the current URL, load flag and cookie queues that PageWebViewClient
 * reads and updates during loads. callJsBridge forwards to one UrlResolver bridge, either directly
 * or posted to the main thread. Strings returned through onResult are run in the page as
 * javascript: URLs.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.dcloud.adapter.util.Callback;
import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.MainThreadPoster;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.PageView;
import io.dcloud.core.ResultListener;
import io.dcloud.core.UrlResolver;
import io.dcloud.common.StringUtils;

import java.util.ArrayList;

public abstract class BaseWebView extends ViewContainer implements Callback, PageView
{
	protected BaseWebView(Context context, AbstractView opt)
	{
		super(context);
		
		options = opt;
		// The web view gets this object as its owner. The container is attached after setView,
		// since attachWebView adds this view's getView() to its layout.
		webView = new SystemWebView(context, this);
		setView(webView);

		container = new WebViewContainer(context);
		container.attachWebView(this);
		initialUrl = opt.getAppConfig().getHomePage();
	}

	WebViewContainer container = null;
	SystemWebView webView = null;
	protected AbstractView options = null;
	boolean pageLoaded = false;
	private String uuid = null;
	
	UrlResolver jsBridge = null;
	String initialUrl = null;
	String[] pendingCookies = null;
	ArrayList cookieEntries = new ArrayList(2);
	
	public Callback jsCallback = new ForwardCallback( this );
	
	ResultListener loadListener = null;

	/**
	 * When set, onPageFinished clears history after the next page that is not a data: URL, then
	 * resets this flag.
	 */
	boolean clearHistoryPending = false;	
	
	private String decodeString( String src, int flag ) {
		StringBuffer sb= new StringBuffer(  );
		byte[] data = DataUtil.decode( src, flag );
		if ( data != null )
		{
			sb.append( new String( data ) );
		}
		return sb.toString(  );
	}
	
	@Override
	public WebView boundsChanged()
	{
		return webView;
	}
	
	public String callJsBridge( String bridgeName, String cbid, String message, boolean async )
	{
		String ret = null;
		// Async calls post the arguments with jsCallback to the main thread and return null at
		// once. The sync path needs a bridge already set by setJsBridge or addJsInterface.
		if( async )
			MainThreadPoster.post(jsCallback, new Object[]{bridgeName, cbid, message});
		else
			ret = jsBridge.resolveUrl( bridgeName, cbid, message );
		return ret;
	}
	@Override
	public void addChildView(BaseView vc)
	{
		super.addChildView( vc );
	}
	
	@Override
	public void addViewWithParams(BaseView vc, ViewGroup.LayoutParams params){
		super.addViewWithParams( vc, params );
	}
	
	public void setJsBridge(UrlResolver ub)
	{
		// Only the first bridge is kept; later calls are ignored.
		if( jsBridge == null )
			jsBridge = ub;
	}
	@Override
	public void onResult(Object val) {
			String jsString = (String) val;
			// For example "alert(1)" becomes "javascript:alert(1)"; val must be a String or the
			// cast fails.
			if( !jsString.startsWith( "javascript:" ) )
				jsString = "javascript:"+(String)val;
			webView.loadUrl( jsString );
	}
	@Override
	public void loadUrl( String url ){
		// Only the first URL is recorded here; onPageStarted overwrites currentUrl on every load.
		if(StringUtils.isEmpty(webView.currentUrl))
			webView.currentUrl = url;
		webView.loadUrl(url);
	}
	
	public void addJsInterface( String alias, UrlResolver bridge )
	{
		webView.addJavascriptInterface(bridge, alias);
		setJsBridge( bridge );
	}
	public void addJsInterface( String alias, String bridge  )
	{
		webView.addJavascriptInterface(bridge, alias);
	}
	
	@Override
	public void reload()
	{
		if(!StringUtils.isEmpty(webView.currentUrl)){
			// Bypasses the cache for this reload, and onPageFinished sets LOAD_DEFAULT back. With
			// no current URL nothing happens.
			webView.webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			webView.reload(  );
		}
	}
	
	protected void setUrl( String url ){
		webView.currentUrl = url;
	}
	@Override
	public String getUrl()
	{
		String localUrl = webView.currentUrl;
		int preIdx =  localUrl == null ? -1 : localUrl.indexOf(webView.urlPrefix);
			return preIdx != 0 ? localUrl
					: localUrl.substring(webView.urlPrefix.length());
	}

	/** {@inheritDoc}*/
	@Override
	public String getTitle() {
		return webView.currentUrl;
	}
	
	@Override
	public void release()
	{
		webView.removeAllViews();
		webView.destroy();
		super.release();
	}

	@Override
	public AppRuntime getRuntime() {
		return options;
	}
	String flushPendingCookies()
	{
		StringBuffer sb = new StringBuffer();
		if( pendingCookies != null )
		{
			for( int i=0; i<pendingCookies.length; i++ )
			{
				String s = pendingCookies[i];
				// Each entry ends with one semicolon, e.g. {"a=1", "b=2;"} gives "a=1;b=2;".
				// Nulling the array afterwards makes later calls return an empty string until new
				// cookies are queued.
				if( s.endsWith( ";" ) )
					sb.append( s );
				else
					sb.append(s).append(";");
			}
			pendingCookies = null;
		}
		return sb.toString();
	}
	
	String getCookieString()
	{
		StringBuffer sb = new StringBuffer();
		if(!StringUtils.isEmpty( cookieEntries )){
			try{
				// The decode flag is 0 when the app status is 1 and 2 otherwise. If decoding
				// throws, the entries appended so far are returned.
				int flag = options.getAppConfig().getStatus() == 1 ? 0 : 2;
				String[] names = new String[cookieEntries.size()];
				cookieEntries.toArray(names);
				for( String name:names )
					sb.append(decodeString(name,flag));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	protected WebViewContainer getContainer() {
		return container;
	}

	@Override
	public float getScale() {
		return webView.getScale();
	}
	
	@Override
	public String toString(){
		return "WebviewUUID="+ uuid +";"+webView.toString();
	}
}
