/*
 * Turns a RequestTask into an HTTP request body, either as a GET query string or as a POST body
 * that is url-encoded text or multipart/form-data. The task name is read as an action string of
 * key=value pairs. addAction merges those pairs into the task's parallel name and value lists, and
 * a recognized _MSC_CMD_ value becomes the task type instead. The POST writers serialize the type
 * and lists through HttpHelper into a Vector, then hand that Vector to
 * HttpHelper.setRequestEntity.
 */
package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.security.Base64Coder;
import com.calvolia.security.Bound;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Util {
	/**
	 * Handles each '&'-separated piece, skipping pieces without '='; only the first '=' splits, so
	 * 'a=b=c' gives key 'a' and value 'b=c'. Example: 'a=1&_MSC_CMD_=QRY&b' adds a=1, sets the
	 * type to QRY and ignores b.
	 */
	private static void addAction(RequestTask request,String action) {
		String[] arr = StringUtil.split(action,"&");

		if(arr !=null){
			for (int i = 0; i < arr.length; i++) {
				int index = arr[i].indexOf('=');

				if (index < 0) {
					continue;
				}

				String key, value;

				try {
					key = arr[i].substring(0, index);
					value = arr[i].substring(index + 1);
					// A _MSC_CMD_ pair carrying one of the five remote codes becomes the task
					// type; any other pair, including _MSC_CMD_ with another value, is kept as a
					// parameter.
					if (!"_MSC_CMD_".equals(key)
							|| !isRemoteActionType(value)) {
						boolean bHas = false;
						int paramSize = request.getParamNames().size();
						// A pair is skipped only when the same key and value already sit at one
						// index, so a repeated key with a new value is still added.
						for (int j = 0; j < paramSize; j++) {
							if (key != null && key.equals(request.getParamNames().get(j))
									&& value != null && value.equals(request.getParamValues().get(j))) {
								bHas = true;
								break;
							}
						}
						if(!bHas) {
							request.getParamNames().add(key);
							request.getParamValues().add(value);
						}
					} else {
						request.setType(value);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * Six dashes, then one character for each offset 1..6 added to the current time, picked by t
	 * mod 3. It depends only on the clock, so calls within the same millisecond return the same
	 * string.
	 */
	static String getBoundry() {
		StringBuffer endBoundary = new StringBuffer("------");
		for (int i = 1; i < 7; i++) {
			long t = System.currentTimeMillis() + i;
			if (t % 3 == 0)
				// appends a decimal digit 0-8
				endBoundary.append((char) (int) t % 9);
			else if (t % 3 == 1)
				endBoundary.append((char) (t % 26 + 'A'));
			else
				endBoundary.append((char) (t % 26 + 'a'));
		}
		return endBoundary.toString();
	}

	/**
	 * The normalized name is written back to the request. '?id=3' becomes 'id=3&', a name starting
	 * with 'action' gets a trailing '&', and 'list' becomes 'action=list&'. Parameters follow,
	 * joined by '&' with no trailing separator. With a name but no parameters, the result ends in
	 * '&'.
	 */
	static String getGetModeContent(RequestTask request) {
		StringBuffer result = new StringBuffer();
		if(request.getName() != null && !request.getName().equals("")) {
			if(request.getName().startsWith("?")) {
				request.setName(request.getName().substring(1) + "&");
			}else if(request.getName().startsWith("action")){
				request.setName(request.getName()+"&");
			}else{
				request.setName("action="+request.getName()+"&");
			}
			result.append(request.getName());
		}
		StringBuffer value = new StringBuffer();

		int nSize = request.getParamNames().size();

		for (int j = 0; j < nSize; j++) {
			value.delete(0, value.length());

			String key = (String) request.getParamNames().get(j);
			Object valueObj = request.getParamValues().get(j);
			value.append(key);
			value.append('=');
			// Non-String values still emit "key=" with an empty value; values are percent-encoded for the URL.
			if (valueObj instanceof String) {
				value.append(StringUtil.escape((String) valueObj));
			}
			if (j != nSize - 1) {
				value.append('&');
			}
			String temp = value.toString();
			MscLogger.logInfo(temp);
			result.append(temp);
		}
		MscLogger.logInfo(result.toString());
		return result.toString();
	}

	/**
	 * Only these five exact, case-sensitive codes let _MSC_CMD_ set the task type.
	 */
	private static boolean isRemoteActionType(String type) {
		return "ALT".equals(type) || "QRY".equals(type) || "SUS".equals(type)
				|| "POL".equals(type) || "USR".equals(type);
	}

	/**
	 * Writes the _MSC_CMD_ part with the type, then one part per parameter, then the closing
	 * boundary. A String value becomes a form field and a Vector value becomes a nested
	 * multipart/mixed part. A value of any other type writes nothing, because its buffered
	 * boundary line is cleared before it is sent.
	 */
	static void sendPostModeBinaryContent(Object request, RequestTask task, OutputStream os,String boundary) {
		final String crlf = "\r\n";
		StringBuffer content = new StringBuffer("--");
		String action = task.getName();
		if (!StringUtil.isEmpty(action)) {
			if (task.getParamNames() == null) {
				task.setParamNames(new ArrayList());
			}
			if (task.getParamValues() == null) {
				task.setParamValues(new ArrayList());
			}
			// The action is merged before the type is written, so an _MSC_CMD_ code in it decides
			// the first part.
			addAction(task, action.charAt(0) == '?'? action.substring(1) : action);
		}
		content.append(boundary).append(crlf);

		content.append("Content-Disposition: form-data;name=").append(
				"_MSC_CMD_").append(crlf).append(crlf);
		content.append(task.getType()).append(crlf);

		Vector multiData = new Vector();
		// len is passed through every HttpHelper add call, and its final value goes with multiData
		// to setRequestEntity.
		long len = HttpHelper.addStringStream(multiData, os, content
				.toString(), 0);

		// Parameter parts are only written when at least one parameter exists.
		if (task.getParamNames() != null && task.getParamNames().size() > 0) {
			int size = task.getParamNames().size();
			for (int i = 0; i < size; i++) {
				content.delete(0, content.length());
				String key = (String) task.getParamNames().get(i);
				Object value = task.getParamValues().get(i);
				task.stopTimer();
				content.append("--").append(boundary).append(crlf);
				if (value instanceof String) {
					content.append("Content-Disposition: form-data;name=");
					content.append(key).append(crlf).append(crlf);

					content.append(value);
					content.append(crlf);
					len = HttpHelper.addStringStream(multiData, os,content .toString(), len);
				} else if (value instanceof Vector) {// multi file
					Vector params = (Vector) value;
					// The inner boundary is regenerated until it differs from the outer one, which
					// keeps the nested part from ending the outer body.
					String innerBoundary = getBoundry();
					while (innerBoundary.equals(boundary))
						innerBoundary = getBoundry();
					content.append("Content-Disposition: form-data;name=");
					content.append(key).append(crlf);
					content.append("Content-type: multipart/mixed");
					content.append("; boundary=");
					content.append(innerBoundary).append(crlf);
					content.append(crlf);
					int subSize = params.size();
					len = HttpHelper.addStringStream(multiData, os, content
							.toString(), len);
					for (int j = 0; j < subSize; j++) {
						StringBuffer subContent = new StringBuffer();
						// In each entry, index 0 is the filename and index 2 is a flag: the string
						// 'false' adds a DH-UploadFileID or DH-RemoteFileURL header with index 1
						// as its value. An index 1 equal to 'picbox' marks bytes taken from index
						// 3 and typed application/vnd.dh-sign.
						Object[] temp = (Object[]) params.elementAt(j);
						subContent.append("--").append(innerBoundary).append(crlf);
						subContent.append("Content-Disposition: attachment;filename=");
						subContent.append("\"").append((String) temp[0])
								.append("\"").append(crlf);
						if("false".equals(temp[2])){
							if (task.useUploadFileId) {
								subContent.append("DH-UploadFileID:").append(
										temp[1]).append(crlf);
							} else {
								subContent.append("DH-RemoteFileURL:").append(
										temp[1]).append(crlf);
							}
						}
						if(temp[1]!=null && temp[1].equals("picbox")){
							subContent.append("Content-Type: application/vnd.dh-sign").append(crlf).append(crlf);
						}else{
							subContent.append("Content-Type: application/octet-stream")
							.append(crlf).append(crlf);
						}
						len = HttpHelper.addStringStream(multiData, os,
								subContent.toString(), len);
						try {
							if(temp[1]!=null && temp[1].equals("picbox")){
								len = HttpHelper.addByteStream(multiData, os, (byte[]) temp[3], len);
							}else{
								if (task.useUploadFileId) {
									len = HttpHelper.addParamStream(temp, os, multiData, len);
								} else {
									len = HttpHelper.addParamStream(temp, os, multiData, len);
								}
							}
							len = HttpHelper.addStringStream(multiData, os,new StringBuffer().append(crlf).toString(), len);
						} catch (Exception e) {
							MscLogger.printInfo("sendPostModeBinaryContent exception\uff1a"+e.getMessage());
							throw new RuntimeException(e.toString());
						}
					}
					content = new StringBuffer();
					content.append("--").append(innerBoundary).append("--").append(crlf);
					len = HttpHelper.addStringStream(multiData, os,content.toString(), len);
				}
			}
		}
		content = new StringBuffer();
		// The "--boundary--" line closes the outer multipart body.
		content.append("--").append(boundary).append("--").append(crlf).append(
				crlf);
		len = HttpHelper.addStringStream(multiData, os, content.toString(),len);
		HttpHelper.setRequestEntity(request,multiData,len);
	}

	/**
	 * send http post mode data
	 *
	 * @param request
	 * @param os
	 */
	static void sendPostModeContent(Object request, RequestTask task,
			OutputStream os, String boundry) {
		// A RuntimeException passes through unchanged and any other exception is wrapped, so
		// callers see only unchecked failures.
		try {
			if (task.isIgnoreError()) {// multipart/form-data
				sendPostModeBinaryContent(request, task, os, boundry);
			} else {
				sendPostModeStringContent(request, task, os);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * send http post mode data as a url-encoded string
	 *
	 * @param request
	 * @param os
	 */
	static void sendPostModeStringContent(Object request, RequestTask task,
			OutputStream os) {
		String action = task.getName();
		if (!StringUtil.isEmpty(action)) {
			if (task.getParamNames() == null) {
				task.setParamNames(new ArrayList());
			}
			if (task.getParamValues() == null) {
				task.setParamValues(new ArrayList());
			}
			addAction(task,(action.length() > 0 && action.charAt(0) == '?')?action.substring(1):action);
		}

		// Values are appended in their string form, without escaping. Example: type QRY with
		// a='1', b=null and _temp_='x' gives '_MSC_CMD_=QRY&a=1&=x', because null values are
		// skipped and the _temp_ key is written empty.
		StringBuffer content = new StringBuffer();
		if (task.getType() != null) {
			content.append("_MSC_CMD_").append('=').append(task.getType())
					.append('&');
		}
		if (task.getParamNames() != null && task.getParamNames().size() > 0) {
			int size = task.getParamNames().size();
			for (int i = 0; i < size; i++) {
				String key = (String) task.getParamNames().get(i);
				Object value = task.getParamValues().get(i);
				if (value != null) {
					if ("_temp_".equals(key)) {
						content.append("");
					} else {
						content.append(key);
					}
					content.append('=');
					content.append(value);
					content.append('&');
				}
			}
		}
		// Removes the single trailing '&'.
		if (content.length() > 0) {
			content.deleteCharAt(content.length() - 1);
		}

		MscLogger.printInfo("submit data:" + content.toString());
		try {
			String sData = content.toString();
			// An etag of '1' or '2' replaces the body with one data= field of encrypted text, and
			// other values send it as is. If etag is null or encryption throws, the exception is
			// caught and the plain string is sent.
			if(task.etag.equalsIgnoreCase("1")){
				sData = "data="+Base64Coder.encrypt(sData, StringUtil.getKey(),"utf-8");
			}else if(task.etag.equalsIgnoreCase("2")){
				Bound b = new Bound(2, 1024) ;
				sData = "data="+new String(b.encrypt(sData.getBytes(),"utf-8"));
			}
			content = new StringBuffer(sData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector multiData = new Vector();
		long len = HttpHelper.addStringStream(multiData, os, content
				.toString(), 0);
		HttpHelper.setRequestEntity(request, multiData,len);
	}
}
