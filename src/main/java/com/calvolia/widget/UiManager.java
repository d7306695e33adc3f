/*
 * Coordinates the widget layer through one live manager, which its constructor registers as the
 * static instance. It routes navigation, form submission, frame switching, dialogs, caching and
 * tree searches to the command processor and to the FrameManager, DialogManager and PopupManager
 * singletons. A form submit collects the page's fields into a RequestTask and calls navigate,
 * which closes or refreshes the current dialog, aborts running prefetches and hands the request to
 * processHref. openRequest and openCachedFrame build a frame from XML, record its cache policy in
 * handleCacheControl and switch the app stack through switchFrame, popping frames by transition
 * type. Static helpers that use instance or its message boxes need the manager constructed and
 * initialize or initQueues run first; releaseResources clears these singletons again.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.ActionDispatcher;
import com.calvolia.callback.BaseManager;
import com.calvolia.callback.ResultHandler;
import com.calvolia.settings.SettingsStore;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.listener.Resolver;
import com.calvolia.script.ScriptHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The constructor stores each new object in instance, so a second UiManager replaces the first for
 * every static caller, such as openCachedFrame, openFile and submitForm.
 */
public class UiManager extends BaseManager {
	public static boolean suppressScroll = false;

	/**
	 * These three references are taken once when the class loads; releaseResources clears the
	 * managers' own instance fields but does not reassign these.
	 */
	public static FrameManager frameManager = FrameManager.getInstance();

	public static PopupManager navigator = PopupManager.getInstance();

	public static DialogManager viewManager = DialogManager.getInstance();

	/**
	 * Written by the constructor and set back to null by releaseResources; getInstance,
	 * dispatchToManager, openCachedFrame and openFile read it.
	 */
	static UiManager instance = null;

	/**
	 * Built by initialize as a MenuEntry labelled Strings.menuLabel with type 3.
	 */
	public static MenuEntry rootFrame = null;

	/**
	 * True while the cursor is being moved to a field programmatically.
	 */
	public static boolean cursorMoving = false;

	public static WelcomePage pageCache;

	/**
	 * Static, so one pending bitmap handle is shared by all managers; releasePending recycles it
	 * and clears it.
	 */
	private static Object pendingHandle = null;

	public long timestamp = 0;

	public boolean enabled = true;

	/**
	 * Created lazily by addListener and kept free of duplicates; updateListeners reads it and
	 * unregister removes from it.
	 */
	public ArrayList listeners;

	/**
	 * Set to a new ActionDispatcher by initialize.
	 */
	public Resolver cache = null;

	/**
	 * Each of the three boxes is created by initQueues or resetQueues. pageQueue carries the
	 * openFile and enqueueLoad prompts, and prefetchQueue's dialogWindow is what
	 * getPrefetchedFrame returns.
	 */
	public MessageBox mainQueue = null;
	public MessageBox pageQueue = null;
	public MessageBox prefetchQueue = null;
	/** The box that shows the waiting state (the main queue). */
	public MessageBox waitScreen = null;

	protected InfoCenterScreen messageList = null;

	private boolean pendingVisible = false;

	/**
	 * The server given to the constructor; every request, cancel, cache lookup and href in this
	 * class goes through its processCmd, processSrc or processHref.
	 */
	public CommandProcessor commandProcessor;

	/**
	 * The same server becomes both commandProcessor and commandHandler. The field initializer that
	 * sets commandHandler to null runs before this body, so the assignment here is the value that
	 * remains.
	 */
	public UiManager(ResultHandler server) {
		super(server, "uimanager", 0);
		instance = this;
		this.commandProcessor = server;
		this.commandHandler = server;
	}

