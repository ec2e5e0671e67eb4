package net.cp.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory that accepts any server certificate. Only used when the capability
 * SSLErrorBypass is enabled.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext = null;

	private synchronized SSLContext getSSLContext() throws IOException {
		// Built once, on first use, and shared by every socket of this factory. The method is
		// synchronized so two threads cannot build it twice.
		if (sslContext == null) {
			TrustManager trustAll = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { trustAll }, null);
			} catch (GeneralSecurityException e) {
				// Wrapped so that callers only have to handle IOException.
				throw new IOException(e);
			}
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		// A socket passed in must come from createSocket(), since it has to be an SSLSocket or the
		// cast throws.
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or a positive port is asked for. Math.max turns a
		// negative port into 0, which means any port.
		if (localAddress != null || localPort > 0) {
			sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// Connect and read timeouts come from the HTTP parameters. A value of 0 means no limit.
		sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Every socket of this factory is an SSL socket.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers SSL over an already connected socket, such as one opened through a proxy.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
