/*
 * Static helpers give the rest of the app device, storage, network and locale facts, and launch
 * system viewers, the camera, the picture editor and the barcode scanner. init(Activity) must run
 * first. It stores the activity in applicationInstance, which many methods dereference, and reads
 * the SDK level, model, brand, orientation constants and display density. initRootDisk sets
 * rootDisk, which iniRootPath, getFreeSpace, checkSDCard and copyFile2ShareDir build paths on.
 * Telephony identity is read once by initGsmCdmaCell into static fields, guarded by netWorkInited;
 * getCellID and getLac then refresh cell values from the stored GsmCellLocation, while one
 * MediaRecorder and the eventLock monitor are shared across calls.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;

import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.service.MyPhoneStateListener;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.d.telephony.TelephonyInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class PlatformInfo {
	
	/**
	 * Values for osType. init picks one by exact match on Build.MODEL, and isOMS treats the three
	 * OMS codes as a single group.
	 */
	public static final int	OSTYPE_ANDROID			= 0;
	
	public static final int OSTYPE_OMS20			= 1;
	
	public static final int OSTYPE_OMS15			= 2;			
	
	public static final int OSTYPE_OMS10			= 3;			
	
	public static final int OSTYPE_LEOS10			= 4;		
	
	/**
	 * API-level numbers compared against androidSdkVersion; for example, initOrientation switches
	 * behaviour at GINGERBREAD (9).
	 */
	public static final int BASE = 1;
	public static final int BASE_1_1 = 2;
	public static final int CUPCAKE = 3;
	public static final int DONUT = 4;
	public static final int ECLAIR = 5;
	public static final int ECLAIR_0_1 = 6;
	public static final int ECLAIR_MR1 = 7;
	public static final int FROYO = 8;
	public static final int GINGERBREAD = 9;
	public static final int GINGERBREAD_MR1 = 10;
	public static final int HONEYCOMB = 11;
	public static final int HONEYCOMB_MR1 = 12;
	public static final int HONEYCOMB_MR2 = 13;
	
	public static final String ApplicationPath 		= "Digital Heaven\\Mkey3G\\apps\\";
	
	public final static String	EXTRA_URL			= "URL";
	public final static String	HIDE_TITLE			= "HIDE_TITLE";
	public final static String	GBK_DECODE			= "GBK_DECODE";
	
	public final static String TYPE                      = "type";
	public final static String PHOTO_SIZE                = "photoSize";
	public final static String PHOTO_QUALITY             = "photoQuality";
	public final static String IS_USE_QUALITY            = "isUseQuality";
	public static int sensor = 2;
	public static boolean netWorkInited = false;
	/**
	 * The default of 2 is also the fallback init uses when Build.VERSION.SDK does not parse as an
	 * integer.
	 */
	public static int androidSdkVersion = 2;

	public static boolean isBootStart = false;
	public static String androidModel = null;
	public static String androidBrand = "Android";
	/**
	 * Always ends with "/" (see initRootDisk), so other paths are built by plain concatenation
	 * such as rootDisk + "files/".
	 */
	public static String rootDisk = "/sdcard/";
	
	/**
	 * Set by init and cleared by finishApplication; methods that use it without a null check need
	 * init to have run and the app not yet finished.
	 */
	public static Activity applicationInstance = null;
	public static float density = 1.0f;
	public static float fontDensity = 1.0f;
	public static String sysLanguage = "";
	public static String sysLanguageCountry = "";
	
	/**
	 * Last cell id and area code stored by updateCidLac: empty before the first GSM read, null
	 * while airplane mode is on.
	 */
	private static String cellID = "";
	
	private static String lac = "";

	public static String mnc = null;
	public static String mcc = null;
    
	public static String imei;
	public static String imsi;
	public static String phone_platform;
	/**
	 * Orientation constants chosen by initOrientation; sensor-based variants on API 9 and later.
	 */
	public static int portrait;
	public static int landscape;
	public static boolean audioEnable = true; 
	public static boolean videoEnable = true; 
	public static boolean photoEnable = true;
	public static String dot                = ".";
	public static String audioType          = "3gp";
	public static String photoType          = "jpg";
	public static String videoType_3gp      = "3gp";
	public static String videoType_mp4      = "mp4";
	
	
	/**
	 * Created at most once by initPhoneStateListener; getBsss only posts its request while this is
	 * still null.
	 */
	static PhoneStateListener  MyListener=null;
	static final String DATA_DIR                     = "data";
	/**
	 * Captured by initGsmCdmaCell only when the radio reports a GsmCellLocation; while null,
	 * updateCidLac leaves cellID and lac untouched.
	 */
	private static GsmCellLocation gsmCellLocation   = null;
	/**
	 * Settings.System key read by initGsmCdmaCell; its value is matched against the gsm, cdma and
	 * none constants below to choose how identity is read.
	 */
	static final String DEFAULT_DATA_NETWORK = "default_data_network";
	static final String GSM_DATA_NETWORK = "gsm";
	static final String CDMA_DATA_NETWORK = "cdma";
	static final String NONE_DATA_NETWORK = "none";
	static final String SAVED_DATA_NETWORK= "saved_data_network";
	public static String defaultDataNetwork = GSM_DATA_NETWORK;
	
	/**
	 * The single recorder behind handleAudioOperation; starting a new recording releases any
	 * previous one, so at most one is alive.
	 */
	static MediaRecorder mediaRecorder;
	
	public static final byte APPSTOREMODE_JAR = 0;
	public static final byte APPSTOREMODE_FS = 2;
	public static int osType = OSTYPE_ANDROID;
	public static boolean hasUMeng = false;
	public static final String FILE_NAME = "filename";
	
	private static String pushUserName = "";
	
	/**
	 * Layout offsets returned by the getInput* methods; they change from their defaults only for
	 * model names starting with "oms" (and "qsd" for height).
	 */
	private static int inputTop = 0;
    private static int inputHeight = 0;
    private static int intputWidht = 0;
    private static int intputLeft = 0;
    public static String signalDbm = "";
    
	/**
	 * Filled once by initSafeApp with fully qualified activity class names.
	 */
	public static Vector safeApp;
	
	/**
	 * Monitor shared by lock, unLock and getBsss for the post-and-wait handshake.
	 */
	protected static Object eventLock = new Object();
	
	public static void callTelephone(String num){
		PlatformUtil.openUrlOrDial(num);
	}
	
	/**
	 * The scanner activity is resolved reflectively, so a missing class makes this a no-op. Its
	 * static getInstance result, when non-null, gets close called with itself as the argument.
	 */
	public static void cancelScan(){
		Class cla = PlatformUtil.classForName("com.calvolia.adapter.barcode.CaptureActivity");
		if(cla!=null){
			Object ob = PlatformUtil.invokeStaticMethod(cla,"getInstance",null,null);
			if(ob!=null){
				PlatformUtil.invokeMethod(ob,"close",new Class[]{Object.class},new Object[]{ob});
			}
		}
	}	
	
	/**
	 * True when external storage reports mounted, or otherwise when rootDisk itself is writable,
	 * e.g. when rootDisk was moved under /data by initRootDisk.
	 */
	public static boolean checkSDCard(){
		boolean existsSDCard = false;
		String sdCard = android.os.Environment.getExternalStorageState();
		if (sdCard.equals(android.os.Environment.MEDIA_MOUNTED)) {
			existsSDCard = true;
		} else {
			File dir = new File(PlatformInfo.rootDisk);
			if (dir.canWrite()) {
				existsSDCard = true;
			}
		}
		return existsSDCard;
	}
	/**
	 * Only acts when rootDisk is under /data; other paths come back unchanged. It first deletes
	 * rootDisk + "files/", then streams src in 10 KB chunks through openFileOutput and returns the
	 * target path. Example: rootDisk "/data/data/pkg/", src ".../a.pdf" gives name "a.pdf" and
	 * target "/data/data/pkg/files/a.pdf". On IOException the original src is returned.
	 */
	private static String copyFile2ShareDir(String src) {
		if(!rootDisk.startsWith("/data")){
			return src;
		}
		try {
			String name = src.substring(src.lastIndexOf('/') + 1);
			String tempPath = rootDisk + "files/";
			
			if(FileUtil.exists(tempPath)){
				FileUtil.delete(tempPath);
			}
			String target = rootDisk + "files/" + name;
			// The output stream is opened before the try, so the nested finally closes it even
			// when closing the input stream throws.
			FileOutputStream out = applicationInstance.openFileOutput(name,Context.MODE_PRIVATE);
			InputStream in = null;
			try {
				in = FileUtil.openInputStream(FileUtil.getFile(src));
				byte[] buff = new byte[10 * 1024];
				int read = 0;
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					out.close();
				}
			}
			MscLogger.log("data","successful srcPath："+src);
			return target;
		} catch (IOException ex) { ex.printStackTrace(); }
		return src;
	}
	
	/**
	 * Divides by 1024 at most twice with integer truncation and returns {number, unit}. Example:
	 * 5,500,000 bytes becomes 5371 KB, then 5 MB, giving {"5","MB"}. Values of 1024 MB or more
	 * stay in MB and are formatted by DecimalFormat with the default locale's grouping, e.g. 2048
	 * becomes "2,048".
	 */
	static String[] filesize(long bytes){
		String unit = "";
		long r = bytes;
		if (r >= 1024) {
			unit = "KB";
			r = r / 1024;
			if (r >= 1024) {
				unit = "MB";
				r = r / 1024;
			}
		}
		String number = new DecimalFormat().format(r);
		return new String[]{number,unit};
	}
	
	/**
	 * Each step has its own try, so a failed temp-directory delete still lets the activity finish
	 * and the reference be cleared.
	 */
	public static void finishApplication(){
		try {
			FileUtil.delete(com.calvolia.display.ScreenConfig.tempPath);
		} catch (Exception e) {e.printStackTrace();}
		
		try {
			if(applicationInstance != null){
				applicationInstance.finish();
			}
			applicationInstance = null;
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Returns only the number part of filesize, so the unit (KB or MB) is dropped.
	 */
	private static String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return filesize(mi.availMem)[0];
	}
		
	/**
	 * Only runs while an activity exists and the phone-state listener has not been created. The
	 * calling thread then blocks on eventLock with no timeout until some unLock call notifies it.
	 */
	public static void getBsss(){
		if (applicationInstance != null) {
			if(MyListener == null){			
				try {
					// wakes any waiter, posts the request and blocks until it is answered (posted
					// under the lock, so the answer cannot come before the wait)
					unLock("listener");
					synchronized (eventLock) {
						PlatformUtil.sendMessageZero(new PhoneInfoCallback(),null);	
						// lock re-enters the monitor already held here; wait releases it, which
						// lets the responder acquire it and notify.
						lock("listener");				
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}	
			}
		}
	}
		
	/**
	 * A networkState of 1 is reported as "WIFI"; otherwise the SIM operator code read by
	 * initGsmCdmaCell, or "" if none was read.
	 */
	public static String getCarrier(){
		if(HttpHelper.networkState != 1){
			if(APNManager.networkOperator == null) return  "";
			return  APNManager.networkOperator;
		}else{
			return "WIFI";
		}
	}
	
	/**
	 * Reads telephony identity lazily on first use, then refreshes from the stored cell location;
	 * returns null while airplane mode is on.
	 */
	public static String getCellID(){
		if(!netWorkInited){
			initGsmCdmaCell();
		}
		updateCidLac();
		return cellID;
	}
	
	/**
	 * Returns the Wi-Fi signal level as a decimal string, or "" when there is no activity or any
	 * exception occurs.
	 */
	public static String getCurrentRssi(){
		String res="";
		if(applicationInstance!=null){
			WifiManager wifimanager=null;
			WifiInfo winfo=null;
			try {
				wifimanager=(WifiManager) applicationInstance.getSystemService(Activity.WIFI_SERVICE);
				winfo=wifimanager.getConnectionInfo();
				res=Integer.toString(winfo.getRssi());
			} catch (Exception e) {		
				e.printStackTrace();
				MscLogger.log("PlatformInfo", "打印出异常了");
			}						
		}
		return res;
	}
	
	/**
	 * Returns available kilobytes on the file system holding rootDisk. Example: 4096-byte blocks
	 * with 262,144 available gives 262,144 × 4096 / 1024 = 1,048,576 KB. Multiplication comes
	 * before division, in long arithmetic.
	 */
	public static long getFreeSpace(){
		File sdcardDir = new File(rootDisk);
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		long ti = blockSize * blockCount/1024;
		MscLogger.logDebug("总空间:"+ti+"KB"+"="+ti/1024+"M");
		long tk = availCount * blockSize/1024;
		MscLogger.logDebug("剩余空间:"+blockSize+",block数目:"
					+blockCount+",总大小:"+
				tk+"KB"+"="+tk/1024+"M");
		return tk ;
	}
	
	/**
	 * Models starting with "oms" give 1 and "qsd" give -6; any other model returns the stored
	 * value, initially 0.
	 */
	public static int getInputHeight(){
		if(androidModel != null && androidModel.toLowerCase().startsWith("oms")){
			inputHeight = 1;
		} else if(androidModel != null && androidModel.toLowerCase().startsWith("qsd")){
			inputHeight = -6;
		}

		return inputHeight;
	}
	
	public static int getInputLeft(){
		if(androidModel != null && androidModel.toLowerCase().startsWith("oms")){
			intputLeft = 0;
		} 
		return intputLeft;
	}

	public static int getInputTop(){
		if(androidModel != null && androidModel.toLowerCase().startsWith("oms")){
			inputTop = -3;
		} 

		return inputTop;
	}

	public static int getInputWidth(){
		if(androidModel != null && androidModel.toLowerCase().startsWith("oms")){
			intputWidht = 1;
		} 
		return intputWidht;
	}
	
	public static String getLac(){
		if(!netWorkInited){
			initGsmCdmaCell();
		}
		updateCidLac();
		return lac;
	}
	
	public static String getMIMEType(String file){
		String type = "";
		String fileName = file.substring(file.lastIndexOf(".")+1,file.length()).toLowerCase();
		if (fileName.equals("m4a") || 
				fileName.equals("mp3") || 
				fileName.equals("mid") ||
				fileName.equals("xmf") || 
				fileName.equals("ogg") || 
				fileName.equals("wav") || 
				fileName.equals("amr")) {
			return "audio/mpeg"; 
		} else if (fileName.equals("3gp") ||
				fileName.equals("mp4")) {
			type = "video"; 
		} else if (fileName.equals("jpg") || 
				fileName.equals("gif") || 
				fileName.equals("png") || 
				fileName.equals("jpeg") || 
				fileName.equals("bmp")) {
			type = "image";
		} else if(fileName.equals("apk")){ 
			type = "application/vnd.android.package-archive"; 
		} else if(fileName.equals("xml") || 
				fileName.equals("htm") ||
				fileName.equals("html") ||
				fileName.equals("txt")){
			type = "text"; 
		} else if(fileName.equals("xls") || 
				fileName.equals("xlsx")){
			return "application/vnd.ms-excel"; 
		} else if(fileName.equals("ppt") || 
				fileName.equals("pptx")){
			return "application/vnd.ms-powerpoint"; 
		} else if(fileName.equals("doc") || 
				fileName.equals("docx")){
			return "application/msword"; 
		} else if(fileName.equals("pdf")){
			return "application/pdf"; 
		} else if(fileName.equals("zip")){
			return "application/zip"; 
		} else if(fileName.equals("rar")){
			return "application/x-rar-compressed"; 
		} else {
			type = "*"; 
		}
		if (fileName.equals("apk")) {
			return type;
		} else {
			type += "/*"; 
		}
		return type;
	}
	
	/**
	 * Returns {total, used, free} as whole numbers taken from the filesize strings, with used =
	 * total - free. Returns null when there is no activity or a value fails to parse.
	 */
	public static String [] getMemoryInfo(){
		if (applicationInstance != null) {
			String[] memory = new String[3];
			String totalMemory = getTotalMemory(applicationInstance);
			String freeMemory = getAvailMemory(applicationInstance);
			try {
				double total = Double.parseDouble(com.calvolia.runtime.StringUtil.toNumberString(totalMemory));
				double free = Double.parseDouble(com.calvolia.runtime.StringUtil.toNumberString(freeMemory));
				double used = total-free;
				String totalStr = Integer.toString((int)total);
				String usedStr = Integer.toString((int)used);
				String freeStr = Integer.toString((int)free);
				memory[0] = totalStr;
				memory[1] = usedStr;
				memory[2] = freeStr;
				return memory;
			} catch (Exception e) { 	
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Unlike getCarrier, an empty or missing operator gives null rather than "".
	 */
	public static String getNetworkCarrier(){
		if(APNManager.networkOperator == null || APNManager.networkOperator.equals("")){
			return null;
		}else{
			return  APNManager.networkOperator;
		}
	}

	public static void getPhoneInfo(){
   		   	   			
	}
	
	
	/**
	 * Pipe-joined device descriptor in the fixed order platform, SDK level, two ScreenConfig
	 * versions, brand, model, e.g. "Android|10|…|…|brand|model".
	 */
	public static String getPhoneModel(){
		StringBuffer phone = new StringBuffer();
		phone.append("Android");
		phone.append('|').append(androidSdkVersion);
		phone.append('|').append(com.calvolia.display.ScreenConfig.BIZ_VERSION);
		phone.append('|').append(com.calvolia.display.ScreenConfig.DATA_VERSION);
		phone.append('|').append(androidBrand);
		phone.append('|').append(com.calvolia.display.ScreenConfig.deviceModel);
		return phone.toString();
	}
	
	public static String getPushUserName(){
		return pushUserName;
	}
	
	public static String getSignalDbm(){
		return signalDbm;
	}
	
	/**
	 * The returned array is never null, but its three entries stay null when external storage is
	 * not mounted or parsing fails. Total and free come from filesize number parts.
	 */
	public static String [] getSDcardInfo(){
		String[] memory = new String[3];
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			Environment.getExternalStorageDirectory().getAbsolutePath();
			File sdcardDir = new File(path.getPath());
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			String[] totalInfo = filesize(blockSize * blockCount);
			String[] freeInfo = filesize(availCount * blockSize);
			try {
				double total = Double.parseDouble(com.calvolia.runtime.StringUtil.toNumberString(totalInfo[0]));
				double free = Double.parseDouble(com.calvolia.runtime.StringUtil.toNumberString(freeInfo[0]));
				double used = total-free;
				String totalStr = Integer.toString((int)total);
				String usedStr = Integer.toString((int)used);
				String freeStr = Integer.toString((int)free);
				memory[0] = totalStr;
				memory[1] = usedStr;
				memory[2] = freeStr;
			} catch (Exception e) { 
				e.printStackTrace();
			}	
		}
		return memory;
	}

	
	/**
	 * Also caches the language code in sysLanguage as a side effect.
	 */
	public static String getSysLanguage() {
		Locale local = Locale.getDefault();
		sysLanguage = local.getLanguage();
		return sysLanguage;
	}
	
	public static String getSysLanguageCountry(Context context) {
		sysLanguageCountry = context.getResources().getConfiguration().locale.getCountry();
		return sysLanguageCountry;
	}
	
	/**
	 * Reads the first line of /proc/meminfo and takes its second whitespace-separated field as
	 * kilobytes. Example: "MemTotal: 2048000 kB" gives 2,097,152,000 bytes, which filesize turns
	 * into "2,000" (MB). On IOException the value stays 0.
	 */
	private static String getTotalMemory(Context context) {
		String meminfoPath = "/proc/meminfo";
		String firstLine="";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(meminfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			firstLine=reader.readLine();
			String[] fields = firstLine.split("\\s+"); 
			initial_memory = Long.valueOf(fields[1]).longValue() * 1024;  
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return filesize(initial_memory)[0];  
	}
	
	public static String getWiFiMAC(){
		if(applicationInstance!=null){
			WifiManager wifi=(WifiManager) applicationInstance.getSystemService(Activity.WIFI_SERVICE);
			WifiInfo info =wifi.getConnectionInfo();
			return info.getMacAddress();
		}
		return "";
	}
	
	/**
	 * Any op other than "start" stops the recording. Start returns "0" on success, or "-1" after
	 * releasing the recorder on any failure; stop returns null.
	 */
	public static Object handleAudioOperation(BackProcessor call,String op, String file, String format){
		if(op.equals("start")){
			try { 
				releaseRecorder();
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mediaRecorder.setOutputFile(file);
				// getFreeSpace is in KB, so multiplying by 1024 caps the recording at the free
				// bytes on rootDisk's volume.
				mediaRecorder.setMaxFileSize(getFreeSpace() * 1024);
				mediaRecorder.setOnInfoListener(new StorageFullListener());
				mediaRecorder.prepare();
				mediaRecorder.start();
				return "0";
			} catch (Exception ex) {
				ex.printStackTrace();
				MscLogger.log("PlatformInfo", "maybe no RECORD_AUDIO permission");
				releaseRecorder();
				return "-1";
			}		
		} else {
			try {
				// Nulling the field after release makes the finally's releaseRecorder a no-op; if
				// stop throws, the finally still releases the recorder.
				if (mediaRecorder != null) {
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				releaseRecorder();
			}
			return null;
		}
	 }

	private static void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * The four lists must hold only Strings. A typed toArray stores each element into a String[]
	 * and throws on any other type; that is caught here and returns false. True means the editor
	 * activity was started.
	 */
	public static boolean handlePicedit(ArrayList src,ArrayList wid,ArrayList hei,ArrayList action){
	    try {
	        Intent intent = new Intent(MscMain.getActivity(), PicEditActivity.class);
	        String[] srcArr = (String[])src.toArray(new String[src.size()]);
	        String[] widArr = (String[])wid.toArray(new String[wid.size()]);
	        String[] heiArr = (String[])hei.toArray(new String[hei.size()]);
	        String[] actionArr = (String[])action.toArray(new String[action.size()]);
	        
	        intent.putExtra("src", srcArr);
	        intent.putExtra("wid", widArr);
	        intent.putExtra("hei", heiArr);
	        intent.putExtra("action", actionArr);
	        MscMain.getActivity().startActivity(intent);
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	
	
	/**
	 * Must follow initRootDisk and may default hardwareModel to "msc3". Example: rootDisk
	 * "/sdcard/" gives rootPath "/sdcard/msc3/", tempPath "/sdcard/msc3/data/temp/" and
	 * downloadDir "/sdcard/msc3DOWNLOAD/". rootPath is also saved under the preference key
	 * "SysParamDIR".
	 */
	public static void iniRootPath() {
		if(com.calvolia.display.ScreenConfig.hardwareModel == null) {
			com.calvolia.display.ScreenConfig.hardwareModel = "msc3";
		}
		com.calvolia.display.ScreenConfig.rootPath = rootDisk + com.calvolia.display.ScreenConfig.hardwareModel +"/";
		PlatformUtil.savePreferenceString("SysParamDIR",com.calvolia.display.ScreenConfig.rootPath);
		com.calvolia.display.ScreenConfig.tempPath = com.calvolia.display.ScreenConfig.rootPath + "data/temp/";
		com.calvolia.display.ScreenConfig.appsPath = com.calvolia.display.ScreenConfig.rootPath + "apps/";
		com.calvolia.display.ScreenConfig.imageRoot = com.calvolia.display.ScreenConfig.rootPath + "CACHE/";
		com.calvolia.display.ScreenConfig.appCachePath = com.calvolia.display.ScreenConfig.rootPath + "CACHE2/";
		com.calvolia.display.ScreenConfig.downloadCachePath = com.calvolia.display.ScreenConfig.rootPath + "CacheDownloader/";
		com.calvolia.settings.SettingsStore.downloadDir = rootDisk + com.calvolia.display.ScreenConfig.hardwareModel +"DOWNLOAD/";
		com.calvolia.display.ScreenConfig.appsDataPath = com.calvolia.display.ScreenConfig.rootPath + "data/apps/";
		MscLogger.logAtLevel("PlatfomInfo"," system root dir ------------------ "
									+ com.calvolia.display.ScreenConfig.rootPath,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system temp dir ------------------ "
									+ com.calvolia.display.ScreenConfig.tempPath,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system global path --------------- "
									+ com.calvolia.display.ScreenConfig.appsPath,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system cache path ---------------- "
									+ com.calvolia.display.ScreenConfig.imageRoot,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system download path-------------- "
									+ com.calvolia.display.ScreenConfig.downloadCachePath,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system download cache path-------- "
									+ com.calvolia.display.ScreenConfig.rootPath,"I");
		MscLogger.logAtLevel("PlatfomInfo"," system apps data path------------- "
									+ com.calvolia.display.ScreenConfig.appsDataPath,"I");
		
	}
	
	/**
	 * Must run before most other methods, since it sets applicationInstance and androidModel,
	 * which initGsmCdmaCell dereferences. It also sets the SDK level that initOrientation reads,
	 * so that order matters here.
	 */
	public static void init(Activity act) {
		applicationInstance = act;
		androidSdkVersion = com.calvolia.runtime.StringUtil.parseInt(Build.VERSION.SDK,2);
		androidModel = Build.MODEL;
		androidBrand = Build.BRAND;
		if("OMAP_SS".equals(androidModel)){
			osType = OSTYPE_OMS20;
		}else if("OMS1_5".equals(androidModel)){
			osType = OSTYPE_OMS15;
		}else if("generic".equals(androidModel)){
			osType = OSTYPE_OMS10;
		}
		
		initOrientation();
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		density = dm.density;
		fontDensity = dm.density;
	}
	
	/**
	 * Runs once per process, guarded by netWorkInited. A missing setting counts as gsm. Every
	 * branch reads IMEI, IMSI and SIM operator, and GSM paths also keep a GsmCellLocation. At the
	 * end, null identifiers become "" so callers can log and compare them.
	 */
	public static void initGsmCdmaCell(){	
		if (netWorkInited) {
			return;
		}
		defaultDataNetwork = Settings.System.getString(applicationInstance.getContentResolver(),
									 DEFAULT_DATA_NETWORK);
		if(defaultDataNetwork == null){
			defaultDataNetwork = GSM_DATA_NETWORK;
		}

		MscLogger.log("DefaultDataNetwork：",defaultDataNetwork);
    	if(CDMA_DATA_NETWORK.equals(defaultDataNetwork)){
			try {				
	        	TelephonyManager tm = (TelephonyManager)applicationInstance.
	                    getSystemService(Context.TELEPHONY_SERVICE);
	        	imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
				APNManager.networkOperator = tm.getSimOperator();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else if(GSM_DATA_NETWORK.equals(defaultDataNetwork)){
			TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = tm.getPhoneType();
			// Only this model checks the phone type and may read identity from the "phone2" system
			// service instead of the standard TelephonyManager.
			if (androidModel.equals("XT800")) {
				try {
					// dual-mode handset: a non-GSM primary radio is read through the "phone2" service
					if (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_NONE) {
						TelephonyInfo telephonyInfo = (TelephonyInfo) applicationInstance.getSystemService("phone2");
						if (telephonyInfo != null) {
							imei = telephonyInfo.getDeviceId();
							imsi = telephonyInfo.getSubscriberId();

							if (telephonyInfo.getCellLocation() instanceof GsmCellLocation) {
								gsmCellLocation = (GsmCellLocation) telephonyInfo.getCellLocation();
							}
							APNManager.networkOperator = telephonyInfo.getSimOperator();
						}
					} else {
						imei = tm.getDeviceId();
						imsi = tm.getSubscriberId();
						if (tm.getCellLocation() instanceof GsmCellLocation) {
							gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
						}
						APNManager.networkOperator = tm.getSimOperator();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					CellLocation location = tm.getCellLocation();
					if (location instanceof GsmCellLocation) {
					    gsmCellLocation = (GsmCellLocation)location;
					}
					imei = tm.getDeviceId();
					imsi = tm.getSubscriberId();
					APNManager.networkOperator = tm.getSimOperator();
				} catch (Exception e) {
					e.printStackTrace();
					MscLogger.log("BaiduGpsManager","maybe no ACCESS_FINE_LOCATION permission");
				}
			}
		}else if(NONE_DATA_NETWORK.equals(defaultDataNetwork)){
	        // "none" is rewritten to gsm so later readers of defaultDataNetwork see gsm.
	        defaultDataNetwork = GSM_DATA_NETWORK;

	        TelephonyManager tm = (TelephonyManager)applicationInstance.
	                                          getSystemService(Context.TELEPHONY_SERVICE);
	        imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
			APNManager.networkOperator = tm.getSimOperator();
			if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM){
				try {
					// A non-GSM location throws ClassCastException here; it is caught, and
					// gsmCellLocation stays null.
					gsmCellLocation = (GsmCellLocation)tm.getCellLocation();
				} catch (Exception e) {
					e.printStackTrace();
					MscLogger.log("BaiduGpsManager","maybe no ACCESS_FINE_LOCATION permission");
				}
	        }
		}else{
			try {				
	        	TelephonyManager tm = (TelephonyManager)applicationInstance.
	                    getSystemService(Context.TELEPHONY_SERVICE);
	        	imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
				APNManager.networkOperator = tm.getSimOperator();
				tm.getNetworkType();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(imei == null) imei = "";
		if(imsi == null) imsi = "";
		MscLogger.log("IMEI:",imei);
		MscLogger.log("IMSI:",imsi);
    	netWorkInited = true;
	}
	
	/**
	 * The sensor orientation constants are read by reflection on API 9 and later; older levels use
	 * the fixed landscape and portrait values.
	 */
	private static void initOrientation(){
		if (androidSdkVersion >= GINGERBREAD) {
			Class cla = ActivityInfo.class;
			landscape = PlatformUtil.readStaticIntField(cla, "SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
			portrait = PlatformUtil.readStaticIntField(cla, "SCREEN_ORIENTATION_SENSOR_PORTRAIT");
		} else {
			landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}
	
	static void initPhoneStateListener(){
		TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
		if(MyListener==null){
			MyListener = new MyPhoneStateListener(tm);
		}
	}
	
	/**
	 * "data" produces the app's private directory "/data/data/<package>/"; any other name becomes
	 * a top-level directory, e.g. "sdcard" gives "/sdcard/".
	 */
	public static void initRootDisk(String dir){
		if (dir.equals(DATA_DIR)) {
			String packageName = applicationInstance.getPackageName();
			rootDisk = "/" + dir + "/" + dir + "/" + packageName +"/";
		} else {
			rootDisk = "/" + dir + "/";
		}
	}
	
	public static void initSafeApp() {
		if(safeApp == null){
			safeApp = new Vector();
			safeApp.add("com.calvolia.adapter.map.TrafficMap");
			safeApp.add("com.calvolia.adapter.ui.PicViewActivity");
			safeApp.add("com.calvolia.adapter.ui.Screen");
			safeApp.add("com.calvolia.adapter.ui.PhotoActivity");
			safeApp.add("com.calvolia.adapter.ui.VideoActivity");
			safeApp.add("com.calvolia.adapter.ui.PicEditActivity");
			safeApp.add("com.calvolia.adapter.ui.VideoViewActivity");
			safeApp.add("com.calvolia.adapter.barcode.CaptureActivity");
		}
	}
	
	public static boolean installApkBySystem(String url){
		Intent intent = new Intent();
		boolean result = false;
		try {
			String filePath;
			if (url.startsWith("file://")) {
				filePath = url.substring("file://".length());
			} else {
				filePath = url;
			}
			File files = new File(filePath);
			if (files.exists()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = getMIMEType(filePath);
				intent.setDataAndType(Uri.fromFile(files), type);
				applicationInstance.startActivity(intent);
				result = true;
			} else {
				result = false;
			}
		}catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public static boolean isOMS() {
		return osType == OSTYPE_OMS20 ||
			osType == OSTYPE_OMS15 ||
			osType == OSTYPE_OMS10;
	}
	
	/**
	 * Computes the diagonal in inches from pixels and dpi and treats 6 inches or more as a pad.
	 * Example: 1280×800 at 160 dpi gives 8 and 5 inches, sqrt(64+25) ≈ 9.43, so true.
	 */
	public static boolean isPad() {
		if (applicationInstance != null) {
			Display display = applicationInstance.getWindowManager().getDefaultDisplay();
			if (display != null) {
				DisplayMetrics dm = new DisplayMetrics(); 
				display.getMetrics(dm); 
				double x = Math.pow(dm.widthPixels/dm.xdpi,2);
				double y = Math.pow(dm.heightPixels/dm.ydpi,2);
				double screenInches = Math.sqrt(x+y);
				if (screenInches >= 6.0) {
					return true;
				}
			}
		}
		return false;
	}
				
	/**
	 * Waits until notified; an interrupt is logged and the method returns as if woken.
	 */
	private static void lock(String desc) {
		synchronized (eventLock) {
			try {
				eventLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean openFileBySystem(String url){
		if (url == null) {
			return false;
		}
		boolean result = false;
		String filePath = copyFile2ShareDir(url);
		Intent intent = new Intent();
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMIMEType(filePath);
			if (filePath.startsWith("file://")) {
				filePath = filePath.substring("file://".length());
			}
			File files = new File(filePath);
			if (files.exists()) {
				intent.setDataAndType(Uri.fromFile(files), type);
				applicationInstance.startActivity(intent);
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			MscLogger.logException(e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Publishes the model to ScreenConfig and disables video for models containing "generic" (any
	 * case) or "OMS1_5".
	 */
	public static void platform() {
		com.calvolia.display.ScreenConfig.deviceModel = androidModel;
		com.calvolia.display.ScreenConfig.platformName = "Android";
    	if(com.calvolia.display.ScreenConfig.deviceModel != null &&
    			   (com.calvolia.display.ScreenConfig.deviceModel.toLowerCase().indexOf("generic") != -1 ||
    					   com.calvolia.display.ScreenConfig.deviceModel.indexOf("OMS1_5") != -1)){
    			videoEnable = false;
    	}
	}
	
	/**
	 * Finishes at once only when tryCreateApnAsync returns false; otherwise nothing more happens
	 * here.
	 */
	public static void quit(){
		MscLogger.logDebug("exit msc!!!!!");
		if(!APNManager.tryCreateApnAsync()){
			finishApplication();
		}
	}
	
	public static void setPushUserName(String uname){
		PlatformInfo.pushUserName = uname;
	}
	
	public static void setScreenOrientation(int id){
		MscMain.setOrientation(MscMain.getActivity(), id); 
	}

	/**
	 * "video" opens VideoActivity; any other type opens PhotoActivity. A photo request is dropped
	 * silently while PhotoActivity.isSaving is true, since this method sets that flag. The
	 * callback travels in a static field, and args must be a String[] of at least three elements
	 * for video and four for photo.
	 */
	public static void startCame(BackProcessor call,String type, String file, Object args){	
		if (type.equals("video")) {
			Intent intent = new Intent(applicationInstance, VideoActivity.class);
			intent.putExtra(FILE_NAME, file);
			intent.putExtra(TYPE,type);
			if (args != null && args instanceof String[]) {
				intent.putExtra("videoSize", ((String[])args)[0]);
				intent.putExtra("videoFormat", ((String[])args)[1]);
				intent.putExtra("videoEncoder", ((String[])args)[2]);
			}
			VideoActivity.callback=call;
			applicationInstance.startActivity(intent);
		} else {	
			if (!PhotoActivity.isSaving) {
				PhotoActivity.isSaving = true;
				Intent intent = new Intent(applicationInstance, PhotoActivity.class);
				intent.putExtra(FILE_NAME, file);
				intent.putExtra(TYPE,type);
				if (args != null && args instanceof String[]) {
					intent.putExtra(PHOTO_SIZE, ((String[])args)[0]);
					intent.putExtra(PHOTO_QUALITY, ((String[])args)[1]);
					intent.putExtra(IS_USE_QUALITY, ((String[])args)[2]);
					intent.putExtra("quality", ((String[])args)[3]);
				}
				PhotoActivity.callback = call;
				applicationInstance.startActivity(intent);
			}
		}
	}
	
	/**
	 * Installs the callback on the scanner class before launching it. Returns true only if the
	 * class resolved and nothing threw. Throwable is also caught, so linkage errors give false
	 * instead of propagating.
	 */
	public static boolean startScan(DHS_Barcode barcode, String content, boolean hideTitle, boolean useGBK) {
		boolean result = false;
		try{
			Class cla = PlatformUtil.classForName("com.calvolia.adapter.barcode.CaptureActivity");
			if(cla!=null){
				Intent intent = new Intent(applicationInstance, cla);
				PlatformUtil.invokeStaticMethod(cla,"setCallBack",new Class[]{DHS_Barcode.class},
						new DHS_Barcode[]{barcode});
				intent.putExtra(EXTRA_URL, content);
				intent.putExtra(HIDE_TITLE, hideTitle);
				intent.putExtra(GBK_DECODE, useGBK);
				applicationInstance.startActivity(intent);
			}
	        result = cla != null;
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
			
		}
		return result;
	}
	
	/**
	 * notify wakes only one waiter; with no thread waiting, the signal is lost.
	 */
	public static void unLock(String desc) {
		synchronized (eventLock) {
			MscLogger.logDebug("window notify:"+desc);
			eventLock.notify();
		}
	}
	
	/**
	 * Airplane mode clears both values to null. Otherwise values are refreshed only after
	 * initialization and when a GSM location was captured; ScreenConfig.cellChanged becomes true
	 * when either the cell id or the area code differs from the stored pair.
	 */
	private static void updateCidLac(){
		if (android.provider.Settings.System.getInt(MscMain.getActivity().getContentResolver(),
	    		android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			cellID = null;
	    	lac = null;
	    } else if(gsmCellLocation != null && netWorkInited ){
			int cid = gsmCellLocation.getCid();
	    	int Lac = gsmCellLocation.getLac();
	    	MscLogger.log("cid:",String.valueOf(cid));
	    	MscLogger.log("Lac:",String.valueOf(Lac));
	    	String cellID = String.valueOf(cid);
		    String lac = String.valueOf(Lac);
		    // compare with the previous cell before storing the new one
		    if(cellID.equals(PlatformInfo.cellID) && lac.equals(PlatformInfo.lac)){
		    	com.calvolia.display.ScreenConfig.cellChanged = false;
	        }else{
	        	com.calvolia.display.ScreenConfig.cellChanged = true;
	        }
		    PlatformInfo.cellID = cellID;
		    PlatformInfo.lac = lac;
		}
	}
}
