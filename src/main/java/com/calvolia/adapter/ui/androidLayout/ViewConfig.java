package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;

/**
 * Holder of one item's display texts. Getters never return null: a null or empty stored value
 * reads as "".
 */
public class ViewConfig
{
	/** 标题内容 */
	private String titleText;
	/** 子标题内容 */
	private String subtitleText;
	/** 标题栏文本内容 */
	private String captionText;
	/** 二级内容第一行内容 */
	private String labelText;
	/** 提示内容 */
	private String hintText;
	/** 文件路径 */
	private String filePath;
	/** 二级内容第二行内容 */
	private String valueText;
	/** 第三行附加内容 */
	private String extraText;
	/** 页脚内容 */
	private String footerText;
	/** 操作内容 */
	private String actionText;
	/** 标签内容 */
	private String tagText;
	/** 备注文字和图片*/
	private String noteText;
	/** 图标文字,存放文件的相对路径*/
	private String iconText;
	/** 内容 */
	private String detailText;
	
	
	/**
	 * 获取处理过的数据字串，统一处理空引用到空字串的转换
	 * @param text String 待处理的字串
	 * @return 处理后的字串
	 */
	private String valueOrEmpty(String text)
	{
		String ret = text;
		if(StringUtil.isEmpty(text))
		{
			ret = "";
		}
		
		return ret;
	}

	/**
	 * @return the title
	 */
	public String getTitleText()
	{
		return valueOrEmpty(titleText);
	}

	/**
	 * @param title the title to set
	 */
	public void setTitleText(String title)
	{
		this.titleText = title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitleText()
	{
		return valueOrEmpty(subtitleText);
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitleText(String subtitle)
	{
		this.subtitleText = subtitle;
	}

	/**
	 * @return the caption
	 */
	public String getCaptionText()
	{
		return valueOrEmpty(captionText);
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaptionText(String caption)
	{
		this.captionText = caption;
	}

	/**
	 * @return the label
	 */
	public String getLabelText()
	{
		return valueOrEmpty(labelText);
	}

	/**
	 * @param label the label to set
	 */
	public void setLabelText(String label)
	{
		this.labelText = label;
	}

	/**
	 * @return the hint
	 */
	public String getHintText()
	{
		return valueOrEmpty(hintText);
	}

	/**
	 * @param hint the hint to set
	 */
	public void setHintText(String hint)
	{
		this.hintText = hint;
	}

	/**
	 * @return the value
	 */
	public String getValueText()
	{
		return valueOrEmpty(valueText);
	}

	/**
	 * @param value the value to set
	 */
	public void setValueText(String value)
	{
		this.valueText = value;
	}

	/**
	 * @return the extra
	 */
	public String getExtraText()
	{
		return valueOrEmpty(extraText);
	}

	/**
	 * @param extra the extra to set
	 */
	public void setExtraText(String extra)
	{
		this.extraText = extra;
	}

	/**
	 * @return the footer
	 */
	public String getFooterText()
	{
		return valueOrEmpty(footerText);
	}

	/**
	 * @param footer the footer to set
	 */
	public void setFooterText(String footer)
	{
		this.footerText = footer;
	}

	/**
	 * @return the action
	 */
	public String getActionText()
	{
		return valueOrEmpty(actionText);
	}

	/**
	 * @param action the action to set
	 */
	public void setActionText(String action)
	{
		this.actionText = action;
	}

	/**
	 * @return the tagText
	 */
	public String getTagText()
	{
		return valueOrEmpty(tagText);
	}

	/**
	 * @param tagText the tagText to set
	 */
	public void setTagText(String tagText)
	{
		this.tagText = tagText;
	}

	/**
	 * @return the noteText
	 */
	public String getNoteText()
	{
		return valueOrEmpty(noteText);
	}

	/**
	 * @param noteText the noteText to set
	 */
	public void setNoteText(String noteText)
	{
		this.noteText = noteText;
	}

	/**
	 * @return the iconText
	 */
	public String getIconText()
	{
		return valueOrEmpty(iconText);
	}

	/**
	 * @param iconText the iconText to set
	 */
	public void setIconText(String iconText)
	{
		this.iconText = iconText;
	}

	/**
	 * @return 解析后的文件路径，不支持的路径返回空字串
	 */
	public String resolveFilePath()
	{
		// "jsdata:a.png" becomes appsDataPath + appId + "/jsdata/a.png". replace removes every
		// "jsdata:" occurrence, not just the prefix.
		String filePath = valueOrEmpty(this.filePath);
		if(filePath.startsWith("jsdata:")) {
			String temp = filePath.replace("jsdata:", "");
			filePath = ScreenConfig.appsDataPath + MscMain.appId + "/jsdata/" + temp;
		}else if(filePath.startsWith("/mnt/sdcard/")){
			// "/mnt/sdcard/x" becomes "/sdcard/x". Every "/mnt" occurrence is removed.
			filePath = filePath.replace("/mnt", "");
		}else if(!filePath.startsWith("/sdcard/")){
			filePath = "";
		}
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	public String getDetailText() {
		return valueOrEmpty(detailText);
	}
	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	/*
	 * The contact properties of the script's phone book item, one per cursor column as
	 * PhoneBookComponent stores them: the photo is the file path, the name the subtitle (the
	 * row's title), the dial count the note "(n)", the dial time the tag, the dial mode the icon
	 * ("O"/"I"), the gender the label ("F") and the A-Z key the hint (the list's sections).
	 */
	public String getUid() { return getTitleText(); }
	public String getPhoto() { return valueOrEmpty(filePath); }
	public String getCname() { return getSubtitleText(); }
	public String getNamePY() { return getCaptionText(); }
	public String getLevel() { return getValueText(); }
	public String getEmail() { return getExtraText(); }
	public String getMobile() { return getFooterText(); }
	public String getOrganization() { return getActionText(); }
	public String getDialTimes() { return getNoteText(); }
	public String getDialTime() { return getTagText(); }
	public String getDialMode() { return getIconText(); }
	public String getGender() { return getLabelText(); }
	public String getNameAtoZ() { return getHintText(); }
	public String getNameInitial() { return getDetailText(); }
}
