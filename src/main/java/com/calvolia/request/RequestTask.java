package com.calvolia.request;

import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.listener.ResultCallback;
import com.calvolia.net.NetWork;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.script.UploadTask;
import com.calvolia.settings.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求任务数据结构类
 * 
 */

public class RequestTask extends BaseRequest implements Task {
	/** 120秒对应的计时次数 */
	public static final int TIMEOUT_MS = 120 * 1000 / DrawableCache.TIMER_INTERVAL;
	/** 等待处理 */
	public boolean pending = false;
	/** 是否可执行,默认可执行 */
	public boolean enabled = true;
	/** 是否已运行 */
	private boolean running = false;
	/** 需要重新加载 ,无论是否缓存，都直接拿新数据 */
	public boolean forceReload = false;
	/** 需要安全连接 */
	public boolean secure = true;
	/** 打印调试信息 */
	public boolean debug = false;
	/** 任务完成 */
	public boolean finished = false;
	/** 是否来自缓存 */
	public boolean fromCache = false;

	/** 任务已经终止 */
	private boolean aborted = false;
	/** 任务缓存已启用 */
	private boolean cacheEnabled = true;
	/** 已跳转重试 */
	public boolean retried = false;
	public boolean keepOpen;
	/** 上传的文件以服务器上的文件ID引用 */
	public boolean useUploadFileId = false;

	/** 请求参数 */
	public String payload = null;
	/** 多部分的请求 */
	public boolean multipart = false;
	/** 任务是否可重用 */
	public boolean ready = true;
	/** 任务是否可用 */
	public boolean active = true;
	/** 超时时是否通知 */
	public boolean notifyOnTimeout = false;
	/** 任务是否被复用 */
	public boolean reusable = false;
	/** 跟随跳转 */
	protected boolean followRedirect = true;
	/** HTTP连接是否保持活动 */
	protected boolean keepAlive = true;
	/** 忽略错误 */
	private boolean ignoreError = false;
	/** 表单值未经转义 */
	public boolean raw = false;

	/** 重发的次数：默认为-1 */
	public int retryCount = -1;
	/** 重发的最大次数：默认为1 */
	public int maxRetries = 1;
	/** 任务优先级 */
	private byte priority = 0;

	/** 任务的标记 */
	private int flags = 0;
	/** 任务的TAG标记 */
	public String tag;
	/** 超时计数 */
	public int timeoutCounter = 0;
	/** 下载内容长度 */
	public long contentLength = 0;
	/** 任务状态 */
	public byte state = 0;
	/** 任务类型 */
	protected String type = "QRY";
	/** 请求的主机 */
	private String host = SettingsStore.baseUrl;

	/** 缓存时间 */
	public String cacheControl = "no-cache";
	public String maxAge = "0";

	/** 请求方法 */
	private String method = "HTTP_POST";
	/** 资源更新标签 */
	public String etag = "0";
	/** 资源更新时间 */
	public String lastModified = "0";
	/** 请求编码 */
	public String encoding = null;

	/** 开始时间 */
	public long startTime;
	/** 结束时间 */
	public long endTime;

	/** 消息发送时间 */
	public long sendTime;
	/** 消息接收时间 */
	public long receiveTime;
	/** 已接收的字节数 */
	public long receivedBytes;

	/** 接收的内容是否已缓存 */
	public boolean cached = false;
	/** 利用事件的内容或上传任务 */
	public Object attachments = null;
	/** 参数的回调 */
	public ReceiveListener callback = null;
	/** 错误处理回调 */
	public NetStateListener errorHandler = null;
	/** 接收到的结果 */
	public Object result;
	/** 解析任务后的回调 */
	public ResultCallback downloadListener;

	/** 发送的参数名字 */
	private ArrayList paramNames = null;
	/** 发送的参数值序列 */
	private ArrayList paramValues = null;
	/** 请求的 Header */
	public HashMap headers = null;
	/** 响应的 Header */
	public HashMap responseHeaders = null;

	/**
	 * 创建任务
	 * 
	 * @param url
	 *            String
	 */
	protected RequestTask(String url) {
		// The constructor sets the URL first; the host resolved from it then replaces the
		// SettingsStore.baseUrl default set by the field initializer.
		this.url = url;
		this.host = RequestFactory.resolveHost(url);
		this.type = "QRY";
		// After construction both parameter lists exist. getParam relies on that and indexes them
		// without a null check, so it must not be called after dispose has set them to null.
		if (paramNames == null)
			paramNames = new ArrayList();
		if (paramValues == null)
			paramValues = new ArrayList();
	}

