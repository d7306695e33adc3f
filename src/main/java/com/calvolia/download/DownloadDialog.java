/*
 * Represents one download task as a list item, holding its record fields and three buttons whose
 * click listener is the dialog itself. showPopup picks the prompt and button labels from its flags
 * and the task state, then shows the buttons in this dialog's own popup. A click hides that popup
 * and hands the clicked component to the manager's handleMenuCommand. When scriptData is set,
 * progress and size updates are sent to it through ScriptBridge. dispose releases the buttons and
 * drops the popup, manager and script references.
 */
package com.calvolia.download;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.Strings;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.LinkComponent;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.util.ArrayList;

/**
 * <strong>DownloadDialog</strong> - 下载进度对话框类
 */
public class DownloadDialog extends ListItem implements ComponentClickListener {
	/**标题*/
	String title;
	/**内容*/
	String message;
	/**确定*/
	InputElement primaryButton;
	/**取消*/
	InputElement secondaryButton;
	/**关闭*/
	InputElement tertiaryButton;
	/** 已下载的字节数 */
	public String downSize = "0";
	/** 任务状态: 0 等待, 1 下载中, 2 完成, -2 失败 */
	public int state = 0;
	/** 任务类别: "app" 或 "sys" */
	public String downType = "app";
	/** 下载记录: 缓存文件, 来源地址, 下载地址, 来源动作, 文件大小, 保存路径, 文件类型, 完成时间, 优先级 */
	public String cachePath = "";
	public String sourceUrl = "";
	public String downloadUrl = "";
	public String sourceAction = "";
	public String fileSize = "0";
	public String filePath = "";
	public String fileType = "";
	public String finishTime = "";
	public String priority = "0";
	/** 由脚本发起的下载 */
	public boolean fromDhs = false;
	/** 已重试 */
	public boolean retried = false;
	/** 显示详细信息 */
	String detail = "";
	
	/**
	 * Held as a string; showPopup enters its confirm branch only when this equals "true".
	 */
	String confirmEnabled = "true";
	/** 限制下载大小 */
	String sizeLimit = "9999M";
	public long startTime = 0;
	
	String cancelText;
	String retryText;
	String extraText;
	String subtitle;
	/** 弹出对话框 */
	MessageBox popup = null;
	/** 关联的下载管理器 */
	DownloadManager core = null;

    String footer = "";
    
	public DownloadDialog(int top, int left, int width, DownloadManager core) {
		super(top, left, width);
		this.core = core;
		this.sizeValue = GraphicsHelper.getTextWidth(font, sizeLimit, paint);
		this.primaryButton = new InputElement(Strings.primaryDefaultLabel);
		this.primaryButton.setListener(this);
		this.secondaryButton = new InputElement(Strings.secondaryDefaultLabel);
		this.secondaryButton.setListener(this);
		// The third button starts with the secondary default label; showPopup relabels all three
		// buttons before showing them.
		this.tertiaryButton = new InputElement(Strings.secondaryDefaultLabel);
		this.tertiaryButton.setListener(this);
		this.popup = UiManager.newQueue();
	}
	
	
	/**
	 * Replaces rather than appends: an existing list is cleared, so exactly one text item remains
	 * afterwards.
	 */
	private void addTextItem(final String value) {
		if(textItems != null){
			textItems.clear();	
		}else {
			textItems = new ArrayList();
		}
		final LinkComponent item1 = new LinkComponent();
		item1.label = value;
		item1.canvas = GraphicsHelper.createTextStyle(0, 1, GraphicsHelper.ALIGN_NONE);
		textItems.add(item1);
	}


	/**
	 * 用给定文字替换全部文字项
	 */
	@Override
	public byte setText(final String value) {
		addTextItem(value);
		return 1;
	}


