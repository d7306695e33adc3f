/*
 * A contact-list component. A DHS_DataSet's cursor supplies the rows, and each row becomes a
 * ViewConfig in contacts. setDataSet closes the previous cursor and posts the new set through
 * PlatformUtil, while acceptValue picks a list theme from a style string. Clicks on rows go to the
 * script's onclick on a new thread. dispose closes the cursor and the database holders and clears
 * the drawables; once self is null, loadContacts does nothing.
 */
package com.calvolia.widget;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.DbManager;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.dhs.DHS_PhoneBookItem;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLetterListView;
import com.calvolia.adapter.ui.androidLayout.ViewConfig;
import com.calvolia.css.CssUtils;
import com.calvolia.css.StyleSource;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.PhoneBook;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookComponent extends AbstractComponent{


	public  DbManager sessionHolder;
	public  Cursor cursor;

	/**
	 * The eight theme names that acceptValue accepts. The constructor copies them into themeList
	 * and starts with contact01.
	 */
	public  String CONTACT_KEY_1 = "contact01";
	public  String CONTACT_KEY_2 = "contact02";
	public  String CONTACT_KEY_3 = "contact03";
	public  String CONTACT_KEY_4 = "contact04";
	public  String CONTACT_KEY_5 = "contact05";
	public  String CONTACT_KEY_6 = "contact06";
	public  String RESULT_KEY = "result01";
	public  String RECENT_KEY = "recent01";
	public  List contacts = new ArrayList();
	public ArrayList themeList = new ArrayList();
	public String ITEM_COLOR = "#F0F8FF";
	public String HEADER_COLOR = "#F0F8FF";
	public String SELECT_COLOR = "#DFF0FF";
	public String PRESS_COLOR = "#F8F6FF";
	public String textColor = "#919191";
	public String borderColor = "#D6D9DB";
	public String highlightColor = "#808080";

	public String group;
	public DHS_DataSet dataSet;
	public int pageCount;
	public int pageIndex;
	public Drawable backgroundDrawable;
	/**
	 * A self-reference that dispose nulls. loadContacts checks it to do nothing after disposal.
	 */
	public PhoneBookComponent self = this;

	public PhoneBook searchEngine;
	public Drawable avatar;
	public String avatarName;
	private SQLiteDatabase database;
	public PhoneBookComponent() {
		super();
		setWrapped(true);
		this.searchEngine = new PhoneBook();
		currentTheme = CONTACT_KEY_1;
		themeList.add(CONTACT_KEY_1);
		themeList.add(CONTACT_KEY_2);
		themeList.add(CONTACT_KEY_3);
		themeList.add(CONTACT_KEY_4);
		themeList.add(CONTACT_KEY_5);
		themeList.add(CONTACT_KEY_6);
		themeList.add(RESULT_KEY);
		themeList.add(RECENT_KEY);

	}

	/**
	 * Rebuilds contacts from columns 0 to 13 of each row, with column 12 reduced to its capital
	 * first letter. An empty or missing cursor leaves the list empty. An exception is logged and
	 * keeps the rows already added.
	 */
	void loadContacts(DHS_DataSet dhsDataSet){
		try {
			if (self == null) {
				return;
			}
			cursor = dhsDataSet.cursor;
			contacts.clear();
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			do {
				String title = cursor.getString(0);
				String filePath = cursor.getString(1);
				String subtitle = cursor.getString(2);
				String caption = cursor.getString(3);
				String value = cursor.getString(4);
				String extra = cursor.getString(5);
				String footer = cursor.getString(6);
				String action = cursor.getString(7);
				String note = cursor.getString(8);
				String tag = cursor.getString(9);
				String icon = cursor.getString(10);
				String label = cursor.getString(11);
				String hint = firstLetter(cursor.getString(12));
				String detail = cursor.getString(13);

				ViewConfig item = new ViewConfig();
				item.setTitleText(title);
				item.setFilePath(filePath);
				item.setSubtitleText(subtitle);
				item.setCaptionText(caption);
				item.setValueText(value);
				item.setExtraText(extra);
				item.setFooterText(footer);
				item.setActionText(action);
				item.setNoteText(note);
				item.setTagText(tag);
				item.setIconText(icon);
				item.setLabelText(label);
				item.setHintText(hint);
				item.setDetailText(detail);
				contacts.add(item);
			} while (cursor.moveToNext());
			// The cursor is rewound and left open in the cursor field. It is closed by dispose, or
			// by setDataSet when another data set replaces it.
			cursor.moveToFirst();
			MscLogger.logDebug("Component_PhoneBook   initPoneBook   mCursor size = " + cursor.getCount());
		} catch (Exception e) {
			MscLogger.logDebug("Component_PhoneBook   initPoneBook   add contacts error !");
			e.printStackTrace();
		}
	}

	/**
	 * 返回首字母（大写 A-Z），否则返回空串
	 */
	private String firstLetter(String pinyin){
		// Takes the first character and uppercases it. It keeps the letter only if it is A to Z,
		// so "zhang" gives "Z", while "3abc", "" and null give "".
		String first = "";
		if(!StringUtil.isEmpty(pinyin)){
			first = pinyin.substring(0,1);
			first = first.toUpperCase();
			if(!first.matches("[A-Z]")){
				first = "";
			}
		}
		return first;
	}

	public void setAvatar(Drawable avatar) { 
		if (avatar != null) {
			this.avatar = avatar; 
		}else {
			// A null avatar falls back to the default avatar resource loaded through the platform
			// context. setBackgroundDrawable does the same with the default background.
			this.avatar = PlatformUtil.context.getResources().getDrawable(ResourceIds.defaultAvatar);
		}
	}

	public void setDataSet(DHS_DataSet dataSet) {
		// 关闭以前的dataSet
		if (this.dataSet != null && this.dataSet.cursor != null){
			this.dataSet.cursor.close();
		}
		this.dataSet = null;
		this.dataSet = dataSet;
		PlatformUtil.sendMessageZero(new DataSetCallback(this,dataSet), null);
	}

	/** A row's left or right part was clicked: the script's onclick hears the item and the side. */
	public void onItemAction(ViewConfig item, String message) {
		DHS_PhoneBookItem contact = new DHS_PhoneBookItem(item);
		if (this.searchEngine == null){
			return;
		}
		if (this.searchEngine.onclick != null) {
			// The script's onclick runs on a new thread, and only when it is set. Without a
			// searchEngine the click is ignored.
			new Thread(new PhoneBookNotifyTask(this,contact,message)).start();
		}
	}

	public void acceptValue(String style) {
		if (style != null && !style.equals("")) {
			StyleSource cssStyle = CssUtils.parse(style);
			if (cssStyle == null){
				return;
			}
			// The theme defaults to contact01 when the style has none. A name outside themeList,
			// such as "blue", leaves the current theme unchanged, while "recent01" is applied.
			String currentTheme = cssStyle.getProperty("theme",CONTACT_KEY_1);
			if (themeList.contains(currentTheme)) {
				this.currentTheme = currentTheme;
			}

		}
	}

	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		if (backgroundDrawable != null) {
			this.backgroundDrawable = backgroundDrawable;
		}else {
			this.backgroundDrawable = PlatformUtil.context.getResources().getDrawable(ResourceIds.defaultBackground);
		}
	}

	public void setTextColor(String color) {
		textColor = color;
	}

	public String getTheme(){
		return currentTheme;
	}

	public void setBorderColor(String color){
		borderColor = color;
	}

	public String getTextColor() {
		return textColor;
	}


	@Override
	public void dispose() {
		super.dispose();
		// The cursor, the DbManager and the SQLiteDatabase are each closed only if present. This
		// runs after the base disposal.
		if(cursor!=null){
			cursor.close();
		}
		if (sessionHolder != null){
			sessionHolder.closeDatabase();
		}
		if(database != null){
			database.close();
		}
		if(self != null){
			self.backgroundDrawable = null;
			self.avatar = null;
			self.dataSet = null;
			self = null;
		}
	}

	public String getBorderColor() {
		return borderColor;
	}

	public String getHighlightColor() {
		return this.highlightColor;
	} 

	public void setHighlightColor(String color){
		highlightColor = color;
		// The color is always stored. It is passed to the letter list view only when the layout
		// source is a PhoneBookLayout that contains that view.
		if (getLayoutSource() instanceof PhoneBookLayout){
			PhoneBookLetterListView view = (PhoneBookLetterListView) ((PhoneBookLayout) getLayoutSource()).findViewById(ResourceIds.phonebookLetterList);
			if (view != null)
				view.setHighlightColor(color);
		}
	}

	/** The list theme in use (one of the themeList keys). */
	String currentTheme = null;
}
