package com.calvolia.widget;

/**
 * 用于图像显示的组件
 */
public class RemoteImage extends AbstractPage implements com.calvolia.listener.ReceiveListener, com.calvolia.listener.BackProcessor, com.calvolia.listener.Disposable {
	/** 图片 */
	public Object image;
	protected RemoteImage(){
	}

	public static void drawImage(int screenX, int screenY,
                                 int width, int height, int ox, int oy,
                                 RemoteImage overlay, Object graphics) {
		// The clip is saved before the try and restored after it, so a failed draw still restores
		// the canvas.
		com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(graphics, screenX, screenY, width, height);
		try{
		    // A null overlay or image draws nothing but still saves and restores the clip.
		    if(overlay!=null && overlay.image!=null){
		    	com.calvolia.adapter.ui.GraphicsHelper.drawImage(graphics, overlay.image, screenX-ox, screenY-oy, 51);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(graphics);
	}

	public static void drawImageAligned(int screenX, int screenY,
                                        int width, int height, int ox, int oy,
                                        RemoteImage overlay, Object graphics, int anchor) {
		//计算图片居中时的坐标
		if(anchor==17){
			com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(graphics, screenX-width/2, screenY-height/2, width, height);

		}else{
			com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(graphics, screenX, screenY, width, height);
		}
		try {
             // Unlike drawImage, overlay must be non-null here.
             if(overlay.image!=null){
             	com.calvolia.adapter.ui.GraphicsHelper.drawImage(graphics, overlay.image, screenX-ox, screenY-oy, anchor);
             }
		} catch(Exception e) {
			e.printStackTrace();
		}
		com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(graphics);
	}

	/** 源文件 */
	public String url = null;

	/** 用于加载后图片的宽度 */
	int width;

	/** 用于加载后图片的高度 */
	private int height;

	boolean noCache = false;

	/** 引用该组件时设置的名称 */
	public String alias = null;

	public com.calvolia.listener.EventSink listener;

	private boolean usingCache = false;

	/**
	 * 为了区分同类型 若使用缓存 记录此URL对应的缓存文件路径
	 */
	private String cacheKey = null;

	private int loadMode = 1;

	java.io.ByteArrayOutputStream buffer = null;
	com.calvolia.request.RequestTask dataInfo = null;
	private void loadSource(String path, boolean release) {
		url = path;

		String key = null;

		if (url != null) {
			key = url;

			// Backslashes are changed only in the lookup key; url keeps the path as passed.
			if (url.indexOf("\\") > -1) {
				key = url.replace('\\', '/');
			}

			// "res:a.png" becomes imageDirectory followed by "a.png" unless the part after the
			// colon already starts with imageDirectory.
			if (key.startsWith("res:")) {
				String[] params = com.calvolia.runtime.StringUtil.split(key, ":");
				String src = params[1];
				if (src != null && !src.startsWith(com.calvolia.display.ScreenConfig.imageDirectory)) {
					key = com.calvolia.display.ScreenConfig.imageDirectory + src;
				}
			}
			// Uses the raw url, so resource paths mark this image noCache.
			setSource(url);

			//先从图片缓存中提取
			image = com.calvolia.runtime.ImageCache.getCachedDrawable(key);

			boolean contentOK = true;
			// Lookup order: memory cache, then cache files for http paths, local paths from the
			// working directory, anything else through dispatchSource.
			if (image == null) { //没有加载过
				if (com.calvolia.runtime.StringUtil.isHttpUrl(key)) {
					if (isUsingCache()) { // 使用缓存
						image = com.calvolia.runtime.ImageCache.getDrawable(this, cacheKey, true);
					} else {
						cacheKey = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 83, url, "private", null, null);

						// 从缓存中提取
						if (!com.calvolia.runtime.StringUtil.isNullOrEmpty(cacheKey)) {
							image = com.calvolia.runtime.ImageCache.getDrawable(this, cacheKey, true);
						}
					}

					// Only when both the image and the cache key are missing is a network load
					// started; the listener is then notified from processReceiveOver.
					if (image == null && com.calvolia.runtime.StringUtil.isNullOrEmpty(cacheKey)) {
						// 未用缓存 加载网络图片
						HtmlBuilder.forwardToHost(url);
						UiManager.getInstance().dispatchSource((byte) 32, key, null, listener, this);
						contentOK = false;
					} else {

						com.calvolia.adapter.MscLogger.log("cache", "usecache url:" + url);

						// Reached whenever a cache key exists, even if no image was decoded from
						// it.
						setCacheState(true, cacheKey);
					}
				}else//加载本地目录下文件
				if(key.startsWith(com.calvolia.display.ScreenConfig.imageDirectory)||key.startsWith("/res")||key.startsWith("apps/")||key.startsWith(com.calvolia.display.ScreenConfig.rootPath)){
					//从工作目录中加载图片
					key = resolveUrl(key);

					image = com.calvolia.runtime.ImageCache.getDrawable(this, key,false);
				}else {
					// A RemoteImage returned by the dispatch lends its image; null leaves the
					// listener un-notified.
					Object overlay = UiManager.getInstance().dispatchSource((byte) 5, key, null, listener, this);
					if (overlay != null) {
						image = ((RemoteImage)overlay).image;
					}else{
						contentOK = false;
					}
				}
			}

			// Width and height are set before the listener fires so it sees the new size.
			if (listener != null && contentOK) {
				setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
				width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);

				listener.onEvent(this, this.image, loadMode);
			}
		}
	}


