/*
 * Queues HTTP request tasks as HttpWork items and handles their cancellation, retry and wait
 * queues. addTask2List adds or reuses a work in questDataList under that list's lock, and
 * execSyncEvent records a work in exeVector and starts its thread. reSend decides for each failed
 * task whether to schedule a delayed retry in resend with exponential backoff, park it in wait,
 * switch ALT to polling, or fail it. ReSendThread re-queues due and parked tasks while the network
 * is up, and resetRequestDatas reacts to network changes by resetting retry state or reporting
 * errors to queued tasks.
 */
package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MscCore;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;
import com.calvolia.script.UploadTask;
import com.calvolia.script.Uploader;
import com.calvolia.settings.SettingsStore;
import com.calvolia.upload.UploadManager;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * 网络http类
 */
public class NetworkHttpHandler extends NetWork {
	private static final String HTTPSURLHEAD = "https://";
	private static final String HTTPURLHEAD = "http://";
	private static final String TEMP1 = "application/x-www-form-urlencoded";
	private static final String TEMP2 = "MSC3.0";
	private static final String CHAR_ASK = "?";
	/** 设置文件长度 */
	public static final String CONTENT_LENGTH = "Content-Length";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String COOKIES = "cookie";
	private static final String USER_AGENT = "User-Agent";
	/** cookie失效 */
	private static final int INVALIDCOOK = 20403;

	Vector resend = new Vector();// 需要重连的请求
	/**
	 * 重连次数用尽的下载请求 网络恢复后重新进行这些请求
	 */
	Vector wait = new Vector();
	/**
	 * 因等待重新登录而暂停的请求 登录成功后重新进行这些请求
	 */
	Vector waitReloginRequset = new Vector();
	/**
	 * apn改变时等待重新请求的请求
	 */
	Vector waitApnChangeRequest = new Vector();
	/**
	 * 是否正在等待重新登录 为true时新发送的请求放入waitReloginRequset中
	 */
	boolean waitReLogin = false;
	/**
	 * 事件处理回调
	 */
	public CommandProcessor callback = null;

	/** 是否是GZIP解压缩 */
	boolean useGZIP = true;

	/**
	 * Set when a long-link read starts; reSend cancels the ALT task only while it is set, then
	 * clears it.
	 */
	static boolean LONG_LINK_ENABLE = false;

	/**
	 * Loop condition of the long-link reader; disposeLongLink clears it.
	 */
	boolean longLinkRunning = true;

	/**
	 * The work currently holding the ALT long link, replaced by each new ALT response.
	 */
	HttpWork longLink = null;

	/**
	 * Earliest time for the next poll, in ms since the epoch.
	 */
	static long nextLopTime = 0;
	/**
	 * 消息网络重新请求的间隔 1min = 1000*60
	 */
	static long LopTime = 1000 * 60;
	/**
	 * With nextLopTime, tells LopSendThread a poll is due; the thread clears it before polling.
	 */
	protected static boolean needSendLop = false;

	ReSendThread reSendThread;
	public static long runtime = 0;
	public LopSendThread lopSendThread;

	/**
	 * 是否可以访问网络
	 */
	boolean netWorking = true;

	/**
	 * 是否接收数据有错 true:有错 false:无错
	 */
	boolean receDataError = false;

	/**
	 * 取消连接
	 * 
	 * @param httpWork
	 */
	final void cancelRequest(HttpWork httpWork) {
		// 取消定时器
		DrawableCache.getInstance().remove(httpWork.requestData);
		// 从重发列表中删除
		if (resend != null) {
			// Removes the work from resend, the queue and the executing list, waking one waiter
			// under the queue lock, then closes the connection after the lock is released.
			resend.removeElement(httpWork.requestData);
		}
		synchronized (questDataList) {
			// 从队列中删除
			questDataList.removeElement(httpWork);
			// 从执行类表中删除
			exeVector.removeElement(httpWork);
			// 通知线程
			questDataList.notify();
		}
		// 关闭连接
		httpWork.cancelCurrentConection();
	}

