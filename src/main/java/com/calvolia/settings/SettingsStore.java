package com.calvolia.settings;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;

/**
 * Settings options.
 */
public class SettingsStore {
	public static boolean primaryLeft = true;
	public static boolean scrollBounce = true;
	public static boolean menuKeyEnabled = true;

	public static boolean debugMode = false;

	public static String savedSkin = null;

	public static boolean useProxy = false;
	public static String savedLanguage = null;
	public static String savedDirection = "";

	public static boolean autoStart = false;
	public static boolean accountSaved = false;
	public static boolean rememberLogin = false;

	public static int defaultPageSize = 100;

	public static String baseUrl = null;
	
	public static String pendingUrl = null;
	public static String userName = "";
	public static String password = "";

	public static String downloadDir = "/";
	public static int downloadThreads = 4;
	public static long downloadTimeout = 30;
	public static int downloadMode = 1;

	public static int logLevel = 1;


	public static int platformMode = 1;
	public static String selectedSkin = "";
	public static String selectedLanguage = null;
	public static String selectedDirection = "";

	public static String currentApn = "Default";

	public static String accountAlias = "";
	public static String picviewKeyStep = "80";
	
	/**
	 * Appends "http.do" to the url unless it is empty or already ends with it.
	 */
	public static String ensureHttpSuffix(String value)
	{
		if (StringUtil.isEmpty(value))
		{
			return value;
		}
		if (value.endsWith("http.do"))
		{
			return value;
		}
		if (value.endsWith("/"))
		{
			return value + "http.do";
		}
		return value + "/http.do";
	}

	/**
	 * Function Describe: Load Source setting.
	 */
	public static void loadSourceSettings() {

		if (AppManager.currentApp == null) {
			return;
		}

		Object table;

		// Per-app table. Columns: 1 mode, 2 savedSkin, 3 proxy flag ("1" is on), 4 savedLanguage, 5
		// savedDirection.
		table = SqliteStore.ensureTable("SRCSETTING"
				+ AppManager.currentApp.appId + "_MSC", true);

		if (table != null && SqliteStore.count(table) > 0) {
			// Unparsable text keeps the current mode. scaleMode is kept equal to platformMode, and
			// the layout is refreshed to match.
			platformMode = StringUtil.parseInt(SqliteStore.getText(table, 1),
					platformMode);
			ScreenConfig.scaleMode = platformMode;
			ScreenConfig.refreshContentLayout();
			savedSkin = SqliteStore.getText(table, 2);
			useProxy = SqliteStore.getText(table, 3).equals("1");
			savedLanguage = SqliteStore.getText(table, 4);
			savedDirection = SqliteStore.getText(table, 5);

			SqliteStore.reserved(table);
		}
	}

	/**
	 * Function Describe: Set download mode.
	 *
	 * @param mode
	 */
	public static void setDownloadMode(int mode) {
		// Values outside 1..3 are ignored.
		if (mode < 1 || mode > 3) {
			return;
		}

		downloadMode = mode;
	}

	/**
	 * Function Describe: Save Source Setting.
	 *
	 * @param confident
	 * @return
	 */
	public static boolean saveSourceSettings(boolean confident) {
		
		Object table;
		boolean isModified = false;

		// Unlike loadSourceSettings, this requires AppManager.currentApp to be non-null.
		table = SqliteStore.ensureTable("SRCSETTING"
				+ AppManager.currentApp.appId + "_MSC", true);

		if (SqliteStore.count(table) > 0) {
			SqliteStore.updateValue(table, 1, String.valueOf(platformMode));
			SqliteStore.updateValue(table, 2, selectedSkin);
			SqliteStore.updateValue(table, 3, useProxy ? "1" : "0");

			SqliteStore.updateValue(table, 4, selectedLanguage);
			SqliteStore.updateValue(table, 5, selectedDirection);
		} else 
		{
			// The insert order must match the column indexes that loadSourceSettings reads.
			SqliteStore.insertValue( table, String.valueOf(platformMode) );
			SqliteStore.insertValue( table, selectedSkin );
			SqliteStore.insertValue( table, useProxy? "1": "0" );
			SqliteStore.insertValue( table, selectedLanguage );
			SqliteStore.insertValue( table, selectedDirection );
		}
		
		SqliteStore.reserved( table );
		
		// An empty savedSkin or savedLanguage never counts as modified and is never overwritten. The
		// saved fields are copied only when confident is true, but a difference is reported either
		// way.
		if( !StringUtil.isEmpty(savedSkin) && SettingsStore.savedSkin.equals(SettingsStore.selectedSkin) == false )
		{
			if( confident == true )
			{
				SettingsStore.savedSkin = SettingsStore.selectedSkin;
			}
			
			isModified = true;
		}
		
		if( !StringUtil.isEmpty(savedLanguage) && SettingsStore.savedLanguage.equals(SettingsStore.selectedLanguage) == false )
		{
			if( confident == true )
			{
				SettingsStore.savedLanguage = SettingsStore.selectedLanguage;
			}
			
			isModified = true;
		}
		
		if( SettingsStore.selectedDirection.equals(SettingsStore.savedDirection) == false )
		{
			if( confident == true )
			{
				SettingsStore.savedDirection = SettingsStore.selectedDirection;
			}
			
			isModified = true;
		}
				
		return isModified;
	}

