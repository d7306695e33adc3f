/*
 * Singleton that loads page images for the PicViewActivity picture viewer, preloads following
 * pages and fetches 134 by 100 thumbnails. displayImage decides whether a page loads, using each
 * PicItem's selected and tag fields and the loadingNext, paused and thumbPending flags. loadImage
 * then shows a cached picture, builds a request query for UiManager, or reads a local image
 * directly. Page indexes are 1-based into PicViewActivity.pics. The static loadState limits
 * preloading: displayImage with ignoreAutoFit resets it to 1, each preload adds 1, and the 5 set
 * by stopLoading halts it.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicItem;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

/**
 * 图片加载器
 * 加载并处理图片预加载
 *
 */
public class ImagePreloader implements Disposable{
	private static ImagePreloader instance= null;

	//个图片预加载的状态，值在1到5之间
	public static int loadState = 1;
	//当前页Loader
	public PicDownloadReceiver currentLoader;
	//当前页号
	public int currentIndex = 0;

	public boolean active = false;
	
	/**
	 * 可以预加载缩略图，此状态可被激活或者关闭
	 */
	public boolean enabled = false;
	/**
	 * 加载下一页的图片
	 */
	public boolean loadingNext = false;
	/**
	 * 暂停
	 */
	public boolean paused = false;
	/**
	 * 已转入预加载下一页
	 */
	public boolean thumbPending = false;
	
	private ArrayList pendingIds = new ArrayList();//记录的页号

	int lastIndex = 1;
	boolean reverse = false;

	private ImagePreloader(){

		if(pendingIds==null){
			pendingIds = new ArrayList();
		}
	}
	/**
	 * 获取单实例
	 * @return
	 */
	public static ImagePreloader getInstance() {
		if (instance == null) {
			instance = new ImagePreloader();
		} 
		return instance;
	}

	/**
	 * 生成缓存文件名
	 * @param pageid
	 * @param rotate
	 * @param fillmode
	 * @return
	 */
	public static String buildCacheName(int pageid,int rotate,int fillmode,boolean thumb) {
		// Example: pageid 3, rotate 0, fillmode 1 and thumb false give imageRoot followed by
		// picview301.jpg; with thumb true the name ends in picview301THUMB.jpg.
		StringBuffer buffer = new StringBuffer(ScreenConfig.imageRoot);
		buffer.append("picview").append(pageid).append(String.valueOf(rotate)).append(fillmode);
		if(thumb){
			buffer.append("THUMB");
		}
		buffer.append(".jpg");
		return buffer.toString();
	}