	/**
	 * 网络不可用时调用，通知重发队列和等待队列中的请求网络错误
	 */
	private void notifyNetErr() {
		if (resend != null) {
			// Walks backwards so removals don't shift indices not yet visited. Each task gets
			// state 8 (resend) or 2 (wait) before the keep-or-drop check.
			for (int i = resend.size() - 1; i > -1; i--) {
				RequestTask sd = (RequestTask) resend.elementAt(i);
				if (sd.errorHandler != null) {// 处理ERROR
					sd.errorHandler.netState((byte) 8, sd);
				}

				// ALT tasks, flag-1 tasks and unfinished "do=download" tasks that have a downloadListener
				// and no forceReload stay queued for when the network returns. Every other task is
				// disposed and dropped.
				if (!"ALT".equals(sd.getType())
						&& sd.getFlags() != 1 && !(sd.downloadListener != null
				&& sd.getName() != null && sd.getName().endsWith("do=download") && !sd.forceReload)) {
					sd.dispose();
					resend.removeElement(sd);
				}
			}
		}
		if (wait != null) {
			for (int i = wait.size() - 1; i > -1; i--) {
				RequestTask sd = (RequestTask) wait.elementAt(i);
				if (sd.errorHandler != null) {// 处理ERROR
					sd.errorHandler.netState((byte) 2, sd);
				}
				if (!"ALT".equals(sd.getType())
						&& sd.getFlags() != 1 && !(sd.downloadListener != null
				&& sd.getName() != null && sd.getName().endsWith("do=download") && !sd.forceReload)) {
					sd.dispose();
					wait.removeElement(sd);
				}
			}
		}
	}

	@Override
	public void addTask2List(RequestTask request) {
		// 加入任务队列，长连接时先取消已有的长连接任务
		synchronized (questDataList) {
			MscLogger.log("network", "addTask url:" + request.getName());
			int index;
			HttpWork currentRequest;
			boolean cancelRequset;
			// 是否长连接
			if (request.isKeepAlive()) {
				// A keep-alive task cancels each queued keep-alive work, including one for the
				// same task, so a new work is always created for it.
				index = questDataList.size() - 1;
				currentRequest = null;
				cancelRequset = false;
				while (index >= 0) {
					if (questDataList.elementAt(index) != null) {
						HttpWork temp = (HttpWork) questDataList
								.elementAt(index);
						if (temp.requestData != null) {
							if (temp.requestData.equals(request)) {
								cancelRequset = true;
							}
							if (temp.requestData.isKeepAlive()) {
								// 取消定时器
								temp.requestData.stopTimer();
								DrawableCache.getInstance().remove(temp.requestData);
								// 关闭连接
								temp.cancelCurrentConection();
								// 移除请求队列
								questDataList.removeElementAt(index);
								// 移除执行队列
								exeVector.removeElement(temp);
							}
						}
					}

					index--;
				}
			} else {
				cancelRequset = false;
				currentRequest = null;
				// Otherwise an existing work for an equal task is reused, and the task is only
				// reset.
				index = questDataList.size() - 1;
				while (index >= 0) {
					// 判断该任务是否已经存在于任务队列中
					if (questDataList.elementAt(index) != null) {
						HttpWork temp = (HttpWork) questDataList
								.elementAt(index);
						if (temp.requestData != null) {
							if (temp.requestData.equals(request)) {
								cancelRequset = true;
								currentRequest = temp;
							}
						}
					}
					index--;
				}
			}

			if (currentRequest == null) {
				currentRequest = new HttpWork(this, request);
			}
			// The task is reset when it matched a queued one or is multipart.
			if (cancelRequset || request.multipart) {
				request.reset();
			}
			if (questDataList != null) {
				if (!questDataList.contains(currentRequest)) {
					questDataList.addElement(currentRequest);
				}
			}
			if (exeVector != null) {
				if (exeVector.contains(currentRequest)) {
					exeVector.removeElement(currentRequest);
				}
			}
			// Wakes the threads waiting on the queue so the new or reused work is seen.
			questDataList.notifyAll();
		}
	}

