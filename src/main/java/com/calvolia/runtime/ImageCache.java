/*
 * Loads images by path and caches them in one of two modes that init picks from the device model.
 * Mode 0 stores WeakReferences in weakCache, so entries can disappear once the drawable is
 * collected. Mode 1 stores PendingTask entries in drawableMap under makeKey keys, with a reference
 * count in code, a pinned flag in done and the image in payload. loadImage decodes files or assets
 * and caches them; getDrawable serves images at once or through loadDrawable's message to a
 * main-looper handler. In mode 1, callers balance lookups with touch, and evict recycles unpinned
 * entries. init creates the map for the chosen mode and the instance that putValue requires, so it
 * must run first.
 */
package com.calvolia.runtime;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.GifPlayer;
import com.calvolia.widget.HtmlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ImageCache  {

    /**
     * Maps makeKey keys to PendingTask entries; created only in mode 1.
     */
    private static HashMap drawableMap; //缓存Map，强引用模式使用
    private static ImageCache instance;
    /**
     * Maps image paths to WeakReferences of Drawables; created only in mode 0.
     */
    private static Map weakCache; //弱引用图片缓存
    private static int mode = 0; //缓存模式，0：弱引用缓存，1：强引用缓存
    public static Drawable placeholder = new BitmapDrawable(PlatformUtil.openAssetStream(ScreenConfig.imageDirectory + "logo.png")); //默认的占位图片
    /**
     * Receives loadDrawable's messages with what = 1000 and obj = {processor, imageUrl} on the
     * main thread.
     */
    private static CallbackHandler handler = new CallbackHandler(Looper.getMainLooper());

    /**
     * Calling init again replaces the map for the mode, which drops every earlier entry.
     */
    public static void init() {

        // 单例初始化
        if (instance == null) {
            instance = new ImageCache();
        }
        // 以下机型采用强引用缓存
        if (PlatformInfo.androidModel.equals("U8800+") || PlatformInfo.androidModel.equals("U8800")
                || PlatformInfo.androidModel.equals("IDEOS X5") || PlatformInfo.androidModel.equals("SONIC")
                || PlatformInfo.androidModel.equals("K-Touch T619")) {
            mode = 1;
            drawableMap = new HashMap();
        } else {
            mode = 0;
            weakCache = new HashMap();
        }

    }

    /**
     * 根据图片路径加载图片，优先加载本地文件图片
     * @param path 图片路径
     * @return 图片实例，可能为Drawable或GifPlayer
     */
    public static Object loadImage(String path) {

        Object drawable = null;
        if (path == null || path.equals("")) {
            return null;
        }

        // 针对gif文件的处理
        if (path.endsWith(".gif")) {
            try {
                InputStream is = null;

                is = ImageCache.openStream(path);
                if (is != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] tmp = new byte[6];
                    // These header bytes are consumed, so GifPlayer.load reads the stream from the
                    // point after them.
                    is.read(tmp);
                    baos.write(tmp);
                    String headStr = new String(tmp);
                    if (headStr.startsWith("GIF")) { // 验证是否为gif文件头

                        GifPlayer gif = new GifPlayer();
                        gif.load(is);
                        drawable = gif;
                        IoUtil.close(is);
                        return drawable;
                    }
                    IoUtil.close(is);
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // 本地图片需要从路径加载
        try {

            // Files are read from disk only under ScreenConfig.rootPath and when they exist; every
            // other path is opened as an asset.
            if (path.startsWith(ScreenConfig.rootPath) && FileUtil.exists(path)) {

                // Only existing files under rootPath are decoded from disk; any other path is
                // tried as an asset.
                drawable = new BitmapDrawable(path);

            } else {

                InputStream is = PlatformUtil.openAssetStream(path);
                if (is != null) {
                    drawable = new BitmapDrawable(is);
                    IoUtil.close(is);
                }

            }
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                VersionCompat.configureDrawable(bd);
                VersionCompat.configureBitmap(bd.getBitmap());
            }
            // Entries are stored under the current app directory, which mode 1 folds into the key.
            if (drawable != null) {
                cacheDrawable(path, MainApplication.currentAppDir, drawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * 加载图片
     * @param processor 回调处理器
     * @param imageUrl 图片名
     * @param async 是否异步加载
     * @return 加载的图片实例
     */
    public static Object getDrawable(BackProcessor processor, String imageUrl, boolean async) {
        // In async mode the result is the cached image or null after a load has been queued. In
        // sync mode a cache miss loads the image at once and caches it.
        if ( imageUrl != null && !imageUrl.equals("") ) {

            Object drawable;
            if(async){
                drawable = loadDrawable(processor, imageUrl);
            }else{
                drawable = getCachedDrawable(imageUrl);
                if(drawable == null){
                    //缓存中没有则直接加载
                    drawable = loadImage(imageUrl);
                }
            }

            return drawable;
        }
        return null;
    }

    public static Object loadDrawable(final BackProcessor processor, final String imageUrl) {
        //如果缓存中有Drawable对象就直接返回，没有在异步加载
        Object drawable = null;
        // 判断本地结果缓存
        if (imageUrl != null && !imageUrl.equals("")) {
            // In mode 1 a hit here also raises the entry's reference count.
            drawable = getCachedDrawable(imageUrl);

            //如果没有，异步加载......
            if( drawable == null ){
                // Bounds come from decodeFile, so only filesystem paths give positive sizes here.
                // A miss with zero or negative sizes returns null and queues nothing.
                int[] whDim = decodeBounds(imageUrl);
                //图片宽、高有一个为0则不显示
                if ( null == whDim || whDim[0] <= 0 || whDim[1] <= 0) {
                    return null;
                }

                //同步回调图片大小
                if (null != processor) {
                    // The processor gets {width, height} synchronously before the load is queued,
                    // so layout can reserve space while this method returns null.
                    processor.processBack(whDim);
                }

                //将任务放到消息队列中，异步加载
                android.os.Message msg = android.os.Message.obtain();
                msg.what = 1000;
                msg.obj = new Object[] { processor, imageUrl };
                handler.sendMessage(msg);

            }
        }
        return drawable;
    }

    /**
     * 获取宽高
     */
    private static int[] decodeBounds(String imageUrl) {
        //创建新的opts对象
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //设定inJustDecodeBounds为true
        opts.inJustDecodeBounds = true;
        //只解析图片边界
        BitmapFactory.decodeFile(imageUrl , opts);
        return new int[] { opts.outWidth, opts.outHeight };
    }

    /**
     * 将图片存入缓存
     * @param imageUrl 图片标识
     * @param sectionName 应用名称
     * @param drawable 图片实例
     */
    public static void cacheDrawable(String imageUrl, String sectionName,
                                     Object drawable) {
        // Non-Drawable objects are ignored. In mode 0 a later put replaces the weak entry for the
        // same path; in mode 1 putValue raises the count of an existing entry instead.
        if( (drawable instanceof Drawable) ) {
            Drawable di = (Drawable)drawable;
            if( mode == 0 && weakCache != null ){
                weakCache.put(imageUrl, new WeakReference(di));
            }else if( mode == 1 ){
                putValue(imageUrl, sectionName, di);
            }
        }
    }

    /**
     * 根据图片标识获取缓存的图片，并更新图片引用次数
     * @param imageUrl 图片标识
     * @return 图片实例
     */
    public static Drawable getCachedDrawable(String imageUrl) {
        Drawable drawable = null;
        if(!StringUtil.isEmpty(imageUrl)) {
            if (contains(imageUrl)) {
                // 弱引用模式
                if (mode == 0 && weakCache != null) {
                    // A collected referent makes wr.get() return null even though contains was
                    // true, so the caller reloads.
                    WeakReference wr = (WeakReference) weakCache.get(imageUrl);
                    if (wr != null) {
                        drawable = (Drawable) wr.get();
                    }
                    // 强引用模式
                } else if (mode == 1) {
                    // Each mode 1 hit counts as a reference, so callers should balance it with
                    // touch.
                    drawable = (Drawable) getValue(imageUrl, MainApplication.currentAppDir);
                    // 引用次数加1
                }
            }
        }
        //在本地缓存中取得了对应图数据
        return drawable;
    }

    public static boolean contains(String imageUrl) {
        boolean contains = false;

        if(mode == 0) {
            contains = weakCache.containsKey(imageUrl);
        }else if(mode == 1){
            // An entry with count 0 counts as absent, as does a missing one (count -1).
            contains = hasReferences(imageUrl, MainApplication.currentAppDir);
        }
        return contains;
    }

    public static void putValue(String imgUrl, String awmRootPath, Object image) {
        // Example: the first put creates an entry with count 1; a second put for the same key only
        // raises the count to 2 and keeps the first image, ignoring the new one.
        PendingTask pt = lookupEntry(imgUrl, awmRootPath);
        if (pt == null) {
            pt = new PendingTask(Objects.requireNonNull(instance));
            setValue(pt, image);
            putEntry(imgUrl, awmRootPath, pt);
        } else {
            incrementRefCount(pt);
        }
    }

    public static void setValue(PendingTask pt, Object image) {
        if (pt != null) {
            pt.payload = null;
            pt.payload = image;
        }
    }

    public static void putEntry(String imgUrl, String awmRootPath, PendingTask pt) {
        // Images that are not app resources are pinned, so evict never removes them.
        setPinned(pt, !HtmlBuilder.isAppResource(imgUrl, awmRootPath));
        setKey(pt, imgUrl, awmRootPath);
        pt.tag = makeKey(imgUrl, awmRootPath);
        if(drawableMap != null) {
            drawableMap.put(pt.tag, pt);
        }

        // This is what gives a new entry its starting count of 1.
        incrementRefCount(pt);
    }

    public static PendingTask lookupEntry(String imgUrl, String awmRootPath) {
        if (imgUrl != null) {
            imgUrl = makeKey(imgUrl, awmRootPath);
            if(drawableMap != null) {
                return (PendingTask) drawableMap.get(imgUrl);
            }
        }
        return null;
    }

    /**
     * Backslashes become slashes, so "a\b.png" and "a/b.png" share a key. A "res:" prefix is
     * replaced by the image directory; for example, if imageDirectory were "img/", "res:a.png"
     * would become "img/a.png". App resources then get the root path and "_" as a prefix, such as
     * "app1_img/a.png". The startsWith check keeps an already-built key from being prefixed twice.
     */
    public static String makeKey(String imgUrl, String awmRootPath) {
        if (imgUrl != null) {
            //判定路径中是否包含反斜杠，并将其替换
            if (imgUrl.indexOf("\\") > -1) {
                imgUrl = imgUrl.replace('\\', '/');
            }

            if (imgUrl.startsWith("res:")) {
                String[] linkInfo = StringUtil.split(imgUrl, ":");
                imgUrl = linkInfo[1];
                if (imgUrl != null && !imgUrl.startsWith(ScreenConfig.imageDirectory)) {
                    imgUrl = ScreenConfig.imageDirectory + imgUrl;
                }
            }

            if (HtmlBuilder.isAppResource(imgUrl, awmRootPath) && awmRootPath != null && awmRootPath.length() != 0
                    && !imgUrl.startsWith(awmRootPath + "_")) {
                imgUrl = awmRootPath + "_" + imgUrl;
            }
        }
        return imgUrl;
    }

    public static void setKey(PendingTask pt, String imgUrl, String awmRootPath) {
        if (pt != null) {
            // Pinned entries keep the bare URL; others get the root path and "_" as a prefix when
            // it is non-empty.
            pt.tag = !pt.done && awmRootPath != null && awmRootPath.length() != 0 ? awmRootPath + "_" + imgUrl : imgUrl;
        }
    }

    public static void setPinned(PendingTask pt, boolean outerApp) {
        if (pt != null) {
            pt.done = outerApp;
        }
    }

    public static int incrementRefCount(PendingTask pt) {
        // Returns -1 for a missing entry, otherwise the new count.
        return pt == null ? -1 : ++pt.code;
    }

    public static Object getValue(String imgUrl, String awmRootPath) {
        PendingTask pt = lookupEntry(imgUrl, awmRootPath);
        if (pt != null) {
            Object obj = pt.payload;

            incrementRefCount(pt);

            return obj;
        } else {
            return null;
        }
    }

    private static boolean hasReferences(String imgUrl, String awmRootPath) {
        return getRefCount(imgUrl, awmRootPath) > 0;
    }

    public static int getRefCount(String imgUrl, String awmRootPath) {
        PendingTask pt = lookupEntry(imgUrl, awmRootPath);
        return pt == null ? -1 : pt.code;
    }

    /**
     * Only mode 1 acts. When fetch is true, a count of 0 is evicted directly; otherwise the count
     * drops by one and the entry is evicted when it reaches 0. Example: count 2 becomes 1 and is
     * kept, and a second call makes it 0 and evicts it. When fetch is false the count only drops.
     * Missing entries give -1 and nothing is evicted.
     */
    public static void touch(String imgUrl, String awmRootPath, boolean fetch) {
        if(mode == 1) {
            if (fetch) {
                if (getRefCount(imgUrl, awmRootPath) == 0) {
                    evict(imgUrl, awmRootPath);
                } else if (release(imgUrl, awmRootPath) == 0) {
                    evict(imgUrl, awmRootPath);
                }
            } else {
                release(imgUrl, awmRootPath);
            }
        }
    }

    public static void evict(String imgUrl, String awmRootPath) {
        PendingTask pt = lookupEntry(imgUrl, awmRootPath);
        // Only existing, unpinned entries are removed.
        if ((pt == null || !pt.done) && pt != null) {
            // The entry's tag is the makeKey key it was stored under in putEntry, so this removes
            // that mapping.
            drawableMap.remove(pt.tag);

            pt.code = 0;
            pt.done = false;
            // The bitmap is recycled and every field is reset, so any holder of this PendingTask
            // sees an empty entry.
            GraphicsHelper.recycleBitmap(pt.payload);
            pt.payload = null;
            pt.tag = null;
        }
    }

    public static int release(String imgUrl, String awmRootPath) {
        PendingTask pt = lookupEntry(imgUrl, awmRootPath);
        return pt == null ? -1 : --pt.code;
    }

    public static InputStream openStream(String reference) {
        Object file = null;
        InputStream fis = null;
        try {
            // appMode 0 reads from assets; any other mode reads the filesystem, and only paths
            // that exist.
            if(AppManager.currentApp.appMode != 0){
                if (FileUtil.exists(reference)) {
                    file = FileUtil.open(reference);
                    fis = FileUtil.toStream(file);
                }
            } else {
                fis = PlatformUtil.openAssetStream(reference);
            }
            // Returns null for a missing file or asset, and for any Throwable.
            if (fis == null) {
                return null;
            }
        } catch (Throwable err) {
            err.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including when file is still null because nothing was opened.
            FileUtil.release(file);
        }
        return fis;
    }

    public static boolean usesDiskCache() {
        // True only in mode 1, the strong PendingTask cache.
        return ImageCache.mode == 1;
    }
}
