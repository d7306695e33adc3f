/*
 * Hands mail off to other Android apps through intents. sendMailObject turns a MailObject's
 * recipient lists into arrays and passes them to sendComposedMail. That method builds the body
 * text, gathers attachment Uris, and picks the send action and MIME type from the attachment
 * count. sendSimpleMail sends only recipient, subject and text through a mailto: view intent.
 * openMailApp instead tries to open a mail app directly, probing package/activity pairs that
 * initMailLists puts into two static Vectors on first use; the pairs match by index, so both lists
 * must keep the same order and length.
 */
package com.calvolia.adapter.mail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.UIElement;
import com.calvolia.widget.ActionItem;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.WidgetContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class MailHelper {

	public static Vector mailPackages;
	public static Vector mailActivities;

	/**
	 * Returns the text after the last '/' of the path, e.g. "/sdcard/pics/a.png" gives "a.png";
	 * with no '/', lastIndexOf yields -1 and the whole path is returned.
	 */
	public static String getFileName(Uri uri) {
		String url = uri.getPath();
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	/**
	 * Each list is filled only while null, so repeated calls never add duplicate entries.
	 */
	public static void initMailLists() {
		if (mailPackages == null) {
			mailPackages = new Vector();
			mailPackages.add("com.android.email");
			mailPackages.add("com.huawei.dsm.mail");
			mailPackages.add("com.htc.android.mail");
			mailPackages.add("com.sun.easymail");
		}
		if (mailActivities == null) {
			mailActivities = new Vector();
			mailActivities.add("com.android.email.activity.Welcome");
			mailActivities.add("com.huawei.dsm.mail.activity.WelcomeActivity");
			mailActivities.add("com.htc.android.mail.MailListTab");
			mailActivities.add("com.android.email.activity.Welcome");
		}
	}

	/**
	 * The MailObject's own attachments list is passed through, not copied, so Uris gathered from
	 * the content while sending are added to the mail object itself.
	 */
	public static void sendMailObject(MailObject mail, String packages) {
		String[] recipients = toStringArray(mail.recipients);
		String[] ccRecipients = toStringArray(mail.ccRecipients);
		String[] bccRecipients = toStringArray(mail.bccRecipients);
		String subject = mail.subject;
		ArrayList attachments = mail.attachments;
		ArrayList content = mail.content;
		sendComposedMail(packages, recipients, ccRecipients, bccRecipients, subject, content, attachments);
	}

	/**
	 * Each extra is set only when its value is non-empty; a non-empty packages value restricts the
	 * intent to that one app.
	 */
	public static void sendSimpleMail(String to, String subject, String content,String packages) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse("mailto:"));
		// 收件人地址
		if (!StringUtil.isNullOrEmpty((Object) to)) {
			String[] tos = { to };
			it.putExtra(Intent.EXTRA_EMAIL, tos);
		}
		if (!StringUtil.isNullOrEmpty((Object) packages)){
			it.setPackage(packages);
		}

		// 邮件主题
		if (!StringUtil.isNullOrEmpty((Object) subject))
			it.putExtra(Intent.EXTRA_SUBJECT, subject);

		// 邮件内容
		if (!StringUtil.isNullOrEmpty((Object) content))
			it.putExtra(Intent.EXTRA_TEXT, content);

		MscMain.getActivity().startActivity(it);
	}

	public static void sendComposedMail(String packages, String[] recipients, String[] ccRecipients, String[] bccRecipients, String subject, ArrayList content,
			ArrayList attachments) {
		
		Intent it = new Intent();
		// Without a package name, the system chooses the handling app.
		if (!StringUtil.isNullOrEmpty((Object) packages)){
			it.setData(Uri.parse("mailto:"));
			it.setPackage(packages);
		}
			
		it.putExtra(Intent.EXTRA_EMAIL, recipients);
		if (ccRecipients != null && ccRecipients.length > 0)
			it.putExtra(Intent.EXTRA_CC, ccRecipients);
		if (bccRecipients != null && bccRecipients.length > 0)
			it.putExtra(Intent.EXTRA_BCC, bccRecipients);
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (content != null && content.size() > 0) {
			StringBuffer contentBuff = new StringBuffer("");

			// The body is built in list order. Strings are appended as they are. A UIElement adds
			// its text, and its widget tree is scanned for file attachments. A Uri is added to the
			// attachments unless already present, and the body gets a marker such as
			// "[<label>:a.png]". Other object types are skipped.
			for (Iterator itInner = content.iterator(); itInner.hasNext();) {
				Object contentObj = itInner.next();
				if (contentObj instanceof String)
					contentBuff.append(((String) contentObj).toString());
				else if (contentObj instanceof UIElement) {
					contentBuff.append(((UIElement) contentObj).getText(true));
					collectAttachments(attachments, ((UIElement) contentObj).element,contentBuff);
				} else if (contentObj instanceof Uri) {
					if (!attachments.contains(contentObj))
						attachments.add((Uri) contentObj);
					String fileName = getFileName((Uri) contentObj);
					contentBuff.append("[" + Strings.attachmentLabel + ":" + fileName + "]");
				}
			}
			it.putExtra(Intent.EXTRA_TEXT, contentBuff.toString());
		}
		// One attachment uses ACTION_SEND with a single stream, two or more use
		// ACTION_SEND_MULTIPLE with the whole list, and no attachment falls back to a plain rfc822
		// message.
		if (attachments != null && attachments.size() > 0) {
			if (attachments.size() == 1) {
				it.setAction(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_STREAM, (Parcelable) attachments.get(0));
			} else {
				it.setAction(Intent.ACTION_SEND_MULTIPLE);
				it.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						attachments);
			}
			it.setType("application/octet-stream"); // 设置附件的MIME类型为通用的八位字节文件
		} else {
			it.setAction(Intent.ACTION_SEND);
			it.setType("message/rfc822"); // 设置邮件的MIME类型
		}
		PlatformUtil.context.startActivity(it);

	}

	/**
	 * 收集控件中的本地图片，加入附件列表
	 * 
	 * @param attachments
	 */
	public static void collectAttachments(ArrayList attachments,
			StyledView child,StringBuffer ret) {
		// Walks the widget tree depth first through WidgetContainer entries. Each ActionItem with
		// a non-null full name becomes a file Uri, unless an equal Uri is already listed. Other
		// widget types add nothing.
		if (child instanceof WidgetContainer) {
			Vector entries = ((WidgetContainer) child).entries;
			for (Iterator i = entries.iterator(); i.hasNext();) {
				StyledView c = (StyledView) i.next();
				collectAttachments(attachments, c,ret);
			}
		} else if (child instanceof ActionItem) {
			String uri = ((ActionItem) child).getFullName();
			if (uri != null) {
				Uri locaUri = Uri.fromFile(new File(uri));
				if (!attachments.contains(locaUri)) {
					attachments.add(locaUri);
				}
			}
		}
	}

	/**
	 * The array is sized to the list, so an empty list gives an empty array; every element must be
	 * a String, or toArray throws ArrayStoreException.
	 */
	public static String[] toStringArray(ArrayList attachments) {
		String[] recipients = new String[attachments.size()];
		attachments.toArray(recipients);
		return recipients;
	}

	/**
	 * Pair i of the two lists is set as an explicit component and checked with resolveActivity;
	 * the first pair that resolves is started and the method returns. If the context is null or no
	 * pair resolves, a generic view intent is sent instead.
	 */
	public static void openMailApp() {
		initMailLists();

		if (PlatformUtil.context != null) {
			PackageManager packageManager = PlatformUtil.context
					.getPackageManager();
			if (mailPackages != null && mailPackages.size() > 0
					&& mailActivities != null && mailActivities.size() > 0) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				for (int i = 0; i < mailPackages.size(); i++) {
					boolean exist = false;
					it.setClassName((String) mailPackages.get(i),
							(String) mailActivities.get(i));

					ResolveInfo activity = packageManager.resolveActivity(it,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (activity != null)
						exist = true;
					if (exist) {
						MscMain.getActivity().startActivity(it);
						return;
					}
				}
			}
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		if (PlatformInfo.androidSdkVersion >= 14) { // ICE_CREAM_SANDWICH
			it.setData(Uri.parse("content://ui.email.android.com/view/mailbox"));
		} else {
			it.setData(Uri.parse("mailto:"));
		}
		MscMain.getActivity().startActivity(it);
	}

}