	/**
	 * 取消所有请求
	 */
	@Override
	public void cancelAll() {
		if (questDataList != null) {
			synchronized (questDataList) {
				// Always takes the last element; cancelRequest(HttpWork) removes it, so the loop
				// runs once per element.
				for (int i = questDataList.size() - 1; i >= 0; i--) {
					HttpWork temp = (HttpWork) questDataList
							.lastElement();
					cancelRequest(temp);
				}
			}
		}
	}

	/**
	 * 取消除指定请求外的其他请求
	 * 
	 * @param request
	 */
	public void cancelOthers(RequestTask request) {
		if (questDataList != null) {
			synchronized (questDataList) {
				HttpWork temp;
				RequestTask task;
				for (int i = questDataList.size() - 1; i >= 0; i--) {
					temp = (HttpWork) questDataList
							.elementAt(i);
					task = temp.requestData;
					// Works whose task is null are cancelled too.
					if (task == null || !task.equals(request)) {
						cancelRequest(temp);
					}
				}
			}
		}
	}

	/**
	 * 停止指定的请求
	 */
	@Override
	public void cancelRequest(RequestTask request, boolean disposeTask) {
		synchronized (questDataList) {
			int i;
			HttpWork temp;
			RequestTask requestData;
			for (i = questDataList.size() - 1; i >= 0; i--) {
				temp = (HttpWork) questDataList
						.elementAt(i);
				requestData = temp.requestData;
				MscLogger.log("network", "cancelTask url:" + request.getName());
				// Works with a null task met during the scan are removed too. The scan stops at
				// the first equal task, disposing it first when disposeTask is set.
				if (requestData == null) {
					cancelRequest(temp);
				} else if (requestData.equals(request)) {
					if (disposeTask) {
						requestData.dispose();
					}
					cancelRequest(temp);
					return;
				}
			}
		}
	}