	/**
	 * Compares the whole value without regard to case. "no-store", "private" and "no-cache" return
	 * true. "max-age=N" returns true only for N > 0, so "max-age=60" is true while "max-age=0" is
	 * false. Null, empty or any other value returns false. A combined value such as "no-cache,
	 * private" matches none of these.
	 */
	public static boolean isNoCacheDirective(String cacheControl) {
		if (!StringUtil.isEmpty(cacheControl)) {
			cacheControl = cacheControl.toLowerCase();
			if (cacheControl.equals("no-store")) {
				return true;
			}
			if (cacheControl.startsWith("max-age")) {
				// Without an '=' the index is -1 + 1 = 0, so the whole "max-age..." text is
				// parsed. That falls back to -1, and the result is false.
				String value = cacheControl.substring(cacheControl.indexOf('=') + 1);
				int maxAge = StringUtil.parseInt(value, -1);
				if (maxAge > 0) {
					return true;
				}
			} else {
				if (cacheControl.equals("private")) {
					return true;
				}
				if (cacheControl.equals("no-cache")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 复用对象
	 */
	public void reset() {
		// Only frees the task for reuse. URL, parameters, headers, callbacks and timer state are
		// kept.
		this.pending = false;
		this.ready = true;
	}

	/**
	 * 设置优先级
	 * 
	 * @param priority
	 *            byte
	 */
	public void setPriority(byte priority) {
		this.priority = priority;
	}

	/**
	 * setFlags
	 * 
	 * @param flags
	 *            int
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * 设置事件监听器
	 * */
	public void setCallback(ReceiveListener listener) {
		this.callback = listener;
	}

	/**
	 * 设置错误事件监听器
	 * */
	public void setErrorHandler(NetStateListener errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * setType
	 * 
	 * @param type
	 *            String
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设置参数名、值
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            Object
	 */
	public void addParam(String name, Object value) {
		// A null name or value is dropped silently. Duplicate names are appended, and the two
		// lists stay parallel, so index i of the names matches index i of the values.
		if (name == null || value == null)
			return;
		if (paramNames == null) {
			paramNames = new ArrayList();
		}
		if (paramValues == null) {
			paramValues = new ArrayList();
		}
		paramNames.add(name);
		paramValues.add(value);
	}

	/**
	 * putHeader
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 */
	public void putHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap();
		}
		if (key != null) {
			headers.put(key, value);
		}
	}

	/**
	 * setParamNames
	 * 
	 * @param paramNames
	 *            ArrayList
	 */
	public void setParamNames(ArrayList paramNames) {
		// Replaces only the name list. The caller must keep it the same length and order as the
		// value list, because getParam looks up a value by the name's position.
		this.paramNames = paramNames;
	}

	/**
	 * 设置是否忽略网络错误
	 * 
	 * @param ignoreError
	 *            boolean
	 */
	public void setIgnoreError(boolean ignoreError) {
		this.ignoreError = ignoreError;
	}

	/**
	 * setRaw
	 * 
	 * @param raw
	 *            boolean
	 */
	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	/**
	 * setMethod
	 * 
	 * @param method
	 *            String
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * 设置参数名、值，参数名已存在时不添加
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            Object
	 */
	public void addParamIfAbsent(String name, Object value) {
		if (name == null || value == null)
			return;
		if (paramNames == null) {
			paramNames = new ArrayList();
		}
		if (paramValues == null) {
			paramValues = new ArrayList();
		}
		// An existing name keeps its first value; use replaceParam to change it.
		if (!paramNames.contains(name)) {
			paramNames.add(name);
			paramValues.add(value);
		}
	}

	/**
	 * 设置参数值
	 * 
	 * @param paramValues
	 *            ArrayList
	 */
	public void setParamValues(ArrayList paramValues) {
		this.paramValues = paramValues;
	}

	/**
	 * 设置是否保持活动
	 * 
	 * @param keepAlive
	 *            boolean
	 */
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * isIgnoreError
	 * 
	 * @return boolean
	 */
	public boolean isIgnoreError() {
		return ignoreError;
	}

	/**
	 * setHost
	 * 
	 * @param host
	 *            String
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 更新参数
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            Object
	 */
	public void replaceParam(String name, Object value) {
		if (name == null || value == null)
			return;
		// Only the first entry with this name is updated. A name that is absent is not added.
		if (paramNames != null && paramValues != null && paramNames.contains(name)) {
			int i = paramNames.indexOf(name);
			paramValues.set(i, value);
		}
	}

	/**
	 * setCacheEnabled
	 * 
	 * @param cacheEnabled
	 *            boolean
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * isKeepAlive
	 * 
	 * @return boolean
	 */
	public boolean isKeepAlive() {
		return this.keepAlive;
	}

	/**
	 * isCacheEnabled
	 * 
	 * @return boolean
	 */
	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

	/**
	 * setFollowRedirect
	 * 
	 * @param followRedirect
	 *            boolean
	 */
	public void setFollowRedirect(boolean followRedirect) {
		this.followRedirect = followRedirect;
	}

	/**
	 * isFollowRedirect
	 * 
	 * @return boolean
	 */
	public boolean isFollowRedirect() {
		return followRedirect;
	}

	/**
	 * 生成一个新的请求ID
	 * 
	 * @param oldSessionId
	 *            String
	 * @return String
	 */
	public String newSessionId(String oldSessionId) {
		// Produces "<millis>-<random>" followed by the old id. For example, old id "abc" gives
		// something like "1700000000000-42abc".
		return System.currentTimeMillis() + "-" + StringUtil.nextRandom() + oldSessionId;
	}

	/**
	 * Lists are cleared before the references are dropped. getParamNames, getParamValues and the
	 * public headers field hand out the live objects, so any other holder also sees them emptied.
	 */
	@Override
	public void dispose() {
		if (headers != null) {
			headers.clear();
			headers = null;
		}

		if (paramNames != null) {
			paramNames.clear();
			paramNames = null;
		}
		if (paramValues != null) {
			paramValues.clear();
			paramValues = null;
		}
		this.callback = null;

		// Upload tasks inside an attached event array are disposed, and each slot is set to null.
		// An attachment that is not an array is only dropped.
		if (attachments instanceof Object[]) {
			// 事件列表
			Object[] eventList = (Object[]) attachments;
			for (int i = 0; i < eventList.length; i++) {
				if (eventList[i] instanceof UploadTask) {
					((UploadTask) eventList[i]).dispose();
				}
				eventList[i] = null;
			}
		}

		attachments = null;
		this.errorHandler = null;
		this.result = null;
		this.downloadListener = null;
		this.responseHeaders = null;
	}

	/** 任务执行 */
	@Override
	public void excute() {
		// A counter of -1 means the timer is stopped, and each tick then does nothing.
		if (timeoutCounter == -1) {
			return;
		}
		boolean timeout = false;
		// "ALT" tasks measure wall-clock time, 60 s from the last send or received data
		// (receiveTime), and never change the counter. They are checked on every tick until they
		// are cancelled.
		if ("ALT".equals(type)) {
			if (System.currentTimeMillis() - receiveTime > 60000) {
				timeout = true;
			}
		} else {
			timeoutCounter++;
			// The limit is in ticks. If timeout_read / TIMER_INTERVAL is 60, the 61st tick exceeds
			// it. The counter then becomes -1 so the check does not repeat. The task is cancelled
			// only when notifyOnTimeout is set.
			if (timeoutCounter > NetWork.timeout_read / DrawableCache.TIMER_INTERVAL) {
				timeoutCounter = -1;
				if (this.notifyOnTimeout) {
					timeout = true;
				}
			}
		}
		if (timeout) {
			if (errorHandler != null) {
				errorHandler.netState((byte) 1, this);
			}
			DrawableCache.getInstance().cancel(this);
		}
	}

	/**
	 * getPriority
	 * 
	 * @return byte
	 */
	public byte getPriority() {
		return priority;
	}

	/**
	 * hasParam
	 * 
	 * @param key
	 *            String
	 * @return boolean
	 */
	public boolean hasParam(String key) {
		if (paramNames == null) {
			return false;
		} else {
			return paramNames.contains(key);
		}
	}

	/**
	 * getType
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * hasHeader
	 * 
	 * @param key
	 *            String
	 * @return boolean
	 */
	public boolean hasHeader(String key) {
		if (headers == null) {
			return false;
		} else {
			return headers.containsKey(key);
		}
	}

	/**
	 * 根据关键字取得请求的参数
	 * 
	 * @param key
	 *            String
	 * @return Object
	 */
	public Object getParam(String key) {
		// A null key or an unknown key returns null. With duplicate names, the first value wins.
		if (key == null || !paramNames.contains(key)) {
			return null;
		}
		int i = paramNames.indexOf(key);
		return paramValues.get(i);
	}

	/**
	 * getMethod
	 * 
	 * @return String
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * getHost
	 * 
	 * @return String
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 返回参数名列表
	 * 
	 * @return ArrayList
	 */
	public ArrayList getParamNames() {
		return paramNames;
	}

	/**
	 * 返回参数值列表
	 * 
	 * @return ArrayList
	 */
	public ArrayList getParamValues() {
		return paramValues;
	}

	/** 强制重新验证缓存的内容是否可用 */
	public boolean needsRevalidation() {
		// Returns true for "no-store", "private" or a positive max-age, and false for "no-cache"
		// or any unrecognised value. cacheControl is non-null whenever the first check passes.
		if (isNoCacheDirective(this.cacheControl)) {
			return !this.cacheControl.toLowerCase().equals("no-cache");
		} else {
			return false;
		}
	}

	/**
	 * 回收资源
	 */
	public void recycle() {
		dispose();
	}

	/** 停止记时 */
	public void stopTimer() {
		// Setting -1 makes excute return at once for non-ALT and ALT tasks alike.
		timeoutCounter = -1;
	}

	/** 开始记时 */
	public void startTimer() {
		// Restarts the tick count from zero; it does not change startTime, which ALT tasks use.
		timeoutCounter = 0;
	}

	public int getFlags() {
		return flags;
	}
}