	/**
	 * Function Describe: Load system settings.
	 *
	 */
	public static void loadSystemSettings() {

		Object table;

		// Columns: 1 accountSaved, 2 autoStart, 3 user, 4 password, 5 baseUrl, 6 APN, 7
		// rememberLogin, 8 boot, 9 alias, 10 service, 11 push user. Only 1..8 are read here.
		table = SqliteStore.ensureTable("SYSSETTING_" + AppManager.currentApp.appId, true);

		if (table != null && SqliteStore.count(table) > 0) {
			accountSaved = SqliteStore.getText(table, 1).equals("1");
			autoStart = SqliteStore.getText(table, 2).equals("1");
			userName = SqliteStore.getText(table, 3);
			if(userName==null)
				userName="";
			
			password = SqliteStore.getText(table, 4);
			if(password==null)
				password="";
			
			baseUrl = SqliteStore.getText(table,5);
			if (baseUrl == null)
			{
				baseUrl = "";
			}
			// An empty URL stays empty; any other URL gets the http.do suffix.
			baseUrl = ensureHttpSuffix(baseUrl);
			String apn= SqliteStore.getText(table,6);
			if(apn!=null)
				currentApn = apn;
			
			rememberLogin = "1".equals(SqliteStore.getText(table, 7));
			
			String boot = SqliteStore.getText(table,8);
			// Only "true" (any case) sets boot. An empty column is filled with the current
			// MessageService.boot, and any other text leaves MessageService.boot unchanged.
			if (boot != null && "true".equalsIgnoreCase(boot))
				MessageService.boot = true;
			else if (StringUtil.isEmpty(boot))
				SqliteStore.updateValue(table,8, String.valueOf(MessageService.boot));
			
			SqliteStore.reserved(table);
		}
		else
		{
			// baseUrl is not reset here and keeps its previous value.
			accountSaved = false;
			autoStart = false;
			userName = "";
			password = "";
		}
		
		// Runs on both branches, using currentApn, which defaults to "Default".
		PlatformUtil.stopApnSession();
		PlatformUtil.getApnIndex(currentApn);
		
		// pendingUrl starts equal to baseUrl.
		pendingUrl = baseUrl;
	}

	/**
	 * Function Describe: Set download timeout.
	 *
	 * @param time
	 */
	public static void setDownloadTimeout(int time) {
		// Negative values are ignored; zero is accepted.
		if (time < 0)
		{
			return;
		}

		downloadTimeout = time;
	}

	/**
	 * Function Describe: Save system settings.
	 *
	 * @param autoUpdated
	 */
	public static void saveSystemSettings(boolean autoUpdated)
	{
		Object table;

		pendingUrl = ensureHttpSuffix(pendingUrl);
		table = SqliteStore.ensureTable("SYSSETTING_" + AppManager.currentApp.appId, true);

		if (SqliteStore.count(table) > 0) {
			SqliteStore.updateValue(table, 1, accountSaved ? "1" : "0");
			SqliteStore.updateValue(table, 2, autoStart ? "1" : "0");

			// When false, an update keeps the stored user and password. An insert writes empty
			// strings instead, so later columns keep their positions.
			if (autoUpdated) {
				SqliteStore.updateValue(table, 3, userName);
				SqliteStore.updateValue(table, 4, password);
			}

			SqliteStore.updateValue(table, 5, pendingUrl);
			SqliteStore.updateValue(table, 6, currentApn);

			SqliteStore.updateValue(table, 7, rememberLogin ? "1" : "0");
			SqliteStore.updateValue(table, 8, String.valueOf(MessageService.boot));

			SqliteStore
					.updateValue(table, 9, accountAlias);

			SqliteStore.updateValue(table, 10, String.valueOf(MessageService.service));
			SqliteStore.updateValue(table, 11, PlatformInfo.getPushUserName());
		}
		else {
			SqliteStore.insertValue(table, accountSaved ? "1" : "0");
			SqliteStore.insertValue(table, autoStart ? "1" : "0");
			
			if( autoUpdated )
			{
				SqliteStore.insertValue(table, userName);
				SqliteStore.insertValue(table, password);
			}
			else{
				SqliteStore.insertValue(table, "");
				SqliteStore.insertValue(table, "");
			}
			
			SqliteStore.insertValue(table, pendingUrl);
			SqliteStore.insertValue(table, currentApn);
			SqliteStore.insertValue(table, rememberLogin ? "1" : "0");
			SqliteStore.insertValue(table, String.valueOf(MessageService.boot));
			
			SqliteStore.insertValue(table, accountAlias);
			
			SqliteStore.insertValue(table, String.valueOf(MessageService.service));
			SqliteStore.insertValue(table, PlatformInfo.getPushUserName());
		}
		
		// The saved URL becomes baseUrl. A stopped app found by accountAlias also gets it as its
		// host URL.
		baseUrl = pendingUrl;
		MscApplication app = AppManager.findApp(accountAlias);
		if (app != null && app.stopped)
		{
			if (app.netConfig != null)
			{
				app.netConfig.mHostUrl = baseUrl;
			}
		}
		
		SqliteStore.reserved(table);
	}

