package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.dhs.AdapterDHS_Tools;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.security.Base64Coder;
import com.calvolia.service.ServiceLocator;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.BinaryAttachmentForm;
import com.calvolia.widget.CheckBoxGroup;
import com.calvolia.widget.ChoiceGroup;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.LayoutPanel;
import com.calvolia.widget.ListItemPanel;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.MenuNode;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.NewsItem;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.TabContainer;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WidgetContainer;
import com.a.b.b.c_2;
import com.a.b.b.f;
import com.a.b.b.b_2;
import io.dcloud.adapter.util.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Static helper methods used by the script runtime.
 *
 * <p>It handles:
 * <ul>
 *   <li>Control lists ({@link #buildControlList}, {@link #buildChildList})</li>
 *   <li>XML document operations ({@link #loadXmlDocument}, {@link #writeXmlFile},
 *       {@link #createRootNode}, {@link #findNodeById})</li>
 *   <li>Event callbacks ({@link #dispatchEvent})</li>
 *   <li>File and data operations ({@link #readXmlFile}, {@link #copyFile},
 *       {@link #listFiles})</li>
 * </ul>
 */
public class ScriptHelper {

	private static Hashtable cache = null;
	
	/** Creates an empty XmlDocumentObject. */
	/** 创建一个空的 XmlDocumentObject。 */
	protected static XmlDocumentObject createDocument() {
		return new XmlDocumentObject();
	}

	/** Creates an XmlElement wrapper for a DOM root node. */
	/** 为 DOM 根节点创建 XmlElement 包装器。 */
	protected static XmlElement createRootNode(
			XmlDocumentObject xmlDoc, Object rootElement) {

		XmlElement node = new XmlElement();
		node.initElement(xmlDoc.root, xmlDoc.root, rootElement);
		return node;
	}

	/** Loads and parses an XML file into an XmlDocumentObject. */
	/** 加载并解析 XML 文件为 XmlDocumentObject。 */
	protected static XmlDocumentObject loadXmlDocument(
			XmlDocumentObject xmlDoc, String filePath) {

		MscLogger.logDebug("xml load file:"+filePath);
		boolean bJSdata = isJsDataPath(filePath);

		InputStream is = null;
		try {
			Object rootElement;
			// Read from the app assets
			if (!isEmbeddedMode() && !bJSdata) {
				is = PlatformUtil.openAssetStream(getAppRoot() + filePath);
				rootElement = XmlUtil.loadDocument(is);

			// Otherwise read from the file system
			} else {
				Object xmlFile = FileUtil.open(resolvePath(filePath));
				if (!FileUtil.exists(xmlFile)) {
					return null;
				}
				is = FileUtil.openInputStream(xmlFile);
				rootElement = XmlUtil.loadDocument(is);
				FileUtil.close(xmlFile);
			}

			return xmlDoc.parseSource(rootElement);

		} catch (Exception e) {
			// Parse failure: return null instead of crashing
			e.printStackTrace();
			return null;

		} finally {
			IoUtil.close(is);
		}
	}

	/** Returns true if the current app runs in mode 2, where files are read from the file system. */
	/** 当前应用处于模式 2（从文件系统读取文件）时返回 true。 */
	private static boolean isEmbeddedMode() {
		return AppManager.currentApp.getAppMode() == 2;
	}

	/** Collects all attributes of a DOM element as a ScriptList of attribute objects. */
	/** 收集 DOM 元素的所有属性作为属性对象的 ScriptList。 */
	protected static Object collectParams(XmlElement node) {
		
		f list = new f();
		
		ArrayList attrs = XmlUtil.getAttributes(node.userData);
		int len = attrs==null ? 0 : attrs.size();
		if (len > 0) {
			for (int i=0; i<attrs.size(); i++) {
				String[] attr = (String[])attrs.get(i);
				XmlAttributeObject p = new XmlAttributeObject().init(attr[0], attr[1], attr[2]);
				list.put(list.size(), p);
			}
		}
		
		return list;
	}
	
	/** Builds a ScriptList of child controls/components from a container. */
	/** 从容器构建子控件/组件的 ScriptList。 */
	protected static f buildControlList(
			MSCDocument doc, Object widget) {

		ScriptBridgeTable children = new ScriptBridgeTable(widget);

		// Get the child list by widget type
		List controls = null;
		if (widget instanceof BinaryAttachmentForm) {
			BinaryAttachmentForm form = (BinaryAttachmentForm)widget;
			controls = UiManager.collectChildren(form);
		} else if (widget instanceof SelectBox) {
			controls = UiManager.getFrameChildren(((SelectBox)widget).listView.body);
		} else if (widget instanceof ChoiceGroup) {
			controls = UiManager.listChildNodes((WidgetContainer)((ChoiceGroup)widget));
		} else if (widget instanceof CheckBoxGroup) {
			controls = UiManager.listChildNodes((WidgetContainer)((CheckBoxGroup)widget));
		} else if (widget instanceof TabContainer) {
			controls = ((TabContainer)widget).getTabs();
		} else if (widget instanceof TreeComboBox || widget instanceof ListItemPanel) {
			List webControls = UiManager.getFrameChildren(widget);
			controls = new ArrayList();
			for(int i=0;i<webControls.size();i++){
				controls.add(webControls.get(i));
			}
		} else if (widget instanceof MenuNode) {
			ArrayList webControls = UiManager.getNodeChildren((MenuNode)widget);
			controls = new ArrayList();
			if (!StringUtil.isEmpty(webControls)) {
				for (int i=0; i<webControls.size(); i++) {
					controls.add(webControls.get(i));
				}
			}
		} else if (widget instanceof LayoutPanel) {
			controls = UiManager.listChildNodes((LayoutPanel)widget);  
		} else if (widget instanceof WidgetContainer) {
			controls = UiManager.listChildNodes((WidgetContainer)widget);
		} else if (widget instanceof TextContainer) {
			controls = ((TextContainer)widget).children;
		}

		addItems(doc, controls, children);
		
		// Return the ScriptList
		return children;
	}
	
	/** Builds a ScriptList of children (items) for selector-like widgets. */
	/** 为类选择器小部件构建子项（项）的 ScriptList。 */
	protected static f buildChildList(
			MSCDocument doc, Object widget) {

		ScriptBridgeTable children = new ScriptBridgeTable(widget);

		if (widget instanceof ChoiceGroup) {
			List controls = ((ChoiceGroup)widget).isAboveTop();
			addItems(doc, controls, children);
		} 

		// Return the list
		return children;
	}
	
	private static void addItems(
			MSCDocument doc, List controls, ScriptBridgeTable children) {

		// Add controls
		if (children != null && controls != null && controls.size() > 0) {
			for (int i = 0; controls != null && i < controls.size(); i++) {
				StyledView ctrlStyle = (StyledView)controls.get(i);
				UIElement control = ctrlStyle.bindDocument(doc);
				children.put(children.size(), control);
			}
		}
	}

	/**
	 * Removes the named attribute from an XML node.
	 * 
	 * @param parent The XML node.
	 * @param attribute The name of the attribute.
	 */
	protected static void setAttribute(Object parent, String attribute) {
		XmlUtil.removeAttribute(parent, attribute);
	}
	
	protected static Object getFirstChild(XmlElement node) {
		return node.children.size() > 0 ? node.children.get(0) : null;
	}
	
	protected static Object getLastChild(XmlElement node) {
		Object lastResult = b_2.a;
		int textSize = node.children.size();
		if (textSize > 0){
			lastResult = node.children.get(textSize - 1);
		}
		return lastResult;
	}
	
	/**
	 * Removes a child node from an element.
	 * 
	 * @param elem The element.
	 * @param childElem The child to be removed.
	 */
	protected static Object removeChild(XmlElement elem, Node childElem) {

		int length = elem.children.size();
		if (length > 0) {
			f cldrn = new f();
			for (int i=0; i<length; i++) {
				Node item = (Node)elem.children.get(i);
				if (item instanceof XmlElement) {
					if (childElem.equals(item)) {
						XmlUtil.removeChildAt(elem.userData, i);
						continue;
					}
				} else if (item instanceof TextObject) {
					if (childElem.equals(item)) {
						TextObject invisibleNode = (TextObject)item;
						XmlUtil.removeChildAt(invisibleNode.parent, 0);
						continue;
					}
				}
				cldrn.put(cldrn.size(), item);
			}
			elem.children = null;
			elem.children = cldrn;
		}

		return null;
	}
	
	protected static Object findNodeById(XmlElement result, String id) {

		// Go through the children
		if (id != null) {
			if (StringUtil.equals(id, XmlUtil.getTagName(result.userData))) {
				return result;
			}

			int size = result.children.size();
			if (size > 0) {
				Object ret = null;
				for (int i = 0; i < size; i++) {
					Object child = result.children.get(i);
					if (child instanceof XmlElement) {
						ret = findNodeById((XmlElement) child, id);
						if (ret != null) {
							return ret;
						}
					}
				}
			}
		}

		return null;
	}
	
	protected static Object findNodeByAttribute(XmlElement result,
			String name, String value) {

		// Go through the children
		if (value != null && value.equals(XmlUtil.getAttribute(result.userData, name))) {
			return result;
		} else {
			int attribSize = result.children.size();
			if (attribSize > 0) {
				Object ret = null;
				for (int i = 0; i < attribSize; i++) {
					Object child = result.children.get(i);
					if (child instanceof XmlElement) {
						ret = findNodeByAttribute((XmlElement) child, name, value);
						if (ret != b_2.a) {
							return ret;
						}
					}
				}
			}
		}
		return b_2.a;
	}

	public static void setControlValue(
			Object ctrlId, int attrId, Object finalCtrl) {
		
		if (ctrlId instanceof StyledView && finalCtrl instanceof UIElement) {
			StyledView ctrl = (StyledView)ctrlId;
			UIElement elem = (UIElement)finalCtrl;
			Object value;
			if (elem.element.parent != null) {
				value = elem.element.clone();
			} else {
				value = elem.element;
			}
			ctrl.setProperty(attrId, value);
		}
	}
	
	public static void setControlIndex(Object control, int newIndex) {
		if (control instanceof StyledView) {
			((StyledView)control).setChildIndex(newIndex);
		}
	}
	
	protected static Object getControlResult(
			Object value, String mapId, MSCDocument doc) {
		
		Object ret = null;

		Object newControl = HtmlBuilder.createTagElement(value, mapId);

		// if parameter is StyledView
		if (newControl instanceof StyledView) {
			
			// Renders it
			UIElement control = ((StyledView)newControl).bindDocument(doc);
			ret = control;
		}
		
		return ret;
	}

	/**
	 * Initializes a regular expression that can be used for 
	 * search, replace, test, split and other string operations.
	 * 
	 * @param expression The regular expression.
	 * @param flags The flags for the regular expression.
	 * @return A regular expression object.
	 */
	protected static Object initRegularExpression(
			String expression, String flags) {
		return ServiceLocator.executeRegExp("initRE", new String[] { expression, flags });
	}
	
	public static Object listDataFiles() {
		
		try {
			
			// Get all files
			String path = (String)ScriptBridge.runtime
			.processSrc((byte)0x31, null, null, null, null);
			Object xmlList = FileUtil.open(path);
			if (FileUtil.exists(xmlList)) {

				// Go through the files
				Object[] files = PlatformUtil.sortArray(FileUtil.list(xmlList), true);
				if (files != null) {
					if (files.length == 0) {
						return null;
					} else {
						f lengthnames = new f();
						
						for (int s = 0, t = files.length; s < t; s++) {
							if (files[s] instanceof String) {
								String name = (String) files[s];
								if (name.endsWith(".dat")) {
									lengthnames.put(lengthnames.size(), name);
								}
							}
						}
						return lengthnames;
					}
				}
			} else {
				return null;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	public static Object splitString(
			RegExpObject regexp, String val, int limit) {
		return stringArrayToList((String[])
				ServiceLocator.executeRegExp("split", new Object[] { regexp.pattern, val, new Integer(limit) }));
	}
	
	public static String replaceString(
			Object regexp, String val, String value) {
		return (String)ServiceLocator.executeRegExp("replace", new Object[] { ((RegExpObject)regexp).pattern, val, value });
	}
	
	/**
	 * Converts an array of <code>java.lang.String</code> objects to a
	 * <code>ScriptList</code> of <code>java.lang.String</code> elements.
	 * 
	 * <p>The element at array index <code>i</code> is stored at index
	 * <code>i</code> of the resulting list.</p>
	 * 
	 * @param arr Array of Strings to be converted.
	 * @return The <code>ScriptList</code> of converted Strings, or
	 * <code>null</code> if <code>arr</code> is <code>null</code>.
	 */
	public static f stringArrayToList(String[] arr) {

		// Temp variable
		f retList = null;

		// Check if we have an array
		if (arr != null) {

			// Loop variables
			int len = arr.length;
			int j;

			// Create return object
			retList = new f();

			// Loop through all strings
			for (j = 0; j < len; j++) {

				// Add next element
				retList.put(j, arr[j]);
			}
		}
		return retList;
	}
	
	public static Integer indexOfString(Object pattern, String val) {
		
		Integer ret = null;

		// If we have a string
		if (pattern instanceof String) {
			ret = new Integer(val.indexOf((String) pattern));
		}

		else if (pattern instanceof RegExpObject) {
			// Store the search result
			ret = (Integer)ServiceLocator.executeRegExp("search", new Object[] { ((RegExpObject)pattern).pattern, val });
		}
		
		return ret;
	}
	
	/**
	 * Tests if the given <code>value</code> is valid according to the
	 * defined <code>regularExpression</code>.
	 * 
	 * @param regularExpression The regular expression object.
	 * @param value The value to test if it is valid.
	 */
	public static boolean testValue(Object regularExpression, String value) {
		
		Object bMatch = 
			ServiceLocator.executeRegExp("test", new Object[] { regularExpression, value });
			
		// Return the match flag
		return bMatch.equals("true");
	}

	public static f matchRegExp(Object regularExpression, String value) {
		return (f) ServiceLocator.executeRegExp("match", new Object[] { ((RegExpObject)regularExpression).pattern, value });
	}

	public static void setStrings(ApplicationObject p, String[] strs) {
		p.addArguments(strs);
	}

	public static CDataSection createStringNode(
			XmlDocumentObject xmlDoc, String value) {
		
		CDataSection cdNode = new CDataSection();
		cdNode.bindText(xmlDoc.root, value);

		return cdNode;
	}
	
	/**
	 * Dispatches an event to the object that receives it.
	 * 
	 * @param handle The handle pointing to the function in the
	 * scripting language.
	 * @param info The object receiving the event.
	 * @param eventCode The identifying event code.
	 * @param value The value passed with the event.
	 * @return The result of the event handler, or null.
	 */
	protected static Object dispatchEvent(
			Object handle, Object info, int eventCode, Object value) {

		// Return values
		Object ret = null;
		boolean isFinished = true;

		// Act on the event code
		switch (eventCode) {
			case 1:
				
				// dispatch a received sms
				SMSHandler.getInstance().notifyReceived(value);
				
				break;
			case 2:

				// dispatch a sent sms
				SMSHandler.getInstance().notifySent((String) value);

				break;
			case 6:

				if (info instanceof GpsObject) {
					((GpsObject)info).fireCallback();
				}

				break;
			case 3:

				if (info instanceof XmlHttpRequest) {
					((XmlHttpRequest)info).notifyCallback();
				}

				break;
			case 5:
				if (info instanceof WindowObject) {
					((WindowObject)info).onclose();
					notifyCommand(((WindowObject)info).parent);
				}
				break;
			case 9:

				if (info instanceof CallManagerObject) {
					((CallManagerObject)info).notifyStateChange();
				}

				break;
			case 32:

				if (info instanceof SystemApi) {
					((SystemApi)info).notifyCallback(value);
				}

				break;
			case 8:
				
				if (info instanceof Recorder) {
					((Recorder)info).notifyRecordingEnd(value);
				}
				break;
			case 4:

				if (info instanceof LoginApi) {
					((LoginApi)info).notifyCallback();
				}

				break;
			case 10:
				if (info instanceof SUSManager) {
					((SUSManager)info).fireCallback();
				}
				break;
			case 17:
				
				if (info instanceof MapObject) {
					((MapObject)info).notifyPosition(value);
				}

				break;
			case 12:
				
				// Fire the load event
				if (info instanceof WindowObject) {
					((WindowObject)info).onload();
				}
				break;
			case 13:

				// Fire the unload event
				if (info instanceof WindowObject) {
					ret = ((WindowObject)info).onUnload();
				}
				break;
			case 14:
				if (info instanceof WindowObject) {
					((WindowObject)info).onresize();
				}
				break;
			case 15:
				if (info instanceof WindowObject) {
					ret = ((WindowObject)info).onreset();
				}
				break;
			case 16:
				if (info instanceof WindowObject) {
					ret = ((WindowObject)info).onSubmit();
				}
				break;
			case 7:
				
				if (info instanceof CameraObject) {
					((CameraObject)info).fireCallback(value);
				}
				
				break;
			case 18:
				if(info instanceof SearchObject) {
					((SearchObject)info).notifyCallback();
				}
				// falls through
			case 24:

				// Fire the map position callback
				if (info instanceof MapPosition) {
					((MapPosition)info).fireCallback();
				}
				// falls through
			case 28:
				if (info instanceof WindowObject) {
					((WindowObject)info).onResume();
				}
				break;
			case 11:
				if (info instanceof Uploader) {
					((Uploader)info).notifyStateChange(value);
				}
				break;
			case 29:
				if (info instanceof PhoneBook) {
					Object[] arr = (Object[])value;
					((PhoneBook)info).fireClick(arr[0], String.valueOf(arr[1]));
				}
				break;
			case 30:
				// A handled layout end event does not notify the runtime
				if (info instanceof WindowObject) {
					((WindowObject)info).onLayoutend();
					isFinished = false;
				}
				break;
			case 31:
				if (info instanceof WindowObject) {
					((WindowObject)info).ontouchmove(value);
				}
				break;
			case 20:
				if (info instanceof Downloader) {
					((Downloader)info).fireCallback(value);
				}
				break;
			default:
				ret = AdapterDHS_Tools.executeFunction(handle, info, eventCode, value);
				break;
		}
		
		// Check if finished
		if (isFinished) {
			notifyCommand(handle);
		}

		return ret;
	}

	public static Object callScriptFunction(
			Object handle, Object doc, Object object) {

		Object func = null;
		if (handle instanceof c_2
				&& doc instanceof WindowObject) {

			// Slots 0 and 1 hold the window, slot 2 the function, arguments start at slot 3
			f vars = new f();
			vars.put(0, doc);
			vars.put(1, doc);
			vars.put(2, handle);
			
			// Set the arguments
			int len = 0;
			if (object != null) {
				if (object instanceof Object[]) {
					Object[] arguments = (Object[])object;
					len = arguments.length;
					for (int j = 0; j < len; j++) {
						vars.put(j + 3,
								arguments[j]);
					}
				} else if (object instanceof Object) {
					vars.put(3, object);
					len = 1;
				}
			}

			// Execute the function
			((c_2)handle).call(vars,
					1,
					len);

			// Read the result from slot 1
			func = vars.get(1);
			
			notifyCommand(doc);
		}
		
		return func;
	}
	
	public static void notifyCommand(Object parent) {
		if (Navigator.isActive()) {
			ScriptBridge.runtime.processCmd(
					null, (byte) 73,
					null);
		}
	}

	public static void setWindowId(Object doc, String windowId) {
		if (doc instanceof WindowObject) {
			((WindowObject)doc).windowId = windowId;
		}
	}
	
	protected static XmlDocumentObject parseXmlString(
			XmlDocumentObject xmlDoc, String xml) {
		
		XmlDocumentObject xDoc = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("utf-8"));
			Object rootElement = XmlUtil.loadDocument(bais);
			if(rootElement != null){
				xDoc = xmlDoc.parseSource(rootElement);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xDoc;
	}
	
	protected static String findFileBySuffix(String appName, String suffix){
		// open a sqlite store
		Object store = SqliteStore.ensureTable(appName, false);
		int count = SqliteStore.count(store);
		for (int i = count; i > 0; i--) {
			// Get the record by index
			String str = SqliteStore.getText(store, i);
			if (str != null && str.endsWith(suffix)) {
				// return the part before the last '_'
				return str.substring(0,str.lastIndexOf('_'));
			}
		}
		return null;
	}
	
	protected static void deleteFilesWithSuffix(
			String appName, String suffix) {
		// open a sqlite store
		Object store = SqliteStore.ensureTable(appName, false);
		int count = SqliteStore.count(store);
		for (int i = count; i > 0; i--) {
			// Get the record by index
			String str = SqliteStore.getText(store, i);
			if (str != null && str.endsWith(suffix)) {
				// delete the record by index
				SqliteStore.deleteRecord(store, i);
			}
		}
	}
	
	/**
	 * Returns the text of the child named <code>field</code> of a
	 * "servermsg" node, or <code>null</code> if there is none.
	 * Nodes of another type give "1".
	 */
	protected static String getServerMsgValue(Object doc, String field) {

		// Find the field in the document
		String ret = null;
		if(StringUtil.equals("servermsg", XmlUtil.getAttribute(doc, "type"))){
			int size = XmlUtil.getChildCount(doc);
			for (int i = 0; i < size; i++) {
				final Object node = XmlUtil.getChild(doc, i);
				if (StringUtil.equals(XmlUtil.getTagName(node), field)) {
					ret = XmlUtil.getText(node);
					break;
				}
			}
		}else{
			ret = "1";
		}

		return ret;
	}

	/**
	 * Renders the body of a <code>ScreenView</code>, or returns
	 * <code>null</code> for any other value.
	 */
	protected static Object resolveValue(Object value, MSCDocument doc) {

		Object retObject = null;

		if (value instanceof ScreenView) {
			final StyledView prop = ((ScreenView)value).body;
			retObject = prop.bindDocument(doc);
		}

		return retObject;
	}

	protected static Object findControllers(
			Object doc, String value, MSCDocument wd, 
			boolean bList, boolean allNodes) {
		Object control = null;

		Object[] controls = UiManager.getInstance().findByName(
				doc, value, allNodes);
		
		// Check if we have any control found
		if (controls != null && controls.length > 0) {
			
			if (bList) {
				f ret = new f();
				for (int i = 0; i < controls.length; i++) {
					control = ((StyledView)controls[i]).bindDocument(wd);
					ret.put(i, control);
				}
				control = ret;
			} else {
				control = ((StyledView)controls[0]).bindDocument(wd);
			}
		} else {
			control = new f();
			System.out.println("Not find the Controler that name is \"" + value + "\".");
		}
		
		return control;
	}
	
	protected static Object findController(
			Object stage, String value, MSCDocument wd) {
		Object control = null;

		// Look up the node by id
		Object node = UiManager.getInstance().findNodeByName(stage, value);
		
		if (node == null) {
			MscLogger.logDebug("Not find the Controler that id is \"" + value + "\".");
		} else {
			if (node instanceof MapPoint) {
				control = new MapPosition(node);
			} else if (node instanceof StyledView) {
				control = ((StyledView)node).bindDocument(wd);
			} 
		}
		
		// Return the object or null
		return control;
	}

	protected static void collectNodesByName(
			XmlElement el, String elemName, f list) {
		
		// Go through the children
		if (elemName != null && StringUtil.equals(elemName, XmlUtil.getTagName(el.userData))) {
			list.put(list.size(), el);
		}
		
		int size = el.children.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Object child = el.children.get(i);
				if (child instanceof XmlElement) {
					collectNodesByName(
							(XmlElement)child, 
							elemName, list);
				}
			}
		}
	}

	protected static boolean fileExists(String filePath) {
		
		boolean success = false;
		boolean bJSdata = isJsDataPath(filePath);
		String fullPath = resolvePath(filePath);
		if (!isEmbeddedMode() && !bJSdata) {
			success = PlatformUtil.isExistInAssets(fullPath);
		} else {
			try {
				success = FileUtil.pathExists(fullPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}

	public static String resolvePath(String filePath) {
		
		// Fullpath
		String fullPath = null;
		String rootPath = null;
		if (StringUtil.startsWith(filePath, "jsdata:")) {
			String str = "jsdata:";
			if(filePath.substring(str.length()).startsWith("/")){
				filePath = "jsdata:" + filePath.substring(str.length()+1);
			}
			filePath = "jsdata:" + normalizeSegments(filePath.substring(str.length()).replace(':', '/'));
			fullPath = filePath;
			rootPath = (String)ScriptBridge.runtime
				.processSrc((byte)0x23, null, null, null, null);
		} else if (StringUtil.startsWith(filePath, "jscache")) {
			String str = "jscache";
			if(filePath.substring(str.length()).startsWith("/")){
				filePath = "jscache" + filePath.substring(str.length()+1);
			}
			filePath = "jscache" + normalizeSegments(filePath.substring(str.length()).replace(':', '/'));
			fullPath = filePath;
			rootPath = (String)ScriptBridge.runtime
				.processSrc((byte)0x23, null, null, null, null);
		} else if (StringUtil.startsWith(filePath, "temp")) {
			return StringUtil.equals(filePath, "temp") ? 
					ScreenConfig.tempPath : ScreenConfig.tempPath + normalizeSegments(filePath.substring("temp".length()+1));
		} else if (StringUtil.isUrl(filePath)) {
			return filePath;
		} else if (StringUtil.startsWith(filePath, PlatformInfo.rootDisk)){
			return filePath;
		}else {
			rootPath = (String)ScriptBridge.runtime
				.processSrc((byte)0x2C, null, null, null, null);
			fullPath = filePath;
		}

		// If startswith file:// then remove it
		if (StringUtil.startsWith(fullPath, "file://")) {
			fullPath = fullPath.substring("file://".length());
			
			// If not startswith app path
		} else if (!StringUtil.startsWith(fullPath, rootPath)) {
			fullPath = rootPath + fullPath.replace(':', '/');
		}
		
		return fullPath;
	}
	
	protected static String stripScriptPrefix(String attr) {
		// Check attribute
		if (attr != null && !attr.equals("")) {

			// Trimmed string
			attr = attr.trim();

			// Get prefix
			String prefix = "script:";

			// Special case script
			if (attr.startsWith(prefix)) {

				// Strip script: from string
				attr = attr.substring(prefix.length());
			}
		}

		return attr;
	}
	
	protected static boolean removeFile(
			String filePath, boolean origin) {

		// Check if exists
		try {
			if(!isJsDataPath(filePath) && !isJsCachePath(filePath) && !isTempPath(filePath)){
				return false;
			}
			filePath = resolvePath(filePath);
			if (!FileUtil.pathExists(filePath)) {
				return false;
			}
			if (origin) {
				return FileUtil.deletePath(filePath) != -1;
			} else {
				return FileUtil.deletePath(filePath) != -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	protected static Object listFiles(
			String filePath, int items) {

		// Vector of the items
		f ret = new f();
		
		try {
			
			Object[] files = null;
			
			boolean bJSdata = isJsDataPath(filePath);
			filePath = resolvePath(filePath);

			if (filePath != null && !filePath.endsWith("/")) filePath += "/";

			// List the app assets
			if (!isEmbeddedMode() && !bJSdata) {
				files = PlatformUtil.listAssets(filePath);

			// Otherwise list the file system; a missing folder is created
			} else {
				Object file = FileUtil.open(filePath);
				if (FileUtil.exists(file)) {
					files = FileUtil.list(file);
					FileUtil.close(file);
				} else {
					FileUtil.create(file);
					FileUtil.close(file);
				}
			}
			
			// Get all items
			if (files != null) {
				
				// 110001 sorts ascending, 110002 descending
				if (items == 110001) {
					files = PlatformUtil.sortArray(files, true);
				} else if (items == 110002) {
					files = PlatformUtil.sortArray(files, false);
				}
				
				for (int i = 0; i < files.length; i++) {
					ret.put(i, files[i]);
				}
			}
			
		} catch (IOException e) {
			MscLogger.logThrowable("DHS_Tools.listFiles", e);
		}

		return ret;
	}
	
	protected static void invokeHandler(
			Object mscDoc, BinaryAttachmentForm componentForm,
			NewsItem topNews) {
		
		componentForm.showAttachment(topNews, (BasePage)mscDoc);
	}

	protected static Object readXmlFile(String file, boolean bCrypto) {

		InputStream is = null;
		Object xmlFile = null;
		try {
			if (file != null && !file.endsWith(".xml")) {
				return null;
			}

			if (isJsDataPath(file) || isEmbeddedMode()) {
				xmlFile = FileUtil.open(resolvePath(file));
				if (!FileUtil.exists(xmlFile)) {
					return null;
				}
				is = FileUtil.openInputStream(xmlFile);
			} else {
				is = PlatformUtil.openAssetStream(getAppRoot() + file);
			}
			if (bCrypto) {
				String text = new String(DataUtil.readAll(is), "UTF-8");
				// Decode the file content
				byte[] txt = (byte[]) ServiceLocator.executeService("DECODE",
						new Object[] { Base64Coder.decode(text), AppManager.buildAppKey(
								AppManager.currentApp.appId).getBytes() });

				IoUtil.close(is);
				is = new ByteArrayInputStream(txt);
			}

			Object rootElement = XmlUtil.loadDocument(is);
			is.close();
			if (xmlFile != null) {
				FileUtil.close(xmlFile);
				xmlFile = null;
			}
			
			if (rootElement != null) {
				XmlDocumentObject xDoc = new XmlDocumentObject();
				return xDoc.parseSource(rootElement);
			}

			return null;

		} catch (Exception e) {
			// Parse failure: return null instead of crashing
			e.printStackTrace();
			return null;
		} finally {
			IoUtil.close(is);
			try {
				if (xmlFile != null) {
					FileUtil.close(xmlFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected static boolean writeXmlFile(
			XmlDocumentObject xmlDoc, String file, boolean encrypt) {

		if (xmlDoc == null || xmlDoc.xmlDoc == null) {
			return false;
		}

		boolean bJSdata = isJsDataPath(file);
		if (!bJSdata) {
			return false;
		}

		// bk equals to while a backup of the old file may need restoring
		String bk = "";
		String to = file;
		try {

			String srcPath = resolvePath(file);
			to = srcPath;

			//backup the source file 
			Object xmlFile = FileUtil.open(srcPath);
			if (!FileUtil.exists(xmlFile)){
				if(FileUtil.create(xmlFile) == -1) return false;
			}else{
				MscLogger.logDebug("writeXMLDocument backup "+srcPath);
				bk = srcPath;
				FileUtil.rename(bk,"temp");
				if(FileUtil.create(xmlFile) == -1){
					return false;
				}
			}

			// Write the cached xml to file
			XmlUtil.saveDocument(xmlDoc.xmlDoc, xmlFile, encrypt);

			bk = srcPath.substring(0, srcPath.lastIndexOf('/')+1)+"temp";
			
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(bk.equals(to)){//backuped
					FileUtil.delete(bk);
					String path = to.substring(0, to.lastIndexOf('/')+1);
					String fileName = to.substring(to.lastIndexOf('/')+1);
					MscLogger.logDebug("writeXMLDocument failed ; restore "+fileName+" from backup");
					FileUtil.rename(path+"temp",fileName);
				}				
				else if(!StringUtil.isEmpty(bk)){
					MscLogger.logDebug("writeXMLDocument success ;delete backup "+bk);
					FileUtil.delete(bk);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// Return success
		return true;
	}

	protected static boolean copyFile(
			String fromFile, String toFile) {

		boolean bSuccess = false;
		Object data = null;
		Object toxml = null;
		OutputStream os = null;
		InputStream is = null;
		
		try {
			
			boolean bJSdata = isJsDataPath(fromFile);
			
			// Both paths must be jsdata: paths
			if (bJSdata && isJsDataPath(toFile)) {

				final String absoluteFrom = resolvePath(fromFile);
				final String absoluteTo = resolvePath(toFile);
				data = FileUtil.openWithMode(absoluteFrom, 3);
				if (FileUtil.canRead(data)) {
					toxml = FileUtil.open(absoluteTo);
					FileUtil.create(toxml);
					os = FileUtil.openOutputStream(toxml, false, 0);
					is = FileUtil.openInputStream(data);
					int READ_SIZE = 1024*50;
					byte[] buffer = new byte[READ_SIZE];
					int len;
					while ((len=is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					FileUtil.close(toxml);
					toxml = null;
					bSuccess = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.close(is);
			IoUtil.close(os);
			try {
				if (toxml != null) FileUtil.close(toxml);
				if (data != null) FileUtil.close(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bSuccess;
	}
	
	public static boolean hasFolder(String path) {
		boolean bJSdata = isJsDataPath(path);
		String filePath = resolvePath(path);
		boolean exists = false;
		if (!filePath.endsWith("/")) filePath += "/";

		// Look in the app assets
		if (!isEmbeddedMode() && !bJSdata) {
			return PlatformUtil.isExistInAssets(filePath);

		// Otherwise look in the file system
		} else {
			try {
				exists = FileUtil.pathExists(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	public static boolean createFolder(String tag) {
		boolean ret = false;
		if (!StringUtil.isEmpty(tag) && isJsDataPath(tag)) {
			String path = resolvePath(tag);
			try {
				ret = FileUtil.create(path.endsWith("/") ? path : path+"/" ) != -1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean deleteFolder(String path) {
		if (path==null) return false;
		if(isJsDataPath(path) || (path.endsWith("/") && (isJsCachePath(path) || isTempPath(path)))){
			path = resolvePath(path);
			if (!path.endsWith("/")) {
				path += "/";
			}
			if (FileUtil.exists((Object) path)) {
				try {
					return FileUtil.deletePath(path) != -1;
				} catch (IOException e) {
					MscLogger.logDebug("deleteFolder exception");
					return false;
				}
			}
		}
		return false;
	}

	public static boolean moveFile(String fromFile, String toFile) {
		// Move file
		boolean bSuccess = false;
		if (!isJsDataPath(toFile)) return false;
		
		if (StringUtil.isEmpty(fromFile)) return false;
		boolean bJSdata = isJsDataPath(fromFile);
		String absoluteFrom = resolvePath(fromFile);
		String absoluteTo = resolvePath(toFile);
		boolean bSdcard = bothOnSdcard(absoluteFrom, absoluteTo);

		// Copy from the app assets
		if (!isEmbeddedMode() && !bJSdata && !bSdcard) {

			bSuccess = PlatformUtil.copyAssetsFile(absoluteFrom, absoluteTo, null);

			// Otherwise move within the file system
		} else {
			try {
				bSuccess = FileUtil.move(absoluteFrom, absoluteTo) != -1;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return bSuccess;
	}

	private static boolean bothOnSdcard(String from, String to) {
		return StringUtil.startsWith(from, "/sdcard") && StringUtil.startsWith(to, "/sdcard");
	}

	public static long getFileSize(String path) {
		try {
			return FileUtil.getSize(FileUtil.open(path));
		} catch (Exception e) {
			MscLogger.logException(e);
		}
		return 0L;
	}

    private static String getAppRoot() {
    	return "/apps/" +
        	ScriptBridge.runtime
			.processSrc((byte)0x2B, null, null, null, null)
			+ "/";
    }

    private static boolean isJsDataPath(String file) {
    	return StringUtil.startsWith(file, "jsdata:");
    }

    private static boolean isJsCachePath(String file) {
    	return StringUtil.startsWith(file, "jscache");
    }

	private static boolean isTempPath(String filePath) {
		return StringUtil.startsWith(filePath, "temp");
	}

	private static String normalizeSegments(String path) {
		ArrayList segments = new ArrayList();
		int start = 0;
		while (start <= path.length()) {
			int end = path.indexOf('/', start);
			if (end < 0) end = path.length();
			String seg = path.substring(start, end);
			if (seg.equals("..")) {
				if (!segments.isEmpty()) segments.remove(segments.size() - 1);
			} else if (!seg.equals(".")) {
				segments.add(seg);
			}
			start = end + 1;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segments.size(); i++) {
			if (i > 0) sb.append('/');
			sb.append((String) segments.get(i));
		}
		return sb.toString();
	}
}
