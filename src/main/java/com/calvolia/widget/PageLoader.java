/*
 * Builds RemoteImage objects from a source string or an input stream. Each path first runs the
 * source through bindSource, which stores the resolved URL on the item, and then starts loading
 * with reloadImage, reload or loadStream. reuseOrLoad keeps an existing item when it already shows
 * the requested source; otherwise it touches the cache entry for the old URL and rebinds that same
 * item. release touches the cache in the same way and then disposes the item. The remaining static
 * methods forward to these under other names and overloads.
 */
package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.EventSink;
import com.calvolia.runtime.ImageCache;
import com.calvolia.runtime.StringUtil;
import java.io.InputStream;

public final class PageLoader {
    public static RemoteImage create() {
        return new RemoteImage();
    }

    /**
     * A target with a non-blank display URL is reused. If its display URL equals src, it is
     * returned untouched, so no reload happens. A different src first touches the cache entry for
     * the target's current URL and page name with true, then sets the new mode and listener and
     * rebinds and reloads in place. A null target or a blank display URL gets a fresh item from
     * loadWithListener.
     */
    public static RemoteImage reuseOrLoad(RemoteImage target, String src, EventSink listener, int flags) {
        if (target != null && !StringUtil.isBlank(target.getDisplayUrl())) {
            if (StringUtil.equal((Object) target.getDisplayUrl(), (Object) src)) {
                return target;
            }
            ImageCache.touch(target.getUrl(), target.getPageName(), true);
            target.setLoadMode(flags);
            target.listener = listener;
            bindSource(target, src);
            target.reloadImage();
            return target;
        }
        return loadWithListener(src, listener, flags);
    }

    public static RemoteImage loadFromStream(InputStream in, String src) {
        RemoteImage item = new RemoteImage();
        bindSource(item, src);
        item.loadStream(in);
        return item;
    }

    public static RemoteImage load(String src) {
        // Null sources, and sources that start with none of res:, /res or the image directory,
        // load with reload true; for example "res:a.png" loads with false.
        if (src == null || (!src.startsWith("res:") && !src.startsWith("/res") && !src.startsWith(ScreenConfig.imageDirectory))) {
            return loadWithReload(src, true);
        }
        return loadWithReload(src, false);
    }

    public static RemoteImage loadWithListener(String src, EventSink listener, int flags) {
        RemoteImage item = new RemoteImage();
        item.setLoadMode(flags);
        item.listener = listener;
        // An ActionItem listener is pointed at the new item before loading starts, so it already
        // holds the item that reports back to it.
        if (listener instanceof ActionItem) {
            ((ActionItem) listener).content = item;
        }
        bindSource(item, src);
        item.reloadImage();
        return item;
    }

    public static RemoteImage loadWithAlias(String src, String alias, EventSink listener) {
        RemoteImage item = new RemoteImage();
        item.alias = alias;
        item.listener = listener;
        bindSource(item, src);
        item.reloadImage();
        return item;
    }

    public static RemoteImage loadWithReload(String src, boolean reload) {
        RemoteImage item = new RemoteImage();
        bindSource(item, src);
        item.reload(reload);
        return item;
    }

    /**
     * Null is ignored. Otherwise the cache entry for the item's URL and page name is touched with
     * true before dispose, the same step reuseOrLoad takes before it rebinds.
     */
    public static void release(RemoteImage item) {
        if (item != null) {
            ImageCache.touch(item.getUrl(), item.getPageName(), true);
            item.dispose();
        }
    }

    // Relative sources get the application base prefixed; local, resource and absolute ones are used as given
    public static void bindSource(RemoteImage item, String src) {
        // Only the res:, /res, jsdata:, image directory and storage tests are prefix checks.
        // "apps/" and the root path match anywhere in the string, so "x/apps/y" is also kept as
        // given. The base comes from UiManager.dispatchToManager(1, 11, null, null) and is joined
        // as text, so "icons/a.png" becomes that base followed by "icons/a.png".
        String resolved = (StringUtil.isEmpty(src) || src.startsWith("res:") || src.startsWith("/res") || src.startsWith("jsdata:") || StringUtil.contains(src, "apps/") || src.startsWith(ScreenConfig.imageDirectory) || StringUtil.contains(src, ScreenConfig.rootPath) || StringUtil.isHttpUrl(src) || src.startsWith("/mnt/sdcard/") || src.startsWith("/HWUserData") || src.startsWith("/storage")) ? src : UiManager.dispatchToManager(1, 11, null, null) + src;
        item.setUrl(resolved);
    }

    public static RemoteImage reuse(RemoteImage target, String src) {
        // Reuse with no listener and load mode 0.
        return reuseOrLoad(target, src, null, 0);
    }

    // The other forms the callers use for the loads above.
    public static RemoteImage createRemoteImage() {
        return create();
    }

    public static RemoteImage loadImage(String src) {
        return load(src);
    }

    public static RemoteImage fetchImage(String src) {
        return load(src);
    }

    public static RemoteImage load(String src, EventSink listener, int flags) {
        return loadWithListener(src, listener, flags);
    }

    public static RemoteImage loadIcon(String src, EventSink listener, int flags) {
        return loadWithListener(src, listener, flags);
    }

    public static RemoteImage load(String src, String alias, EventSink listener) {
        return loadWithAlias(src, alias, listener);
    }

    public static RemoteImage load(InputStream in, String src) {
        return loadFromStream(in, src);
    }

    public static RemoteImage load(RemoteImage target, String src, EventSink listener, int flags) {
        return reuseOrLoad(target, src, listener, flags);
    }

    public static RemoteImage reload(RemoteImage target, String src, EventSink listener, int flags) {
        return reuseOrLoad(target, src, listener, flags);
    }

    public static RemoteImage reloadImage(RemoteImage target, String src, EventSink listener, int flags) {
        return reuseOrLoad(target, src, listener, flags);
    }

    public static RemoteImage reload(RemoteImage target, String src) {
        return reuse(target, src);
    }

    public static RemoteImage loadNamed(RemoteImage target, String src) {
        return reuse(target, src);
    }

    public static void releaseImage(RemoteImage item) {
        release(item);
    }
}
