package io.dcloud.adapter.view;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.net.DownloadManager;
import io.dcloud.net.NetTask;

/**
 * The android WebView of a BaseWebView: page events go to PageWebViewClient, JS dialogs to
 * JsDialogHandler, and file downloads to the container's download queue.
 */
public class SystemWebView extends WebView implements DownloadListener {
	final BaseWebView owner;
	String currentUrl = null;
	/**
	 * Directory of the app's home page; getUrl gives page addresses relative to it.
	 */
	String urlPrefix = "";
	WebSettings webSettings;

	SystemWebView(Context context, BaseWebView owner) {
		super(context);
		this.owner = owner;
		String home = owner.options.getAppConfig().getHomePage();
		if (home != null) {
			urlPrefix = home.substring(0, home.lastIndexOf('/') + 1);
		}
		webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		setWebViewClient(new PageWebViewClient(owner));
		setWebChromeClient(new JsDialogHandler());
		setDownloadListener(this);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		String file = NetworkUtils.baseDir + "download/" + URLUtil.guessFileName(url, contentDisposition, mimetype);
		DownloadManager.getInstance().addTask(new NetTask(url, file, new DownloadCallback(this, mimetype)));
	}
}