	/**
	 * 加载图片 
	 * @param loader 
	 * @param path 图片路径
	 * @param index 图片页码
	 * @param width 图片应该显示的宽
	 * @param height 图片应该显示的高
	 * @param thumb 是否是索略图
	 * @param size 是否强制使用指定宽高
	 */
	private void loadImage(PicDownloadReceiver loader,String path, int index ,int width,int height,boolean thumb ,boolean size) {
		//建立文件名称
		String filename = buildCacheName(index,PicViewActivity.cacheQuality,PicViewActivity.cacheDensity,false);
		if (path.startsWith("http://") || path.startsWith("?")) {//http加载
			/**
			 * 缓存模式直接显示图片
			 */
			if(PicViewActivity.instance.fillMode == 1){
				// With fillMode 1, an existing cached file is shown and no request is made; if it
				// is the viewer's current page, preloading of later pages continues from here.
				int cacheIndex = PicViewActivity.instance.indexOfCachedPath(filename);
				if (cacheIndex != -1) {
					PicViewActivity.instance.showCachedPic(cacheIndex);
					if(index == PicViewActivity.currentPage){
						preloadNext();
					}
					return ;
				}
			}

			// The progress indicator and full chrome alpha appear only for a foreground full-image
			// load of the current page, not for thumbnails, preloads or while paused.
			if (!thumb && !loadingNext && !paused && PicViewActivity.currentPage == index
					&& PicViewActivity.instance.imageMode ) {
				PicViewActivity.instance.setProgressVisible(1);
				PicViewActivity.instance.setChromeAlpha(0xff);
			}
			//设置当前索引
			this.currentIndex = index;
			//建立路径
			StringBuffer sBuffer = new StringBuffer();
			if (path.startsWith("http://")) {
				sBuffer.append("?action=viewimageremote&url=" + path);
			} else {
				sBuffer.append(path);
			}
			// size takes priority over thumb; otherwise a thumbnail always asks for 134 by 100
			// with force true and ignores the width and height passed in.
			if(size){
				sBuffer.append("&width=");
				sBuffer.append(width);
				sBuffer.append("&height=");
				sBuffer.append(height);
				sBuffer.append("&force=" + "true");
			}else if (thumb) {
				sBuffer.append("&width=134");
				sBuffer.append("&height=100");
				sBuffer.append("&force=" + "true");
			} else {
				sBuffer.append("&width=");
				sBuffer.append(width);
				sBuffer.append("&height=");
				sBuffer.append(height);
				sBuffer.append("&force=" + "false");
			}
			sBuffer.append("&rotate="); 
			if(PicViewActivity.instance.rotateEnabled){
				sBuffer.append(PicViewActivity.cacheQuality);
			}else{
				sBuffer.append("0");
			}
			//设置
			loader.setName(sBuffer.toString());
			loader.pageIndex = index;
			loader.continuous = thumb;
			Object cached;
			// A non-null render-args array means a cached result. An imageview entry hands its
			// value from slot 5 on Android, or slot 1 elsewhere, straight to the loader, and any
			// other entry type does nothing. A null result sends the loader through navigate
			// instead.
			if ((cached = UiManager.buildRenderArgs(loader)) != null) {
				Object[] item = (Object[]) cached;
				if ("imageview".equals(item[0])) {
					MscLogger.log("cache","imageview use cache url:"+ loader.getUrl());
					if(ScreenConfig.platformName.equals("Android")){
						loader.processReceiveOver(item[5]);
					}
					else{
						loader.processReceiveOver(item[1]);
					}
				}
			} else {
				UiManager.getInstance().navigate((Object) loader);
			}
		} else {
			this.currentIndex = index;
			// Local images use a fresh loader, not currentLoader. A result that is not a
			// RemoteImage is ignored.
			PicDownloadReceiver localLoader = new PicDownloadReceiver();
			localLoader.pageIndex = index;
			Object dataSource = UiManager.getInstance().dispatchSource((byte) 5, path, null, null, null);
			if(dataSource !=null && dataSource instanceof RemoteImage){
				RemoteImage img = (RemoteImage)dataSource;
				localLoader.processReceiveOver(img.getImage());
			}
		}
	}

	/**
	 * 显示图片
	 * @param bitmapSrc 
	 * @param index 图片页码
	 */
	private void showImage(Object bitmapSrc, int index) {
		
		//设置当前位图
		PicViewActivity.currentBitmap = bitmapSrc;
		PicViewActivity.instance.loading = false;
		PicViewActivity.instance.sendMessageWithObject(index, bitmapSrc);
	}

	private void cancelPreload() {
	}
	/**
	 * 记录页号
	 */
	private synchronized void addPending(int id){
		pendingIds.add(id);	
	}
	
	/**
	 *
	 * @param pageIndex 接受识别号
	 */public void setCurrentIndex(int pageIndex){
		this.currentIndex = pageIndex;
		if(currentLoader !=null){
			currentLoader.pageIndex = pageIndex;
		}
	}
	/**
	 * 检测
	 * @param key
	 * @param index
	 */
	public void displayImage(Object key, int index,boolean ignoreAutoFit ) {
		if (ignoreAutoFit) {
			loadState = 1;
		}
		boolean loadImage = false;
		// Without pics, any non-null key loads. Otherwise a selected page with a null tag loads
		// when ignoreAutoFit or loadingNext is set, and other pages set thumbPending and call
		// preloadNext instead. With ignoreAutoFit, an unselected page also loads on non-Android
		// platforms. When neither flag is set, only paused allows a load.
		if(!PicViewActivity.instance.hasPics){
			loadImage = true;
		}else{
			PicItem item = PicViewActivity.pics[index-1];
			if(ignoreAutoFit){
				if(item.selected){
					if(item.tag == null){
						loadImage = true;
					}else{
						thumbPending = true;
						preloadNext();
					}
				}else{
					thumbPending = true;
					preloadNext();
					if(!"Android".equals(ScreenConfig.platformName)){
						loadImage = true;
					}
				}
			
			}else if(loadingNext){
				if(item.selected){
					if(item.tag == null){
						loadImage = true;
					}else{
						thumbPending = true;
						preloadNext();
					}
				}else{
					thumbPending = true;
					preloadNext();
				}
			}else if( paused){
				loadImage = true;
			}
		}
		if(loadImage && key != null){
			// String keys are fetched through loadImageAt, image objects are shown directly, and
			// any other key type is ignored.
			if(key instanceof String){
				String path = (String)key;
				loadImageAt(path, index);
			}else if(GraphicsHelper.isImageObject(key)){
				showImage(key, index);
			}
		}
	}
	
