/*
 * Stores push messages and message catalogs for one application in per-app SQLite tables, and
 * shows them as a single status-bar notification. The static fields (appID, appName, mscAutoRunId
 * and the two table names) are shared with MessageReceiver, which reads and sets them when a
 * notification is tapped or cleared. msgManager is the entry point: it records the app id, loads
 * the auto-run id, opens the store, ensures the tables, and then either upserts a catalog row or
 * inserts a message row and calls sendNotificaction. sendNotificaction builds a summary when
 * several messages are stored and passes it to addNotificaction, which posts under
 * appID.hashCode(). sendMsgByLastRecord rebuilds or cancels that notification after rows are
 * deleted.
 */
package com.calvolia.adapter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MessageManager {

	public static final String APPLICATION_ID = "APPLICATIONID";

	public static final String APPLICATION_NAME = "APPLICATIONNAME";

	public static final String MSC_AUTO_ID = "MSCAUTOID";

	public static final String MSC_ID = "mscId";

	public static final int NOTIFICATION_ID = 0;

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String CATALOG = "catalog";

	public static final String SCRIPT = "script";

	public static final String TYPE = "type";

	public static final String CONTENT = "content";
	
	/**
	 * Equals the length of msgCols.
	 */
	public static final int MSG_COLUMN_COUNT = 5;

	/**
	 * Loaded lazily from the "AutoRunApplication" preference by msgManager and
	 * MessageReceiver.onReceive; getTailName turns it into the suffix of the notification action.
	 */
	public static String mscAutoRunId = "";

	public static String mscPackageName = "";

	public static String appID = "";

	public static String appName = null;
	
	/**
	 * Only createMessageTable sets this to true; msgManager reads it together with msgTableName to
	 * decide whether the tables must be ensured again.
	 */
	public static boolean tableIsexist = false;

	/**
	 * Holds MESSAGEINFO_<appId>, set either by createMessageTable or directly by
	 * MessageReceiver.receive; it stays empty until one of them runs.
	 */
	public static String msgTableName = ""; // 消息表

	public static String catalogTableName; // 分类表

	public static String msgID;

	/**
	 * Column order matters: data arrays are matched to these names by position in setDatatoDB and
	 * addCatalogToDB.
	 */
	public static String[] catalogCols = {ID, NAME, SCRIPT};

	/**
	 * The last column, mscId, receives the generated per-message key from msgManager, and
	 * MessageReceiver deletes single messages by it.
	 */
	public static String[] msgCols = {ID, NAME, CONTENT, SCRIPT,
			MSC_ID};

	public static final String MESSAGE_TABLE = "MESSAGEINFO";

	public static final String CATALOG_TABLE = "MESSAGECATALOG";

	public static boolean isStarting = false;

	public static String getAppName(Context context) {
		// Reads the preference on every call and caches the result in the static appName, which
		// addNotificaction then uses as the notification title.
		appName = PlatformUtil.getPreferenceString(context, APPLICATION_NAME);
		return appName;
	}

	// 数据库操作
	public static int setDatatoDB(Object pDBObject, String[] pCols, Object[] pData) {
		// Inserts one row, pairing pCols with pData by position; msgManager treats a return value
		// of 1 as success.
		return SqliteStore.insertValues(pDBObject, pCols, pData, new byte[0], 0, 0);
	}

	/**
	 * Upserts a catalog keyed by its name and returns the store's result. For example, if "News"
	 * already has a row, only its id and script are updated; otherwise a new row with all three
	 * columns is inserted.
	 */
	public static int addCatalogToDB(String pId, String pCatlog, String pScript) {
		int lSql_Ret = 0;
		ArrayList lReValue = getDataFromDB(catalogTableName, catalogCols,
				"name=?", new String[] {pCatlog}, new String[]{"integer",
						"String", "String"});
		if (null == lReValue || lReValue.size() == 0) {
			lSql_Ret = setDatatoDB(catalogTableName, catalogCols, new String[] {
					pId, pCatlog, pScript});
		} else {
			lSql_Ret = SqliteStore.updateRows(catalogTableName, new String[] {
					catalogCols[0], catalogCols[2]}, new String[] {pId,
							pScript}, "name=?", new String[] {pCatlog});
		}
		return lSql_Ret;

	}

	/**
	 * Returns null when pDBObject is null; otherwise it returns the store's row list, whose
	 * entries callers cast to Object[] in column order.
	 */
	public static ArrayList getDataFromDB(Object pDBObject, String[] column,
			String selection, String[] selectionArgs, String[] pTypes) {
		ArrayList lResult = null;
		if (null != pDBObject)
		{
			lResult = SqliteStore.queryRows(pDBObject, column, selection, selectionArgs,
					null, null, null, pTypes);
		}
		return lResult;
	}

	public static int getMsgNum(String pDBTableName) {
		int result = 0;
		// A negative count from the store is clamped to 0, so callers only ever see 0 or a
		// positive count.
		result = SqliteStore.count((Object) pDBTableName);
		if (result <= 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * removeNotification passes an empty clause here for both of its tables.
	 */
	public static int delRecordFromTable(Object pTable, String pSqlStrWhere) {
		int lReturnValue = 0;
		lReturnValue = SqliteStore.deleteRows(pTable, pSqlStrWhere, null);
		return lReturnValue;
	}

	/**
	 * Builds the WHERE clause as text, so a field "name" with value "A" becomes name = 'A'. A null
	 * or empty value matches ''. An empty field name returns -1 without touching the table.
	 */
	public static int delRecordByField(Object pTable, String fieldName,
			String fieldValue) {
		int lReturnValue = 0;
		if (StringUtil.isEmpty((Object) fieldValue)) {
			fieldValue = "";
		}
		// quotes in the value are doubled so they stay inside the SQL literal
		fieldValue = fieldValue.replace("'", "''");
		if (StringUtil.isEmpty((Object) fieldName)) {
			lReturnValue = -1;
		} else {
			lReturnValue = SqliteStore.deleteRows(pTable, fieldName
					+ " = '" + fieldValue + "'", null);
		}
		return lReturnValue;
	}

	public static Object[] getLastMsgParas(Object pTable, String[] pCols,
			String[] pTypes) {
		// Returns the values of the store's last record in pCols order, decoded with the matching
		// pTypes.
		return SqliteStore.readLastRecord(pTable, pCols, pTypes);
	}
	
	/**
	 * Requires an open store and does nothing otherwise. For appId "42" it ensures MESSAGEINFO_42
	 * and MESSAGECATALOG_42 and stores the returned names. It returns true, and sets tableIsexist,
	 * only when both names are non-empty and both tables are reported to exist.
	 */
	public static boolean createMessageTable(String pAppId) {
		boolean isReturn = false;
		boolean isOpen = SqliteStore.isOpen();
		if (isOpen) {
			msgTableName = (String) SqliteStore.ensureTableWithColumns(
					MESSAGE_TABLE + "_" + pAppId, true, msgCols);
			catalogTableName = (String) SqliteStore.ensureTableWithColumns(
					CATALOG_TABLE + "_" + pAppId, true, catalogCols);
			if (null != msgTableName && null != catalogTableName) {
				if (catalogTableName.equals("") || msgTableName.equals("")) {

				} else {
					boolean isCataTableExist = SqliteStore
							.tableExists(catalogTableName);
					boolean isMsgTableExist = SqliteStore
							.tableExists(msgTableName);
					boolean isTableExist = (isCataTableExist && isMsgTableExist)
							? true
							: false;
					if (isTableExist) {
						tableIsexist = true;
						isReturn = true;
					}
				}
			}
		}
		return isReturn;
	}

	/**
	 * Builds the notification through the public fields of Notification and setLatestEventInfo,
	 * with the default sound, and sets auto-cancel so that a tap removes it.
	 */
	public static void addNotificaction(Context pContext, String pMsgId,
			String msgType, String pMsgCatlog, String pContent,
			String pMsgScript, String pMscId) {
		MscLogger.logDebug("APS MessageManager addNotificaction APPLICATION_ID ="
				+ appID);
		MscLogger.logDebug("APS MessageManager addNotificaction appName=" + appName);
		NotificationManager lNotManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification lNotify = new Notification();
		lNotify.icon = ResourceIds.notificationIcon;

		// A numeric "iconId" preference replaces the default notification icon resource.
		String lIconStr = PlatformUtil.getPreferenceString(pContext, "iconId");
		int icon = StringUtil.isEmpty((Object) lIconStr) ? lNotify.icon : Integer.parseInt(lIconStr);
		if (!StringUtil.isEmpty((Object) icon)) {
			lNotify.icon = icon;
		}

		lNotify.tickerText = pContext.getApplicationInfo()
				.loadLabel(pContext.getPackageManager()).toString();
		lNotify.defaults = Notification.DEFAULT_SOUND;
		// Dismissing the notification broadcasts CLEAR_NOTIFICATION to MessageReceiver, which then
		// deletes the stored rows.
		Intent clearIntent = new Intent(MessageReceiver.CLEAR_NOTIFICATION_ACTION);
		clearIntent.setClass(pContext, MessageReceiver.class);
		lNotify.deleteIntent = PendingIntent.getBroadcast(pContext, 0,
				clearIntent, PendingIntent.FLAG_IMMUTABLE);
		String tailName = getTailName();
		// MessageReceiver.onReceive builds the same action from getTailName(), so both sides must
		// see the same mscAutoRunId for a tap to be handled.
		String lAction = MessageReceiver.NOTIFICATION_ACTION + "_" + tailName;
		MscLogger.logDebug("APS MessageManager addNotificaction action =" + lAction + ";icon = " + icon);
		Intent intent = new Intent(lAction);
		intent.setClass(pContext, MessageReceiver.class);
		// These keys are read back in MessageReceiver.receive to find which rows the tap refers
		// to.
		Bundle bundle = new Bundle();
		bundle.putString(APPLICATION_ID, MessageManager.appID);
		bundle.putString(APPLICATION_NAME, MessageManager.appName);
		bundle.putString(MessageManager.ID, pMsgId);
		bundle.putString(MessageManager.TYPE, msgType);
		bundle.putString(MessageManager.CATALOG, pMsgCatlog);
		bundle.putString(MessageManager.SCRIPT, pMsgScript);
		bundle.putString(MessageManager.MSC_ID, pMscId);
		intent.putExtras(bundle);
		// The request code is appID.hashCode() and FLAG_UPDATE_CURRENT is set, so a newer message
		// for the same app replaces the extras of the existing pending intent.
		PendingIntent lPendingIntent = PendingIntent.getBroadcast(pContext,
				MessageManager.appID.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		lNotify.setLatestEventInfo(pContext, MessageManager.appName,
				pContent, lPendingIntent);

		lNotify.flags = lNotify.flags | Notification.FLAG_AUTO_CANCEL;
		// Looks up the platform-internal id of the icon view through reflection so the content
		// view can show contentIcon; any failure is printed and the notification is still posted.
		try {
			Class<?> idClass = Class.forName("com.android.internal.R$id");
			Field iconField = idClass.getField("icon");
			iconField.setAccessible(true);
			int iconViewId = iconField.getInt(null);
			if (lNotify.contentView != null) {
				lNotify.contentView.setImageViewResource(iconViewId, ResourceIds.contentIcon);// 设置通知显示的图标
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The notification id is appID.hashCode(), the same id that sendMsgByLastRecord cancels,
		// so each app has one notification that is replaced in place.
		lNotManager.notify(MessageManager.appID.hashCode(), lNotify);
	}

	/**
	 * Acts only when mid <= 0: it deletes from both of app's tables and cancels every notification
	 * of this manager. If the store was closed, it is opened for the deletes and closeIfUnused is
	 * called afterwards.
	 */
	public static void removeNotification(Context pContext, Double mid, String app) {
		NotificationManager lNotManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String msgTab = MESSAGE_TABLE + "_" + app;
		String cataTab = CATALOG_TABLE + "_" + app;
		if (!SqliteStore.isOpen()) {
			SqliteStore.initialize(pContext);
			if (mid <= 0) {
				delRecordFromTable(msgTab, "");
				delRecordFromTable(cataTab, "");		
				lNotManager.cancelAll();
			}
			SqliteStore.closeIfUnused();
		} else {
			if (mid <= 0) {
				delRecordFromTable(msgTab, "");
				delRecordFromTable(cataTab, "");
				lNotManager.cancelAll();
			}
		}
	}
	
	/**
	 * The result is used as the action suffix by both addNotificaction and
	 * MessageReceiver.onReceive; any id other than the one case below is returned unchanged.
	 */
	public static String getTailName() {
		String src = mscAutoRunId;
		String result = src;
		try {
			if ("CRMCPXND3".equals(src)) {// 后台名称切换至ZZZZZZ
				result = "ZZZZZZ";
				MscLogger.logDebug("getTailName() change CRMCPXND3 to ZZZZZZ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * With 0 or 1 stored messages, the arguments are passed through unchanged. With more, the
	 * content becomes the getUnreadMsg summary. If more than one message also shares this catalog
	 * and a catalog row exists, the notification points at the catalog. For example, two "News"
	 * messages and one "Sport" message give type catalog and content "News(2),Sport(1)".
	 */
	public static void sendNotificaction(Context pContext,
			String pMsgType, String pMscId, String pMsgId,
			String pMsgCatlog, String pContent, String pMsgScript) {
		String dbTableName = msgTableName;
		int lCount = getMsgNum(dbTableName);
		String lContent = pContent;
		String lScript = pMsgScript;
		String lId = pMsgId;
		String lMsgCatlog = pMsgCatlog;
		String lMsgType = pMsgType;
		if (lCount > 1) {
			ArrayList lList = getDataFromDB(dbTableName, new String[]{"id"}, "name=?",
					new String[]{lMsgCatlog}, new String[]{"String"});
			int lnum = lList.size();
			if (lnum > 1) {
				ArrayList lReValue = getDataFromDB(catalogTableName,
						new String[]{"id", "script"}, "name=?",
						new String[] {lMsgCatlog}, new String[]{"String",
								"String"});
				if (null != lReValue && lReValue.size() > 0) {
					Object[] record = (Object[]) lReValue.get(0);
					if (null != record) {
						// The type becomes catalog as soon as a catalog record exists, but the id
						// and script are taken from it only when its id is non-empty.
						lMsgType = "catalog";
						if (null != record[0] && !record[0].equals("")) {
							lId = record[0].toString();
							lScript = record[1].toString();
							lMsgType = "catalog";
						}
					}
				}
			}
			lContent = getUnreadMsg(dbTableName);
			MscLogger.logDebug("APS MessageManager sendNotificaction msg: pContent ="
					+ lContent);
		}
		addNotificaction(pContext, lId, lMsgType, pMsgCatlog, lContent,
				lScript, pMscId);
	}

	/**
	 * Called after deletions: it cancels this app's notification when no rows are left, or
	 * re-posts from the newest row, read in the order id, content, name, script, mscId and sent
	 * with type "servermsg".
	 */
	public static void sendMsgByLastRecord(Context pContext, String pDBTableName) {
		int lCount = getMsgNum(pDBTableName);
		if (0 == lCount) {
			NotificationManager lNotManager = (NotificationManager) pContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			lNotManager.cancel(MessageManager.appID.hashCode());
		} else if (lCount > 0) {
			String tableName = msgTableName;
			Object[] lRecord = getLastMsgParas(tableName, new String[] {
					"id", "content", "name", "script", "mscId"},
					new String[] {"String", "String", "String", "String",
							"String"});
			if (null != lRecord && lRecord.length >= 5) {
				String msgId = lRecord[0].toString();
				String pContent = lRecord[1].toString();
				String lMsgCatlog = lRecord[2].toString();
				String lMsgScript = lRecord[3].toString();
				String lMscId = lRecord[4].toString();
				sendNotificaction(pContext, "servermsg", lMscId, msgId,
						lMsgCatlog, pContent, lMsgScript);
			}
		}
	}

	/**
	 * Returns true only when the catalog upsert or the message insert returns 1. It returns false
	 * early when the app id is empty, no auto-run id can be found, or the tables cannot be
	 * ensured.
	 */
	public static boolean msgManager(Context pContext, String pAPPID, String pMsgtype,
			String pMsgId, String pMsgCatlog, String pContent,
			String pMsgScript) {
		boolean isSuccess = false;
		if (StringUtil.isEmpty((Object) pAPPID)) {
			return isSuccess;
		}
		appID = pAPPID;
		appName = getAppName(pContext);
		if (StringUtil.isEmpty((Object) mscAutoRunId)) {
			mscAutoRunId = PlatformUtil.getPreferenceString(pContext,
					"AutoRunApplication");
			if (StringUtil.isEmpty((Object) mscAutoRunId)) {
				return isSuccess;
			}
		}
		MscLogger.logDebug("APS MessageManager msgManager mscAutoRunId =" + mscAutoRunId);
		if (!SqliteStore.isOpen()) {
			SqliteStore.initialize(pContext);
		}
		MscLogger.logDebug("APS MessageManager msgManager DataRecord isOpen !");
		// The tables are ensured again when they were never created or when the current table name
		// does not contain this app id, for example after messages for another app.
		if (!tableIsexist || !msgTableName.contains(pAPPID)) {
			boolean isCreated = createMessageTable(pAPPID);
			MscLogger.logDebug("APS MessageManager msgManager tableIsexist = " + isCreated);
			if (!isCreated) {
				return isSuccess;
			}
		}
		String lMsgCatlog = null;
		String lMsgtype = pMsgtype;
		String lContent = pContent;
		String lMsgId = pMsgId;
		String lMsgScript = pMsgScript;
		if (StringUtil.isEmpty((Object) pMsgCatlog)) {
			lMsgCatlog = Strings.defaultCatalog;
		} else {
			lMsgCatlog = pMsgCatlog;
		}
		MscLogger.logDebug("APS MessageManager msgManager Catalog = " + lMsgCatlog);
		// A "catalog" message only registers its catalog and posts nothing; any other type is
		// stored and always notified, even if the insert fails.
		if (lMsgtype.equals("catalog")) {
			int result = addCatalogToDB(pMsgId, lMsgCatlog, pMsgScript);
			if (1 == result) {
				isSuccess = true;
			}
		} else {
			if (StringUtil.isEmpty((Object) lMsgId)) {
				lMsgId = "";
			}
			if (StringUtil.isEmpty((Object) lMsgScript)) {
				lMsgScript = "";
			}
			// The current milliseconds followed by StringUtil.idSuffix() give the key stored in
			// the mscId column and carried in the notification, so MessageReceiver can delete
			// exactly this row.
			String lMsgDate = System.currentTimeMillis() + StringUtil.idSuffix();
			Object[] lData = {lMsgId, lMsgCatlog, lContent, lMsgScript,
					lMsgDate};
			int result = setDatatoDB(msgTableName, msgCols, lData);
			if (1 == result) {
				isSuccess = true;
			}
			sendNotificaction(pContext, pMsgtype, lMsgDate, lMsgId,
					lMsgCatlog, lContent, lMsgScript);
		}
		return isSuccess;
	}

	/**
	 * Groups the rows by catalog name and joins them as "name(count)," pairs, then drops the last
	 * character; rows (News,2) and (Sport,1) give "News(2),Sport(1)". sendNotificaction calls it
	 * only after counting more than one row.
	 */
	public static String getUnreadMsg(Object pDBObject) {
		String lMsgCount = "select name,count(name) from "
				+ pDBObject.toString() + " group by name";
		ArrayList lReValue = SqliteStore.rawQueryRows(lMsgCount, new String[] {
				"String", "String"});
		// 拼接显示消息
		StringBuffer lSBuffer = new StringBuffer();
		if (null != lReValue && lReValue.size() > 0) {
			for (int i = 0; i < lReValue.size(); i++) {
				Object[] lRecord = (Object[]) lReValue.get(i);
				if (null != lRecord) {
					String lCatlog = lRecord[0].toString();
					String lCount = String.valueOf(lRecord[1]);
					lSBuffer.append(lCatlog).append("(").append(lCount)
							.append("),");
				}
			}
		}
		String pContent = lSBuffer.toString().substring(0,
				lSBuffer.length() - 1);
		return pContent;
	}

}