	/**
	 * Returns -2 for missing or unsupported input and on any platform other than Android. It
	 * returns -3 when either path fails StringUtil.isAccessible, with the source checked first.
	 * Otherwise it returns GraphicsHelper.saveScaledCopy's result.
	 */
	public static int convertImageFile(String source, String target,
			int width, int height, int quality) {
		int result;
		if (ScreenConfig.platformName == "Android") {
			if (source != null) {
				if (source.startsWith("?")) {
					result = -2;
				} else {
					String sourcePath;
					// A jsdata: source maps under the current app's data folder with every colon
					// turned into a slash; for example "jsdata:img:a.png" becomes appsDataPath +
					// appId + "/jsdata/img/a.png".
					if (source.startsWith("jsdata:")) {
						String relative = source.replace(':', '/');
						sourcePath = ScreenConfig.appsDataPath
								+ AppManager.currentApp.appId + "/" + relative;
						try {
							if (false) {
								throw (IOException) null;
							}
							// The stream is opened only to test that the file exists. A null
							// stream means the file is missing and gives -2, and a stream that
							// opens is closed straight away.
							InputStream probe = FileUtil.openInputStream(sourcePath);
							if (probe == null) {
								return -2;
							}
							probe.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (source.startsWith("file://")) {
						try {
							if (false) {
								throw (IOException) null;
							}
							InputStream probe = FileUtil.openInputStream(source);
							if (probe == null) {
								return -2;
							}
							probe.close();
							sourcePath = source;
						} catch (IOException e) {
							e.printStackTrace();
							sourcePath = source;
						}
					} else if (source.startsWith("res:")) {
						// For res: sources, the piece after the colon names a file in the image
						// directory; for example "res:logo.png" gives imageDirectory + "logo.png",
						// and a file that does not exist gives -2.
						String resName = StringUtil.split(source, ":")[1];
						if (!HtmlBuilder.fileExists(ScreenConfig.imageDirectory + resName)) {
							return -2;
						}
						sourcePath = ScreenConfig.imageDirectory + resName;
					} else {
						// Any other source goes through ScriptHelper.resolvePath and then gets the
						// same existence probe.
						sourcePath = ScriptHelper.resolvePath(source);
						try {
							if (false) {
								throw (IOException) null;
							}
							InputStream probe = FileUtil.openInputStream(sourcePath);
							if (probe == null) {
								return -2;
							}
							probe.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (target != null) {
						String targetPath;
						if (target.startsWith("jsdata:")) {
							String relative = target.replace(':', '/');
							targetPath = ScreenConfig.appsDataPath
									+ AppManager.currentApp.appId + "/" + relative;
						} else if (target.startsWith("file://")) {
							targetPath = target;
						} else {
							if (!target.startsWith("/sdcard/")
									&& !target.startsWith(PlatformInfo.rootDisk)) {
								return -2;
							}
							targetPath = target;
						}
						result = !StringUtil.isAccessible(sourcePath) ? -3
								: !StringUtil.isAccessible(targetPath) ? -3
										: GraphicsHelper.saveScaledCopy(sourcePath,
												targetPath, width, height, quality);
					} else {
						result = -2;
					}
				}
			} else {
				result = -2;
			}
		} else {
			result = -2;
		}
		return result;
	}

	/**
	 * Pops frames off the top of the stack until the top frame has the wanted transitionType, the
	 * stack empties, or a single frame of type 0 is left. Each popped BasePage is handed to a
	 * started FrameDisposer. When a frame of the wanted type is found and operator is 1,
	 * FrameManager.switchFrame moves to toFrame with target "_self"; any other operator just stops
	 * there.
	 */
	public static void popFramesUntil(byte transitionType,
			int operator, String location, Stack frames,
			BasePage fromFrame, Stack toFrames,
			BasePage toFrame) {
		if (!frames.isEmpty()) {
			do {
				BasePage basePage = (BasePage) frames.peek();
				if (basePage.transitionType == transitionType) {
					switch (operator) {
					case 1:
						FrameManager.switchFrame(frames, fromFrame, toFrames,
								toFrame, "_self");
						return;
					default:
						return;
					}
				}
				// A lone frame of type 0 at the bottom is never popped, so the stack keeps its
				// root frame.
				if (basePage.transitionType == 0
						&& frames.size() == 1)
					return;
				Object obj = frames.pop();
				if (obj instanceof BasePage) {
					FrameDisposer frameDisposer = new FrameDisposer(obj);
					frameDisposer.start();
				}
			} while (frames.size() != 0);
		}
	}

	/**
	 * 初始化UiManager
	 */
	public void initialize() {
		ScreenConfig.refreshContentLayout();

		// The root menu is built after the content layout is refreshed; initQueues then creates
		// the boxes or resets their mode, and points waitScreen at mainQueue.
		rootFrame = new MenuEntry(Strings.menuLabel);
		rootFrame.setType((byte) 3);
		initQueues();
		cache = new ActionDispatcher();
	}

	/**
	 * A listener already present by equals is not added again, so updateListeners notifies each
	 * sink once per call.
	 */
	public void addListener(ValueSink listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Builds a FileBrowser from mode, path and flag; a null browser means nothing opens. The view
	 * is created through LayoutManager before openWithCallback shows the page in a new window
	 * ("_blank"), and closeOnFinish is set after it opens.
	 */
	public void openPage(BackProcessor listener, byte mode,
			String path, boolean flag, boolean closeOnFinish,
			String url, String initialPath, boolean pickMode) {
		FileBrowser page = FileBrowser.create(mode, path,
				flag);
		if (page != null) {
			page.setInitialPath(initialPath);
			page.setPickMode(pickMode);
		}
		if (page == null) {
			return;
		}

		LayoutManager.getInstance().createViewFor(page);
		page.openWithCallback(listener, url, "_blank");
		page.closeOnFinish = closeOnFinish;
	}

	/**
	 * Hands the task to the command processor with code 84; cancelRequest sends the same task with
	 * code 85.
	 */
	public void submitRequest(RequestTask request) {
		commandProcessor.processCmd(null, (byte) 84, request);
	}

	public void cancelRequest(RequestTask request) {
		commandProcessor.processCmd(null, (byte) 85, request);
	}

	/**
	 * 显示弹窗
	 */
	public void postMessage(Object data, byte type, String title,
			String id, String text) {

		// The data object is marked with priority "high" before it is wrapped. The id is parsed
		// with a default of 0, and the message is shown only when FrameManager has a message
		// layer; otherwise it is dropped.
		XmlUtil.setAttribute(data, "priority", "high");
		InfoItem popupMessage = new InfoItem(
				type);
		popupMessage.setPrimaryText(text);
		popupMessage.setTitle(title);
		popupMessage.setId(StringUtil.parseInt(id, 0));
		popupMessage.setData(data);
		if (FrameManager.getInstance().messageLayer != null)
			FrameManager.getInstance().messageLayer.show(popupMessage);
	}

	/**
	 * Null or empty becomes "_self"; every other value, "_blank" and "_self" included, comes back
	 * unchanged.
	 */
	public static String normalizeTarget(String s) {
		if (s == null || "".equals(s)) {
			s = "_self";
		} else if (s.equals("_blank")) {
			s = "_blank";
		} else if (s.equals("_self")) {
			s = "_self";
		}
		return s;
	}

	/**
	 * On Android the platform scales the file straight into a temp file. Elsewhere the image is
	 * loaded through PageLoader, scaled, saved to a temp file and disposed, and a missing bitmap
	 * or any Throwable leaves the result null.
	 */
	public static String createThumbnail(String path, int width, int height) {
		String result;
		if (ScreenConfig.platformName == "Android") {
			result = GraphicsHelper.saveScaledCopyToTemp(path, width, height);
		} else {
			result = null;
			try {
				RemoteImage image = PageLoader.load(path);
				if (image.image != null) {
					result = GraphicsHelper.saveBitmapToTemp(GraphicsHelper.scaleBitmap(
							image.image, width, height));
				}
				image.dispose();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void handleCacheControl(Object xml,
			RequestTask task, BasePage page) {

		// A null or still pending task leaves the cache untouched. Otherwise the panel's
		// cacheControl picks one of three branches: a no-cache directive per
		// RequestTask.isNoCacheDirective, a plain save of the XML, or a query-URL refresh.
		if (task == null || task.pending)
			return;

		String cacheControl = page.panel.cacheControl;
		String lastModified = page.panel.lastModify;
		String yesValue = null;

		if (cacheControl != null
				&& RequestTask.isNoCacheDirective(cacheControl)) {
			if (!task.needsRevalidation()
					&& !"no-cache".equals(cacheControl)) {

				if (page.location.startsWith("?")
						|| page.location.startsWith("http://")) {

					if (cacheControl.startsWith("max-age")) {
						// For "max-age=600", equalsIndex is 8 and maxAge becomes "600"; without an
						// '=' the index is 0 and the whole string is kept.
						int equalsIndex = cacheControl.indexOf('=') + 1;
						task.cacheControl = cacheControl;
						task.maxAge = cacheControl
								.substring(equalsIndex);
					} else if ("no-store".equals(cacheControl)) {
						task.cacheControl = cacheControl;
					} else if ("private".equals(cacheControl)) {
						task.cacheControl = cacheControl;
						// A "private" policy stores the panel's lastModify as the task's maxAge.
						task.maxAge = lastModified;
					}

					// Code 83 asks for the cache file already kept for this location; a null path
					// or a file that no longer exists starts a fresh write.
					yesValue = (String) commandProcessor
							.processSrc((byte) 83,
									page.location, null, null, null);

					try {
						if (false) {
							throw (IOException) null;
						}
						if (yesValue == null
								|| !FileUtil.exists(yesValue)) {
							// attachments holds the new file name from newSessionId(".xml"), and
							// it is appended to the directory that processSrc returns for code 82.
							task.attachments = task.newSessionId(".xml");

							try {
								Object file = FileUtil.open(
										(String) commandProcessor
												.processSrc((byte) 82,
														null, null, this, null)
												+ task.attachments,
										3);
								OutputStream os = null;
								try {
									// The file is created if absent and opened for append at its
									// current size, so existing bytes are kept. The stream and
									// file close in finally even when the write fails, and an
									// IOException is only logged, so the command below still runs.
									if (!FileUtil.exists(file))
										FileUtil.create(file);
									os = FileUtil
											.openOutputStream(file, true,
													FileUtil.fileSize(file));
									byte[] bb = StringUtil
											.toBytes(xml);
									os.write(bb, 0,
											bb.length);
								} finally {
									if (os != null)
										os.close();
									FileUtil.close(file);
								}
							} catch (IOException e) {
								MscLogger.logThrowable("uiManager save cache file!!!", e);
							}

							// Code 82 is sent whether or not the save worked, and
							// task.cacheControl is cleared afterwards.
							commandProcessor.processCmd(null,
									(byte) 82, task);
							task.cacheControl = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A task that needs revalidation, or a page whose value is exactly "no-cache",
				// only gets "no-cache" recorded on the task.
				task.cacheControl = "no-cache";
			}
		} else if ((cacheControl != null && !RequestTask
				.isNoCacheDirective(cacheControl))
				|| !"private".equals(task.cacheControl) || lastModified == null) {
			// This branch runs for a non-no-cache value, for a task whose cacheControl is not
			// "private", or when lastModified is null. Only the exact key "Last-Modified" is
			// matched, and the first match is copied to the panel before the XML is saved.
			HashMap map = task.headers;
			if (map != null) {
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					if (((String) entry.getKey()).equals("Last-Modified")) {
						page.panel.lastModify = (String) entry.getValue();
						break;
					}
				}
			}
			StringUtil.saveCache(StringUtil.toBytes(xml), task, ".xml");
		} else if (StringUtil.isQueryUrl(page.location)) {
			// Reaching here needs a null panel cacheControl, a task cacheControl of "private" and
			// a non-null lastModified; maxAge becomes the text after the first '=', then code 82
			// is sent.
			task.maxAge = lastModified.substring(lastModified
					.indexOf('=') + 1);
			commandProcessor.processCmd(null, (byte) 82, task);
		}
	}

	/**
	 * @param value
	 *            获取服务器结果，用以重置页面组件属性
	 */
	public void applyFormValues(Object state,
			Object[][] value) {

		// Each row is {name, tag}: every body child whose name equals row[0] gets row[1] as its
		// tag. For example {{"city", "Paris"}} tags every child named city. Children are walked
		// from firstChild through previous links, and null rows are skipped.
		BasePage page = (BasePage) state;

		if (value != null && page != null && page.body != null) {

			Object[] hrefs = null;

			for (int i = 0; i < value.length; i++) {

				hrefs = value[i];

				for (AbstractComponent child = page.body.firstChild; child != null; child = child.previous) {

					if ((hrefs != null && child != null)
							&& (child.getName() != null && child
									.getName().equals(hrefs[0]))) {
						child.setTag(hrefs[1]);
					}
				}

			}
		}
	}

	public static boolean switchFrame(Stack stack, BasePage fromFrame,
			Stack toStack, BasePage toFrame, String target) {
		// The current popup is hidden before any stack change.
		resetEventState();

		// Moving to a type-1 frame from a frame that is neither type 0 nor 0x11 pops back to the
		// nearest type-1 frame, and operator 1 makes that pop switch to toFrame.
		if (fromFrame.transitionType != 0
				&& fromFrame.transitionType != 0x00000011
				&& toFrame.transitionType == 1) {
			popFramesUntil((byte) 1, 1, "", stack, fromFrame,
					toStack, toFrame);
		}

		// Moving to a type-0 frame from anything but 0x11 or 2 pops back to the nearest type-0
		// frame in the same way.
		if (fromFrame.transitionType != 0x00000011
				&& fromFrame.transitionType != 0x00000002
				&& toFrame.transitionType == 0) {
			popFramesUntil((byte) 0, 1, "", stack, fromFrame,
					toStack, toFrame);
		}

		FrameManager.switchFrame(stack, fromFrame, toStack, toFrame,
				target);
		return true;
	}

	/**
	 * A null targetFrame means there is nothing to return to, so the platform quits; otherwise
	 * FrameManager.switchBack runs with closeCurFrame passed on. The result is always true.
	 */
	public static boolean switchFrameOrExit(Stack fmStack,
			BasePage currentFrame, Stack toStack,
			BasePage targetFrame, boolean closeCurFrame) {
		// 退回或者关闭当前页面
		if (targetFrame == null) {
			PlatformInfo.quit();
		} else {
			FrameManager.switchBack(fmStack, currentFrame,
					toStack, targetFrame, closeCurFrame);
		}

		return true;
	}

	public static boolean openCachedFrame(Stack fmStack,
			BasePage fmFrame, Stack toStack,
			Object xml, byte anchor_command,
			RequestTask task) {

		// Returns false for a null or pending task, or when no frame can be built from the XML.
		// handleCacheControl runs first, through instance, and pending is checked again before
		// switching to the task's target.
		boolean canSwitch = false;

		if (task == null || task.pending)
			return canSwitch;

		BasePage toFrame = FrameManager.createFrame(xml,
				task.getName(), anchor_command, task.getListener());

		if (toFrame != null) {

			instance.handleCacheControl(xml,
					task, toFrame);

			if (task != null && !task.pending) {
				canSwitch = switchFrame(
						fmStack, fmFrame, toStack, toFrame,
						task.getTarget());
			}
		}
		return canSwitch;
	}

	/**
	 * Switches inside the current app stack from its top frame; on an empty stack peek throws
	 * EmptyStackException.
	 */
	public static void openFrame(BasePage frame, String target) {
		Stack stack = AppManager.getCurrentStack();
		switchFrame(stack, (BasePage) stack.peek(), stack, frame, target);
	}

	/**
	 * flag is ignored; this behaves like the two-argument form.
	 */
	public static void openFrame(BasePage frame, String target, boolean flag) {
		openFrame(frame, target);
	}

	/**
	 * The boolean from openCachedFrame is dropped, so callers cannot tell whether a switch
	 * happened.
	 */
	public static void openRequest(Object xml, byte command, RequestTask task) {
		Stack stack = AppManager.getCurrentStack();
		openCachedFrame(stack, (BasePage) stack.peek(), stack, xml, command, task);
	}

	/**
	 * Climbs enclosingContainer while each node has priority 5. It returns false only when the climb reaches
	 * a parentless Page. It returns true when the chain leaves priority 5 first, or when the start
	 * node is not priority 5 at all.
	 */
	private static boolean isHitTestable(AbstractComponent currentPiece) {
		// 是否泡到了顶层
		boolean isTopLevel = true;
		AbstractComponent xf = null;
		while (currentPiece.priority == 5 && isTopLevel) {
			xf = currentPiece;
			if (xf.enclosingContainer != null) {
				currentPiece = xf.enclosingContainer;
			} else {
				if (xf instanceof Page) {
					isTopLevel = false;
				}
				break;
			}
		}
		xf = null;
		return isTopLevel;
	}

	/**
	 * A null frame counts as recyclable. The decision and the frame's location are logged on every
	 * call.
	 */
	public static final boolean isRecycleFrame(BasePage frame) {
		boolean recycle;
		if (frame != null) {
			recycle = frame.recycleImages;
		} else {
			recycle = true;
		}
		MscLogger.log("checkIsRecycleFrame",
				new StringBuilder().append("isRecycleImage:").append(recycle).append(";frame path:")
						.append(frame != null ? frame.location : null).toString());
		return recycle;
	}

	/**
	 * 判断表单字段中是否包含二进制文件
	 */
	protected static boolean hasBinaryField(List fields, List nc) {
		// Walks the field tree depth-first and reports whether any bindable field has data type
		// "binary". Because the result is combined with |=, the walk never stops early. Every
		// ChoiceGroup and every bindable field other than a submit input is appended to nc in walk
		// order, giving the caller a flat field list. The instanceof tests are ordered, so a class
		// that matches several takes the first branch.
		boolean contains = false;
		if (fields != null && fields.size() != 0) {
			StyledView storeField = null;
			for (int i = 0; i < fields.size(); i++) {
				storeField = (StyledView) fields.get(i);

				if (storeField instanceof ChoiceGroup) {
					boolean hasHiddenField = hasBinaryField(
							((ChoiceGroup) storeField).entries,
							nc);
					contains |= hasHiddenField;
					// A ChoiceGroup is added to nc after its own entries.
					nc.add(storeField);
				}

				else if (storeField instanceof ListItemCell) {
					if (((ListItemCell) storeField).contentView == null)
						continue;
					contains |= hasBinaryField(
							((ListItemCell) storeField).contentView.entries,
							nc);
				}

				else if (storeField instanceof SwipeView
						&& !(storeField instanceof ItemList)
						&& !(storeField instanceof FragmentPanel)) {
					// ItemList and FragmentPanel are not descended here; they fall through to the
					// later tests.
					contains |= hasBinaryField(
							((SwipeView) storeField).entries, nc);
				}

				else if (storeField instanceof TextContainer) {
					contains |= hasBinaryField(
							((TextContainer) storeField).children,
							nc);
				}

				else if (storeField instanceof LayoutPanel) {
					LayoutPanel group = (LayoutPanel) storeField;
					if (group.entries != null) {
						int size = group.entries.size();
						// LayoutPanel entries are copied into a new list before the recursive
						// call.
						List fieldList = new ArrayList();
						for (int j = 0; j < size; j++)
							fieldList.add(group.entries.get(j));
						contains |= hasBinaryField(fieldList,
								nc);
					}
				}

				else if (storeField instanceof Bindable) {

					// Submit inputs are neither counted nor collected.
					if (storeField instanceof InputElement
							&& "submit".equals(((InputElement) storeField).inputType)) {

					} else {
						contains |= "binary"
								.equals(((Bindable) storeField)
										.getDataType());
						nc.add(storeField);
					}
				}
			}
			storeField = null;
		}
		return contains;
	}

	/**
	 * Calls refresh on every Bindable in the list, such as the nc list built by hasBinaryField;
	 * other views are skipped.
	 */
	protected static void finishAll(List styledField) {
		for (int i = 0; i < styledField.size(); i++) {
			StyledView field = (StyledView) styledField.get(i);
			if (field instanceof Bindable)
				((Bindable) field).refresh();
		}
	}

	protected static void addPair(ArrayList keys,
			ArrayList values, ArrayList bytes, String name, Object value,
			String dataStyle) {
		// Names and values are appended at the same index, so the two lists stay aligned pair by
		// pair.
		keys.add(name);
		values.add(value);
	}

	public static void collectFormValues(Vector fields, RequestTask task,
			AbstractComponent trigger, boolean raw) {
		// Pairs are appended straight into the task's own parameter lists in field order. raw is
		// also stored as the task's ignore-error flag, and when raw is false String values and
		// their names are escaped.
		ArrayList keys = task.getParamNames();
		ArrayList values = task.getParamValues();
		int size = fields.size();
		task.setIgnoreError(raw);
		for (int i = 0; i < size; i++) {
			Object o = fields.elementAt(i);
			if (o instanceof Bindable) {
				Bindable field = (Bindable) o;
				// The name comes from StyledView.getName, or from the display text for a Bindable
				// that is not a StyledView.
				String name = o instanceof StyledView ? ((StyledView) o).getName() : field.getDisplayText();
				if (field instanceof InputElement) {
					String inputType = ((InputElement) field).inputType;
					// Inputs of type button or reset, or with an empty type, are never sent.
					if ("button".equals(inputType) || "reset".equals(inputType)
							|| "".equals(inputType)) {
						continue;
					}
				}
				// Other fields that share the trigger's name are left out, so only the trigger's
				// own value is sent for that name. For example, with two submit buttons both named
				// "action", only the clicked one is sent. A ToggleInput needs a name other than
				// "UNNAMED" and a non-null value.
				if ((trigger == null || name == null || !name.equals(trigger.getName())
						|| field.equals(trigger))
						&& (!(field instanceof ToggleInput) || name != null
								&& !"UNNAMED".equals(name) && field.getValue() != null)) {
					String dataType = field.getDataType();
					if (name != null && !name.equals("")) {
						Object value = field.getValue();
						// A null value of type txt is sent as an empty string; any other null
						// value drops the field.
						if (value == null && "txt".equals(dataType)) {
							value = "";
						}
						if (value != null) {
							if (value instanceof String) {
								String text;
								if (!raw) {
									text = StringUtil.escape((String) value, false, false, false, true);
									name = StringUtil.escape(name, false, false, false, true);
								} else {
									text = (String) value;
								}
								addPair(keys, values, null, name, text, null);
							} else {
								// Non-String values are added as they are, and their names are not
								// escaped.
								addPair(keys, values, null, name, value, null);
							}
						}
					}
				}
			}
		}
	}

	public static void submitForm(Page page, AbstractComponent trigger) {
		// Nothing is sent when the page has no URL. The trigger is added to page.scratch if it is
		// absent, and it stays there. Query URLs get a full task with the form values; other URLs
		// get a simple task that carries no fields.
		String url = page.url;
		if (url != null) {
			boolean raw = page.isRawEncoding();
			Vector fields = page.scratch;
			if (!fields.contains(trigger)) {
				fields.addElement(trigger);
			}
			BaseRequest request;
			if (StringUtil.isQueryUrl(url)) {
				RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
				task.setName(url);
				collectFormValues(fields, task, trigger, raw);
				request = task;
			} else {
				request = RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
			}
			request.setTarget(page.target);
			getInstance().navigate(request);
		}
	}

	public static void showDialog(MessageBox box, String title,
			String text, int kind, byte icon) {
		// Null title or text become empty strings. kind picks the call: 0 basic, 1 warning, 2
		// message plus title, 3 message between Strings.labelFirst and labelSecond plus title, 4
		// confirm, 5 info, and any other value falls back to basic. Kinds 2 to 5 pass
		// createNullHandle(icon), which returns null, in place of the icon.
		String message;
		if (text == null) {
			message = "";
		} else {
			message = text;
		}
		String caption;
		if (title == null) {
			caption = "";
		} else {
			caption = title;
		}
		switch (kind) {
		case 0:
			box.showBasic(caption, message, icon);
			break;
		case 1:
			box.showWarning(caption, message, icon);
			break;
		case 2:
			box.setMessage(message, createNullHandle(icon));
			box.setTitle(caption);
			break;
		case 3:
			box.setMessageAt(Strings.labelFirst, Strings.labelSecond, message, createNullHandle(icon));
			box.setTitle(caption);
			break;
		case 4:
			box.showConfirm(caption, message, createNullHandle(icon));
			break;
		case 5:
			box.showInfo(caption, message, createNullHandle(icon));
			break;
		default:
			box.showBasic(caption, message, icon);
			break;
		}
	}

	public static void openFile(String path, boolean direct, String label) {
		if (path != null) {
			String filePath;
			String prefix;
			// With a colon present, the first five characters are taken as the scheme:
			// "open:doc.pdf" gives prefix "open:" and file "doc.pdf". A path without a colon is
			// used whole with no prefix.
			if (path.indexOf(":") != -1) {
				filePath = path.substring("file:".length());
				prefix = path.substring(0, "file:".length());
			} else {
				filePath = path;
				prefix = null;
			}
			if (direct) {
				// Local files on Android and BlackBerry open through the platform. Elsewhere only
				// ".jpg" paths open, by passing the raw path bytes to the picture viewer.
				if (!filePath.startsWith("http://") && !filePath.startsWith("?")) {
					if (!ScreenConfig.platformName.equals("Android")
							&& !ScreenConfig.platformName.equals("BlackBerry")) {
						if (filePath.endsWith(".jpg") && path != null) {
							PlatformUtil.startPicView(null, null, null, null, path.getBytes(), true, null, true);
						}
					} else {
						StringUtil.openLocalFile(!filePath.startsWith("file://")
								? "file://" + ScreenConfig.appsPath + AppManager.currentApp.appId + "/" + filePath
								: filePath);
					}
				} else {
					RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
					StringBuffer buffer = new StringBuffer();
					if (filePath.startsWith("http://")) {
						buffer.append("action=viewfileremote&url=");
					}
					buffer.append(filePath).append("&do=download");
					task.setName(buffer.toString());
					if (prefix != null && prefix.equals("open:")) {
						task.secure = false;
					}
					task.setTarget("_blank");
					// The download opens in a new window, and pageQueue is then hidden.
					instance.navigate(task);
					instance.pageQueue.hide();
				}
			} else if (!filePath.startsWith("http://") && !filePath.startsWith("?")) {
				if (!ScreenConfig.platformName.equals("Android")
						&& !ScreenConfig.platformName.equals("BlackBerry")) {
					if (filePath.endsWith(".jpg") && path != null) {
						PlatformUtil.startPicView(null, null, null, null, path.getBytes(), true, null, true);
					}
				} else {
					StringUtil.openLocalFile(!filePath.startsWith(PlatformInfo.rootDisk)
							? !filePath.startsWith("file://")
									? !path.startsWith("file://")
											? "file://" + ScreenConfig.appsPath + AppManager.currentApp.appId
													+ "/" + filePath
											: filePath
									: filePath
							: filePath);
				}
			} else {
				// Non-direct remote or query paths ask first: pageQueue shows
				// Strings.openFilePrompt, and its confirm and cancel listeners hold the original
				// path.
				instance.pageQueue.setConfirmListener(new OpenFileConfirmListener(path, label));
				instance.pageQueue.setCancelListener(new OpenFileCancelListener(path));
				instance.pageQueue.showMessage(Strings.openFilePrompt);
			}
		}
	}

	protected static int getFreeWidth() {
		int h = ScreenConfig.fontTextSize;
		if (getCurrentFrame() != null
				&& getCurrentFrame() instanceof Page) {
			Page fb = (Page) getCurrentFrame();
			h = ScreenConfig.screenHeight - fb.viewWidth;
		}

		return h;
	}

	protected static int getFreeHeight() {
		int h = ScreenConfig.availableHeight;
		if (getCurrentFrame() != null) {
			BasePage fb = getCurrentFrame();
			h = fb.viewWidth - fb.viewX;
		}
		return h;
	}

	protected static int getFrameOffset() {
		// A Page or DownloadManager frame gives its viewX; with no such frame the status bar
		// height is used.
		int yOffset = 0;
		if (getCurrentFrame() != null
				&& getCurrentFrame() instanceof Page) {
			yOffset = ((Page) getCurrentFrame()).viewX;
		} else if (getCurrentFrame() != null
				&& getCurrentFrame() instanceof DownloadManager) {
			yOffset = getCurrentFrame().viewX;
		} else {
			yOffset = ScreenConfig.statusBarHeight;
		}
		return yOffset;
	}

	/**
	 * search down the tree to find the node with the matched name
	 */
	private static StyledView findNodeByName(StyledView view,
			String name) {
		// Works in two phases. The type branch below may match directly, or recurse into menu and
		// tree nodes; for pages, list cells, tab, widget and text containers it only picks a
		// children list, which the loop after the branches scans.
		if (name == null) {
			return null;
		}

		List children = null;

		// A page first matches on its own id, then on the ids of its command bar children, before
		// its entries are scanned.
		if (view instanceof BasePage) {
			BasePage basePage = (BasePage) view;
			children = basePage.entries;
			if (name.equals(view.getId())) {
				return view;
			}
			// a page's foot commands are on its command bar
			for (int i = 0; basePage.commands != null && basePage.commands.children != null
					&& i < basePage.commands.children.length; i++) {
				if (basePage.commands.children[i] != null && name.equals(basePage.commands.children[i].getId())) {
					return basePage.commands.children[i];
				}
			}
		} else if (view instanceof ListItemCell) {
			ListItemCell listItemCell = (ListItemCell) view;
			if (listItemCell.contentView != null) {
				children = listItemCell.contentView.entries;
			} else
				children = null;
		} else if (view instanceof TabContainer) {
			TabContainer tabContainer = (TabContainer) view;
			children = tabContainer.entries;
		} else if (view instanceof CarouselView) {
			CarouselView carouselView = (CarouselView) view;
			Vector contain = carouselView.items;
			if (contain != null && contain.size() > 0) {
				for (int i = 0; i < contain.size(); i++) {
					DualPanel panel = (DualPanel) contain
							.get(i);
					if (name.equals(panel.getId())) {
						return panel;
					}
				}
			}
		} else if (view instanceof MenuNode) {
			// Tree nodes are searched depth-first: each child's id is checked, then its subtree,
			// before the next sibling.
			MenuNode treeItem = (MenuNode) view;
			ArrayList list = treeItem.getTreeChildren();
			if (list != null) {
				int size = list.size();
				MenuNode node;
				for (int i = 0; i < size; i++) {
					node = (MenuNode) list
							.get(i);
					if (name.equals(node.getId())) {
						return node;
					}
					StyledView targetView = findNodeByName(
							node, name);
					if (targetView != null) {
						return targetView;
					}
				}
			}
		} else if (view instanceof ListItemPanel) {
			// A ListItemPanel searches the children of the MenuNode that its tree's
			// updateTailRange returns, in the same depth-first way.
			ListItemPanel teeComBox = (ListItemPanel) view;
			TreeView tree = teeComBox.getContent();
			if (tree != null && tree.updateTailRange() != null) {
				MenuNode treeItem = tree
						.updateTailRange();
				ArrayList list = treeItem.getTreeChildren();
				if (list != null) {
					int size = list.size();
					MenuNode node;
					for (int i = 0; i < size; i++) {
						node = (MenuNode) list
								.get(i);
						if (name.equals(node.getId())) {
							return node;
						}
						StyledView targetView = findNodeByName(
								node, name);
						if (targetView != null) {
							return targetView;
						}
					}
				}
			}
		} else if (view instanceof WidgetContainer) {
			children = ((WidgetContainer) view).entries;
		} else if (view instanceof TextContainer) {
			children = ((TextContainer) view).children;
		} else if (view instanceof MenuEntry) {
			// Menu entries are descended only when their children list is non-empty.
			MenuEntry menuItem = (MenuEntry) view;
			ArrayList items = menuItem.children;
			MenuEntry item;
			for (int i = 0; items != null && i < items.size(); i++) {
				item = (MenuEntry) items.get(i);
				if (name.equals(item.getId())) {
					return item;
				}

				if (item.children != null) {
					if (item.children.size() > 0) {
						StyledView targetView = findNodeByName(
								item, name);
						if (targetView != null) {
							return targetView;
						}
					}
				}
			}
		}

		// A branch that neither returned a match nor chose a children list ends the search here
		// with null.
		if (children == null || children.size() == 0) {
			return null;
		}

		StyledView curView;
		for (int i = 0; i < children.size(); i++) {
			curView = (StyledView) children.get(i);

			if (name.equals(curView.getId())) {
				return curView;
			}

			// During the scan a direct id match wins. Some children are then searched further: a
			// TreeComboBox through its host's tree, ToolBar items and their menus, nested widget
			// and text containers, and one level of a SelectBox's list body.
			if ((curView instanceof TreeComboBox)) {
				TreeComboBox header = (TreeComboBox) curView;
				if (header.host != null) {
					if (header.host.getContent() != null) {
						StyledView targetView = findNodeByName(
								header.host.getContent()
										.updateTailRange(),
								name);
						if (targetView != null) {
							return targetView;
						}
					}
				}
			} else if (curView instanceof PhoneBookComponent) {
				PhoneBookComponent listElement = (PhoneBookComponent) curView;
				if (listElement != null) {
					if (name.equals(listElement.getId())) {
						return listElement;
					}
				}
			}

			else if (curView instanceof ToolBar) {
				ToolBar menu = (ToolBar) curView;
				ArrayList items = menu.getItems();
				if (items != null) {
					for (int j = 0; j < items.size(); j++) {
						MenuEntry item = (MenuEntry) items
								.get(j);
						if (name.equals(item.getId())) {
							return item;
						}

						StyledView targetView = findNodeByName(
								item, name);
						if (targetView != null) {
							return targetView;
						}
					}
				}
			} else if ((curView instanceof WidgetContainer)
					|| (curView instanceof TextContainer)) {
				StyledView targetView = findNodeByName(
						curView, name);
				if (targetView != null) {
					return targetView;
				}
			} else if ((curView instanceof SelectBox)) {
				SelectBox selectView = (SelectBox) curView;
				ArrayList list = listChildNodes(selectView.listView.body);
				if (list != null) {
					StyledView node;
					for (int j = 0; j < list.size(); j++) {
						node = (StyledView) list
								.get(j);
						if (name.equals(node.getId())) {
							return node;
						}
					}
					node = null;
				}
			}
		}
		curView = null;
		return null;
	}

	public static Object findNodeByName(Object node, String name) {
		// A null node or name, or a node that is not a StyledView, gives null.
		if (node == null || name == null) {
			return null;
		}

		if (node instanceof StyledView) {
			return findNodeByName(((StyledView) node), name);
		}
		return null;
	}

	public static Object dispatchToManager(int dst,
			int entity, Object ancestor,
			Object connection) {
		// Gives null when no manager exists; otherwise the call goes to dispatchToCore.
		return instance != null ? instance.dispatchToCore(dst, entity,
				ancestor, connection) : null;
	}

	public Object dispatchToCore(int dst, int entity, Object ancestor,
			Object connection) {
		// mICore handles the call only when checkManagerId(dst) is false; when it is true the
		// result is null.
		return !checkManagerId(dst) ? mICore.handle(dst, entity, ancestor,
				connection) : null;
	}

	public static final void walkItems(SwipeView node) {
		StyledView child;
		// Nested Paragraphs are walked recursively, and each TextContainer entry has moveChild
		// called with its own children and itself; other entries are left alone.
		if (node.entries != null) {
			for (int i = 0; i < node.entries.size(); i++) {
				child = (StyledView) node.entries
						.elementAt(i);

				if (child instanceof Paragraph) {
					Paragraph br = (Paragraph) child;
					walkItems(br);
				} else if (child instanceof TextContainer) {
					((TextContainer) child).moveChild(
							((TextContainer) child).children,
							(TextContainer) child);
				}
			}
		}
	}

	public static void bindHandler(InputElement input) {
		// Each call installs a new InputClickHandler that holds this input.
		input.setClickListener(new InputClickHandler(input));
	}

	public static void moveCursorTo(StyledView node, Object view) {
		// Moves the screen cursor onto the first focusable part of node. Disabled nodes,
		// Paragraphs without an href, LineBreaks, HiddenInputs and views that are not components
		// stop at once. A link uses its first child, a text container the first child of its first
		// LinkComponent, and any other component uses itself. Only a body that is a SwipeView is
		// handled.
		AbstractComponent firstField = null;
		// 获得第一个可编辑的fragment
		if (!node.isEnabledFlag()) {
			return;
		}
		if (node instanceof Paragraph) {
			Paragraph br = (Paragraph) node;
			if (StringUtil.isEmpty(br.getHref())) {
				return;
			}
		}
		ScreenView screen = (ScreenView) view;
		if (node instanceof LinkComponent) {
			if (((LinkComponent) node).children.size() != 0)
				firstField = (AbstractComponent) ((LinkComponent) node).children
						.get(0);
		} else if (node instanceof LineBreak) {
			return;
		} else if (node instanceof HiddenInput) {
			firstField = null;
			return;
		} else if (node instanceof TextContainer) {
			if (((TextContainer) node).children.size() != 0) {
				LinkComponent fo = (LinkComponent) ((TextContainer) node).children
						.get(0);
				if (fo != null) {
					if (fo.children.size() != 0)
						firstField = (AbstractComponent) fo.children
								.get(0);
				}
			}
		} else if (node instanceof AbstractComponent) {
			AbstractComponent componentBehavier = (AbstractComponent) node;
			firstField = componentBehavier;
		} else
			return;

		if (firstField != null) {
			int x = firstField.getScreenX();
			int y = firstField.getScreenY();
			if (screen.body instanceof SwipeView) {
				SwipeView baseContainer = (SwipeView) screen.body;
				// A field outside the body that isHitTestable rejects is scrolled to only when the
				// body has a secondaryBar. off measures how far the field's bottom lies below the
				// body's bottom: body top 100, height 400, field height 20 at y 600 gives 600 -
				// (100 + 400 - 20) = 120.
				if (!HtmlBuilder.containsPoint(x, y, baseContainer)
						&& !isHitTestable(firstField)) {
					if (baseContainer.secondaryBar != null) {
						int off = y
								- (baseContainer.getScreenY()
										+ baseContainer.getHeight() - firstField
										.getHeight());
						baseContainer.setScrollOffsetY(off);
						baseContainer.secondaryBar.setOffset(off);
						// The coordinates are read again once the scroll offset has changed.
						x = firstField.getScreenX();
						y = firstField.getScreenY();
						// Update the cursor
						cursorMoving = true;
						// A field with size gets the cursor one pixel inside its top-left corner;
						// a zero-sized one gets the corner itself.
						if (firstField.getHeight() != 0
								&& firstField.getWidth() != 0) {
							screen.moveCursor(
									x + 1, y + 1);
						} else
							screen.moveCursor(x, y);
						cursorMoving = false;
						baseContainer.setDecorated(false);
					}
				} else {
					// Update the cursor
					cursorMoving = true;
					if (firstField.getHeight() != 0
							&& firstField.getWidth() != 0) {
						screen.moveCursor(x + 1,
								y + 1);
					} else
						screen.moveCursor(x, y);
					cursorMoving = false;
					if (baseContainer.secondaryBar != null)
						baseContainer.setDecorated(false);
				}
			}
		}
	}

	/**
	 * 根据元素name查找元素列表；detailesearch为true时按classAttribute匹配
	 */
	private void collectByName(StyledView component, String name,
			List components, boolean detailesearch) {

		// Pages hand their entries to collectMatches. Swipe views and text containers scan their
		// own lists here, and any other view adds nothing.
		if (component instanceof BasePage) {
			BasePage page = (BasePage) component;
			collectMatches(page.entries, name, components,
					detailesearch);
		} else {
			List list = null;

			if (component instanceof SwipeView) {
				SwipeView baseContainer = (SwipeView) component;
				list = baseContainer.entries;
			} else if (component instanceof TextContainer) {
				TextContainer text = (TextContainer) component;
				list = text.children;
			}

			if (list == null)
				return;

			StyledView child = null;

			for (int i = 0; i < list.size(); i++) {
				child = (StyledView) list.get(i);

				// When matching by name, links, hidden inputs, line breaks, other components, text
				// containers and date fields are tested on getName. Swipe views are descended but
				// not matched themselves, a ListItemCell's content entries go through
				// collectMatches, and a text container is matched and then descended.
				if (!detailesearch) {
					if (child instanceof LinkComponent) {
						LinkComponent link = (LinkComponent) child;
						if (name.equals(link.getName()))
							components.add(link);
					} else if (child instanceof SwipeView) {
						SwipeView gb_baseContainer = (SwipeView) child;
						collectByName(gb_baseContainer, name,
								components, detailesearch);
					} else if (child instanceof HiddenInput) {
						HiddenInput hi = (HiddenInput) child;
						if (name.equals(hi.getName()))
							components.add(hi);
					}

					else if (child instanceof LineBreak) {
						LineBreak br = (LineBreak) child;
						if (br != null) {
							if (name.equals(br.getName())) {
								components.add(br);
							}
						}
					}

					else if (child instanceof AbstractComponent) {
						AbstractComponent fragmentBase = (AbstractComponent) child;
						if (name.equals(fragmentBase.getName()))
							components
									.add(fragmentBase);

						if (fragmentBase instanceof ListItemCell) {
							ListItemCell txtfield = (ListItemCell) fragmentBase;

							if (txtfield.contentView != null)
								collectMatches(
										txtfield.contentView.entries,
										name, components,
										detailesearch);
						}
					} else if (child instanceof TextContainer) {
						TextContainer txtfield = (TextContainer) child;
						if (name.equals(txtfield.getName()))
							components.add(txtfield);
						collectByName(child, name,
								components, detailesearch);
					} else if (child instanceof DateTimeField) {
						DateTimeField dt = (DateTimeField) child;
						if (name.equals(dt.getName())) {
							components.add(dt);
						}
					}
				} else if (detailesearch) {
					// When matching by class, any view whose cssClass equals name is added, and
					// swipe views and text containers are descended as well.
					if (name.equals(child.cssClass)) {
						components.add(child);
					}
					if (child instanceof SwipeView
							|| child instanceof TextContainer)
						collectByName(child, name,
								components, detailesearch);
				}

			}
		}
	}

	private void collectMatches(List list, String name,
			List components, boolean detailesearch) {
		// Matches one list the way collectByName does. Here, though, a SwipeView is matched on its
		// own name before it is descended, and a ListItemCell is not searched inside.
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				StyledView child = (StyledView) list.get(i);
				if (!detailesearch) {
					if (child instanceof LinkComponent) {
						if (name.equals(((LinkComponent) child).getName())) {
							components.add((LinkComponent) child);
						}
					} else if (child instanceof SwipeView) {
						if (name.equals(((SwipeView) child).getName())) {
							components.add((SwipeView) child);
						}
						collectByName(child, name, components, detailesearch);
					} else if (child instanceof HiddenInput) {
						if (name.equals(((HiddenInput) child).getName())) {
							components.add((HiddenInput) child);
						}
					} else if (child instanceof LineBreak) {
						if (name.equals(((LineBreak) child).getName())) {
							components.add((LineBreak) child);
						}
					} else if (child instanceof AbstractComponent) {
						if (name.equals(((AbstractComponent) child).getName())) {
							components.add((AbstractComponent) child);
						}
					} else if (child instanceof TextContainer) {
						if (name.equals(((TextContainer) child).getName())) {
							components.add((TextContainer) child);
						}
						collectByName(child, name, components, detailesearch);
					} else if (child instanceof DateTimeField
							&& name.equals(((DateTimeField) child).getName())) {
						components.add((DateTimeField) child);
					}
				} else {
					if (name.equals(child.cssClass)) {
						components.add(child);
					}
					if (child instanceof SwipeView || child instanceof TextContainer) {
						collectByName(child, name, components, detailesearch);
					}
				}
			}
		}
	}

	public Object[] findByName(Object root, String name, boolean detailesearch) {
		Object[] result;
		// Returns null for a null root or a null or empty name; otherwise it returns an array,
		// empty when nothing matched. Only BasePage roots are searched, so any other root gives an
		// empty array.
		if (root != null && name != null && (name == null || !"".equals(name))) {
			ArrayList list = new ArrayList();
			if (root instanceof BasePage) {
				collectByName((BasePage) root, name, list, detailesearch);
			}
			result = list.size() == 0 ? new Object[0] : list.toArray(new Object[list.size()]);
		} else {
			result = null;
		}
		return result;
	}

	public void renderObject(Object xml) {

		// type defaults to "form". Types starting with "table" attach the XML to a MenuPage built
		// from "mod:tabview.xml", and any exception there is swallowed. "imageview" collects the
		// XML's images, and other types do nothing. mainQueue is hidden in every case, so it must
		// already exist.
		String typeStr = XmlUtil.getAttributeOrDefault(xml, "type",
				"form");
		if (typeStr.startsWith("table")) {
			try {
				MenuPage page = new MenuPage(
						"mod:tabview.xml");
				page.attach(xml, (BackProcessor) null);
			} catch (Exception e) {
			}
		} else if (typeStr.equals("imageview")) {
			HtmlBuilder.collectImages(xml);
		}
		mainQueue.hide();

	}

	/**
	 * @param encoding
	 *            跳转链接
	 */
	public void navigate(Object encoding) {
		// Empty input is ignored. A RequestTask closes the current dialog unless its tag is
		// "treenode"; anything else refreshes the current dialog. The current frame's running
		// prefetches are then aborted before processHref sends the request.
		if (StringUtil.isEmpty(encoding)) {
			return;
		}
		if (encoding instanceof RequestTask) {
			if (!StringUtil.isEqual(
					((RequestTask) encoding).tag,
					"treenode"))
				DialogManager.closeCurrent();
		} else {
			DialogManager.refreshCurrent();
		}
		abortPrefetches();
		commandProcessor.processHref(encoding);
	}

	private void abortPrefetches() {
		BasePage currentFrame = UiManager.getCurrentFrame();
		if (currentFrame != null) {
			ArrayList prefetchList = currentFrame.prefetchList;
			if (prefetchList == null || prefetchList.isEmpty())
				return;

			// The list is walked backwards so removals do not shift entries still to visit. Only
			// tasks in state 1 are cancelled with code 91 and removed.
			for (int i = prefetchList.size() - 1; i >= 0; i--) {
				RequestTask info = (RequestTask) prefetchList
						.get(i);
				if (info.state == 1) {
					MscLogger.log("UIManager", "cancelCurrentFramePrefetch: begin abort url:" + info.getName());
					commandProcessor.processCmd(null, (byte) 91, info);
					prefetchList.remove(info);
				}
			}
		}
	}

	public void initQueues() {
		// The first call creates three boxes of kind 1, with a NavigateBackListener on mainQueue
		// only. Later calls keep the boxes and set their UI mode to "msc", and waitScreen always
		// ends up as mainQueue.
		if (mainQueue == null) {
			mainQueue = new MessageBox(1);
			mainQueue.addListener(new NavigateBackListener(this));
		} else
			mainQueue.setUiMode("msc");

		if (pageQueue == null)
			pageQueue = new MessageBox(1);
		else
			pageQueue.setUiMode("msc");

		if (prefetchQueue == null)
			prefetchQueue = new MessageBox(1);
		else
			prefetchQueue.setUiMode("msc");
		waitScreen = mainQueue;
	}

	public void flushQueues() {
		// pageQueue is laid out before mainQueue; prefetchQueue is not touched.
		if (pageQueue != null)
			pageQueue.updateLayout();

		if (mainQueue != null)
			mainQueue.updateLayout();
	}

	public void resetQueues() {
		// Like initQueues, but a new mainQueue gets a CommandClickListener, existing boxes get
		// showNative, and waitScreen is left as it is.
		if (mainQueue == null) {
			mainQueue = new MessageBox(1);
			mainQueue.addListener(new CommandClickListener(this));
		} else
			mainQueue.showNative();

		if (pageQueue == null)
			pageQueue = new MessageBox(1);
		else
			pageQueue.showNative();

		if (prefetchQueue == null)
			prefetchQueue = new MessageBox(1);
		else
			prefetchQueue.showNative();
	}

	public static synchronized UiManager getInstance() {
		// Null before any manager is constructed and again after releaseResources.
		return instance;
	}

	public Object dispatchSource(byte type, String str, String value,
			Object identifier, ReceiveListener listener) {
		return commandProcessor.processSrc(type, str, value,
				identifier, listener);
	}

	public void enqueueLoad(String str, boolean isSearchPathChanged,
			MscApplication mid, byte enable, boolean epd) {

		// Without pageQueue nothing happens. Otherwise str is shown in a basic box titled
		// MessageBox.title, with enable as the icon argument, and an ExitDialogListener holding
		// the flags, app and text handles the answer.
		if (pageQueue != null) {
			pageQueue.setListener(new ExitDialogListener(this, epd,
					isSearchPathChanged, mid, str));
			pageQueue.showBasic(MessageBox.title, str, enable);
		}

	}

	public void handleUrlParams(String str, String[] param) {
	}

	public MapStatusSink getPrefetchedFrame() {
		// Null once prefetchQueue has been released.
		return prefetchQueue != null ? prefetchQueue.dialogWindow : null;
	}

	public static void closeFrameCheck(boolean refresh,
			boolean prefetch) {

		// Closes whatever frame is on top of the current app stack; an empty stack makes peek
		// throw.
		BasePage x = (BasePage) AppManager
				.getCurrentStack().peek();

		closeFrame(x, refresh, prefetch);

	}

	/**
	 * 关闭页面；当前页面则切回上一页
	 */
	public static void closeFrame(BasePage x, boolean refresh,
			boolean prefetch) {
		// When x matches the top frame per StringUtil.isEqual, its isSwipeable flag takes refresh
		// and the app switches back to the previous page of the active stack, or quits if there is
		// none, with prefetch passed on as closeCurFrame. Any other frame is disposed and removed
		// from the stack without a switch.
		Stack currentStack = AppManager
				.getCurrentStack();

		BasePage currentF = (BasePage) currentStack.peek();

		if (StringUtil.isEqual(currentF, x)) {
			currentF.isSwipeable = refresh;
			switchFrameOrExit(
					currentStack,
					currentF,
					AppManager.getActiveStack(),
					AppManager.getPreviousPage(currentF),
					prefetch);
		} else {
			x.isSwipeable = refresh;
			x.dispose();
			currentStack.remove(x);
		}
	}

	public static void resetTransitions() {
		// Sends FrameManager's default command; clearTransitions does the same.
		FrameManager.sendDefaultCommand();
	}

	public void shutdown() {
		releaseResources();
	}

	public void releaseResources() {

		// Tears down the frame, dialog and popup manager singletons, the lock event manager and
		// the three boxes, then clears instance. After this, the static helpers that use instance
		// must not run until a new UiManager is built.
		if (null != FrameManager.instance) {
			FrameManager.instance.resetFrames();
			FrameManager.instance = null;
		}

		if (DialogManager.instance != null) {

			DialogManager.instance.dispose();
			DialogManager.instance = null;
		}

		if (PopupManager.instance != null) {

			PopupManager.instance.dispose();
			PopupManager.instance = null;
		}

		if (LockEventManager.getInstance() != null) {
			LockEventManager.getInstance().dispose();
			UiManager.instance = null;
		}

		if (pageQueue != null) {
			pageQueue.dispose();
			pageQueue = null;
		}

		if (mainQueue != null) {
			mainQueue.dispose();
			mainQueue = null;
		}

		if (prefetchQueue != null) {
			prefetchQueue.dispose();
			prefetchQueue = null;
		}
		instance = null;
	}

	public void updateListeners() {
		// Each ValueSink gets a string chosen by its index: 0 gives the unread count, 1 the
		// download task count (skipped without a download core), and 2 their sum, with downloads
		// counted as 0 when absent. For example, 3 unread and 2 downloads give "5" for index 2.
		// Other indexes and entries that are not sinks get nothing.
		if (listeners != null) {
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				Object o = listeners.get(i);
				if (o instanceof ValueSink) {
					ValueSink sink = (ValueSink) o;
					switch (sink.getIndex()) {
					case 0:
						sink.acceptValue(String.valueOf(InfoCenterScreen.unreadCount));
						break;
					case 1:
						if (DownloadCommandManager.getInstance().core != null) {
							sink.acceptValue(String.valueOf(DownloadCommandManager.getInstance().core.getTaskCount()));
						}
						break;
					case 2:
						sink.acceptValue(String.valueOf((DownloadCommandManager.getInstance().core != null
								? DownloadCommandManager.getInstance().core.getTaskCount() : 0)
								+ InfoCenterScreen.unreadCount));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public void releasePending() {
		// The handle is cleared after it is recycled, so a repeated call recycles nothing more.
		pendingVisible = false;
		if (pendingHandle != null) {
			GraphicsHelper.recycleBitmap(pendingHandle);
			pendingHandle = null;
		}
	}

	public static void resetEventState() {
		PopupManager.hideCurrent();
	}

	public static ScreenView getActiveCanvas() {
		ScreenView canvas;
		// Picks the topmost surface: a popup that is shown as a popup, then the current dialog,
		// then the current frame.
		if (PopupManager.currentPopup != null
				&& PopupManager.currentPopup.shownAsPopup)
			canvas = PopupManager.currentPopup;
		else if (DialogManager.currentDialog != null)
			canvas = DialogManager.currentDialog;
		else
			canvas = FrameManager.getCurrentFrame();
		return canvas;
	}

	public static BasePage getCurrentFrame() {
		return FrameManager.getCurrentFrame();
	}

	public static MessageBox newQueue() {
		// Each call builds a new kind-1 box that this manager does not track or release.
		MessageBox queue = new MessageBox(1);
		return queue;
	}

	public static void updateOrientation() {
		// Equal width and height count as portrait.
		if (ScreenConfig.screenWidth > ScreenConfig.screenHeight) {
			PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
		} else {
			PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
		}
	}

	public static void clearTransitions() {
		FrameManager.sendDefaultCommand();
	}

	public static void refreshFrame(BasePage frame) {
		if (frame != null) {
			frame.runDeferred();
		}
	}

	public static boolean isFrameClosed(BasePage frame) {
		// A null frame counts as closed; otherwise the frame's isScrollable2 decides.
		return (frame == null) ? true : frame.isScrollable2();
	}

	/*
	 * 从应用缓存中读取请求对应的内容，返回渲染所需的参数
	 */
	public static Object[] buildRenderArgs(RequestTask task) {
		String cachePath;
		// The task name is looked up in the current app's cache with "private". With no app, no
		// cache or an empty path, the method returns null.
		if (AppManager.currentApp != null
				&& AppManager.currentApp.appCache != null) {
			cachePath = AppManager.currentApp.appCache
					.lookup(task.getName(), "private");
		} else {
			cachePath = null;
		}
		if (!StringUtil.isEmpty(cachePath)) {
			task.cacheControl = AppManager.currentApp.appCache
					.getCacheControl(task.getName());
			String contentType = AppManager.currentApp.appCache
					.getContentType(task.getName());
			// Content whose type starts with "image/" is read whole from the cache file, in chunks
			// of 10240 bytes.
			if (!StringUtil.isEmpty(contentType)
					&& contentType.startsWith("image/")) {
				try {
					Object file = FileUtil.open(cachePath, 1);
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					InputStream inputStream = null;
					try {
						inputStream = FileUtil
								.openInputStream(file);
						byte[] buffer = new byte[10240];
						int n;
						while ((n = inputStream.read(buffer)) > 0)
							bo.write(buffer, 0, n);
					} finally {
						if (inputStream != null)
							inputStream.close();
						FileUtil.close(file);
					}
					byte[] imageData = bo.toByteArray();
					bo.close();
					// For a task in state 2 that needs no revalidation, code 83 is sent before the
					// render arguments are returned; the XML branch below does the same.
					if (task.state == 2
							&& !task.needsRevalidation())
						getInstance().commandProcessor
								.processCmd(
										null,
										(byte) 83,
										task);

					// On Android the result is {"imageview", tags with the host or else the name,
					// screen width, screen height, {"not", "true"}, raw bytes}. Elsewhere it is
					// {"imageview", decoded image, the byte stream}.
					if (ScreenConfig.platformName
							.equals("Android")) {
						ArrayList tags = new ArrayList();
						ArrayList lefts = new ArrayList();
						ArrayList tops = new ArrayList();
						lefts.add(String
								.valueOf(ScreenConfig.screenWidth));
						tops.add(String
								.valueOf(ScreenConfig.screenHeight));
						tags.add(task.getHost() != null ? task
								.getHost() : (task
										.getName() != null ? task
												.getName() : null));
						ArrayList alignProps = new ArrayList();
						alignProps.add("not");
						alignProps.add("true");
						return new Object[] {
								"imageview",
								tags,
								lefts,
								tops,
								alignProps,
								imageData };
					}
					return new Object[] {
							"imageview",
							GraphicsHelper.decodeImageRange(imageData,
									0,
									imageData.length),
							bo };
				} catch (Exception readErro) {
					// Any read or decode failure removes the cache entry, and the method falls
					// through to return null.
					readErro.printStackTrace();
					AppManager.currentApp.appCache
							.remove(task.getName());
				}
			} else {
				Object cacheXml = AppManager.currentApp.appCache
						.readResource(cachePath);
				if (cacheXml != null) {
					String type = XmlUtil
							.getAttributeOrDefault(cacheXml, "type", "")
							.toLowerCase();
					if (task.state == 2
							&& !task.needsRevalidation())
						getInstance().commandProcessor
								.processCmd(
										null,
										(byte) 83,
										task);
					// The types servermsgGroup and servermsg, compared in lower case, give
					// {"servermsg", xml}. A type that matches "treenode" gives "treenode", and
					// anything else is rendered as "form".
					return !type
							.equals("servermsgGroup"
									.toLowerCase())
							&& !type.equals("servermsg"
									.toLowerCase())
							? new Object[] {
									StringUtil
											.matches(type,
													"treenode") ? "treenode"
											: "form",
									cacheXml }
							: new Object[] { "servermsg", cacheXml };
				}
				// A cached resource that cannot be read is removed from the cache, and the method
				// returns null.
				AppManager.currentApp.appCache
						.remove(task.getName());
			}
		}
		return null;
	}

	private static RemoteImage createNullHandle(byte type) {
		return null;
	}

	public static ArrayList getFrameChildren(Object o) {
		// A TreeComboBox is searched through its host, and a ListItemPanel directly. The result is
		// the children of the MenuNode returned by its content's updateTailRange; anything else
		// gives null.
		if (!StringUtil.isEmpty(o)) {
			ListItemPanel node;
			if (o instanceof TreeComboBox)
				node = ((TreeComboBox) o).host;
			else if (o instanceof ListItemPanel)
				node = (ListItemPanel) o;
			else
				node = null;
			if (!StringUtil.isEmpty(node)) {
				return node.getContent().updateTailRange().getTreeChildren();
			}
		}
		return null;
	}

	public static ArrayList listChildNodes(WidgetContainer c) {
		// A Paragraph lists its entries vector. Other containers follow firstChild through
		// previous links, and one with no first child gives null rather than an empty list.
		if (c == null)
			return null;
		ArrayList elements = new ArrayList();
		if (c instanceof Paragraph) {
			SwipeView fo = (SwipeView) c;
			for (int i = 0, size = fo.entries.size(); i < size; i++) {
				elements.add(fo.entries.elementAt(i));
			}
		} else {
			if (c != null && c.firstChild != null) {
				for (AbstractComponent f = c.firstChild; f != null; f = f.previous) {
					elements.add(f);
				}
			} else
				return null;
		}
		return elements;

	}

	public static ArrayList getNodeChildren(MenuNode treeItem) {
		if (treeItem == null) {
			return null;
		}
		return treeItem.getTreeChildren();
	}

	public static ArrayList collectChildren(
			BinaryAttachmentForm form) {
		// A null form or container gives null; an empty container gives an empty list.
		if (form == null || form.itemContainer == null)
			return null;
		ArrayList elements = new ArrayList();
		// Every child here is an attachment row (FileView), collected as it is.
		for (AbstractComponent f = form.itemContainer.firstChild; f != null; f = f.previous) {
			elements.add(f);
		}
		return elements;
	}


	/** Whether the focused component draws its focus layer. */
	public static boolean highlightFocus = true;

	/** The processor the soft-key commands go to (the command processor). */
	public CommandProcessor commandHandler = null;

	/** The form NetManager, AppManager and the installers use for showDialog. */
	public static void dispatchQueueOp(MessageBox box, String title, String text, int kind, byte icon) {
		showDialog(box, title, text, kind, icon);
	}

	public void updateListenerValues() {
		updateListeners();
	}

	/** The back action of a page: the current frame closes. */
	public static void setCurrentVisibility(boolean refresh, boolean prefetch) {
		closeFrameCheck(refresh, prefetch);
	}

	public static void closeCurrent() {
		// Closes the current frame with refresh true and prefetch false, and does nothing when no
		// frame is current.
		BasePage frame = getCurrentFrame();
		if (frame != null) {
			closeFrame(frame, true, false);
		}
	}

	public static void hideMenu() {
		PopupManager.hideCurrent();
	}

	public static void unregister(Object listener) {
		// Does nothing without a manager or a listener list.
		if (instance != null && instance.listeners != null) {
			instance.listeners.remove(listener);
		}
	}

	/** The wake lock of a running transition is the pending frame image; it is let go. */
	public void releaseWakeLock() {
		releasePending();
	}

	/** A touch at x, y on the Android scroll view is handed to the current frame as a hit. */
	public void findChildAt(int x, int y) {
		BasePage frame = getCurrentFrame();
		if (frame != null) {
			frame.findChildAt(x, y);
		}
	}

	/** The page that fills the screen (the current frame). */
	public static BasePage getContentPage() {
		return getCurrentFrame();
	}

	/** The window shown over the page (the current dialog), if any. */
	public static MapStatusSink getOverlayPage() {
		return DialogManager.currentDialog;
	}

	public static void relayoutPopups() {
		// A popup is relaid out and a dialog resized, each only when present.
		if (PopupManager.currentPopup != null) {
			PopupManager.currentPopup.relayout();
		}
		if (DialogManager.currentDialog != null) {
			DialogManager.currentDialog.resize();
		}
	}

	/** The frame the user left, shown again (an app switch that did not happen). */
	public void restoreFrame() {
		BasePage frame = getCurrentFrame();
		if (frame != null) {
			frame.setVisible(true);
			refreshFrame(frame);
		}
	}
}
