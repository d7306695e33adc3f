/*
 * Mail object exposed to scripts. PROTOTYPE binds script names to numeric ids, and evalNative
 * switches on the id to change the subject, the recipient lists, the content and the attachments.
 * MailHelper.sendMailObject later reads these public fields. Each handler takes its argument from
 * fc at p0 + 2 and passes true or false to fc.a with p0; any exception also leads to false.
 * Content mixes Strings, UIElements and image Uris. The appending handlers put "\r\n" between
 * entries, so each piece starts on a new line.
 */
package com.calvolia.adapter.mail;

import android.net.Uri;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptHelper;
import com.calvolia.script.UIElement;

import java.io.File;
import java.util.ArrayList;

/**
 * 单个邮件对象
 */
public class MailObject extends e {

	public String subject;
	/** 收件人 */
	public ArrayList recipients = new ArrayList();
	/** 抄送人 */
	public ArrayList ccRecipients = new ArrayList();
	/** 密送人 */
	public ArrayList bccRecipients = new ArrayList();
	/** 邮件内容 */
	public ArrayList content = new ArrayList();
	/** 附件 */
	public ArrayList attachments = new ArrayList();

	/**
	 * Each script name is paired with the id that evalNative switches on, so a name and its case
	 * must keep the same number.
	 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE).addNative("setSubject", 470001, 1)
			.addNative("setContent", 470002, 1).addNative("addContent", 470003, 1)
			.addNative("addContentWithElement", 470004, 1)
			.addNative("addRecipients", 470005, 1).addNative("addCcRecipients", 470006, 1)
			.addNative("addBccRecipients", 470007, 1).addNative("addAttachment", 470008, 1)
			.addNative("addContentWithImage", 470009, 1);

	public MailObject() {
		super(PROTOTYPE);
	}
	
	@Override
	public void evalNative(int id, f fc, int p0, int argumentCount) {
		switch (id){
		  case 470000: {
			  // 以收件人、主题、内容初始化邮件对象
			  String to = fc.f(p0 + 2);
			  String title = fc.f(p0 + 3);
			  String body = fc.f(p0 + 4);
			  if (!StringUtil.isNullOrEmpty((Object) to))
				  recipients.add(to);
			  if (!StringUtil.isNullOrEmpty((Object) title))
				  this.subject = title;
			  if (!StringUtil.isNullOrEmpty((Object) body))
				  content.add(body);
			  fc.a(p0, this);
		  }
		  break;
		  case 470001: {
			  
			  String str = fc.f(p0 + 2);
			  try {
					// Both null and the literal text "null" are rejected, while an empty string is
					// accepted, unlike in the recipient handlers.
					if (str != null && !"null".equals(str)) {
						this.subject = str;
						fc.a(p0, true);
					} else
						fc.a(p0, false);
				} catch (Exception e) {
					fc.a(p0, false);
				}
		  }
		  break;
		  case 470002: {
			  String str = fc.f(p0 + 2);
			  try {
					if (str != null && !"null".equals(str)) {
						// Clearing drops every earlier entry, including UIElements and images, so
						// the content ends up as this one string.
						content.clear();
						content.add(str);
						fc.a(p0, true);
					} else
						fc.a(p0, false);
				} catch (Exception e) {
					fc.a(p0, false);
				}
		  }
		  break;
		  case 470003: {
			  String str = fc.f(p0 + 2);
				try {
					if (str != null && !"null".equals(str)) {
						// The separator is added only after an earlier entry, e.g. adding "a" then
						// "b" gives ["a", "\r\n", "b"], which is joined into "a\r\nb" at send
						// time.
						if (!content.isEmpty())
							content.add("\r\n");
						content.add(str);
						fc.a(p0, true);
					} else
						fc.a(p0, false);
				} catch (Exception e) {
					fc.a(p0, false);
				}
		  }
		  break;
		  case 470004: {
			  // The element is stored as it is, and its text and images are read only when the
			  // mail is sent.
			  Object value = fc.e(p0 + 2);
				if (value instanceof UIElement) {
					if (!content.isEmpty())
						content.add("\r\n");
					content.add(value);
					fc.a(p0, true);
				} else
					fc.a(p0, false);
		  }
		  break;
		  case 470005: {
				String recipients = fc.f(p0 + 2);
				try {

					boolean bAdd = false;
					// Returns false for an empty value or an exact duplicate; comparison is by
					// string equality, so addresses that differ only in case both get stored.
					if (!StringUtil.isNullOrEmpty((Object) recipients)) {
						if (this.recipients.contains(recipients)) {
							bAdd = false;
						} else {
							bAdd = this.recipients.add(recipients);
						}
					} else {
						bAdd = false;
					}
					fc.a(p0, bAdd);
				} catch (Exception e) {
					fc.a(p0, false);
				}
		  }
				break;
			case 470006: {
				String recipients = fc.f(p0 + 2);
				try {
					boolean bAdd = false;
					if (!StringUtil.isNullOrEmpty((Object) recipients)) {
						if (ccRecipients.contains(recipients)) {
							bAdd = false;
						} else {
							bAdd = ccRecipients.add(recipients);
						}
					} else {
						bAdd = false;
					}
					fc.a(p0, bAdd);
				} catch (Exception e) {
					fc.a(p0, false);
				}
			}
				break;
			case 470007: {
				String recipients = fc.f(p0 + 2);
				try {

					boolean bAdd = false;
					if (!StringUtil.isNullOrEmpty((Object) recipients)) {
						if (bccRecipients.contains(recipients)) {
							bAdd = false;
						} else {
							bAdd = bccRecipients.add(recipients);
						}
					} else {
						bAdd = false;
					}
					fc.a(p0, bAdd);
				} catch (Exception e) {
					fc.a(p0, false);
				}
			}
				break;
			case 470008: {
				String fileName = fc.f(p0 + 2);
				try {
					if (!StringUtil.isNullOrEmpty((Object) fileName)) {
						
						// The script path is resolved before it becomes a file Uri; the file's
						// existence is not checked here.
						String filePath = ScriptHelper.resolvePath(fileName);
						Uri uri = Uri.fromFile(new File(filePath));					
						boolean bAdd = false;
						if (attachments.contains(uri)) {
							bAdd = false;
						} else {
							bAdd = attachments.add(uri);
						}
						fc.a(p0, bAdd);
					} else
						fc.a(p0, false);
				} catch (Exception e) {
					fc.a(p0, false);
				}
			}
				break;
			case 470009: {
				String fileName = fc.f(p0 + 2);
				try {

					if (!StringUtil.isEmpty(fileName)) {
						String filePath = ScriptHelper.resolvePath(fileName);
						File imgFile = new File(filePath);
						// Only an existing file whose path passes isImagePath is accepted. Its Uri
						// goes into the content, not the attachments, and sendComposedMail later
						// adds it as an attachment with a label in the body.
						if (StringUtil.isImagePath(filePath)
								&& imgFile.exists()) {
							Uri uri = Uri.fromFile(imgFile);
							if (!content.isEmpty())
								content.add("\r\n");
							content.add(uri);
							fc.a(p0, true);
						} else {
							fc.a(p0, false);
						}
					} else {
						fc.a(p0, false);
					}
				} catch (Exception e) {
					fc.a(p0, false);
				}
			}
				break;
		  default: super.evalNative(id, fc, p0, argumentCount);
		}
	}

	@Override
	public String toString() {
		return "[object Mail]";
	}

}