	/**
	 * 关闭网络连接
	 */
	@Override
	public void connecteClose() {
		// 取消所有连接
		cancelAll();
		// 释放资源
		resend = null;
		if (reSendThread != null) {
			DrawableCache.getInstance().remove(reSendThread);
		}
		if (lopSendThread != null) {
			DrawableCache.getInstance().remove(lopSendThread);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		disposeLongLink();
		disposeLopThread();
	}

	public void disposeLongLink() {
		if (longLink != null) {
			// Clearing the flag ends the reader loop at its next check; destroyNetwork aborts the
			// connection.
			longLinkRunning = false;
			longLink.destroyNetwork();
			longLink.is = null;
			longLink.os = null;
			longLink = null;
		}
	}

	public void disposeLopThread() {
		if (lopSendThread != null) {
			DrawableCache.getInstance().remove(lopSendThread);
			lopSendThread = null;
			needSendLop = false;
		}
	}

	@Override
	public void execSyncEvent(Object executeTask) {

		// The work is recorded as executing before its thread starts.
		exeVector.addElement(executeTask);
		HttpWork httpWork = (HttpWork) executeTask;
		MscLogger.log("network", "exeTask url:" + httpWork.requestData.getName());
		httpWork.processCmd();
	}

	public synchronized void gzipReSend(RequestTask request) {
		if (request != null) {
			// Turns gzip off for all later requests of this handler and retries the task after one
			// second; unlike reSend it doesn't count a retry.
			useGZIP = false;
			if (resend == null) {
				resend = new Vector();
			}
			if (!resend.contains(request)) {
				if (reSendThread == null) {
					reSendThread = new ReSendThread(this);
				}
				request.endTime = System.currentTimeMillis() + 1000;
				resend.addElement(request);
				DrawableCache.getInstance().add(reSendThread);
			}
		}
	}

	public boolean hasUrlHead(String url) {

		int sp = url.indexOf("://");
		return sp > 0;

	}

	@Override
	public void init(Object o) {
		// Fills in the callback and buffer only when they are unset, so repeated calls keep
		// existing ones.
		if (callback == null) {
			callback = MscCore.getInstance();
		}
		if (baos == null) {
			baos = new ByteArrayOutputStream(NetWork.bufferSize);
		}
	}

	@Override
	public synchronized void reSend(RequestTask request) {
		if (request != null) {
			if (resend == null) {
				resend = new Vector();
			}
			// A task already in resend is left alone. Otherwise it gets state 6 and, unless its
			// priority is 7, is routed below.
			if (!resend.contains(request)) {
				if (request.errorHandler != null) {
					request.errorHandler.netState((byte) 6, request);
				}
				if (request.getPriority() != 7) {
					request.stopTimer();
					// Flag-1 tasks and unfinished downloads take the last two branches: parked in
					// wait when out of retries, or else resumed from receivedBytes with an
					// open-ended range and flag 1.
					if (request.getFlags() != 1 && !(request.downloadListener != null
							&& request.getName() != null
							&& request.getName().endsWith("do=download") && !request.forceReload)) {
						if ("ALT".equals(request.getType())) {
							// Backoff is downloadTimeout*1000*2^maxRetries/2 ms. With
							// downloadTimeout 10, maxRetries 1 gives 10000 ms and 2 gives 20000
							// ms.
							if (request.maxRetries < getReconnectCount(request.getUrl()) + 1) {
								// 按重试次数指数递增等待时间
								request.endTime = System.currentTimeMillis()
										+ SettingsStore.downloadTimeout * 1000L * (1 << request.maxRetries) / 2L;
								request.maxRetries++;
								resend.addElement(request);
								MscLogger.logDebug("resend add ALT request");
							} else {
								if (LONG_LINK_ENABLE) {
									LONG_LINK_ENABLE = false;
									cancelRequest(request, true);
								}
								// 长连接重试用尽，改为轮询
								if (lopSendThread == null) {
									lopSendThread = new LopSendThread(this);
									needSendLop = true;
									DrawableCache.getInstance().add(lopSendThread);
								}
								MscLogger.logDebug("resend start POL request");
							}
						} else if (request.debug) {
							// Debug tasks out of retries are failed and removed. Otherwise they
							// retry with backoff, resuming at receivedBytes with a 512 KiB range
							// bounded by sendTime.
							request.finished = true;
							if (request.maxRetries >= getReconnectCount(request.getUrl()) + 1) {
								request.setPriority((byte) 2);
								request.receiveTime = System.currentTimeMillis();
								request.stopTimer();
								DrawableCache.getInstance().remove(request);
								if (request.callback != null) {// 处理返回值
									request.callback.processReceiveOver(null);
								}
								if (request.errorHandler != null) {
									request.errorHandler.netState((byte) 2, request);
								}
								cancelRequest(request, true);
							} else {
								request.endTime = System.currentTimeMillis()
										+ SettingsStore.downloadTimeout * 1000L * (1 << request.maxRetries) / 2L;
								request.maxRetries++;
								request.setFollowRedirect(true);
								if (!String.valueOf(request.receivedBytes).equals("0")) {
									// 从已接收的位置继续请求下一片段
									long end = request.receivedBytes + 1024 * 512
											+ request.contentLength >= request.sendTime ? request.sendTime - 1
											: request.receivedBytes + 1024 * 512
													+ request.contentLength - 1;
									StringBuffer sb = new StringBuffer();
									sb.append("bytes=").append(request.receivedBytes)
											.append('-').append(end);
									MscLogger.logDebug("file received:"
											+ sb.toString());
									request.putHeader("range", sb.toString());
									request.enabled = false;
								}
								resend.addElement(request);
							}
						} else {
							// SUS tasks notify the callback first, then fall through to the upload
							// or generic retry below.
							if ("SUS".equals(request.getType())) {
								callback.processCmd(null, (byte) 60, request);
							}
							if (request.getListener() instanceof Uploader
									&& request.errorHandler instanceof com.calvolia.upload.Uploader) {
								// Upload retries wait 15000*2^n/2 ms while maxRetries is up to 3
								// (n=3 gives 60000), then a flat 60 s. Past UploadManager's limit
								// the upload task gets state -2 and the listener receives {"-2",
								// task}.
								if (request.maxRetries < UploadManager.getMaxRequests() + 1) {
									if (request.maxRetries <= 3) {
										request.endTime = System.currentTimeMillis()
												+ (1 << request.maxRetries) * 15000 / 2;
									} else {
										request.endTime = System.currentTimeMillis() + 1000 * 60;
									}
									request.maxRetries++;
									resend.addElement(request);
								} else if (request.maxRetries >= UploadManager
										.getMaxRequests() + 1) {
									request.setFollowRedirect(false);
									request.setPriority((byte) 2);
									request.receiveTime = System.currentTimeMillis();
									request.stopTimer();
									DrawableCache.getInstance().remove(request);
									if (((Object[]) request.attachments)[0] != null
											&& ((Object[]) request.attachments)[0] instanceof UploadTask) {
										((UploadTask) ((Object[]) request.attachments)[0])
												.setState(-2);
									}
									// 调用网络ERROR处理函数
									if (request.errorHandler != null) {
										request.errorHandler
												.netState(request.getPriority(), request);
									}
									// 处理ERROR
									request.getListener()
											.processBack(
													new Object[] {
															String.valueOf(-2),
															((Object[]) request.attachments)[0] });
								}
							} else if (request.isFollowRedirect()
									&& request.maxRetries < getReconnectCount(request.getUrl()) + 1) {
								// Other tasks are retried only with follow-redirect set and under
								// the limit; anything else is not added to resend.
								request.endTime = System.currentTimeMillis()
										+ SettingsStore.downloadTimeout * 1000L * (1 << request.maxRetries) / 2L;
								request.maxRetries++;
								resend.addElement(request);
							}
						}
					} else if (request.maxRetries >= getReconnectCount(request.getUrl()) + 1) {
						wait.addElement(request);
						if (request.errorHandler != null) {
							request.errorHandler.netState((byte) 2, request);
						}
					} else {
						request.endTime = System.currentTimeMillis()
								+ SettingsStore.downloadTimeout * 1000L * (1 << request.maxRetries) / 2L;
						request.maxRetries++;
						request.setFollowRedirect(true);
						if (!String.valueOf(request.receivedBytes).equals("0")) {
							request.putHeader("range", "bytes=" + request.receivedBytes + "-");
							request.enabled = false;
							request.setFlags(1);
						}
						resend.addElement(request);
					}
					// The resend thread is created if needed and registered after any routing.
					if (reSendThread == null) {
						reSendThread = new ReSendThread(this);
						MscLogger.logDebug("reSend init reSendThread");
					}
					DrawableCache.getInstance().add(reSendThread);
				}
			}
		}
	}

	/**
	 * 重置请求数据 网络可用性改变时调用
	 * 
	 * @param netOK
	 */
	@Override
	public void resetRequestDatas(boolean netOK) {
		MscLogger.logDebug("resetRequestDatas:" + netOK);
		// Also clears waitReLogin, so ReSendThread can re-queue relogin-parked tasks.
		netWorking = netOK;
		waitReLogin = false;
		if (netWorking) {// 网络可用重发队列和登录队列的任务
			resetWaitRequests();
		} else {// 网络不可用
			notifyNetErr();
		}
	}

	/**
	 * 重置重发队列和等待队列中请求的重试状态
	 */
	public void resetWaitRequests() {
		if (resend != null) {
			for (int i = 0; i < resend.size(); i++) {
				RequestTask rd = (RequestTask) resend.elementAt(i);
				// An endTime of 0 makes each task due at the next ReSendThread run, and maxRetries
				// 1 restarts the backoff.
				rd.endTime = 0;
				rd.setFollowRedirect(true);
				rd.maxRetries = 1;
			}
		}
		if (wait != null) {
			for (int i = 0; i < wait.size(); i++) {
				RequestTask rd = (RequestTask) wait.elementAt(i);
				rd.endTime = 0;
				rd.setFollowRedirect(true);
				rd.maxRetries = 1;
			}
		}
	}

	@Override
	public void run() {
	}

	@Override
	public void setWaitLogin(boolean flag) {
		waitReLogin = flag;
	}

	/**
	 * Periodic task that sends the fallback poll.
	 */
	public static class LopSendThread implements Task {

		final NetworkHttpHandler owner;

		LopSendThread(NetworkHttpHandler handler) {
			this.owner = handler;
		}

		@Override
		public void excute() {
			// Polls once when due, clearing the flag first. The poll goes through the callback
			// when it is a MessageNetworkHttp, otherwise through AppManager.
			if (NetworkHttpHandler.needSendLop && System.currentTimeMillis() > NetworkHttpHandler.nextLopTime)
	    {
			NetworkHttpHandler.needSendLop = false;
	      if (owner.callback instanceof MessageNetworkHttp) {
	        owner.callback.processCmd(null, (byte) 38, null);
	      } else {
	        AppManager.invokeManager(1, 7, null, null);
	      }
	    }
		}

	}

	/**
	 * Periodic task that moves due and parked tasks back into the queue.
	 */
	public static class ReSendThread implements Task {

		final NetworkHttpHandler owner;

		public ReSendThread(NetworkHttpHandler handler) {
			this.owner = handler;
		}

		@Override
		public void excute() {

			// Does nothing while netWorking is false. Without a pending relogin, due resend tasks
			// are re-queued, tagged rerequest when their app is active, and each wait and
			// relogin-parked task is re-queued.
			if (owner.netWorking) {
				if (!owner.waitReLogin) {
					RequestTask rd;
					if (owner.resend != null) {
						int i = owner.resend.size() - 1;
						for (; i > -1; i--) {
							rd = (RequestTask) owner.resend.elementAt(i);
							// 到达重发时间
							if (System.currentTimeMillis() - rd.endTime > 0L) {
								if ("ALT".equals(rd.getType())) {
									MscLogger.logDebug("ReSendThread resend ALT");
								}
								if (AppManager.isAppActive(rd.getUrl())) {
									rd.addParamIfAbsent("rerequest", "true");
								}
								owner.addTask2List(rd);
								owner.resend.removeElementAt(i);
							}
						}
					}

					if (owner.wait != null) {
						for (int i = owner.wait.size() - 1; i > -1; i--) {
							rd = (RequestTask) owner.wait.elementAt(i);
							owner.addTask2List(rd);
							owner.wait.removeElementAt(i);
						}
					}

					if (owner.waitReloginRequset != null) {
						for (int i = owner.waitReloginRequset.size() - 1; i > -1; i--) {
							rd = (RequestTask) owner.waitReloginRequset.elementAt(i);
							owner.addTask2List(rd);
							// Parking stopped the timer, so it is restarted once the task is
							// queued again.
							rd.startTimer();
							owner.waitReloginRequset.removeElementAt(i);
						}
					}
				}

				// 未在apn切换中时执行等待队列中的请求
				APNManager apnManager = APNManager.getInstance();
				// APN-parked tasks are re-queued once no switch is in progress, whether or not a
				// relogin is pending.
				if (apnManager != null && !apnManager.apnChanging && owner.waitApnChangeRequest != null)
				{
					for (int i = owner.waitApnChangeRequest.size() - 1; i > -1; i--) {
						RequestTask rd = (RequestTask) owner.waitApnChangeRequest.elementAt(i);
						owner.addTask2List(rd);
						rd.startTimer();
						owner.waitApnChangeRequest.removeElementAt(i);
					}
				}
			}
		}

	}
}
