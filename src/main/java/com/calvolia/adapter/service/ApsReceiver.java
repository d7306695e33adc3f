/*
 * Receives push responses over a Tekecommunications connection and buffers each response body
 * before parsing it. Every server message is then routed either to a script in the current frame
 * or to MessageManager. The calls must come in order. processReceiveCmd records the request and
 * opens a fresh buffer, processReceiveData appends chunks, and processReceiveOver parses the bytes
 * and hands matching types to processData and processServerMsg. For ALT and POL requests, a
 * pushresp receipt listing the handled message ids is sent back through the same connection.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MscCore;
import com.calvolia.display.Strings;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.Tekecommunications;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.ErrorReporter;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;

public class ApsReceiver implements ReceiveListener, NetStateListener {
	/**
	 * Holds one response body. It is created in processReceiveCmd and closed and cleared when
	 * processReceiveOver finishes, including on its early returns.
	 */
	private ByteArrayOutputStream _baos = null;
	
	private Tekecommunications sNetConnection = null;
	/**
	 * The request whose response is being received; it is replaced on each processReceiveCmd.
	 */
	private RequestTask sRequestData = null;
	public ApsReceiver(Tekecommunications conn){
		sNetConnection = conn;
	}	
	
	private void processData(String type, Object xml) {
		processServerMsg(xml, sRequestData.getType());

		// A single message is acknowledged here with its own id, defaulting to an empty string. A
		// group sends one combined receipt from inside processServerMsg instead.
		if (type.equals("servermsg")
				&& ("ALT".equals(sRequestData.getType()) || "POL"
						.equals(sRequestData.getType()))) {
			sendResponseRequest(XmlUtil.getAttributeOrDefault(xml, "id", ""));
		}
	}
	@Override
	public void netState(byte state, RequestTask cmd) {
		switch (state) {
		// For these states an ALT request is cancelled and sent again; other request types are
		// left alone.
		case 1:
		case 10: {
			if ("ALT".equals(cmd.getType())) {
				sNetConnection.cancelRequest(cmd, false);
				sNetConnection.reSend(cmd);
			}
			break;
		}
		case 2:
		case 11:{
			MscLogger.logDebug("NetState Error:cmd type " + cmd.getType() + ";cmd action " + cmd.getName());
			break;
		}
		case 4:{
			MscLogger.logDebug("NetState Error:cmd type " + cmd.getType() + ";cmd action " + cmd.getName());
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void processReceiveCmd(String[] addr,String[] cmdData,int datLen, int fileLen,RequestTask cmd) {
		sRequestData = cmd;
		_baos = new ByteArrayOutputStream();
	}
	@Override
	public void processReceiveData(byte[] msg, int len) {
		// Requires processReceiveCmd to have opened the buffer first.
		_baos.write(msg, 0, len);
	}

	@Override
	public void processReceiveOver(Object obj) {
		try {			
			MscLogger.logDebug("processReceiveOver");
			// Receipts built by sendResponseRequest carry flags 3, so replies to receipts are
			// dropped here without parsing.
			if(sRequestData == null || (sRequestData!=null&&sRequestData.getFlags()==3)){
				return;
			}
			if ("ERROR".equals(obj)) {
				return ;
			}
			DrawableCache.getInstance().remove(sRequestData);
	        
			if (_baos == null){
				return ;
			}
			if(_baos.size() == 0){
				return ;
			}

			byte[] bytes = _baos.toByteArray();
			MscLogger.log("ApsReceiver_processReceiveOver", _baos + "");
			Object messageXml = null;
			try{
				messageXml = StringUtil.parseBytes(bytes);	
				StringUtil.reset();
			}catch(Exception e){
				ErrorReporter.show(Strings.dataParseError);
				return ;
			}
			if(messageXml == null){
				ErrorReporter.show(Strings.dataParseError);
				return ;
			}
			
			if (MessageService.getNetConnection() == null) {
				return ;
			}
			String type = messageXml != null ? XmlUtil.getAttribute(messageXml, "type") : null;
			// servermsgGroup matches in any letter case, servermsg only exactly; other types are
			// ignored.
			if (type != null
					&& (type.toLowerCase().equals("servermsgGroup"
							.toLowerCase()) || type.equals("servermsg"))) {
				processData(type, messageXml);
			}
		} catch(Exception e){			
			e.printStackTrace();
		} finally{
			try{
				if (_baos != null) {
					_baos.close();
				}
			}catch (Exception ee){
				ee.printStackTrace();
			}			
			_baos = null;			
		}
	}

	protected void processServerMsg(Object xml, String reqtype) {
		String type = XmlUtil.getAttributeOrDefault(xml, "type", "");

		int length;
		// For a group, each child typed servermsg or catalog is handled recursively and its id
		// collected. Other children, including nested groups, are skipped.
		if (type.toLowerCase().equals("servermsgGroup".toLowerCase())) {
			length = XmlUtil.getChildCount(xml);

			StringBuffer id = new StringBuffer();
			for (int j = 0; j < length; j++) {
				Object child = XmlUtil.getChild(xml, j);
				String childType = XmlUtil.getAttribute(child, "type");
				if (childType != null
						&& (childType.equals("servermsg") || childType
								.equals("catalog"))) {
					id.append(XmlUtil.getAttribute(child, "id")).append(",");
					processServerMsg(child, reqtype);
				}
			}
			// drop the trailing comma
			if (length != 0 && id.length() != 0) {
				// Example: children with ids 7 and 9 build "7,9," and become "7,9" for the
				// receipt.
				id.deleteCharAt(id.length() - 1);
			}
			// Children handled above take the non-group branch, so they send no receipts of their
			// own; only this combined one goes out, and only for ALT or POL.
			if (!StringUtil.isEmpty((Object) reqtype)) {
				if ("ALT".equals(reqtype) || "POL".equals(reqtype)) {
					sendResponseRequest(id.toString());
				}
			}

		} else {
			if (!"catalog".equals(type)) {
				// Any type other than catalog, including a missing one, is treated as servermsg.
				type = "servermsg";
			}
			String id = XmlUtil.getAttributeOrDefault(xml, "id", null);
			String catalog = XmlUtil.getAttributeOrDefault(xml, "catalog",
					Strings.defaultCatalog);
			length = XmlUtil.getChildCount(xml);
			String priority = XmlUtil
					.getAttributeOrDefault(xml, "priority", "high");
			String text = "";
			String scriptContent = "";
			// Only element children with a tag name count. The text of the last msg element and of
			// the last script element is what is kept.
			for (int loop = 0; loop < length; loop++) {
				Object obj = XmlUtil.getChild(xml, loop);
				if (obj == null) {
					continue;
				}
				if (!XmlUtil.isElement(obj)) {
					continue;
				}
				String subTagname = XmlUtil.getTagName(obj);
				if (subTagname == null) {
					continue;
				}
				if (subTagname.equals("msg")) {
					boolean show = true;
					try {
						show = XmlUtil.getAttributeOrDefault(obj, "show", "true").equals("true");
					} catch (Exception e) {
					}

					String style = "information";
					style = XmlUtil.getAttributeOrDefault(obj, "style",	"information");
					String buttonstyle = XmlUtil.getAttributeOrDefault(obj,	"buttonstyle", "ok");
					text = "";
					try {
						text = XmlUtil.getText(obj);
					} catch (Exception e) {
					}

				} else if (subTagname.equals("script")) {
					scriptContent = XmlUtil.getText(obj);
				}
			}

			boolean _online = false;
			if (AppManager.currentApp != null) {
				_online = AppManager.currentApp.isRunning();
			}
			MscLogger.logDebug("APS ApsReceiver processServerMsg _type = " + type + ";doInForeground = " + MscMain.foreground + ";_online = " + _online+";notifyinlist = " + MessageService.notifyinlist);
			MscLogger.logDebug("APS ApsReceiver processServerMsg _msgScript =" + scriptContent);
			// Live delivery needs a non-catalog message, the app in the foreground, the current
			// app running and notifyinlist false. Catalog messages and every other case go to
			// MessageManager.
			if ((!"catalog".equals(type)) && (MscMain.foreground == true)
					&& (_online == true) && (MessageService.notifyinlist == false)) {
				PushMessage pm = new PushMessage(type, catalog, id,	scriptContent);

				try {
					// The script thread starts only when MscCore is initialized and a current
					// frame exists. Otherwise nothing further happens for this message.
					if (MscCore.isInitialized() == true
							&& UiManager.getCurrentFrame() != null) {
						Object globalEvent = PushMessage.getMessage();
						ScriptBridge.startThread(UiManager.getCurrentFrame()
								.handle, DHS_APS.getInstance(),21,globalEvent, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				MessageManager.msgManager(PlatformUtil.context,
						MessageService.appId,
						type,
						id,
						catalog,
						text,
						scriptContent);
			}
		}
	}
	
	public void sendResponseRequest(String values) {
		// Requires sRequestData to be set and the connection to be both a MessageNetworkHttp and a
		// CommandProcessor, since it is cast to each. The receipt keeps POL for POL requests and
		// uses ALT for any other type.
		RequestTask req = RequestFactory
				.createTask(((MessageNetworkHttp)sNetConnection).getAppId());
		req.setType(sRequestData.getType().equals("POL") ? "POL" : "ALT");
		req.active=false;
		req.setFlags(3);
		req.addParam("action", (Object) "pushresp");
		req.addParam("id", (Object) values);
		((CommandProcessor) sNetConnection).processHref(req);
		MscLogger.log("ApsReceive_sendResponseRequest", "发送PUSH回执");
	}
}
