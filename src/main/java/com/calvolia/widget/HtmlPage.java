/*
 * Header component as wide as the screen that holds a page's title and the resources named in its
 * document head. parseHead reads the Cache-Control and LastModify meta values and the title, while
 * collectStyles and collectInlineScripts walk the head's children. These two return inline style
 * or script text and queue linked files. Absolute script urls and style urls starting with "?" go
 * out as RequestTasks with the caller's ReceiveListener, so their content arrives later. Other
 * script sources build up in scripts, and style paths build up in cssFiles and loadedUrls.
 * onTouchEnd reacts to taps in the top-right corner and to pending notifications.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.MainApplication;
import com.calvolia.css.CssUtils;
import com.calvolia.display.ScreenConfig;
import com.calvolia.download.DownloadManager;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;

import xml.impl.dom.TableData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HtmlPage extends AbstractComponent
{
   public ToolBar titleBar;

   public String baseUrl;
   private String title;// 标题
   private String titleLabel;
   /**
    * The constructor's 3 * densityScale / 2 does not last, because acceptValue("") at the end of
    * the constructor recomputes this value from the font.
    */
   int titleOffsetX;
   public String path;
   public boolean backPending;
   /**
    * Script sources to load: relative src values in document order, followed by the page's own
    * path when it has inline or cached script.
    */
   public ArrayList scripts;
   /**
    * Style paths passed to loadLink, each recorded once; the list is created on first use.
    */
   public ArrayList cssFiles;
   /**
    * Order matters here: restoreLoadedUrls and addStyle move a url that is added again to the end
    * of this list.
    */
   public ArrayList loadedUrls;// 标记所有url所用
   long loadTime;
   /**
    * Set by parseHead from a Cache-Control meta tag; stays null until one is found.
    */
   public String cacheControl;
   public String lastModify;// 最后更新时间,用于缓存控制

   public static boolean initialized = false;

   public HtmlPage()
   {
      this.titleBar = null;
      this.baseUrl = "";
      this.title = "";
      this.titleLabel = "";
      this.titleOffsetX = 3 * ScreenConfig.densityScale / 2;
      this.backPending = false;
      this.scripts = new ArrayList();
      this.cssFiles = null;
      this.loadedUrls = null;
      this.loadTime = 0;
      this.cacheControl = null;
      this.lastModify = null;
      this.setX(0);
      this.setY(0);
      this.setWidth(ScreenConfig.screenWidth);
      this.setHeight(ScreenConfig.statusBarHeight);
      this.setFocusable(false);
      // Must run last, because it derives titleLabel and titleOffsetX from the component's font
      // and overwrites the offset set above.
      this.acceptValue("");
   }

   /**
    * A url starting with "?" is requested asynchronously and its content reaches listener later,
    * so null is returned. Any other url names a file of the app, whose text is returned.
    */
   private String loadScript(final ReceiveListener listener, final Object extElem,
         String url)
   {
      String content = null;
      // A "?" url is handed to UiManager as a RequestTask with caching and keep-alive turned off,
      // so content stays null on this path.
      if (url.startsWith("?"))
      {
         final RequestTask requestTask = RequestFactory
               .createTask(SettingsStore.accountAlias);
         requestTask.setName(url);
         requestTask.setCacheEnabled(false);
         requestTask.setKeepAlive(false);
         requestTask.setCallback(listener);
         requestTask.setTarget("_blank");
         requestTask.cacheControl = XmlUtil.getAttribute(extElem, "cache");
         UiManager.getInstance().navigate(requestTask);
      }
      else
      {
         // For any other url, the trimmed url string itself becomes the returned content.
         url = StringUtil.trimValue(url);
         content = url;
      }
      return content;
   }

   /**
    * Returns the text of every inline script child, each prefixed by a newline, unless the page's
    * scripts are cached. src attributes are handled in both cases.
    */
   public String collectInlineScripts(Object doc, ReceiveListener listener)
   {
      StringBuffer head = new StringBuffer();
      Object wrapper;
      String tagname;
      String scriptBody;
      String content;
      final int size = XmlUtil.getChildCount(doc);
      final HashMap jsmap = MscApplication.getJsCache();
      // The JS cache maps this page's path to a file name under the app's temp cache directory.
      boolean isjsCache = jsmap.containsKey(path);
      if (isjsCache)
      {
         // 判断JS缓存是否存在
         final String cachePath = ScreenConfig.tempDirPrimary
               + MainApplication.currentAppDir + "/" + ScreenConfig.cacheDir
               + (String) jsmap.get(path);
         boolean isjsCache_FLAG = false;
         try
         {
            // An IOException leaves the flag false, which is treated the same as a missing file.
            isjsCache_FLAG = FileUtil.exists(cachePath);
         }
         catch (final IOException e)
         {
            e.printStackTrace();
         }

         // A stale entry (file gone or blank path) is removed from the map and from the app's file
         // cache, so the inline text is collected again below.
         if (isjsCache_FLAG == false || StringUtil.isBlank(path))
         {
            jsmap.remove(path);
            AppManager.deleteFileCache(MainApplication.currentAppDir, path);
            isjsCache = false;
         }

      }
      for (int i = 0; i < size; ++i)
      {
         wrapper = XmlUtil.getChild(doc, i);
         tagname = XmlUtil.getTagName(wrapper);
         if (!"script".equals(tagname))
         {
            continue;
         }

         if (!isjsCache)
         {
            scriptBody = XmlUtil.getText(wrapper);
            if (!StringUtil.isEmpty(scriptBody))
            {
               head.append('\n').append(scriptBody);
            }
         }

         content = XmlUtil.getAttribute(wrapper, "src");
         if (content == null)
         {
            continue;
         }

         // Absolute urls are fetched asynchronously; the listener receives their content and they
         // are not added to scripts.
         if (StringUtil.isAbsoluteUrl(content))
         {
            final RequestTask task = RequestFactory
                  .createTask(SettingsStore.accountAlias);
            task.setName(content);
            task.setCacheEnabled(false);
            task.setKeepAlive(false);
            task.setCallback(listener);
            task.setTarget("_blank");
            task.cacheControl = XmlUtil.getAttribute(wrapper, "cache");
            UiManager.getInstance().navigate(task);
            continue;
         }
         this.scripts.add(content);
      }

      // The page path stands for the page's own inline scripts: it is added when they were cached
      // or have just been collected, and never for a blank path.
      if (!StringUtil.isBlank(this.path) && (isjsCache || head.length() > 0))
      {
         this.scripts.add(this.path);
      }

      return head.toString();
   }

   /**
    * Null or empty urls are ignored. Otherwise the sheet goes through loadLink, and any equal
    * entry met in loadedUrls is removed before the url is appended at the end.
    */
   public void addStyle(final ReceiveListener listener, final Object node, final String url)
   {
      if (StringUtil.isEmpty(url))
      {
         return;
      }
      this.loadLink(listener, node, url);
      if (this.loadedUrls == null)
      {
         this.loadedUrls = new ArrayList();
      }

      for (int i = 0; i < this.loadedUrls.size(); ++i)
      {
         if (url.equals(this.loadedUrls.get(i)))
         {
            this.loadedUrls.remove(i);
            continue;
         }

      }

      this.loadedUrls.add(url);
   }

   public void acceptValue(final String value)
   {
      this.title = value;
      // The label gets the screen width minus two bar heights, one square for each side: a
      // 480-wide screen with a 48 bar leaves 384 pixels before the ellipsis.
      this.titleLabel = TextWrapper.create().truncateWithEllipsis(this.title,
            ScreenConfig.screenWidth - ScreenConfig.statusBarHeight * 2, this.font, true,
            true, this.paint);

      // Centres the font within the bar height: a 48 bar with a font size of 24 gives 12.
      this.titleOffsetX = (ScreenConfig.statusBarHeight - GraphicsHelper
            .getFontSize(this.font)) / 2;

      // Keeps an attached ToolBar's text in step with the title.
      if (this.titleBar != null)
      {
         this.titleBar.acceptValue(value);
      }

   }

   /**
    * Reads only meta elements among the node's children; when several set the same http-equiv, the
    * last one wins.
    */
   public void parseHead(final Object node)
   {
      if (node == null)
      {
         return;
      }

      String cache_control = null;
      String lastModify = null;
      final TableData titleNode = XmlUtil.getChildElement(node, "title");
      final int size = XmlUtil.getChildCount(node);
      for (int i = 0; i < size; ++i)
      {
         final Object wrapperObject = XmlUtil.getChild(node, i);
         if ((!XmlUtil.isElement(wrapperObject)) || (!("meta"
               .equals(XmlUtil.getTagName(wrapperObject)))))
         {
            continue;
         }
         final String httpEquiv = XmlUtil.getAttribute(wrapperObject, "http-equiv");
         final String contentStr = XmlUtil.getAttribute(wrapperObject, "content");
         if ("Cache-Control".equals(httpEquiv))
         {
            cache_control = contentStr;
            this.cacheControl = cache_control;
            MscLogger.logDebug("meta cache_control is " + cache_control);
            continue;
         }

         if (!("LastModify".equals(httpEquiv)))
         {
            continue;
         }

         lastModify = contentStr;
         this.lastModify = lastModify;
         MscLogger.logDebug("meta LastModify is " + lastModify);
      }

      // A missing or empty title element leaves the current title untouched.
      if ((titleNode == null) || ("".equals(XmlUtil.getText(titleNode))))
      {
         return;
      }

      this.acceptValue(XmlUtil.getText(titleNode));
   }

   /**
    * Concatenates the text of style children with no separator and sends each link's href to
    * addStyle.
    */
   public String collectStyles(final Object doc, final ReceiveListener listener)
   {
      // Runs first so that the app's shared style urls are already in loadedUrls before this
      // page's links are appended after them.
      this.restoreLoadedUrls();
      final int size = XmlUtil.getChildCount(doc);
      final StringBuffer head = new StringBuffer();
      for (int i = 0; i < size; ++i)
      {
         final Object wrapper = XmlUtil.getChild(doc, i);
         final String tagname = XmlUtil.getTagName(wrapper);
         if ("style".equals(tagname))
         {
            if ((wrapper != null) && (!("".equals(XmlUtil.getText(wrapper)))))
            {
               head.append(XmlUtil.getText(wrapper));
            }
            continue;
         }
         if (!("link".equals(tagname)))
         {
            continue;
         }

         final String attrValue = XmlUtil.getAttribute(wrapper, "href");
         this.addStyle(listener, wrapper, attrValue);
      }

      return head.toString();
   }

   /**
    * A sheet is parsed and registered only when CssUtils has none for the path and loadScript
    * returns text. A "?" path yields null here, and its content goes to the listener instead.
    */
   protected void loadLink(final ReceiveListener listener, final Object node,
         final String path)
   {
      if (!(CssUtils.hasSheet(path)))
      {
         final String value = loadScript(listener, node, path);
         if (!(StringUtil.isEmpty(value)))
         {
            final Object doc = CssUtils.createSheet(null, null, null);
            CssUtils.loadInto(doc, value);
            CssUtils.putSheet(path, doc);
         }
      }

      if (this.cssFiles == null)
      {
         this.cssFiles = new ArrayList();
      }

      // cssFiles records each path once, even when its sheet was already registered.
      if (this.cssFiles.contains(path))
      {
         return;
      }

      this.cssFiles.add(path);
   }

   public String getTitle()
   {
      return title;
   }

   /**
    * 恢复样式表列表
    */
   public void restoreLoadedUrls()
   {
      // Without a current app, or when the app lists no CSS files, loadedUrls is left unchanged.
      if (AppManager.currentApp != null)
      {
         final ArrayList cacheFiles = AppManager.currentApp.getCssFiles();
         if (cacheFiles != null)
         {
            final int size = cacheFiles.size();
            if (this.loadedUrls == null)
            {
               this.loadedUrls = new ArrayList();
            }

            for (int i = 0; i < size; ++i)
            {
               final String url = (String) cacheFiles.get(i);
               // Removing the url before adding it moves an existing entry to the end, so
               // loadedUrls ends with the app's files in the app's order.
               if (this.loadedUrls.contains(url))
               {
                  this.loadedUrls.remove(url);
               }
               this.loadedUrls.add(url);
            }
         }
      }
   }

   /**
    * Taps count only when the component is decorated. The hit box is the statusBarHeight square at
    * the top-right corner, as passed to isInside. With a listener, a tap there reports action code
    * 11 and clears backPending. Without one, resetTransitions runs unless backPending is set.
    */
   @Override
   public void onTouchEnd(final int x, final int y)
   {
      if (!this.isDecorated())
      {
         return;
      }

      if (StringUtil.isInside(x, y,
            ScreenConfig.screenWidth - ScreenConfig.statusBarHeight, 0,
            ScreenConfig.statusBarHeight, ScreenConfig.statusBarHeight))
      {
         if (this.getClickListener() != null)
         {
            this.backPending = false;
            this.getClickListener().componentClick(this, x, y, 11);
         }
         else if (!(this.backPending))
         {
            UiManager.resetTransitions();
            this.backPending = false;
         }

      }
      else if (FrameManager.getInstance().pageState != null)
      {
         // A tap outside the hit box while pageState has pending entries sends command 39 and
         // lowers both the unread count and pendingCount by one. DownloadManager.busy is cleared
         // once pendingCount reaches zero.
         if (FrameManager.getInstance().pageState.pendingCount > 0)
         {
            UiManager.getInstance().commandProcessor.processCmd(null, (byte) 39, null);
            InfoCenterScreen.addUnreadCount(-1);
            FrameManager.getInstance().pageState.pendingCount--;
            if (FrameManager.getInstance().pageState.pendingCount != 0)
            {
               return;
            }

            DownloadManager.busy = false;
         }
         else if ((InfoCenterScreen.unreadCount > 0)
               && (!(InfoCenterScreen.refreshPending))
               && (FrameManager.getCurrentFrame().transitionType != 6))
         {
            // With nothing pending, unread messages bring up the screen layout, unless a refresh
            // is pending or the frame's transitionType is 6.
            FrameManager.getInstance().showScreenLayout();
         }
      }
   }

   /**
    * Drops the title bar reference after the superclass has released its own state.
    */
   @Override
   public void dispose()
   {
      super.dispose();
      this.titleBar = null;
   }
}
