/*
 * Web view driven by a WebFrame model. configure copies the model's background color, page, POST
 * flag and data, and its scroll and focus settings, then sets up JavaScript, zoom and the clients.
 * Page loads go through loadPage, which resolves the path and hands the URI to loadOrPost for a
 * GET or POST. Calls made off the main thread are queued instead: color changes (what 1) and loads
 * (what 0) go to uiHandler on the main looper, while reloads and scripts go through
 * PlatformUtil.sendMessageZero callbacks. When the frame's updateTailRange is false, touches are
 * not consumed; otherwise two-finger pinches step the zoom.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptHelper;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.Constants;
import com.calvolia.widget.WebFrame;

import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;

public class NativeWebView extends WebView implements LayoutProvider
{
	private String bgColor = null;
	private AbstractComponent container;
	String url = null; // 当前要加载的url
	private boolean usePost = false; // 是否使用post请求
	String postData = null; // post请求的数据
	/**
	 * Bound to the main looper, so queued color changes and loads are handled on the main thread.
	 */
	WebViewUiHandler uiHandler = new WebViewUiHandler(this,Looper.getMainLooper());
	public NativeWebView(Context context,WebFrame model)
	{
		super(context);
		setContainer((AbstractComponent)model);
	    configure(model);
	}
	// 未明确指定黑色时，不透明的黑色背景改为白色
	private void applyBgColor(int c)
	{
		// Forces full alpha: c 0x336699 gives 0xff336699. If the result is opaque black and
		// bgColor is not one of the four black spellings, white is used instead, so bgColor null
		// with c 0 ends up white.
		int bgc = 0xff000000 | c;
		if(this!=null){
			try {
		    	if(!("#000000".equals(bgColor)||"0x000000".equals(bgColor)||"0X000000".equals(bgColor)||"0".equals(bgColor)) && bgc==0xff000000){
					bgColor = Integer.toHexString(Constants.defaultBgColor);
					bgc = 0xffffffff;
				}
				//设置背景色
				setBackgroundColorOnUi(bgc);
			} catch (Exception e) {
		    	e.printStackTrace();
		    	MscLogger.log("DHWebView-Native", "Set WebView bgColor is failed and change to white" );
		    	setBackgroundColorOnUi(0xffffffff);
			}
		}
	}
	
    /**
     * 在主线程设置背景色并重新加载url，其他线程通过消息处理
     * @param c 背景色
     */
    void setBackgroundColorOnUi(int c)
    {
    	// On the main thread the color change also reloads the current url; the message path
    	// carries only the color in obj.
    	if(PlatformUtil.isOnMainThread())
    	{
    		setBackgroundColor(c);
    		loadPage(url);
    	}
    	else
    	{
    		Message msg = Message.obtain();
    		msg.what = 1;
    		msg.obj = c;
    		uiHandler.sendMessage(msg);
    	}
    }
	
	/**
	 * 根据从模型对象获取的信息，配置控件属性
	 * @param webFrame 封装了界面需要的个各种信息 
	 */
	private void configure(WebFrame webFrame)
	{
		if (webFrame != null)
		{
			// Runs before url is assigned below, so the reload started by setBackgroundColorOnUi
			// uses the earlier url value, which is null on the first configure.
			setBgColor(webFrame.isHeadOverscroll());//设置背景色
			url = webFrame.layoutPages(); // 要加载的url
			usePost = webFrame.isTailOverscroll();	//是否使用post
			postData = webFrame.isAboveTop(); // post请求需要提交的数据
			// The same flag makes onTouchEvent and onInterceptTouchEvent return false.
			if (!webFrame.updateTailRange()) // 不可滚动时隐藏滚动条
			{
			    setVerticalScrollBarEnabled(false);
			    setHorizontalScrollBarEnabled(false);
			} 
			if (webFrame.describe()) // 获得焦点
			{
				requestFocus();
			}
			else
			{
				setFocusable(false);
			}
		}
		reloadIfChanged();
		//支持js
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		this.setWebViewClient(new MscWebViewClient(this));
		this.setWebChromeClient(new JsAlertChromeClient(this));
		//滚动条覆盖在内容上
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setVerticalScrollbarOverlay(true);
		this.setHorizontalScrollbarOverlay(true);
		//设置支持缩放
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setUseWideViewPort( true );
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// These setters are called by name, and only at or above the SDK level that provides them.
		if(PlatformInfo.androidSdkVersion>=7)
			PlatformUtil.invokeMethod(getSettings(), "setLoadWithOverviewMode", new Class [] { boolean.class }, new Object[]{Boolean.valueOf(true)});
		this.setInitialScale(100);
		if(PlatformInfo.androidSdkVersion < 11)
		{//sdkVersion<11的版本调用隐藏浏览器缩放按钮的方法hideZoomControls(this)
			// Below SDK 11 the zoom buttons are hidden by replacing WebView's private
			// mZoomButtonsController with one whose controls are GONE.
			hideZoomControls(this);
		}
		else
		{//sdkVersion>=11的版本直接调用隐藏浏览器缩放按钮的方法：getSettings().setDisplayZoomControls(false);
			PlatformUtil.invokeMethod(getSettings(), "setDisplayZoomControls", new Class [] { boolean.class }, new Object[]{Boolean.valueOf(false)});
		}
	}
	
	/**
	 * If the view has loaded nothing, this delegates to loadPage. Otherwise it resolves url and
	 * calls loadUrl only when the result differs from getUrl(), so an unchanged page is not
	 * reloaded. That branch uses GET even when usePost is set.
	 */
	private void reloadIfChanged()
	{
		if(this.getUrl() == null)
		{
			if (!StringUtil.isEmpty((Object)url))
			{	
				loadPage(url); // 尚未加载页面时加载
			}
		}
		else
		{

			if (!StringUtil.isEmpty((Object)url))
			{
				String uri = ScriptHelper.resolvePath(url);
				if(!StringUtil.isUrl(uri))
					uri = "file://"+uri;
				if (!this.getUrl().equals(uri))
				{
					loadUrl(uri);
				}  
			}
		}
	}
	
	/**
	 * <p>执行实际的加载/提交操作
	 * @param url webFrame的layoutPages对应的访问路径
	 */
	final void loadOrPost(String url)
	{
		if (url != null)
		{
			if(PlatformUtil.isOnMainThread())
			{
				if (usePost && postData!=null)
				{ // 使用post请求并且请求数据非空
					postUrl(url, EncodingUtils.getBytes(postData, "BASE64")); // base64方式提交数据
					MscLogger.log("DHWebVie_PostUrlw","run postUrl with postUrl=" + url);
				}
				else
				{ // 否则使用get方式
					loadUrl(url);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = new String[]{url,postData};
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	/** 
	 * @return 当前控件
	 * @see com.calvolia.adapter.ui.androidLayout.LayoutProvider#getContentLayout() 
	 */
	@Override
	public AbsoluteLayout getContentLayout()
	{
		return this;
	}

    public  void hideZoomControls(View webView) {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
            		webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
            } catch (Exception ex) {
            	ex.printStackTrace();
            	MscLogger.logExceptionAtLevel(ex, "E");
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	MscLogger.logExceptionAtLevel(ex, "E");
        }

    }

    /** 
	 * @param container 容器
	 */
	public void setContainer(AbstractComponent container)
	{
		this.container = container;

	}
	
	public void setUrl(String u){
		url = u;
		loadPage(url);
		
	}
	
	public boolean needsReload(WebFrame model)
	{
		// True when either stored value is null or differs from the model. The model's color comes
		// from isHeadOverscroll, the same getter configure passes to setBgColor.
		return url == null || !url.equals(model.layoutPages())
				|| bgColor==null || !bgColor.equals(model.isHeadOverscroll()); // 加载的路径不同，需要重新加载
	}
	
	/**
	 * 获取容器
	 * @return 容器 
	 */
	public AbstractComponent getContainer(){
		return this.container;
	}

	/**
	 * @param color 背景色
	 */
	public void setBgColor(String color)
	{
		bgColor = color;
		applyBgColor(StringUtil.parseColor(color));
	} 
	
	public void reload()
	{
		if(PlatformUtil.isOnMainThread())
		{
			loadPage(url);
		}
		else
		{
			// Off the main thread, the reload runs later through a BackCallback that holds this
			// view.
			PlatformUtil.sendMessageZero(new BackCallback(this),null);
		}
	}
	
	/**
	 * @param data 要加载的url
	 */
	public void loadPage(String data)
	{
		if(!StringUtil.isEmpty((Object)data))
		{
			url = data;
			String uri = ScriptHelper.resolvePath(data);
			if(!StringUtil.isNetworkUrl(data))
				uri = "file://"+uri;
			loadOrPost(uri);
		}
	}

	/** 
	 * 执行js脚本
	 * @param script 
	 */
	public void executeJs(String script)
	{
		if(PlatformUtil.isOnMainThread())
		{
			// The javascript: scheme runs the script in the current page instead of navigating
			// away.
			loadUrl("javascript:"+script);
		}
		else
		{
			PlatformUtil.sendMessageZero(new JsCallback(this,script),null);
		}
	}
	
	   /**
	    * Start and current positions of the first two pointers, kept across events to detect a
	    * pinch.
	    */
	   float startX1,startY1,startX2,startY2;
	   float currX1,currY1,currX2,currY2;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(this.container instanceof WebFrame && !((WebFrame)this.container).updateTailRange())
			return false;
		return super.onInterceptTouchEvent(event);
	}
	/**
	 * 捕获 点击事件，两指拉伸或收缩时缩放
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		if(this.container instanceof WebFrame && !((WebFrame)this.container).updateTailRange())
			return false;
       switch (event.getAction()) {
       
       // getAction() is unmasked here, so this case matches only the second pointer (index 1)
       // going down.
       case MotionEvent.ACTION_POINTER_2_DOWN :
           if (event.getPointerCount() >= 2) {
               for (int i = 0; i < event.getPointerCount(); i ++) {
                   if (i == 0) {
                	   startX1   = event.getX(i);
                       startY1   = event.getY(i);
                   } else if (i == 1) {
                	   startX2  = event.getX(i);
                	   startY2  = event.getY(i);
                   }     
               }
           } 
           break;
       case MotionEvent.ACTION_MOVE :
           if (event.getPointerCount() >= 2) {
               for (int i = 0; i < event.getPointerCount(); i ++) {
                   if (i == 0) {
                	   currX1   = event.getX(i);
                	   currY1   = event.getY(i);
                   } else if (i == 1) {
                	   currX2  = event.getX(i);
                	   currY2  = event.getY(i);
                   }      
               }
               float disOld = (float)Math.sqrt(Math.pow(startX2-startX1, 2)+Math.pow(startY2-startY1, 2));
               float disNew = (float)Math.sqrt(Math.pow(currX2-currX1, 2)+Math.pow(currY2-currY1, 2));
               MscLogger.log("onTouch", "disOld="+disOld+"|disNew="+disNew);
               // The threshold is 25 pixels: a start distance of 100 and a current one of 70
               // differ by 30, so the view zooms out; 100 to 110 differs by 10, so nothing
               // happens.
               if(disOld - disNew >= 25){
            	   //zoomOut
            	   zoomOut();
               }
               else if(disNew - disOld >= 25){
            	   //zoomIn
            	   zoomIn();
               }
               
               // The start positions are reset on every move, so the threshold applies between
               // consecutive moves, and a pinch that changes by less than 25 per event never
               // zooms.
               startX1 = currX1;
               startX2 = currX2;
               startY1 = currY1;
               startY2 = currY2;
           }
           break;
       }
       // After the pinch check, the event still reaches WebView's own touch handling.
       return super.onTouchEvent(event);
    }
}
