package com.calvolia.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.a.b.b.c_2;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;

/**
 * 接收 安装/卸载 应用广播 
 */
public class PackageReceiver extends BroadcastReceiver {
	/**
	 * One listener at a time: each addBackListener call overwrites all four fields, so only the
	 * latest processor is ever called back.
	 */
	static c_2 backData = null;
	static BackProcessor backProcessor = null;
	static String targetPackage = null;
	static boolean waitForInstall = false;
	private static Context registeredOn;
	
	/**
	 * 根据apk文件路径获取apk的名称
	 */
	public static String getApkLabel(String apkpath){
		PackageManager pm = MscMain.getActivity().getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
		if (null != packageInfo) {
			packageInfo.applicationInfo.sourceDir = apkpath;
			packageInfo.applicationInfo.publicSourceDir = apkpath;
			return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
		}
		return null;
    }

	/**
	 * The package name the apk file at apkpath installs as, or null.
	 */
	public static String getApkPackageName(String apkpath){
		PackageInfo packageInfo = MscMain.getActivity().getPackageManager().getPackageArchiveInfo(apkpath, 0);
		return packageInfo == null ? null : packageInfo.packageName;
	}
	
	/**
	 * 判断指定包名的应用是否安装或卸载
	 * @param processor      处理器
	 * @param data           回调数据
	 * @param packageName    指定包名
	 * @param isInstall      true 安装  false  卸载
	 */
	public static void addBackListener(BackProcessor processor,c_2 data,String packageName,boolean isInstall){
		backData = data;
		backProcessor = processor;
		targetPackage = packageName;
		waitForInstall = isInstall;
		// From SDK 26 a manifest receiver no longer gets these broadcasts; one registered at run time does.
		Context app = MscMain.getActivity().getApplicationContext();
		if (android.os.Build.VERSION.SDK_INT >= 26 && registeredOn != app) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			app.registerReceiver(new PackageReceiver(), filter);
			registeredOn = app;
		}
		MscLogger.log("dev", "dev PackageReceiver addBackListener 设置完成");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// waitForInstall picks the single broadcast action this receiver reacts to; the other
		// action is ignored until the listener is set again.
		if(waitForInstall && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			// The data string has the form "package:<name>", hence the prefix added before
			// comparing.
			String packageName = intent.getDataString();
			if(null != backProcessor && packageName.equals("package:" + getApkPackageName(targetPackage))){
				backProcessor.processBack(backData);
			}
		}
		
		// For removal, targetPackage is compared directly as a package name, with no apk lookup.
		if(!waitForInstall && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
			String packageName = intent.getDataString();
			if(null != backProcessor && packageName.equals("package:" + targetPackage)){
				backProcessor.processBack(backData);
			}
		}
	}
}