	public void loadImageAt(String path,int index){
		//停止上一个下载线程
		if(PicViewActivity.pics[index-1].selected ){
			if(currentLoader != null){
				UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, currentLoader);
			}

		}
		//建立Loader
		currentLoader = new PicDownloadReceiver();
		currentLoader.setContinuous(false);
		// Width is parsed from the item's name and height from its path, giving -1 when
		// unparsable; if either is not positive, both fall back to screenWidth and
		// screenHeightAlt.
		int wi = StringUtil.parseIntOr(PicViewActivity.pics[index-1].name,-1);
		int he = StringUtil.parseIntOr(PicViewActivity.pics[index-1].path,-1);
		if(wi<=0 || he<=0 ){
			wi = ScreenConfig.screenWidth;
			he = ScreenConfig.screenHeightAlt;
		}
		if(PicViewActivity.picLoaded !=null && PicViewActivity.picLoaded.length >(index-1)){
			loadImage(currentLoader,path, index, wi, he,false, PicViewActivity.picLoaded[index-1]);
		}else{
			loadImage(currentLoader,path, index, wi, he,false, false);
		}
	}
	
	public void stopLoading(){
		if(currentLoader != null){
			currentLoader.stop();
		}
		// 5 is above the limit of 2 that preloadNext checks, so no further pages are preloaded
		// until displayImage resets the counter.
		loadState = 5;
	}

	/**
	 * 缩放操作及切换操作
	 * @param newIndex
	 */
    public void onPageChanged(final int newIndex) {
    	boolean loadImage = false;
    	// When no preload or pause is active, the page being left (currentIndex) is recorded in
    	// pendingIds unless thumbPending is set, and the new page loads. While preloading or
    	// paused, a different page always loads; the same page loads only if thumbPending is set,
    	// and otherwise both flags are cleared.
    	if (!loadingNext && !paused) { 
    		if(!thumbPending){
    			addPending(currentIndex);
    		}
			loadImage = true;
		} else if (currentIndex != newIndex) {
			loadImage = true;
		} else { 
			if (thumbPending) {
				loadImage = true;
			}else{
				loadingNext = false;
				paused = false;
			}
		}
		
		if (loadImage) {
			this.displayImage(PicViewActivity.pics[newIndex-1].key, newIndex, true);
		}
	}

	/**
	 * 预加载图片 
	 * n+1
	 */
	public void preloadNext() {
		// Scans forward from currentIndex+1 past pages that are unselected or already tagged, and
		// preloads the first selected page with a null tag. Example: currentIndex 3, pageCount 6,
		// page 4 unselected and page 5 selected and untagged, so index goes from 1 to 2 and page 5
		// loads. If no page qualifies, index runs past pageCount and nothing loads.
		if (loadState <= 2 && this.currentIndex+1 <= PicViewActivity.instance.pageCount) {
			int index = 1;
			// This local only marks the scanned page (0 skip, -1 target); this.loadState below
			// still refers to the static counter.
			int loadState = 1;
			do { 
				if ( this.currentIndex + index > PicViewActivity.instance.pageCount) {
					break;
				}
				if( !PicViewActivity.pics[this.currentIndex+index-1].selected){
					loadState = 0;
				}else{
					if( PicViewActivity.pics[this.currentIndex+index-1].tag != null ){
					loadState = 0;
					}else{
						loadState = -1;
					}	
				}
				if (loadState != -1) {
					index++;
				}
			} while (loadState != -1 && this.loadState <=2 && this.currentIndex + index <= PicViewActivity.instance.pageCount);
			if (this.loadState <= 2 && this.currentIndex + index <= PicViewActivity.instance.pageCount) {
				// loadingNext makes displayImage treat this as a preload, and the counter rises by
				// one per dispatch, so starting from 1 at most two pages are preloaded before a
				// reset.
				loadingNext = true;
				displayImage(PicViewActivity.pics[this.currentIndex+index-1].key, this.currentIndex+index,false);
				this.loadState++;
			} else {
				if(this.loadState != 5){
					cancelPreload();
				}
			}
		} else {
			if(this.loadState != 5){
				cancelPreload();
			}
		}
	}
	
	public boolean containsPending(int id){
		return pendingIds.contains(id);
	}
	
	public void clearPendingIds(){
		if(pendingIds != null){
			pendingIds.clear();
			pendingIds = null;
		}
	}
	
	synchronized void removePending(int id){
		if(containsPending(id)){
			// The cast to Object makes remove drop the matching value instead of treating id as a
			// list position.
			pendingIds.remove((Object)id);
		}
	}

	@Override
	public void dispose() {
		PicViewActivity.instance = null;
		clearPendingIds();
        if(currentLoader != null){
        	UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, currentLoader);
        	currentLoader = null;
        }
        pendingIds = null;
		instance = null;
		active = false;

	}
	public void setIndex(int index){
		lastIndex = index;
		preloadThumbs(lastIndex);
	}
	
	/**
	 * Loads at most one thumbnail per call: the first page from index upward that is selected, has
	 * null extra and tag, and is not failed. Past the last page it continues with
	 * preloadPrevious(1). Example: with 5 pics, lastIndex 3 and nothing eligible from 3 to 5,
	 * pages 1 and 2 are tried next.
	 */
	public void preloadThumbs(int index){
		if(enabled){
			reverse = false;
			if (index < 1 || index > PicViewActivity.pics.length) {
				return;
			}
			final PicItem item = PicViewActivity.pics[index- 1];
			if(item.selected && item.extra==null && item.tag == null ){
				MscLogger.log("Thumb image id:", String.valueOf(index));

				final PicDownloadReceiver receiver = new PicDownloadReceiver();
				if(item.failed){
					index ++;
					if (index > PicViewActivity.pics.length) {
						preloadPrevious(1);
					}else{
						preloadThumbs(index);
					}
				}else{
					if(PicViewActivity.picLoaded !=null && PicViewActivity.picLoaded.length >(index-1)){
						loadImage(receiver, item.key,index, 134, 100, true, PicViewActivity.picLoaded[index-1]);
					}else{
						loadImage(receiver, item.key,index, 134, 100, true, false);
					}
				}
			}else{
				index ++;
				if (index > PicViewActivity.pics.length) {
					preloadPrevious(1);
				}else{
					preloadThumbs(index);
				}
			}
		}
	}
	
	/**
	 * Walks upward from index over pages below lastIndex and loads the first eligible thumbnail
	 * the same way; it stops once index reaches lastIndex.
	 */
	public void preloadPrevious(int index){
		if(enabled){
			reverse = true;
			if (index < 1 ) {
				return;
			}
			if(index < lastIndex){
				final PicItem item = PicViewActivity.pics[index -1];
				if(item.selected  && item.extra==null && item.tag == null){
					final PicDownloadReceiver receiver = new PicDownloadReceiver();
					if(item.failed){
						index +=1;
						if (index < lastIndex) {
							preloadPrevious(index);
						}
					}else{
						if(PicViewActivity.picLoaded !=null && PicViewActivity.picLoaded.length >(index-1)){
							loadImage(receiver, PicViewActivity.pics[index -1].key,index, 134, 100, true, PicViewActivity.picLoaded[index-1]);
						}else{
							loadImage(receiver, PicViewActivity.pics[index -1].key,index, 134, 100, true, false);
						}
					}
				}else{
					index +=1;
					if (index < lastIndex) {
						preloadPrevious(index);
					}
				}
			}
		}
	}
}
