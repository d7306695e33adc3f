/*
 * Runs one queued HTTP request on its own thread and routes its outcome back to the owning
 * NetworkHttpHandler. run calls httpRequest, which handles the offline, relogin-wait and
 * APN-switch cases, splits the host into host and path, and calls sendAndReceive. sendAndReceive
 * builds the headers, may serve the response from a file cache, sends the request, sorts the
 * status code and hands the body to receiveDataDeal, or to the framed long-link reader for ALT
 * tasks. receiveData streams body bytes to the task's listener and, for cacheable tasks, into a
 * cache file; ranged downloads re-enter httpRequest for each further 512 KiB segment. The on*
 * methods record each state change on the task and report it to its errorHandler, while is, os and
 * httpHandler are shared by all these steps.
 */
package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.data.compression.CompressedInputStream;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.mscapp.MscMain;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.Uploader;
import com.calvolia.security.Base64Coder;
import com.calvolia.security.ByteDecoder;
import com.calvolia.widget.PicDownloadReceiver;
import com.calvolia.widget.ProgressComponent;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Implements Disposable so its connection can be released, the transfer-state listener so state
 * changes are reported, and Runnable so processCmd can run it on a new thread.
 */
class HttpWork implements Disposable
  , IFTransferStateListener, Runnable
{
	/**
	 * 返回码
	 */
	private int responseCode;
	/**
	 * Handler that queued this work; its queues, relogin and gzip flags, cookies and command
	 * callback are read and changed from here.
	 */
	final NetworkHttpHandler owner;
	/**
	 * 请求链接对象
	 */
	private Object httpHandler = null;
	/**
	 * 请求数据
	 */
	RequestTask requestData = null;
	/**
	 * App matched to the request url at construction. It may be null, so each use is null-checked;
	 * its stopped and altRequested flags are set from response codes.
	 */
	MscApplication mMscApp = null;
	/**
	 * 输入流
	 */
	protected InputStream is = null;
	/**
	 * 输出流
	 */
	protected OutputStream os = null;
	/**
	 * Total body size, -1 until receiveDataDeal sets it from the Content-Range total or from
	 * Content-Length.
	 */
	long wholeLength = -1L;
	/**
	 * Bytes received beyond contentLength, recomputed after each read so receiveDataDeal can
	 * decide whether another range segment is needed.
	 */
	long receivedLength = 0L;
	private boolean receDataFailed = false;

	/**
	 * The app lookup reads the task's url, so requestTask must be non-null here.
	 */
	HttpWork(NetworkHttpHandler handler, RequestTask requestTask)
  {
    this.owner = handler;
    this.requestData = requestTask;
    this.mMscApp = AppManager.findApp(this.requestData.getUrl());
  }

  /**
   * Reads four bytes as a big-endian int; for example {0,0,1,2} gives 258. Each byte is masked
   * with 0xFF so values above 127 don't sign-extend into the higher bytes.
   */
  private int byte2int(byte[] b) {
    return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
  }

  /**
   * Loops because one read may return fewer bytes than asked. A negative count means the stream
   * ended before buf was full, which surfaces as IOException so the long-link reader's resend
   * handling runs.
   */
  private void readFully(byte[] buf) throws IOException {
    int off = 0;
    while (off < buf.length) {
      int n = is.read(buf, off, buf.length - off);
      if (n < 0) {
        throw new IOException();
      }
      off += n;
    }
  }

  /**
   * Sets the flag that run checks after httpRequest returns, and closes the partial cache file.
   * Nothing is closed when no cache stream was opened.
   */
  private void onReceiveFailed(OutputStream out, Object cacheObj) {
    receDataFailed = true;
    if (out != null) {
      try {
        out.close();
        FileUtil.closeFile(cacheObj);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Aborts the live connection and drops the task reference. If abort throws IOException, the
   * exception is ignored and httpHandler keeps its value.
   */
  final void destroyNetwork() {
    if (this.httpHandler != null) {
      try {
        HttpHelper.abort(this.httpHandler);
        this.httpHandler = null;
      } catch (IOException e) {
      }
    }
    this.requestData = null;
    StringUtil.gc();
  }

  // 用户未登录或者session过期
  private void handleInvalidSession() {
    // While the service is started, ALT and POL tasks are cancelled and disposed rather than held
    // for relogin. Any poll thread is removed and needSendLop cleared so no poll is scheduled.
    if (NetManager.isStartedService() && ("ALT".equals(this.requestData.getType()) || "POL".equals(this.requestData.getType()))) {
      owner.cancelRequest(this.requestData, true);
      DrawableCache.getInstance().remove(this.requestData);
      if (owner.lopSendThread != null) {
        DrawableCache.getInstance().remove(owner.lopSendThread);
        owner.lopSendThread = null;
        NetworkHttpHandler.needSendLop = false;
      }
    } else {
      this.requestData.setFollowRedirect(true);
      owner.netWorking = false;
      this.requestData.stopTimer();
      DrawableCache.getInstance().remove(this.requestData);

      // Only the request that finds waitReLogin unset sets it and raises the relogin command;
      // later ones arriving while it is set are just cancelled.
      boolean needPendingUI = false;

      if (!owner.waitReLogin) {
        owner.waitReLogin = true;
        needPendingUI = true;
      }

      if (needPendingUI) {
        // With a dialog page showing, a flag-1 task is cancelled and any other is queued for
        // resend; then all other queued works are cancelled before the command is raised.
        if (AppManager.currentApp.dialogPage != null) {
          if (this.requestData.getFlags() == 1) {
            owner.cancelRequest(this.requestData, true);
          } else {
            owner.reSend(this.requestData);
          }
        }
        owner.cancelOthers(this.requestData);
        owner.callback.processCmd(null, (byte) 17, this.requestData);
      } else {
        owner.cancelRequest(this.requestData, true);
      }
    }
  }

  /**
   * 向服务器进行HTTP请求
   */
  private void httpRequest()
  {
    // With no network, tasks other than flags 1 and 5 fail at once with a network error and leave
    // the queue; flag 1 and 5 tasks still try the request.
    if (!MscMain.netAvailable && requestData != null && requestData.getFlags() != 1 && requestData.getFlags() != 5) {
      requestData.notifyOnTimeout = true;
      onNetWorkError(requestData);
      owner.cancelRequest(requestData, true);
    } else {
      try
      {
        if (requestData == null)
        {
          MscLogger.logDebug("requestData is null!!");
          UiManager.getInstance().mainQueue.wakeUp();
        }
        else if (owner.waitReLogin && !"USR".equals(requestData.getType()) && !owner.waitReloginRequset.contains(requestData))
        {
          // While a relogin is pending, non-USR tasks are parked in waitReloginRequset with their
          // timer stopped, and ReSendThread re-queues them once waitReLogin is cleared. A task
          // that is already parked fails the contains check and is sent.
          requestData.stopTimer();
          owner.waitReloginRequset.addElement(requestData);

          MscLogger.logDebug("requestData is null!!!");
          UiManager.getInstance().mainQueue.wakeUp();
          onCmdComplete(requestData);
        }
        else
        {
          // 如果正在进行apn切换，将请求放入等待队列
          APNManager apnManager = APNManager.getInstance();
          // During an APN switch the task is parked in waitApnChangeRequest. The shared
          // ReSendThread is created and registered if absent, since it re-queues parked tasks
          // after the switch. A task that is already parked falls through and is sent.
          if (apnManager != null && apnManager.apnChanging)
          {
            if (owner.reSendThread == null) {
              owner.reSendThread = new NetworkHttpHandler.ReSendThread(owner);
              DrawableCache.getInstance().add(owner.reSendThread);
              MscLogger.logDebug("httpRequest init reSendThread");
            }
            if (!owner.waitApnChangeRequest.contains(requestData)) {
              requestData.stopTimer();
              owner.waitApnChangeRequest.addElement(requestData);
              MscLogger.logDebug("APN changing requestData waitting");
              onCmdComplete(requestData);
              return;
            }
          }
          // Stores the start time of the latest send attempt in the handler's shared static field.
          NetworkHttpHandler.runtime = System.currentTimeMillis();
          String url = requestData.getHost();

          if (requestData == null) {
            MscLogger.logDebug("requestData is null!!!!!!");
            UiManager.getInstance().mainQueue.wakeUp();
          }
          else
          {
            // 检测https请求
            if (url != null && url.startsWith("http://")) {
              // The scheme is removed from the host string, and the global sslMode follows whether
              // it was http or https.
              url = url.substring(7);
              ProgressComponent.sslMode = false;
            }
            else if (url != null && url.startsWith("https://")) {
              ProgressComponent.sslMode = true;
              url = url.substring(8);
            }

            int index;
            // index is the first slash after the scheme: for "h/a/b", mainUrl is "h" and subUrl is
            // "a/b". With no slash, index is -1, so subUrl is the whole string and mainUrl is
            // null.
            if (url != null && !"".equals(url)) {
              index = url.indexOf("/");
            } else {
              index = 0;
            }

            String subUrl;
            if (url != null) {
              subUrl = url.substring(index + 1);
            } else {
              subUrl = null;
            }

            String mainUrl;
            if (index < url.length() && index >= 0) {
              mainUrl = url.substring(0, index);
            } else {
              mainUrl = null;
            }

            MscLogger.logDebug("mainUrl=" + mainUrl + ";subUrl=" + subUrl);

            // GET parameters go after a single "?", which is added only when the path doesn't
            // already end with one.
            if ("HTTP_GET".equals(requestData.getMethod()))
            {
              // 为GET添加内容
              if (subUrl != null && !subUrl.endsWith("?")) {
                subUrl = subUrl + "?";
              }
              subUrl = subUrl + Util.getGetModeContent(requestData);
            }
            // onCmdSend registers the task and resets its timeout counter before the blocking send
            // starts.
            onCmdSend(requestData);
            sendAndReceive(mainUrl, subUrl);
          }
        }
      }
      catch (Exception ex)
      {
        // A failure here only logs and sets notifyOnTimeout; no error callback is made from this
        // method.
        ex.printStackTrace();
        if (requestData != null) {
          requestData.notifyOnTimeout = true;
        }
        MscLogger.logException(ex);
        MscLogger.logDebug("httpWorks:" + ex.getMessage());
      }
    }
  }

  /**
   * 是否是合法的缓存数据
   * 
   * @return
   */
  private boolean isCacheValid()
  {
    // The callback returns the cache entry as a string split on "$3$": field 0 is the file name,
    // whose text before the first '-' is the store time in ms; field 1 is the cache-control value;
    // field 2 is max-age in seconds. No entry at all counts as valid.
    Object cacheObj = owner.callback.processSrc((byte) 83, requestData, null, this, null);
    if (cacheObj != null) {
      try {
        String[] temp = StringUtil.split((String) cacheObj, "$3$");

        String cacheRoot;
        // A prefetch entry is usable only for a state-2 task and lives under the image root. Other
        // entries use the cache root returned by the callback.
        if ("prefetch".equals(temp[1])) {
          // 如果为预拉取图片 cache root目录为内存根目录
          if (requestData.state != 2) {
            return false;
          }
          cacheRoot = ScreenConfig.imageRoot;
        } else {
          cacheRoot = (String) owner.callback.processSrc((byte) 82, null, null, this, null);
        }

        String cachePath = cacheRoot + temp[0];
        requestData.cacheControl = temp[1];
        // 如果是max－age 则保存他的max-age字段
        if (requestData.cacheControl.toLowerCase().startsWith("max-age")) {
          requestData.maxAge = temp[2];
        }
        // 不存在时 请求网络
        if (!FileUtil.exists(cachePath)) {
          return false;
        }
        // Expiry check: with max-age 60 and a store time of 1000000 ms, the entry is stale once
        // now reaches 1060000 ms. A stale file is deleted and false sends the request to the
        // network.
        if (requestData.needsRevalidation() && requestData.cacheControl.toLowerCase().startsWith("max-age"))
        {
          long time = StringUtil.parseInt(temp[2], 0) * 1000L;
          long all = System.currentTimeMillis();
          long cached = Long.parseLong(temp[0].substring(0, temp[0].indexOf('-')));
          if (time <= all - cached) {
            MscLogger.logDebug("cache max age =" + temp[2] + " invalid");
            FileUtil.delete(cachePath);
            return false;
          }
          MscLogger.logDebug("after " + ((time - all + cached) / 1000L) + "s invalid");
        }
      }
      catch (Exception e)
      {
        // Any parse failure, such as an entry with fewer fields than read here, counts as invalid.
        e.printStackTrace();
        MscLogger.logThrowable("isCacheValid", e);
        return false;
      }
    }

    return true;
  }

  private void receiveDataDeal(RequestTask request)
  {
    // Copies each response header into responseHeaders and into the parallel vers/vals arrays
    // given to the listener. Header names are matched case-insensitively to pick out the length,
    // range, type and cache fields.
    ArrayList v = HttpHelper.getHeaders(httpHandler);
    if (request.responseHeaders != null)
      request.responseHeaders.clear();
    else
      request.responseHeaders = new HashMap();
    int len = v.size();
    String[] vers = new String[len];
    String[] vals = new String[len];
    // 请求一段文件的标志
    boolean hasRange = false;
    long contentlength = 0L;
    String type = "";
    String range = "";
    for (int i = 0; i < len; i++)
    {
      String[] temp = (String[]) v.get(i);

      vers[i] = temp[0];
      vals[i] = temp[1];
      if (vers[i] == null)
        continue;
      if (vers[i].toLowerCase().equals("content-length"))
      {
        // An unparsable Content-Length becomes 0.
        contentlength = StringUtil.parseInt(vals[i], 0);
      }
      else if (vers[i].toLowerCase().equals("content-range"))
      {
        // The total after '/' becomes wholeLength; "bytes 0-524287/2000000" gives 2000000. The
        // response is also marked as a range segment.
        String contentRange = vals[i];
        int sp = contentRange.indexOf('/');
        if (sp >= 0) {
          wholeLength = StringUtil.parseInt(contentRange.substring(sp + 1), 0);
        }
        hasRange = true;
      }
      else if (vers[i].toLowerCase().equals("accept-ranges"))
      {
        range = vals[i];
      } else if (vers[i].toLowerCase().equals("content-type")) {
        type = vals[i];
      }
      else if (vers[i].toLowerCase().equals("cache-control")) {
        request.cacheControl = vals[i];
      } else if (vers[i].toLowerCase().equals("last-modified"))
      {
        // Last-Modified is kept in maxAge and the dhencode value in lastModified. receiveData
        // reads lastModified to choose the body decoder for "1" or "2".
        System.out.println("last-modified:" + vals[i]);
        request.maxAge = vals[i];
      }
      else if (vers[i].toLowerCase().equals("dhencode"))
      {
        // 是否是加密类型
        System.out.println("dhencode:" + vals[i]);
        request.lastModified = vals[i];
      }
      request.responseHeaders.put(vers[i], vals[i]);
      StringBuffer sb = new StringBuffer();
      sb.append("http heads:").append(vers[i]).append(':').append(vals[i]);
      MscLogger.logDebug(sb.toString());
    }

    // A cacheable or state-1 task without a file name gets a new one, ending .png for image
    // content and .xml otherwise.
    if ((request.needsRevalidation() || request.state == 1) && request.attachments == null) {
      if (!StringUtil.isEmpty(type) && type.startsWith("image/")) {
        request.attachments = request.newSessionId(".png");
      } else {
        request.attachments = request.newSessionId(".xml");
      }
    }

    // Without Accept-Ranges: bytes, Content-Length replaces any Content-Range total. A wholeLength
    // still at -1 also falls back to it.
    if (range == null || !"bytes".equals(range)) {
      wholeLength = contentlength;
    }
    if (wholeLength == -1L)
    {
      // 容错 chunked模式下为-1
      wholeLength = contentlength;
    }
    // sendTime holds the total length. Flag-1 resumes compare it with receivedBytes, and reSend
    // uses it to bound the next range.
    request.sendTime = wholeLength;
    ReceiveListener receCallBack;
    // Multipart tasks get their listener from the command callback instead of from the task.
    if (request.multipart)
    {
      receCallBack = (ReceiveListener) owner.callback.processSrc((byte) 58, null, null, this, null);
    }
    else {
      receCallBack = request.callback;
    }
    if (requestData.ready) {// 防止多次重试时 header被重复添加
      if (receCallBack != null && requestData.state != 1)
      {
        receCallBack.processReceiveCmd(vers, vals, 0, responseCode, request);
      }
      requestData.ready = false;
    }

    // 判断是否中断
    if (request.downloadListener != null && request.pending)
      owner.cancelRequest(this);
    else
    {
      long receiveStart = System.currentTimeMillis();
      boolean stop = false;
      // A flag-1 (resumed) task that already holds sendTime bytes is not read again; it is only
      // marked forceReload.
      if (request.getFlags() == 1)
      {
        if (request.receivedBytes < request.sendTime)
          stop = receiveData(request, receCallBack);
        else
          requestData.forceReload = true;
      }
      else {
        stop = receiveData(request, receCallBack);
      }
      MscLogger.logDebug("time:" + (System.currentTimeMillis() - receiveStart));
      // receivedLength leaves out contentLength; for example, 600000 received bytes with
      // contentLength 0 give 600000.
      receivedLength = requestData.receivedBytes - requestData.contentLength;

      // Without a range, the body is finished after one read, except when reading stopped with
      // follow-redirect set, the case in which receiveData has queued a resend.
      if (!hasRange)
      {
        if (!stop || !request.isFollowRedirect())
        {
          receiveDataOver(request, receCallBack);
        }
      }
      else if (receivedLength + requestData.contentLength >= wholeLength) {
        receiveDataOver(request, receCallBack);
      } else if (!stop || !(request instanceof PicDownloadReceiver) && !request.isFollowRedirect()) {
        // 重发下一个片段
        StringBuffer sb = new StringBuffer();
        // Next range end: with wholeLength 2000000 and 524288 received, end is 1048575, capped at
        // wholeLength-1 near the end. The range starts at receivedBytes; this work then closes its
        // stream, releases the connection and re-runs httpRequest on the same thread.
        long end = receivedLength + 524288L + requestData.contentLength >= wholeLength ? wholeLength - 1L : receivedLength + 524288L + requestData.contentLength - 1L;

        sb.append("bytes=").append(requestData.receivedBytes).append('-').append(end);
        request.putHeader("range", sb.toString());
        MscLogger.logDebug("file received:" + sb.toString());
        MscLogger.logDebug("send next segment:whole size:" + wholeLength + " this segment:" + sb.toString());
        IoUtil.closeQuietly(is);
        is = null;
        dispose();
        httpRequest();
      }
    }
  }

  private void receiveDataDealByLongLink(RequestTask request)
  {
    try {
      // Marks the long link active; reSend reads this flag when ALT retries run out.
      NetworkHttpHandler.LONG_LINK_ENABLE = true;

      ArrayList v = HttpHelper.getHeaders(httpHandler);

      int len = v.size();
      String[] vers = new String[len];
      String[] vals = new String[len];

      for (int i = 0; i < len; i++)
      {
        String[] temp = (String[]) v.get(i);

        vers[i] = temp[0];
        vals[i] = temp[1];
      }
      // The header callback runs once before the frame loop and again before each delivered frame.
      if (request != null && request.callback != null) {
        request.callback.processReceiveCmd(vers, vals, 0, responseCode, request);

        owner.longLinkRunning = true;

        // Frame layout as read: 4-byte big-endian size, 1 type byte, 4 skipped bytes, 4-byte
        // method length and method bytes, then size minus 9 payload bytes. The loop runs until
        // disposeLongLink clears longLinkRunning or a read throws.
        while (owner.longLinkRunning)
        {
          if (owner.longLinkRunning)
          {
            byte[] tmp = new byte[4];
            if (is.read(tmp) <= -1) {
              MscLogger.logDebug("receiveDataDealByLongLink is can't read date throw IOException");
              throw new IOException();
            }
            int messageSize = byte2int(tmp);

            // Each frame header read counts as activity, refreshing the task's receive time and
            // timeout counter.
            onReceiveData(request);

            // 第一个字节保存的是消息类型
            tmp = new byte[1];
            if (is.read(tmp) >= 0) {
              byte messageType = tmp[0];
              MscLogger.logDebug("type " + messageType);
              // 跳过4个字节
              tmp = new byte[4];
              readFully(tmp);
              byte2int(tmp);

              // 读出method长度及其值
              tmp = new byte[4];
              readFully(tmp);
              int methodLength = byte2int(tmp);
              // A method length outside 0..999998 is treated as a broken stream.
              if (methodLength < 0 || methodLength >= 999999) {
                MscLogger.logDebug("receiveDataDealByLongLink method length out of range throw IOException");
                throw new IOException();
              }
              byte[] methodBytes = new byte[methodLength];
              readFully(methodBytes);

              // Sizes of 9 or less, or 999999 and above, leave no payload read here.
              if (messageSize > 9 && messageSize < 999999) {
                messageSize -= 9;
                byte[] messageByte = new byte[messageSize];
                int readLen = is.read(messageByte, 0, messageSize);
                int length = 0;

                // Reads until messageSize bytes have arrived or the stream ends. If the stream
                // ends first, the frame is still delivered with its unread tail left zero.
                while (readLen != -1) {
                  length += readLen;
                  if (length == messageSize) {
                    break;
                  }
                  readLen = is.read(messageByte, length, messageSize - length);
                }

                // Only frame types 0 and 1 are delivered, each payload as its own header, data and
                // over sequence. A frame of any other type is read through all the same and dropped.
                if (messageType == 1 || messageType == 0) {
                  request.callback.processReceiveCmd(vers, vals, 0, responseCode, request);
                  try {
                    request.callback.processReceiveData(messageByte, messageByte.length);
                  }
                  catch (Throwable throwable) {
                    throwable.printStackTrace();
                  }
                  request.callback.processReceiveOver(null);
                }
              }
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // When a read fails, the task is resent unless a relogin is pending; in that case it is
      // completed and disposed instead.
      MscLogger.logDebug("ALT type=" + request.retryCount + " receiveDataDealByLongLink " + e.toString());
      if (request != null && request.callback != null) {
        if (!owner.waitReLogin) {
          owner.reSend(request);
          MscLogger.logDebug("receiveDataDealByLongLink resend ALT");
        } else {
          onCmdComplete(request);
          request.dispose();
          MscLogger.logDebug("receiveDataDealByLongLink MySession is null don't resend ALT");
        }
      }
      else {
        MscLogger.logDebug("receiveDataDealByLongLink ALT reuqest has destroied");
      }
    }
  }

  private void receiveDataOver(RequestTask request, ReceiveListener rece)
  {
    // Non-secure responses always set forceReload. Secure ones set it only for a "do=download"
    // task with a downloadListener.
    if (requestData.secure) {
      // The do=download test matches the task name's ending.
      if (requestData.downloadListener != null && request.getName() != null && request.getName().endsWith("do=download") && !requestData.forceReload)
      {
        requestData.forceReload = true;
      }
    } else {
      requestData.forceReload = true;
    }

    // Order: the task is marked complete, the listener gets its over signal, a cacheable or
    // state-1 task is reported to the callback, and last the work leaves the queue unless the task
    // has flag 5.
    onCmdComplete(request);
    // 返回over标示
    rece.processReceiveOver(null);
    if ((request.needsRevalidation() || request.state == 1) && owner.callback != null)
    {
      owner.callback.processCmd(null, (byte) 82, request);
    }
    if (requestData.getFlags() != 5) {
      owner.cancelRequest(this);
    }
  }

  /**
   * 发送请求，接收数据
   */
  private void sendAndReceive(String mainUrl, String subUrl)
  {
    // 发送异常后已重发时为true，结束时销毁连接
    boolean resent = false;
    try {
      MscLogger.logDebug("CreateNetwork start");
      requestData.notifyOnTimeout = false;

      // A null request object means the connection couldn't be created; the task fails through
      // onCmdError.
      httpHandler = HttpHelper.createRequest(mainUrl, subUrl);

      if (httpHandler == null) {
        MscLogger.logDebug("CreateNetwork OnCmdError..");
        onCmdError(requestData);
        return;
      }
      Object cacheObj = owner.callback.processSrc((byte) 83, requestData, null, this, null);

      // With a valid entry, a private one is revalidated by sending If-Modified-Since with the
      // stored time, and any other is tried through useCache, which ends the request when it
      // succeeds. An invalid entry is reported to the callback.
      if (requestData.needsRevalidation() || cacheObj != null) {
        if (isCacheValid()) {
          String cacheEntry = (String) cacheObj;
          String[] temp = StringUtil.split(cacheEntry, "$3$");
          if (temp != null) {
            String cache = temp[1];
            if ("private".equals(cache)) {
              requestData.cacheControl = cache;
              if (cacheEntry != null) {
                String time = temp[2];
                HttpHelper.addHeader(httpHandler, "If-Modified-Since", time);
              }
            }
            else if (useCache()) {
              owner.cancelRequest(this);
              return;
            }
          }
        } else {
          owner.callback.processCmd(null, (byte) 83, requestData);
        }
      }

      MscLogger.logDebug("CreateNetwork end");
      String boundry;
      // isIgnoreError tasks are sent as multipart with a new boundary. In both branches the
      // Content-Type header is added only when retryCount is not 0.
      if (requestData.isIgnoreError()) {// 上传文件
        boundry = Util.getBoundry();
        if (requestData.retryCount != 0)
          HttpHelper.addHeader(httpHandler, "Content-Type", "multipart/form-data;boundary=" + boundry);
      }
      else {
        if (requestData.retryCount != 0) {
          HttpHelper.addHeader(httpHandler, "Content-Type", "application/x-www-form-urlencoded");
        }
        boundry = null;
      }

      // gzip is asked for unless gzipReSend has turned it off, except for ALT and POL tasks and on
      // three listed device models.
      if (owner.useGZIP && !StringUtil.isEqual("ALT", requestData.getType()) && !StringUtil.isEqual("POL", requestData.getType()) && !StringUtil.isEqual(PlatformInfo.androidModel, "HTC T328w") && !StringUtil.isEqual(PlatformInfo.androidModel, "HTC T528w") && !StringUtil.isEqual(PlatformInfo.androidModel, "HTC oneX"))
      {
        HttpHelper.addHeader(httpHandler, "Accept-Encoding", "gzip");
      }
      HttpHelper.addHeader(httpHandler, "User-Agent", "MSC3.0");

      // The stored cookie for the task's url is sent only when it is non-empty.
      String cookie = owner.getCookie(requestData.getUrl());
      if (!StringUtil.isEmpty(cookie)) {
        MscLogger.log("cookie", "MySession set");
        HttpHelper.addHeader(httpHandler, "cookie", cookie);
      }

      if (requestData.headers != null) {
        Set s = requestData.headers.entrySet();
        Iterator i = s.iterator();
        while (i.hasNext())
        {
          Map.Entry me = (Map.Entry) i.next();
          HttpHelper.addHeader(httpHandler, (String) me.getKey(), (String) me.getValue());
        }
      }

      // Start time used only for the timing logs.
      long delay = System.currentTimeMillis();

      if ("HTTP_GET".equals(requestData.getMethod()))
        HttpHelper.setMethod(httpHandler, "GET");
      else if ("HTTP_POST".equals(requestData.getMethod())) {
        HttpHelper.setMethod(httpHandler, "POST");
      }

      if ("ALT".equals(requestData.getType())) {
        HttpHelper.addHeader(httpHandler, "Connection", "keep-alive");// 保持长连接
      }
      // etag carries a dhencode choice from an earlier attempt, so a resent task still sends the
      // header after its url marker has been removed.
      if (requestData.etag.equals("1"))
        HttpHelper.addHeader(httpHandler, "dhencode", "1");
      else if (requestData.etag.equals("2"))
        HttpHelper.addHeader(httpHandler, "dhencode", "2");
      // 判断加密请求
      String url = requestData.getName();
      // A dhencode marker in the url is removed from the host, sent as a header instead, and
      // recorded in etag. Only the "&dhencode=" form is removed.
      if (url.contains("dhencode=1"))
      {
        String temp1 = url.replace("&dhencode=1", "");
        requestData.setHost(temp1);
        HttpHelper.addHeader(httpHandler, "dhencode", "1");
        requestData.etag = "1";
      } else if (url.contains("dhencode=2")) {
        String temp1 = url.replace("&dhencode=2", "");
        requestData.setHost(temp1);
        HttpHelper.addHeader(httpHandler, "dhencode", "2");
        requestData.etag = "2";
      }
      try {
        // When send returns false or throws, a follow-redirect task under its reconnect limit is
        // queued for resend; otherwise it fails. With a reconnect count of 3, maxRetries 1 to 3
        // are resent and 4 fails.
        boolean sent = HttpHelper.send(httpHandler);
        if ("ALT".equals(requestData.getType())) {
          // ALT tasks get their socket timeout set once the request has been sent.
          HttpHelper.setSocketTimeout(httpHandler);
        }
        if (!sent) {
          if (requestData != null && requestData.isFollowRedirect() && requestData.maxRetries < owner.getReconnectCount(requestData.getUrl()) + 1) {
            owner.reSend(requestData);
            return;
          }
          onCmdError(requestData);
          owner.cancelRequest(this);
          return;
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        if (requestData != null && requestData.isFollowRedirect() && requestData.maxRetries < owner.getReconnectCount(requestData.getUrl()) + 1)
        {
          // resent makes the finally block destroy this connection.
          resent = true;
          owner.reSend(requestData);
        } else {
          onCmdError(requestData);
        }
        return;
      }
      try
      {
        // The body is written after send, and the status is read only after that.
        os = HttpHelper.getOutputStream(httpHandler);

        Util.sendPostModeContent(httpHandler, requestData, os, boundry);
        responseCode = HttpHelper.getStatusCodeOf(httpHandler);
        MscLogger.logDebug("connect usetime:" + (System.currentTimeMillis() - delay));
        MscLogger.logDebug("ResponseCode:" + responseCode);
        // These codes mark the app stopped until a later 200 or 206 clears it.
        if (responseCode == 20403 || responseCode == 463 || responseCode == 803 || responseCode == 207 || responseCode == 100)
        {
          // cookie失效 session过期
          if (mMscApp != null) {
            mMscApp.stopped = true;
          }
          handleInvalidSession();
          return;
        }
        // These codes clear waitReLogin and fail the task; for ALT the app's altRequested flag is
        // cleared.
        if (responseCode == -1 || responseCode == 464 || responseCode == 404 || responseCode == 403 || responseCode == 401)
        {
          owner.waitReLogin = false;
          onCmdError(requestData);
          if ("ALT".equals(requestData.getType()) && mMscApp != null) {
            MscLogger.logDebug("sendAndReceiver ALT resposeCode 464");
            mMscApp.altRequested = false;
          }
          return;
        }
        if (responseCode == 500 || responseCode == 502)
        {
          owner.waitReLogin = false;
          onCmdError(requestData);
          return;
        }
        // 206 is rewritten to 200, so listeners see 200 for both full and partial responses.
        if (responseCode == 206 || responseCode == 200) {
          if (mMscApp != null && mMscApp.stopped) {
            mMscApp.stopped = false;
          }
          // 重置ResponseCode
          responseCode = 200;

          owner.netWorking = true;
          MscLogger.logDebug("continue send!!!");
        }
      } catch (Throwable e1) {
        e1.printStackTrace();
        if (requestData != null) {
          MscLogger.log("network", "request url:" + requestData.getName());
        }
        if (requestData != null) {
          requestData.notifyOnTimeout = true;
        }
        owner.waitReLogin = false;
        // Failures that HttpHelper judges retryable end here with only notifyOnTimeout set.
        if (HttpHelper.isRetryable(e1)) {
          return;
        }
        // ALT tasks are passed to reSend whatever their retry count, since reSend applies its own
        // limit and the polling fallback.
        if (requestData != null && "ALT".equals(requestData.getType()))
        {
          owner.reSend(requestData);
          return;
        }
        // A failed poll is dropped and the next poll is scheduled one LopTime later.
        if (requestData != null && "POL".equals(requestData.getType()))
        {
          DrawableCache.getInstance().remove(requestData);
          NetworkHttpHandler.needSendLop = true;
          NetworkHttpHandler.nextLopTime = System.currentTimeMillis() + NetworkHttpHandler.LopTime;
          return;
        }
        // Flag-1 tasks and unfinished download tasks skip this block and go to reSend, which
        // resumes or parks them. Other tasks get one more resend under the limit, or are reported
        // as a timeout or error chosen from the exception type and cancelled.
        if (requestData.getFlags() != 1 && !(requestData.downloadListener != null && requestData.getName() != null && requestData.getName().endsWith("do=download") && !requestData.forceReload))
        {
          if (requestData != null && requestData.isFollowRedirect() && (requestData.maxRetries < owner.getReconnectCount(requestData.getUrl()) + 1 || requestData.getListener() instanceof Uploader && requestData.errorHandler instanceof com.calvolia.upload.Uploader))
          {
            owner.reSend(requestData);
            return;
          }
          if (HttpHelper.isOperationTimedOut(e1)) {
            onCmdTimeOut(requestData, (byte) 10);
          } else if (HttpHelper.isTimeoutException(e1)) {
            onCmdTimeOut(requestData, (byte) 1);
          } else {
            MscLogger.logDebug("send and receiver error");
            onCmdError(requestData);
          }
          owner.cancelRequest(requestData, true);
          if (os != null) {
            os.close();
          }
          os = null;
          return;
        }
        owner.reSend(requestData);
        return;
      }

      // A successful exchange resets the retry counter to 1, the value reSend's backoff starts
      // from.
      requestData.maxRetries = 1;

      // 接受cookie
      owner.setCookie(requestData.getUrl(), HttpHelper.getCookies(httpHandler));
      String ce;
      if (httpHandler != null) {
        ce = HttpHelper.getHeader(httpHandler, "content-encoding");
      } else {
        ce = null;
      }
      try
      {
        // If opening the body stream fails, including on a bad gzip stream, gzip is turned off for
        // the handler and the task is retried after one second.
        if (ce != null && "gzip".equals(ce.toLowerCase())) {
          MscLogger.logDebug("gzip");
          is = new CompressedInputStream(HttpHelper.openInputStream(httpHandler));
        }
        else
        {
          is = HttpHelper.openInputStream(httpHandler);
        }
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
        owner.gzipReSend(requestData);
        MscLogger.logDebug("nonsupport gzip");
        return;
      }

      // A 304 on a private entry is served from the cache file; if that fails, the task is resent.
      if ("private".equals(requestData.cacheControl) && responseCode == 304)
      {
        if (useCache())
          owner.cancelRequest(this);
        else {
          owner.reSend(requestData);
        }
        return;
      }
      // A null stream only gives the listener its over signal.
      if (is == null) {
        requestData.callback.processReceiveOver(null);
        return;
      }
      MscLogger.logDebug("data length:" + is.available());

      // Flag 2 schedules the next poll, and flag 3 drops the response body and removes the work.
      if (requestData.getFlags() == 2) {
        NetworkHttpHandler.needSendLop = true;
        NetworkHttpHandler.nextLopTime = System.currentTimeMillis() + NetworkHttpHandler.LopTime;
      }
      if (requestData.getFlags() == 3) {
        owner.cancelRequest(this);
        return;
      }
      // An ALT response makes this work the handler's single long link unless retryCount is 2.
      // Reading blocks in receiveDataDealByLongLink until the link stops or fails.
      if ("ALT".equals(requestData.getType())) {
        if (requestData.retryCount != 2 && mMscApp != null) {
          mMscApp.altRequested = true;
          // 当前只能一个ALT
          owner.longLink = this;
        }
        receiveDataDealByLongLink(requestData);
        onCmdComplete(requestData);
      } else {
        receiveDataDeal(requestData);
        MscLogger.logDebug("send and receive time:" + (System.currentTimeMillis() - delay));
      }
    } catch (OutOfMemoryError e) {
      MscLogger.logException(e);
      if (requestData != null) {
        requestData.notifyOnTimeout = true;
      }
      onCmdError(requestData);
    } catch (Throwable e) {
      e.printStackTrace();
      MscLogger.logException(e);
      if (requestData != null) {
        requestData.notifyOnTimeout = true;
        onCmdError(requestData);
      }
    }
    finally
    {
      // Streams are closed on each exit path; the connection itself is destroyed here only when
      // resent is set.
      if (is != null) {
        try {
          is.close();
          is = null;
        } catch (Exception ie) {
        }
      }
      if (os != null) {
        try {
          os.close();
          os = null;
        } catch (Exception ie) {
        }
      }
      if (resent)
        destroyNetwork();
    }
  }

  /**
   * 是否使用了本地缓存
   * 
   * @return true 使用了缓存
   */
  private boolean useCache()
  {
    // A retryCount of 1 or a cache-control of "fresh" goes to the network.
    if (requestData.retryCount == 1 || requestData.cacheControl.equals("fresh")) {
      return false;
    }
    Object cacheObj = owner.callback.processSrc((byte) 83, requestData, null, this, null);

    if (cacheObj != null)
    {
      try
      {
        // Uses the same entry layout as isCacheValid plus an optional field 3 of stored headers:
        // pairs split on "$4$", each name and value on "$5$". Pairs that don't split in two are
        // skipped.
        String[] temp = StringUtil.split((String) cacheObj, "$3$");

        String cacheRoot;
        if ("prefetch".equals(temp[1])) {
          // 如果为预拉取图片 cache root目录为内存根目录
          if (requestData.state != 2)
          {
            return false;
          }
          cacheRoot = ScreenConfig.imageRoot;
        } else {
          cacheRoot = (String) owner.callback.processSrc((byte) 82, null, null, this, null);
        }

        String cachePath = cacheRoot + temp[0];
        // attachments takes the cached file name, the same field receiveData uses to name the
        // cache file.
        requestData.attachments = temp[0];
        requestData.maxAge = temp[2];
        // 不存在时 请求网络
        if (!FileUtil.exists(cachePath))
        {
          return false;
        }

        if (requestData.responseHeaders != null)
          requestData.responseHeaders.clear();
        else {
          requestData.responseHeaders = new HashMap();
        }

        String[] vers;
        String[] vals;
        if (temp.length >= 4) {
          String[] header = StringUtil.split(temp[3], "$4$");
          if (header != null) {
            Vector v = new Vector(2);
            Vector vs = new Vector(2);
            for (int i = 0; i < header.length; i++) {
              String[] nv = StringUtil.split(header[i], "$5$");
              if (nv.length == 2) {
                v.addElement(nv[0]);
                vs.addElement(nv[1]);
                requestData.responseHeaders.put(nv[0], nv[1]);
              }
            }
            vers = new String[v.size()];
            v.copyInto(vers);
            vals = new String[vs.size()];
            vs.copyInto(vals);
          } else {
            vers = vals = null;
          }
        } else {
          vers = new String[0];
          vals = new String[0];
        }
        // A state-1 task only needs the file to exist, so no data is replayed.
        if (requestData.state == 1)
        {
          // 直接写入内存
          return true;
        }
        // Replays the file as a 200 response in 10240-byte chunks. An exception from the listener
        // on one chunk is logged and the replay goes on.
        requestData.callback.processReceiveCmd(vers, vals, 0, 200, requestData);

        InputStream cacheStream = FileUtil.openInputStream(FileUtil.open(cachePath, 1));
        byte[] temp2 = new byte[10240];
        int len = 0;
        while ((len = cacheStream.read(temp2)) > 0)
          try {
            requestData.callback.processReceiveData(temp2, len);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        cacheStream.close();
        // A prefetch file is used once by a state-2 task: it is deleted and the callback told
        // after the replay.
        if ("prefetch".equals(temp[1])) {
          MscLogger.log("cache", "url(" + requestData.getName() + ")use prefetch file");
          if (requestData.state == 2) {
            FileUtil.delete(cachePath);
            MscLogger.log("cache", "delete prefetch");
            owner.callback.processCmd(null, (byte) 83, requestData);
          }
        }
        else
        {
          MscLogger.log("cache", "url(" + requestData.getName() + ")use cache!!!");
        }
      }
      catch (IOException e1)
      {
        MscLogger.logThrowable("handleCacheRequest", e1);
        return false;
      }

      requestData.callback.processReceiveOver(null);

      return true;
    }

    return false;
  }

  /**
   * 取消连接
   */
  public void cancelCurrentConection()
  {
    // Aborts and closes everything, then marks the task pending and drops it. A receiveData loop
    // on the work's thread sees the null requestData at its next read and stops. requestData must
    // be non-null on entry.
    try {
      if (httpHandler != null) {
        HttpHelper.abort(httpHandler);
      }
      if (os != null) {
        os.close();
      }
      if (is != null) {
        is.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    os = null;
    is = null;
    // 挂起时
    requestData.pending = true;
    requestData = null;
    dispose();
    StringUtil.gc();
  }

  @Override
  public void dispose() {
    // Releases only the connection; streams and the task are left for the callers to handle.
    if (httpHandler != null)
      HttpHelper.release(httpHandler);
    httpHandler = null;
  }

  @Override
  public synchronized void onCmdComplete(RequestTask requestTask)
  {
    // Each on* method stores a state code in the task's priority and passes it to
    // errorHandler.netState: 3 here, 2 on error, 0 on send and on receive, 9 once sent, 11 for no
    // network, and the given code on timeout.
    if (requestTask != null) {
      requestTask.setPriority((byte) 3);
      DrawableCache.getInstance().remove(requestTask);
      requestTask.stopTimer();

      if (requestTask.errorHandler != null)
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
    }
  }

  @Override
  public synchronized void onCmdError(RequestTask requestTask)
  {
    // Does nothing when the connection was aborted, so a cancelled request reports no error.
    // Otherwise the listener's over signal carries "ERROR".
    if (requestTask != null && !HttpHelper.isAborted(httpHandler)) {
      requestTask.setPriority((byte) 2);
      requestTask.receiveTime = System.currentTimeMillis();
      requestTask.stopTimer();
      DrawableCache.getInstance().remove(requestTask);
      // 调用网络ERROR处理函数
      if (requestTask.errorHandler != null) {
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
      }
      if (requestTask.callback != null)
        requestTask.callback.processReceiveOver("ERROR");
    }
  }

  @Override
  public synchronized void onCmdSend(RequestTask requestTask)
  {
    if (requestTask != null) {
      DrawableCache.getInstance().add(requestTask);

      requestTask.setPriority((byte) 0);
      requestTask.receiveTime = System.currentTimeMillis();
      // A counter of 0 here, against -1 set in onReceiveData, tells apart a sent request from one
      // already receiving.
      requestTask.timeoutCounter = 0;
      if (requestTask.errorHandler != null)
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
    }
  }

  public synchronized void onCmdSent(RequestTask requestTask)
  {
    if (requestTask != null) {
      requestTask.setPriority((byte) 9);
      if (requestTask.errorHandler != null)
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
    }
  }

  @Override
  public synchronized void onCmdTimeOut(RequestTask requestTask, byte errorCode)
  {
    if (requestTask != null) {
      requestTask.setPriority(errorCode);
      requestTask.stopTimer();
      DrawableCache.getInstance().remove(requestTask);

      if (requestTask.errorHandler != null)
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
    }
  }

  public synchronized void onNetWorkError(RequestTask requestTask)
  {
    if (requestTask != null) {
      requestTask.setPriority((byte) 11);
      DrawableCache.getInstance().remove(requestTask);
      if (requestTask.errorHandler != null) {
        requestTask.errorHandler.netState(requestTask.getPriority(), requestTask);
      }
      // Unlike onCmdError, the over signal carries null.
      if (requestTask.callback != null)
        requestTask.callback.processReceiveOver(null);
    }
  }

  public synchronized void onReceiveData(RequestTask requestTask)
  {
    if (requestTask != null) {
      requestTask.setPriority((byte) 0);
      requestTask.timeoutCounter = -1;
      requestTask.receiveTime = System.currentTimeMillis();
    }
  }

  void processCmd()
  {
    try
    {
      // Thread的run会调用this.run()
      Thread th = new Thread(this);
      th.start();
      // The 100 ms sleep is on the caller's thread, so works are started at most about ten per
      // second from one caller.
      Thread.sleep(100L);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public boolean receiveData(RequestTask request, ReceiveListener rece)
  {
    OutputStream out = null;
    Object cacheObj = null;

    // For cacheable or state-1 tasks, opens the cache file in append mode at its current length so
    // a resumed range adds to it. A state-1 task is relabelled prefetch under the image root. A
    // failure only logs, leaving out null, so the body is still delivered without caching.
    if (request.needsRevalidation() || request.state == 1) {
      try {
        owner.callback.processCmd(null, (byte) 83, request);

        String root;
        if (request.needsRevalidation()) {
          root = (String) owner.callback.processSrc((byte) 82, null, null, this, null);
        }
        else if (request.state == 1)
        {
          // 如果为预拉取图片 cache root目录为内存根目录
          request.cacheControl = "prefetch";
          root = ScreenConfig.imageRoot;
        } else {
          root = null;
        }

        // 获得文件
        cacheObj = FileUtil.open(root + (String) request.attachments, 3);

        if (!FileUtil.exists(cacheObj))
          FileUtil.create(cacheObj);
        // 转换为可写文件
        out = FileUtil.openOutputStream(cacheObj, true, FileUtil.length(cacheObj));

        // A private entry is dated with the Last-Modified header, or with the current time when
        // the header is absent.
        if ("private".equals(request.cacheControl)) {
          request.maxAge = (String) request.responseHeaders.get("Last-Modified");
          if (request.maxAge == null)
            request.maxAge = StringUtil.formatDate(System.currentTimeMillis(), (byte) 4);
        }
      }
      catch (IOException iex)
      {
        MscLogger.logThrowable("create cacheObj", iex);
      }
    }

    byte[] b = new byte[NetWork.bufferSize];

    if (request.callback != null) {
      // 当前缓冲区中已读取的字节数
      int len = 0;
      // Fills b to bufferSize before passing it on, so the listener sees full buffers and one
      // final partial one. A new buffer is made after each full one because the decoders may
      // replace b.
      while (request.callback != null)
      {
        if (b == null)
          b = new byte[NetWork.bufferSize];
        int read;
        try {
          // cancelCurrentConection nulls these, which is how a cancel stops this loop.
          if (is == null || requestData == null) {
            MscLogger.logDebug("user cancel this request!!!!");
            return false;
          }
          read = is.read(b, len, NetWork.bufferSize - len);
        } catch (IOException e) {
          e.printStackTrace();
          // A read error with a live connection resends follow-redirect tasks, deleting a partial
          // cache file for cacheable ones, or else fails non-state-1 tasks; it returns true
          // (stopped). With no connection the error counts as a zero-byte read and the loop goes
          // on.
          if (httpHandler != null) {
            if (request.isFollowRedirect()) {
              if (request.needsRevalidation()) {
                try {
                  if (out != null)
                    out.close();
                  FileUtil.delete(cacheObj);
                }
                catch (IOException e1) {
                  e1.printStackTrace();
                }
              }
              owner.reSend(request);
            } else {
              MscLogger.logDebug("receive data OnCmdError..");
              if (requestData.state != 1) {
                MscLogger.logDebug("receiveData IOException");
                onCmdError(request);
              }
            }
            return true;
          }
          read = 0;
        }

        if (read >= 0)
        {
          len += read;
          // 缓冲区已满时处理数据
          if (len == b.length) {
            // State-1 tasks only write to the cache file; the listener isn't called for them.
            request.receivedBytes += (long) len;
            if (requestData.state != 1)
            {
              try
              {
                // The dhencode value kept in lastModified picks a decoder for "1" or "2"; the
                // decoded length can differ from len.
                if (requestData.lastModified.equals("1")) {
                  b = Base64Coder.decode(b, StringUtil.getCipherKey(), "utf-8");
                  rece.processReceiveData(b, b.length);
                } else if (requestData.lastModified.equals("2")) {
                  b = new ByteDecoder(2, 1024).decode(b, "utf-8");
                  rece.processReceiveData(b, b.length);
                } else {
                  rece.processReceiveData(b, len);
                }
              }
              catch (Throwable e)
              {
                owner.receDataError = true;
                e.printStackTrace();
                onReceiveFailed(out, cacheObj);
                return true;
              }
            }
            if (out != null && (request.needsRevalidation() || request.state == 1)) {
              try
              {
                // b is written after decoding, so for non-state-1 tasks the cache file holds the
                // decoded bytes.
                out.write(b, 0, b.length);
              }
              catch (IOException e) {
                owner.receDataError = true;
                e.printStackTrace();
                onReceiveFailed(out, cacheObj);
                return true;
              }
            }
            len = 0;
            b = null;
          }
          onReceiveData(request);
          continue;
        }
        // End of stream: only the len bytes held are passed on; with 3000 bytes left, just those
        // 3000 are copied for decoding or passed as len.
        if (len > 0) {
          request.receivedBytes += (long) len;

          if (requestData.state != 1) {
            try {
              if (requestData.lastModified.equals("1")) {
                b = Base64Coder.decode(Arrays.copyOf(b, len), StringUtil.getCipherKey(), "utf-8");
                rece.processReceiveData(b, b.length);
              } else if (requestData.lastModified.equals("2")) {
                b = new ByteDecoder(2, 1024).decode(Arrays.copyOf(b, len), "utf-8");
                rece.processReceiveData(b, b.length);
              } else {
                rece.processReceiveData(b, len);
              }
            } catch (Throwable e) {
              e.printStackTrace();
              owner.receDataError = true;
              onReceiveFailed(out, cacheObj);
              return true;
            }
          }
          if (out != null && (request.needsRevalidation() || request.state == 1)) {
            try {
              out.write(b, 0, Math.min(len, b.length));
            } catch (IOException e) {
              owner.receDataError = true;
              e.printStackTrace();
              onReceiveFailed(out, cacheObj);
              return true;
            }
          }
        }
        break;
      }
      // false means the stream was read to its end and the cache file closed.
      if (out != null && (request.needsRevalidation() || request.state == 1)) {
        try {
          out.close();
          FileUtil.closeFile(cacheObj);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return false;
    }
    MscLogger.logDebug("request rece is null!!!!");
    // With no callback nothing is read and true is returned.
    return true;
  }

  @Override
  public synchronized void run()
  {
    MscLogger.logDebug("start link ...");
    // Runs on the thread from processCmd. Being synchronized, it holds this work's lock for the
    // whole transfer, so synchronized on* calls from other threads wait until it ends.
    httpRequest();
    // receDataFailed is set for this work, with receDataError, in receiveData when the listener or
    // the cache write fails. It is reported here, after httpRequest returns, and then cleared.
    if (receDataFailed) {
      receDataFailed = false;
      owner.receDataError = false;
      onCmdError(requestData);
      if (requestData != null) {
        owner.cancelRequest(requestData, true);
        requestData = null;
      }
    }
  }
}
