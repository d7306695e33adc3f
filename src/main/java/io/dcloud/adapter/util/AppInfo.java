/*
 * Caches app-wide handles taken from an Activity context in static fields, so other code can read
 * resources, assets and package info without a Context. init must run first: until then resources
 * is null and getResourceId returns 0.
 */
package io.dcloud.adapter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

public abstract class AppInfo
{
  static AssetManager assets = null;
  private static String packageName = null;
  public static PackageInfo packageInfo;
  public static Resources resources;
  static Bundle metaData = null;

  public static int getResourceId(String name, String type)
  {
    int i = 0;
    if (resources != null)
      i = resources.getIdentifier(name, type, packageName);
    return i;
  }

  public static String getString(int resId)
  {
    return resources.getString(resId);
  }

  /**
   * The context must be an Activity, because it is cast and stored in NetworkUtils.activity. If
   * the package lookup fails, the trace is printed and packageInfo keeps its previous value.
   */
  public static void init(Context context)
  {
    resources = context.getResources();
    NetworkUtils.activity = (Activity)context;
    NetworkUtils.appContext = NetworkUtils.activity.getApplicationContext();
    assets = context.getAssets();
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    try
    {
      packageName = applicationInfo.packageName;
      // Flag 1 is PackageManager.GET_ACTIVITIES, so the result also lists the app's activities.
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 1);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }
}