	/**
	 * 根据路径加载图片.
	 *
	 * @param path   路径
	 */
	private void loadUrl(String path) {
		if (path != null) {
			String url = path;
			loadSource(url, !url.startsWith("res:") && !url.startsWith("/res") && !url.startsWith(com.calvolia.display.ScreenConfig.imageDirectory));
		}
	}

	/**
	 * 当使用外链图片时缓存目录的文件名需要按实际传入的缓存KEY
	 */
	private String resolveUrl(String res) {
		String resKey;
		// In cache mode the cache key wins over res; otherwise an empty or null res falls back to
		// url.
		if (isUsingCache()) {
			resKey = cacheKey;
		}else {
			resKey = com.calvolia.runtime.StringUtil.isNullOrEmpty(res) ? url : res;
		}

		return resKey;
	}

	@Override
	public void onResume() {
		// GIFs are registered again unless already present; other images reload only when remote
		// or cache-backed and not noCache.
		if (image instanceof GifPlayer) {
			if (!com.calvolia.runtime.DrawableCache.getInstance().contains((GifPlayer) image)) {
				com.calvolia.runtime.DrawableCache.getInstance().register((GifPlayer) image);
			}
		} else if((!com.calvolia.runtime.StringUtil.isLocalUrl(url)||isUsingCache()) && !noCache){
			loadSource(url,false);
		}
	}

	@Override
	public void releaseCache(byte resourceType) {
		int rtv = 0;
		if (image instanceof GifPlayer) {
			com.calvolia.runtime.DrawableCache.getInstance().release((GifPlayer) image);
		} else if (url!=null && (!com.calvolia.runtime.StringUtil.isLocalUrl(url)||isUsingCache()) && !noCache) {
			image = null;
			rtv = 1;
		}

		if(rtv==1){// 更新缓存访问权限.
			com.calvolia.runtime.ImageCache.touch(resolveUrl(null), getPageName(), true);
		}
	}

	public void setHeightValue(int val) {
		this.height = val;
	}

