/*
 * Supplies TLS sockets to Apache HttpClient through a lazily built SSLContext whose only trust
 * manager is a TrustManagerAdapter. That adapter checks each server certificate's validity period
 * before delegating to the default trust manager. The delegate is initialized from the BKS store
 * at rootStorePath when the file exists, and otherwise with a null store, which
 * TrustManagerFactory treats as the system default trust store. connectSocket connects sockets
 * created by createSocket, and the layered createSocket wraps an already connected socket.
 */
package com.calvolia.adapter.data;

import com.calvolia.adapter.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustedSocketFactory implements LayeredSocketFactory,
		SocketFactory {
	private static String rootStorePath = PlatformInfo.rootDisk
			+ "msc3/root.bks";
	/**
	 * Built on the first socket request and reused for the rest of this factory instance's life.
	 */
	private SSLContext sslContext = null;

	/**
	 * creates trust manager
	 */
	private static TrustManagerAdapter createTrustManager() {
		try {
			KeyStore store = null;
			if (new File(rootStorePath).exists()) {
				store = KeyStore.getInstance("BKS");
				FileInputStream file = new FileInputStream(new File(
						rootStorePath));
				try {
					store.load(file, "000000".toCharArray());
				} finally {
					file.close();
				}
			}
			// Any load or factory failure returns null, which createSslContext turns into an
			// IOException.
			return new TrustManagerAdapter(store);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			TrustManager trustManager = createTrustManager();
			if (trustManager == null) {
				throw new IOException("trust manager could not be created");
			}
			// Null key managers and a null random source take the provider defaults, so no client
			// certificate is offered.
			ctx.init(null, new TrustManager[] { trustManager }, null);
			return ctx;
		} catch (Exception e) {
			// Wrapping the failure in IOException fits the SocketFactory method signatures; only
			// the message is kept, not the cause.
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		// A failed creation leaves sslContext null, so the next socket request tries again.
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String, int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		// Both timeouts come from the HttpParams; for java.net sockets, 0 means no limit.
		int timeout = HttpConnectionParams.getConnectionTimeout(params);
		int so_timeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A supplied socket is cast, so it must be an SSLSocket; without one, a new unconnected
		// socket comes from createSocket.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// A local address with a negative port binds to port 0 so the system picks one, e.g.
			// localPort -1 becomes 0.
			if (localPort < 0) {
				localPort = 0;
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		sslsock.connect(remoteAddress, timeout);
		// Set after connect, so it governs reads on the connected socket, including the TLS
		// handshake that starts on first I/O.
		sslsock.setSoTimeout(so_timeout);
		return sslsock;

	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// autoClose decides whether closing the TLS layer also closes the wrapped socket.
		return getSslContext().getSocketFactory().createSocket(socket, host,
				port, autoClose);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
	 */
	@Override
	public boolean isSecure(Socket socket) {
		// Every socket from this factory is reported as secure, without inspecting it.
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// All instances compare equal and share one hash code, whatever context each has cached.
		return obj != null && obj.getClass().equals(TrustedSocketFactory.class);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return TrustedSocketFactory.class.hashCode();
	}
}
