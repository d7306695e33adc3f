/*
 * Base PageHandler that starts enabled and takes its page name from MainApplication.currentAppDir
 * as read at construction; setPageName replaces that name later. Its lifecycle and event hooks do
 * nothing, so subclasses override only the hooks they need.
 */
package com.calvolia.widget;

import com.calvolia.callback.MainApplication;

public abstract class AbstractPage implements PageHandler
{
   boolean enabled;
   private String pageName = null;

   public AbstractPage()
   {
      this.enabled = true;
      this.pageName = MainApplication.currentAppDir;
   }

   @Override
   public void onShow()
   {
   }

   @Override
   public void dispatchEvent(final byte type)
   {
   }

   @Override
   public boolean filterEvent(final boolean filterPage, final Page evt)
   {
      // The caller's flag is passed straight back and evt is never read.
      return filterPage;
   }

   public String getPageName()
   {
      return this.pageName;
   }

   public boolean getEnabled()
   {
      return this.enabled;
   }

   public void setEnabled(final boolean enabled)
   {
      this.enabled = enabled;
   }

   public void onPause()
   {
   }

   public void onResume()
   {
   }

   public void onAttached(final BasePage page)
   {
   }

   public void refreshLayout()
   {
   }

   public void releaseCache(final byte type)
   {
   }

   public void setPageName(final String name)
   {
      this.pageName = name;
   }
}