	public void loadStream(java.io.InputStream stream) {
		loadNamedStream(stream, url);

		if (image != null) {
			width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);
			setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
		}
	}

	/**
	 * 流直接转换成图片系列方法
	 *
	 * @param stream    流
	 * @param imageName 图片名字
	 */
	public void loadNamedStream(java.io.InputStream stream, String imageName) {
		// GIF decoding is chosen by a case-insensitive ".gif" suffix; the percent comes from an
		// ActionItem listener, else 0.
		image = com.calvolia.adapter.ui.GraphicsHelper.decodeScaledImageStream(stream, imageName != null && imageName.toLowerCase().endsWith(".gif"), imageName, listener instanceof ActionItem ? ((ActionItem) listener).getPercent() : 0);
		if (image != null) {
			com.calvolia.runtime.ImageCache.cacheDrawable(imageName, getPageName(), image);
		}
	}

	/**
	 * 为Image设置包含的对象
	 *
	 * @param obj Object
	 */
	public void setImage(Object obj) {
		if (obj != null) {
			this.image = obj;
			width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);
			setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
		}
	}

	/**
	 * 设置图片标签
	 *
	 * @param string java.lang.String
	 */
	public void setUrl(String string) {
		this.url = string;
	}

	/**
	 * 重新载入图片
	 */
	public void reload(boolean usingCache) {
		loadSource(url, usingCache);

		if (url != null) {
			width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);
			setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
		}
	}

	public void setCacheState(boolean bUseCache, String key){
		usingCache=bUseCache;
		// Turning the cache off keeps the previous cacheKey.
		if(usingCache) {
			this.cacheKey = key;
		}
	}

	/**
	 * @return the usingCache
	 */
	public boolean isUsingCache() {
		return usingCache;
	}

	@Override
	public boolean filterEvent(boolean isMouse, Page page) {
		return false;
	}

	/**
	 * @return the cacheKey
	 */
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * 设定加载模式
	 */
	public void setLoadMode(int mode) {
		this.loadMode = mode;
	}

	public void setSource(String path) {
		if(!com.calvolia.runtime.StringUtil.isNullOrEmpty(path)){
			setNoCache(path.startsWith("res:") || path.startsWith(com.calvolia.display.ScreenConfig.imageDirectory) || path.startsWith("/res"));
		}
	}

	/**
	 * 重新刷新图片
	 */
	public void reloadImage() {
		loadUrl(url);

		if (image != null) {
			width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);
			setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
		}
	}

	/**
	 * 设置Surface是否不缓存时
	 * @param val
	 */
	public void setNoCache(boolean val) {
		this.noCache = val;
	}

	public String getDisplayUrl(){
		String rtv= this.url;
		// tempDirPrimary + "abc/img.png" gives "img.png": the prefix and the first path segment
		// after it are removed.
		if(this.url!=null && this.url.startsWith(com.calvolia.display.ScreenConfig.tempDirPrimary)) {
			rtv = this.url.substring(com.calvolia.display.ScreenConfig.tempDirPrimary.length());
			rtv = rtv.substring(rtv.indexOf("/") + 1);
		}

		return rtv;
	}

	@Override
	public void dispose() {
		// noCache images are kept; other images are dropped and GIFs disposed.
		if(!noCache) {
			if(image instanceof com.calvolia.widget.GifPlayer) {
				((com.calvolia.widget.GifPlayer)image).dispose();
			}
			image = null;
		}
		listener = null;

		dataInfo = null;
		cacheKey = null;

		url = null;
	    alias = null;

	    buffer = null;
	}

	/**
	 * 获取图片标签
	 *
	 * @return java.lang.String
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * 获取图片宽度
	 */
	public int getWidth() {
		if (this.image instanceof GifPlayer) {
			width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(this.image);
		}

		return width;
	}

	/**
	 * 获取图片的高度
	 */
	public int getHeight() {
		if (this.image instanceof GifPlayer) {
			setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(this.image));
		}

		return height;
	}

	/**
	 * 获取图片自带的对象
	 *
	 * @return java.lang.Object
	 */
	public Object getImage() {
		return this.image;
	}

	@Override
	public void onPause() {}

	public int[] getPixels() {
		return com.calvolia.adapter.ui.GraphicsHelper.getImageSize(this.image);
	}
