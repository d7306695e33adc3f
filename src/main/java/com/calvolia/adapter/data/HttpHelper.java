/*
 * Drives one HTTP exchange through a session object passed around as Object. createRequest stores
 * host and path, setMethod and addHeader stage the verb and headers, and send builds the full URL,
 * picks a Wi-Fi or APN proxy route and has prepareClient build the Apache client and GET or POST.
 * After send, setRequestEntity can attach a POST body joined from streams that the add*Stream
 * helpers queue in a Vector with a running byte count. execute sends the request and stores the
 * response for getStatusCode, getHeader, getHeaders, getCookies and openInputStream, while abort
 * and release end the session; networkState is static and shared by all sessions.
 */
package com.calvolia.adapter.data;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetWork;
import com.calvolia.settings.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper
{
	/**
	 * Route state for send: 1 makes it try Wi-Fi first, send drops it to 0 when Wi-Fi is off, and
	 * resetNetwork sets -1.
	 */
	public static int networkState = -1;

	private static ResponseHandler responseHandler = new StringResponseHandler();

	/**
	 * Without a response this yields 404 instead of throwing, so callers always get a number.
	 */
	public static int getStatusCode(HttpResponse response)
	{
		int back = 404;
		if (response != null)
		{
			StatusLine statusLine = response.getStatusLine();
			back = statusLine.getStatusCode();
			// a 204 response is reported as 20403
			if (back == HttpStatus.SC_NO_CONTENT)
			{
				back = 20403;
			}

		} else
		{
			MscLogger.logDebug("response is null!!");
		}
		return back;
	}

	/**
	 * Queues the UTF-8 bytes of sb and returns timeLen plus their count, which counts bytes, not
	 * characters, so "é" adds 2. outStream is not written.
	 */
	public static long addStringStream(Vector stream, OutputStream outStream,
			String sb, long timeLen)
	{
		try
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream(sb
					.getBytes("utf-8"));
			stream.add(byteStream);
			return byteStream.available() + timeLen;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Queues the buffer as is and adds its length to the running total.
	 */
	public static long addByteStream(Vector stream, OutputStream outStream,
			byte[] buffer, long timeLen)
	{
		ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
		stream.add(byteStream);
		return byteStream.available() + timeLen;
	}

	/**
	 * params[1] picks the source. A String is read as a file only when it starts with "file" or
	 * PlatformInfo.rootDisk and stream is a Vector, a byte[] is queued directly, and anything else
	 * leaves timeLen unchanged.
	 */
	public static long addParamStream(Object[] params, OutputStream outputStream,
			Object stream, long timeLen) throws IOException
	{
		if (params[1] != null)
		{
			if (params[1] instanceof String)
			{
				String url = (String) params[1];

				if (stream != null && stream instanceof Vector)
				{
					if (url != null)
					{
						if (url.startsWith("file")
								|| url.startsWith(PlatformInfo.rootDisk))
						{
							Object connection = FileUtil.openFile(url, 1);
							InputStream fileInput = FileUtil
									.toStream(connection);
							if (fileInput != null)
							{
								((Vector) stream).add(fileInput);
								timeLen = fileInput.available() + timeLen;
							}
						}
					}
				}
			} else if (params[1] instanceof byte[])
			{
				// In this branch stream must be a Vector, since it is cast without a check.
				InputStream input = new ByteArrayInputStream((byte[]) params[1]);

				if (input != null)
				{
					((Vector) stream).add(input);
					timeLen = input.available() + timeLen;
				}
			}
		}
		return timeLen;
	}

	/**
	 * The host goes into url and the path into content; send later joins them as scheme, "://",
	 * host, "/" and path.
	 */
	public static Object createRequest(String host, String url)
	{
		HttpSession session = new HttpSession();

		session.url = host;
		session.content = url;
		return session;
	}

	/**
	 * Each header becomes a two-item {name, value} array in response order, duplicates kept;
	 * execute must have stored a response first.
	 */
	public static ArrayList getHeaders(Object connection)
	{
		Header[] headers = ((HttpSession) connection).response.getAllHeaders();
		ArrayList arrayList = new ArrayList(headers.length);
		for (int i = 0; i < headers.length; i++)
		{
			Header header = headers[i];
			arrayList.add(new String[] { header.getName(), header.getValue() });

		}
		return arrayList;
	}

	/**
	 * Always forces APNManager to initialize again. networkState returns to -1, and the manager is
	 * disposed, only while the NetManager service is not started.
	 */
	public static void resetNetwork()
	{
		APNManager.getInstance().initialized = false;

		if (!NetManager.isStartedService())
		{
			networkState = -1;
			APNManager.getInstance().dispose();
		}
	}

	/**
	 * Joins the queued streams in Vector order into one SequenceInputStream and declares timeLen
	 * as its length, so timeLen must equal their total bytes. The body attaches only to a POST
	 * that prepareClient built, so this must follow send; a GET session is left unchanged.
	 */
	public static void setRequestEntity(Object oldTarget, Object stream,
			long timeLen)
	{
		if (stream != null && stream instanceof Vector)
		{
			Vector streamList = (Vector) stream;
			Enumeration en = streamList.elements();
			SequenceInputStream finishedStream = new SequenceInputStream(en);
			InputStreamEntity entity = new InputStreamEntity(finishedStream,
					timeLen);
			HttpSession httpSession = (HttpSession) oldTarget;
			if (httpSession != null)
			{
				if (httpSession.postRequest != null)
				{
					((HttpSession) oldTarget).postRequest.setEntity(entity);
				}
			}
		}
	}

	/**
	 * prepareClient reads this field, so it must be set before send.
	 */
	public static void setMethod(Object target, String method)
	{
		((HttpSession) target).result = method;
	}

	/**
	 * A repeated name replaces the earlier value. Headers must be added before send, which copies
	 * and then clears them.
	 */
	public static void addHeader(Object connection, String head, String val)
	{
		HttpSession session = (HttpSession) connection;
		try
		{
			session.headers.put(head, val);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a missing session or an empty host. Only the exact method "GET" builds a
	 * GET. Anything else, null included, builds a POST. Either request receives the stored headers.
	 */
	public static boolean prepareClient(Object connection, String url,
			String proxyHost, int port)
	{
		MscLogger.logDebug("Begin CreateNetwork proxy host:" + proxyHost
				+ " ,port:" + port);
		boolean ok = false;
		HttpSession httpSession = (HttpSession) connection;
		if (httpSession == null)
			ok = false;
		else
		{
			if (httpSession.url == null || httpSession.url.equals(""))
				ok = false;
			else
			{
				Iterator it = httpSession.headers.keySet().iterator();

				// Each call builds a new client, replacing any the session held.
				httpSession.client = createClient();

				if (proxyHost != null && !"".equals(proxyHost))
				{
					HttpHost proxy = new HttpHost(proxyHost, port);

					httpSession.client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				}

				if (httpSession.result != null
						&& httpSession.result.equals("GET"))
				{
					httpSession.getRequest = new HttpGet(url);
					while (it.hasNext())
					{
						String key = (String) it.next();
						httpSession.getRequest.addHeader(key,
								(String) httpSession.headers.get(key));
					}
				} else
				{
					httpSession.postRequest = new HttpPost(url);
					while (it.hasNext())
					{
						String key = (String) it.next();
						httpSession.postRequest.addHeader(key,
								(String) httpSession.headers.get(key));
					}
					// Turns off Expect: 100-continue, so the body goes out without waiting for an
					// interim reply.
					httpSession.postRequest.getParams().setBooleanParameter(
							"http.protocol.expect-continue", false);
				}
				ok = true;
			}
		}
		return ok;
	}

	public static boolean isRetryable(Throwable uioe)
	{

		return false;
	}

	/**
	 * Names match without regard to case and the first match wins; null also comes back when
	 * execute has not stored a response yet.
	 */
	public static String getHeader(Object connection, String key)
	{
		if (connection == null)
			return null;
		else
		{
			HttpSession session = (HttpSession) connection;
			if (session.response != null)
			{
				Header[] headers = session.response.getAllHeaders();
				for (int i = 0; i < headers.length; i++)
				{
					String name = headers[i].getName();
					name = name.toLowerCase();
					if (name != null
							&& name.equals(key.toLowerCase()))
					{
						return headers[i].getValue();
					}
				}
			}

			return null;
		}
	}

	/**
	 * Returns raw Set-Cookie values, trimmed. The prefix match ignores case, as header names do, and
	 * also takes Set-Cookie2.
	 */
	public static Vector getCookies(Object connection)
	{
		HttpSession session = (HttpSession) connection;

		// The session must hold a client from prepareClient and a response from execute.
		DefaultHttpClient httpClient = (DefaultHttpClient) session.client;
		Vector cookieVector = new Vector();
		CookieStore cookieStore = httpClient
				.getCookieStore();
		List cookies = cookieStore.getCookies();

		Header[] headers = session.response.getAllHeaders();

		if (headers != null)
		{
			for (Header header : headers)
			{
				String name = header.getName();
				if (name.regionMatches(true, 0, "Set-Cookie", 0, 10))
				{
					cookieVector.addElement(header.getValue().trim());
				}
			}
		}
		return cookieVector;
	}

	/**
	 * With an https base URL this builds a pooled thread-safe client, at most 5 connections in all
	 * and 3 per route, with the SSL scheme from SslCertManager; otherwise a plain
	 * DefaultHttpClient. Both get HTTP/1.1, NetWork.timeout_read as connect and read timeout, and
	 * browser-compatible cookies.
	 */
	private static DefaultHttpClient createClient()
	{
		String baseUrl = SettingsStore.baseUrl;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (baseUrl.startsWith("https://"))
		{
			HttpParams parms = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(parms, 5);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(3);
			ConnManagerParams.setMaxConnectionsPerRoute(parms, connPerRoute);

			parms.setParameter("http.protocol.expect-continue", false);

			HttpProtocolParams.setVersion(parms, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(parms, "utf8");

			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

			String host = "";
			String port = "443";
			String host_port = baseUrl.substring("https://".length());
			int lastIndex = host_port.lastIndexOf(":");
			int lastIndex2 = 0;
			if (lastIndex == -1)
			{
				host = host_port.indexOf("/") == -1 ? host_port
						: host_port.substring(0, host_port.indexOf("/"));
			} else
			{
				lastIndex2 = host_port.indexOf("/") == -1 ? host_port.length()
						: host_port.indexOf("/");
				if (lastIndex2 > lastIndex + 1)
				{
					port = host_port.substring(lastIndex + 1, lastIndex2);
				}
				host = host_port.substring(0, lastIndex);
			}
			SslCertManager.host = host;
			credentialsProvider.setCredentials(new AuthScope(host, -1),
					new UsernamePasswordCredentials("admin", "password"));
			// A port that is not a number throws NumberFormatException out of createClient; send
			// catches it and returns false.
			SslCertManager.port = Integer.parseInt(port);
			Scheme httpsScheme = SslCertManager.getInstance().scheme;
			if (httpsScheme == null)
			{
				httpsScheme = SslCertManager.getInstance().createScheme();
			}
			int curPort = SslCertManager.port;
			int schemePort = httpsScheme.getDefaultPort();
			// The cached scheme is reused only for the same port: a 443 scheme with a parsed port
			// of 8443 makes SslCertManager build a new instance and scheme.
			if (schemePort != curPort)
			{
				SslCertManager.createInstance();
				httpsScheme = SslCertManager.getInstance().createScheme();
			}
			httpClient.getConnectionManager().getSchemeRegistry().register(
					httpsScheme);
			// The scheme goes into the first client's registry and the pooled manager is built
			// over that registry, so the client that replaces the first still has it.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					parms, httpClient.getConnectionManager().getSchemeRegistry());
			httpClient = new DefaultHttpClient(manager, parms);
		}
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				NetWork.timeout_read);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				NetWork.timeout_read);
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		return httpClient;
	}

	public static boolean isTimeoutException(Throwable t)
	{
		return t instanceof ConnectTimeoutException
				|| t instanceof ConnectionPoolTimeoutException
				|| t instanceof SocketTimeoutException;
	}

	/**
	 * finished is set first so isAborted reports true at once; shutting down the manager closes
	 * this client's connections. A session with no request or client yet is only marked.
	 */
	public static void abort(Object target) throws IOException
	{
		if (target != null)
		{
			HttpSession httpSession = (HttpSession) target;
			if (httpSession != null)
			{
				httpSession.finished = true;
				if (httpSession.getRequest != null)
				{
					httpSession.getRequest.abort();
				}
				if (httpSession.postRequest != null)
				{
					httpSession.postRequest.abort();
				}
				if (httpSession.client != null)
				{
					httpSession.client.getConnectionManager().shutdown();
				}
			}
		}
	}

	/**
	 * Beyond the timeout type, the message must equal "The operation timed out" exactly; other
	 * timeouts give false.
	 */
	public static boolean isOperationTimedOut(Throwable e)
	{
		if (e instanceof ConnectTimeoutException
				|| e instanceof ConnectionPoolTimeoutException
				|| e instanceof SocketTimeoutException)
			return "The operation timed out".equals(e.getMessage());
		return false;
	}

	public static boolean isAborted(Object message)
	{
		if (message instanceof HttpSession)
			return ((HttpSession) message).finished;
		return false;
	}

	public static OutputStream getOutputStream(Object connection)
	{
		return null;
	}

	/**
	 * Calls execute, so each call sends the request again; failures are printed and rethrown, and
	 * a null connection gives 404 without sending.
	 */
	public static int getStatusCodeOf(Object connection) throws IOException
	{
		int back = 404;
		if (connection == null)
			return back;
		HttpResponse response = null;
		try
		{
			response = execute(connection);
		} catch (Throwable e)
		{
			e.printStackTrace();
			throw e;
		}
		back = getStatusCode(response);
		return back;
	}

	/**
	 * Reads the body of the response stored by execute, so it must follow it; a response without
	 * an entity gives null, and the logged length is negative when unknown.
	 */
	public static InputStream openInputStream(Object connection)
			throws IOException
	{
		InputStream inputStream = null;
		if (connection == null)
			return null;
		else
		{
			HttpResponse response = ((HttpSession) connection).response;

			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				inputStream = entity.getContent();
				MscLogger.logDebug("openInputStream data length:"
						+ entity.getContentLength());
			}

			return inputStream;
		}
	}

	public static boolean send(Object connection)
	{
		boolean success = false;
		if (!(connection instanceof HttpSession))
			return success;
		HttpSession session = (HttpSession) connection;
		String aUrl = "";
		StringBuffer sb = new StringBuffer();
		// The scheme follows SettingsStore.baseUrl, not the session, matching the choice
		// createClient makes.
		if (SettingsStore.baseUrl.startsWith("https://"))
		{
			sb.append("https://").append(session.url).append('/').append(
					session.content);
		} else
		{
			sb.append("http://").append(session.url).append('/').append(
					session.content);
		}
		aUrl = sb.toString();

		String proxyIp = null;
		int port = 0;
		// In state 1 Wi-Fi is tried without a proxy. If that preparation returns false send gives
		// up, while an exception falls through to the APN route.
		if (networkState == 1)
		{
			boolean isWifi = APNManager.getInstance().isWifiConnected();
			if (isWifi)
			{
				MscLogger.log("MSC TAG", "now network is wifi!!");
				try
				{
					success = prepareClient(session, aUrl, null, 0);
					if (!success)
					{
						return success;
					}

				} catch (Exception ex)
				{
					ex.printStackTrace();
					success = false;
				}
			} else
			{
				// Wi-Fi is off, so later sends skip the Wi-Fi attempt and go straight to the APN
				// route.
				networkState = 0;
			}
		}
		if (!success)
		{
			try
			{
				// A failed APN connection returns false before the headers are cleared, as does
				// the Wi-Fi failure above.
				if (!APNManager.connectSelectedApn())
				{
					return false;
				}

				APNManager apnManager = APNManager.getInstance();
				if (!apnManager.isWifiConnected())
				{
					proxyIp = APNManager.getInstance().proxyHost;
					port = APNManager.getInstance().proxyPort;
				}

				success = prepareClient(session, aUrl, proxyIp, port);

			} catch (Exception ex)
			{
				MscLogger.logThrowable("create network", ex);
				ex.printStackTrace();
				success = false;
			}

		}
		// A second send on this session builds its request without headers unless they are added
		// again.
		session.headers.clear();
		return success;
	}

	/**
	 * Sets a 60-second read timeout only once send has created the client; before that nothing
	 * changes.
	 */
	public static void setSocketTimeout(Object connection)
	{
		if ((connection instanceof HttpSession))
		{
			HttpSession session = (HttpSession) connection;
			if (session.client != null)
			{
				session.client.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
			}
		}

	}

	public static HttpResponse execute(Object connection) throws IOException
	{
		if (connection == null)
			return null;
		else
		{
			HttpResponse response = null;
			HttpSession httpSession = (HttpSession) connection;
			try
			{
				// Sends the GET or the POST that prepareClient built. The response is kept for
				// getHeader, getHeaders, getCookies and openInputStream.
				response = httpSession.client.execute(httpSession.getRequest != null
						? httpSession.getRequest : httpSession.postRequest);
				httpSession.response = response;
			} catch (Exception e)
			{
				MscLogger.logDebug("execute IOException");
				e.printStackTrace();
				MscLogger.logDebug(e.toString());
				// Failures are logged and rethrown, leaving any earlier response in place.
				throw e;
			}

			return response;
		}
	}

	/**
	 * Drops the session's client, headers, requests and response without shutting down
	 * connections, which abort does; later use of the session fails on the nulled fields.
	 */
	public static void release(Object oldHttpSession)
	{
		if (oldHttpSession != null
				&& oldHttpSession instanceof HttpSession)
		{
			((HttpSession) oldHttpSession).client = null;
			((HttpSession) oldHttpSession).headers = null;
			((HttpSession) oldHttpSession).client = null;
			((HttpSession) oldHttpSession).postRequest = null;
			((HttpSession) oldHttpSession).getRequest = null;
			((HttpSession) oldHttpSession).response = null;
		}
	}
}