	/*
	 * Load the download settings from DB.
	 */
	public static void loadDownloadSettings() {
		Object table;
		// One table shared by all apps. A non-numeric column makes parseInt or parseLong throw
		// NumberFormatException.
		table = SqliteStore.ensureTable("SYSSETTING_download",true);
		if (table != null && SqliteStore.count(table) > 0) {
			downloadDir = SqliteStore.getText(table, 1);
			downloadThreads = Integer.parseInt(SqliteStore.getText(table, 2));
			downloadTimeout = Long.parseLong(SqliteStore.getText(table, 3));
			downloadMode = Integer.parseInt(SqliteStore.getText(table, 4));
			SqliteStore.reserved(table);
		}
	}

	/*
	 * Save the download settings to DB.
	 */
	public static void saveDownloadSettings() {
		Object table;
		table = SqliteStore.ensureTable("SYSSETTING_download",true);
		if (SqliteStore.count(table) > 0) {
			SqliteStore.updateValue(table, 1, downloadDir);
			SqliteStore.updateValue(table, 2, String.valueOf(downloadThreads));
			SqliteStore.updateValue(table, 3, String.valueOf(downloadTimeout));
			SqliteStore.updateValue(table, 4, String.valueOf(downloadMode));
		} else {
			SqliteStore.insertValue(table, downloadDir);
			SqliteStore.insertValue(table, String.valueOf(downloadThreads));
			SqliteStore.insertValue(table, String.valueOf(downloadTimeout));
			SqliteStore.insertValue(table, String.valueOf(downloadMode));
		}
		SqliteStore.reserved(table);
	}
	/**
	 * Keeps the stored user name and password.
	 */
	public static void saveSystemSettingsQuick(){
		
		saveSystemSettings(false);
		
	}
	
	public static void resetDownloadMode()
	{
		downloadMode = 1;
	}

	/** Text direction of the current app, "ltr" or "rtl"; Paragraph lays text out by it. */
	public static String textDirection = "ltr";
	/** The direction in force once applyDirection has run. */
	public static String direction = null;
	/** Language the string table is loaded for; the saved language of the app (column 4). */
	public static String locale = null;
	public static String defaultLocale = null;
	/** Server address set by a script; refresh takes it over. */
	public static String newUrl = null;

	public static void applyDirection(boolean relayout)
	{
		direction = textDirection;
		if (relayout)
		{
			ScreenConfig.refreshContentLayout();
		}
	}

	/**
	 * Loads the current app's display settings. The saved language becomes the locale.
	 */
	public static void loadDefaults()
	{
		loadSourceSettings();
		locale = StringUtil.isEmpty(savedLanguage) ? defaultLocale : savedLanguage;
		// Nothing stored yet: the display settings show currentApn and the language in force.
		if (savedSkin == null) {
			savedSkin = currentApn;
		}
		if (savedLanguage == null) {
			savedLanguage = Strings.language;
		}
	}

	/**
	 * Loads the current app's account settings and the shared download settings.
	 */
	public static void reload()
	{
		loadSystemSettings();
		loadDownloadSettings();
	}

	/**
	 * Takes newUrl over as the server address; with save it is stored and becomes baseUrl.
	 */
	public static void refresh(boolean save)
	{
		pendingUrl = ensureHttpSuffix(newUrl);
		if (save)
		{
			saveSystemSettings(false);
		}
	}
}