/***********************************************************************************************************************************
 * com.calvolia.listener.BackProcessor接口处理
 */
	@Override
	public Object processBack(Object obj) {
		if(obj!=null) {
			// An int[] carries width at 0 and height at 1; a String names a file loaded through
			// ImageCache.
			if (obj instanceof int[]) {
				// 更新图片宽高
				width = (((int[]) obj)[0]);
				setHeightValue(((int[]) obj)[1]);
			} else if (obj instanceof String) { //更新为标记文件的图片
				//载入标记文件中的图片
				Object overlay = com.calvolia.runtime.ImageCache.loadImage((String) obj);

				if (overlay != null) {
					image = overlay;
					width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(image);
					setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(image));
				}

				// The listener and the repaint run even when the file gave no image, so they then
				// see the previous image.
				if(listener!=null) {
					listener.onEvent(this, this.image, loadMode);
				}

				LockEventManager.markRepaint();
			}
		}

		return null;
	}
	/***********************************************************************************************************************************
	 * com.calvolia.listener.ReceiveListener接口处理
	 */
	@Override
	public void processReceiveCmd(String[] key, String[] value, int mode,int size,  com.calvolia.request.RequestTask dataInfo) {
		// Each response starts a fresh buffer; processReceiveData needs this call first or buffer
		// is null.
		buffer= new java.io.ByteArrayOutputStream();
		this.dataInfo=dataInfo;
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		buffer.write(data,0,length);
	}

	@Override
	 public void processReceiveOver(Object obj) {
		 // Runs only when obj is null and data was buffered; empty data changes nothing and keeps
		 // dataInfo.
		 if(obj==null && buffer!=null){
			 try{
				 byte[]values = buffer.toByteArray();//图片数据
				 if(values!=null && values.length!=0){
					 //Bitmap图片,值为:NULL:创建失败/非NULL:创建成功
					 image = com.calvolia.adapter.ui.GraphicsHelper.decodeImageRange(values, 0, values.length);
					 // A failed decode reports 0 by 0 and leaves the buffer open.
					 if(image==null) {
						 width = 0;
						 setHeightValue(0);
					 }else {
						 com.calvolia.adapter.MscLogger.log("DBG","dbg前-Surface processReceiveOverHeight:"+getHeight()+"Width："+width);
						 setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(image));
						 width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(image);
						 com.calvolia.adapter.MscLogger.log("DBG","dbg后-Surface processReceiveOverHeight:"+getHeight()+"Width："+width);

						 if (listener != null) {
							 // The listener is notified before any caching below.
							 listener.onEvent(this, this.image, loadMode);
						 }

						 buffer.close();
						 buffer=null;

						 //是否可以缓存
						 boolean canCache = com.calvolia.runtime.StringUtil.checkFileType(values, dataInfo,".png");
						 if(canCache){
							 Object str = UiManager.getInstance().commandProcessor.processSrc((byte) 82, null, null, null, null);
							 //缓存的文件名
							 String cache_name = (String)str+(String)dataInfo.attachments;
							 setCacheState(canCache, cache_name);

							 com.calvolia.adapter.MscLogger.log("image","surface createImage success url("+url+")");
						 }else{
							 // In load mode 4 the key is a new session file name under imageRoot.
							 if(this.loadMode==4){ //缓存模式
								 cacheKey = com.calvolia.display.ScreenConfig.imageRoot + dataInfo.newSessionId(".png");

								 com.calvolia.adapter.PlatformUtil.saveBitmap(image, cacheKey);
							 }else{
								 com.calvolia.adapter.MscLogger.log("image","surface createImage faild url("+url+")");
							 }
						 }
					 }

					 dataInfo=null;
				 }
			 }catch (Throwable t) {
				 t.printStackTrace();
				 com.calvolia.adapter.MscLogger.logThrowable("Surface processReceiveOver", t);
			 }
		 }
	}

	/** A remote image is ready once its picture has arrived. */
	public boolean isReady() {
		return image != null;
	}

	public boolean isLoaded() {
		return image != null;
	}

	/** The decoded picture (a Drawable, a GifPlayer or a bitmap). */
	public Object getData() {
		return image;
	}

	/** The source the image was set from (the counterpart of setSource and setUrl). */
	public String getSource() {
		return url;
	}

	/** Loads the picture again, through the cache when this image uses one. */
	public void reload() {
		reload(usingCache);
	}

	/** Reloads a picture that is missing: local ones at once, remote ones from their source. */
	public void refreshLayout2() {
		if (image == null && url != null) {
			reloadImage();
		}
	}
}
