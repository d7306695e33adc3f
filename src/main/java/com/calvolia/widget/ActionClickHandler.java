/*
 * A select box for the attachment form: picking a menu entry only marks it, OK commits the mark
 * and runs the matching action on the form, and cancel puts the mark back on the last committed
 * entry. componentClick tracks the mark in pendingItem and the committed entry in selected.
 * handleAction then picks the action by comparing the selected caption with the Strings constants.
 * Those actions either call back into the form, start the camera or audio recording with a
 * numbered file path, or navigate to the entry's href.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.io.IOException;

public class ActionClickHandler extends SelectBox {
	/**
	 * The form that every action in handleAction reads and updates, including its paths, buttons,
	 * file view and recording state.
	 */
	final BinaryAttachmentForm page;

	/**
	 * @param page
	 */
	public ActionClickHandler(final BinaryAttachmentForm page) {
		this.page = page;
	}

	@Override
	public void componentClick(AbstractComponent item, int arg1, int arg2, int arg3) {
		// Clicking an entry only marks it, and selected stays as it was until OK is pressed.
		if (item instanceof MenuEntry) {
			MenuEntry menuItem = (MenuEntry) item;
			markSelected(menuItem);
			pendingItem = menuItem;
		} else {
			// Any click that is not on an entry closes the popup and the list before OK or cancel
			// is handled.
			DialogManager.closeAndRefresh(popup);
			PopupManager.hide(listView);
			PopupManager.hideCurrent();

			if (item.equals(popup.okButton)) {// 确定
				// The entry is committed only when it differs from selected, but handleAction runs
				// on every OK, so confirming the same entry runs its action again.
				if (pendingItem != null && !pendingItem.equals(selected)) {
					// 只要发生过选择操作
					setTag(pendingItem.getHref());// 设置请求地址
					setDisplayText(pendingItem.getCaption()); // 设置节点的值为文字
					selected = pendingItem;
				}
				handleAction();
			} else if (item.equals(popup.cancelButton)) {
				// 考虑点击确定后，在点击取消，需要恢复原显示
				markSelected(selected);
				pendingItem = selected;
			}
		}
	}
	
	@Override
	public void paintList(Object value) {
		
	}

	@Override
	public Object createListView() {
		// The list view is a PageClickHandler built around this handler and wrapped by the
		// graphics layer.
		return GraphicsHelper.wrapCallback(new PageClickHandler(this), 
				null);
	}

	public void handleAction() {
		// With no committed entry OK does nothing, and the first caption that matches decides the
		// action.
		if (selected != null) {
			String caption = selected.getCaption();
			if (caption.equals(Strings.submit)) {
				page.submit();
			} else if (caption.equals(Strings.show)) {
				page.showItem(page.fileView.item, true);
			} else if (caption.equals(Strings.open)) {
				// Open, download and openFile differ only in the action passed, and all use the
				// href of the form's current file item.
				page.openAttachment(page.fileView.item.getHref(), null);
			} else if (caption.equals(Strings.download)) {
				page.openAttachment(page.fileView.item.getHref(), BinaryAttachmentForm.downloadAction);
			} else if (caption.equals(Strings.openFile)) {
				page.openAttachment(page.fileView.item.getHref(), BinaryAttachmentForm.openAction);
			} else {
				// 检测是否有SD卡
				if (!PlatformInfo.checkSDCard()) {
					UiManager.getInstance().pageQueue.closeTop();
					UiManager.getInstance().pageQueue.showMessage(MessageBox.title,Strings.noSdCard , (byte) 4);
					return;
				}
				
				if (caption.equals(Strings.takePhoto)) {// 拍照
					// 如果文件暂存目录路径为空时，先设定
					if (page.cachePath == null) {
						try {
							page.cachePath = (String) UiManager.getInstance().commandProcessor.processSrc(
								(byte) 46, null, null, this, null);
							FileUtil.createDirs(page.cachePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// One static counter numbers photo, audio and video files alike, so after a
					// count of 3 the next photo path ends in 4, then dot and photoType.
					BinaryAttachmentForm.audioCounter++;
					PlatformInfo.startCame(page, "photo", page.cachePath + "photograhpy" +
						BinaryAttachmentForm.audioCounter + PlatformInfo.dot + PlatformInfo.photoType, null);// 调用相机进行拍照
				} else if (caption.equals(Strings.recordAudio)) {// 录音
					if (page.basePath == null) {
						try {
							page.basePath = (String) UiManager.getInstance().commandProcessor.processSrc(
								(byte) 48, null, null, this, null);
							FileUtil.createDirs(page.basePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		        	// The record and delete buttons get their labels and the form as listener
		        	// before the dialog shows them.
		        	page.recordButton.acceptValue(Strings.startRecord);
		        	page.deleteButton.acceptValue(Strings.deleteRecord);
		        	page.recordButton.setListener(page);
		        	page.deleteButton.setListener(page);
		        	// In apps that use inline dialogs the form becomes the queue's owner, and
		        	// otherwise the queue is closed for this handler.
		        	if(AppManager.currentApp != null && AppManager.currentApp.usesInlineDialog()){
		        		UiManager.getInstance().pageQueue.setOwner(page);
		        	}else{
		        		UiManager.getInstance().pageQueue.closeFor(this);
		        	}
		        	UiManager.getInstance().pageQueue.showDialog( new InputElement[]{page.recordButton, page.deleteButton},  MessageBox.title, Strings.recording, page.elapsedLabel, true, (byte) 0);
		        	DrawableCache.getInstance().register(page);

					BinaryAttachmentForm.audioCounter++;

					// startTime is taken just before recording starts, and recordState becomes 1
					// only after the start call.
					page.startTime = System.currentTimeMillis();
					PlatformInfo.handleAudioOperation(page, "start", page.basePath + "audio" +
						BinaryAttachmentForm.audioCounter + PlatformInfo.dot + PlatformInfo.audioType, null);
					page.recordState = 1;
				} else if (caption.equals(Strings.recordVideo)) {// 录像
					// Here the path lookup sits outside the try block, and only directory creation
					// is guarded.
					if (page.pendingPath == null) {
						page.pendingPath = (String) UiManager.getInstance().commandProcessor.processSrc(
							(byte) 47, null, null, this, null);
						try {
							FileUtil.createDirs(page.pendingPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					BinaryAttachmentForm.audioCounter++;
					PlatformInfo.startCame(page,
						"video",
						page.pendingPath + "vedio" + BinaryAttachmentForm.audioCounter +
							PlatformInfo.dot + PlatformInfo.videoType_mp4, null);// 调用相机进行录像
				} else {
					// 打开新的附件
					closePopup(); // 退出操作框
					
					String imgSrc = selected.getHref();
					BaseRequest serviceTask;
					// Any other entry's href is fetched as a request with the account alias, as a
					// named task for a local path or a simple task otherwise, and carries the
					// entry's target.
					if (StringUtil.isLocalPath(imgSrc)) {
						serviceTask = RequestFactory.createTask(SettingsStore.accountAlias);
						((RequestTask)serviceTask).setName(imgSrc);
					} else {
						serviceTask = RequestFactory.createSimpleTask(imgSrc, SettingsStore.accountAlias);
					}
					serviceTask.setTarget(selected.getTarget());
					UiManager.getInstance().navigate(serviceTask);
				}
			}
		}
	}
}