	/**
	 * 显示弹出对话框
	 * @param hasScript boolean
	 * @param hasSuccess boolean
	 * @param joinAction boolean
	 * @param value String
	 * @param cancelTitle String
	 * @param submitTitle String
	 * @param singleton boolean
	 * @param style byte
	 */
	void showPopup(final boolean hasScript, final boolean hasSuccess, final boolean joinAction, final String value, final String cancelTitle, final String submitTitle, final boolean singleton, final byte style) {
		String prompt = "";
		boolean noCommand = false;
		// Branch order matters: with hasSuccess, joinAction and confirmEnabled "true", the confirm
		// prompt wins even if hasScript is set; with confirmEnabled "false", hasScript false and
		// joinAction true, the join branch runs and a failed task (state -2) gets the error label
		// on the first button.
		if (hasSuccess && joinAction && confirmEnabled.equals("true")) {
			prompt = Strings.confirmPrompt;
			noCommand = true;
		} else if (hasScript) {
			prompt = value;
			noCommand = true;
		} else if (joinAction) {
			if(state== -2){
				primaryButton.acceptValue(Strings.errorPrimaryLabel);
			}else{
				primaryButton.acceptValue(Strings.joinPrimaryLabel);
			}
			secondaryButton.acceptValue(Strings.secondaryLabel);
			tertiaryButton.acceptValue(Strings.primaryDefaultLabel);
			prompt = value;
			noCommand = false;
		} else {
			prompt = value;
			noCommand = true;
		}
		// Every branch except the join branch uses these same three labels.
		if (noCommand) {
			primaryButton.acceptValue(Strings.primaryLabel);
			secondaryButton.acceptValue(Strings.secondaryLabel);
			tertiaryButton.acceptValue(Strings.tertiaryLabel);
		}
		
		primaryButton.setListener(this);
		secondaryButton.setListener(this);
		tertiaryButton.setListener(this);
		
		popup.showButtons(new InputElement[]{primaryButton, secondaryButton, tertiaryButton}, prompt, cancelTitle, submitTitle, singleton, style);
	}
	
	/**
	 * 是否将对话框内的所有文字项合并
	 * @return boolean
	 */
	public boolean joinTexts() {
		return cancelable;
	}



	/**
	 * 界面按键，关闭对话框并交给下载管理器处理
	 */
	@Override
	public void componentClick(AbstractComponent item, int action, int x, int y) {
		// Clicks after dispose do nothing because core is null by then; the popup is hidden before
		// the manager handles the click.
		if(core != null){
			if(popup != null){
				popup.hide();
			}
			core.handleMenuCommand(item);
		}
	}


	boolean cancelable;
	boolean dismissOnTouch;
	boolean showing;
	boolean indeterminate;
	
	public boolean isRead(){
		return dismissOnTouch;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void dispose() {
		// The null checks let a repeated call skip the buttons and popup that were already
		// released.
		super.dispose();
		if(popup != null){
			popup.hide();
		}
		if (this.primaryButton != null) {
			primaryButton.dispose();
			primaryButton = null;
		}
		
		if (this.secondaryButton != null) {
			secondaryButton.dispose();
			secondaryButton = null;
		}
		if (this.tertiaryButton != null) {
			tertiaryButton.dispose();
			tertiaryButton = null;
		}
		popup = null;
		core = null;
		scriptData = null;
	}
	/** 脚本中的下载对象 */
	public Object scriptData;

	public void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}
	public void setCancelable(final boolean cancelable) {
		this.cancelable = cancelable;
	}
	public void setDismissOnTouch(final boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}

	public void setProgress(final int progress) {
		// Without scriptData the progress value is dropped.
		if(scriptData != null){
			ScriptBridge.setHolderStatus(scriptData, progress);
		}
	}
	
	public void setPrimaryText(final String size){
        // A null or empty size keeps the previous downSize; for example "2048" sets downSize to
        // "2048" and, when scriptData is set, passes 2048 to the holder; because downSize is
        // assigned before parsing, a non-numeric string is stored even when parsing then throws
        // NumberFormatException.
        if(size != null && !size.equals("")){
            this.downSize = size;
            if(scriptData != null){
            	ScriptBridge.setHolderTimeout(scriptData, Long.parseLong(this.downSize));
            }
        }
    }

}
