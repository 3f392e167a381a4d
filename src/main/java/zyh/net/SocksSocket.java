package zyh.net;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;

/**
 * 该Socket通过socks代理服务器与远方进行通信。
 */
public class SocksSocket extends Socket {

	/**
	 * Shared by every SocksSocket made afterwards. When it is null, sockets connect directly.
	 */
	private static SocksSocketImplFactory factory = null;

	/** Answers the JDK's SOCKS5 authentication from the current factory, and nothing else. */
	private static final Authenticator AUTHENTICATOR = new Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication() {
			SocksSocketImplFactory current = factory;
			if (current == null || !"SOCKS5".equals(getRequestingProtocol()))
				return null;
			return current.getPasswordAuthentication();
		}
	};

	/**
	 * 创建一个通过socks代理到指定主机和指定端口的套接字。
	 * 
	 * @param host
	 *            主机名。
	 * @param port
	 *            端口号。
	 * @exception IOException
	 *                如果创建套接字失败。
	 */
	public SocksSocket(String host, int port) throws IOException {
		super((factory != null) ? factory.getProxy() : Proxy.NO_PROXY);
		try {
			connect(new InetSocketAddress(host, port));
		} catch (IOException e) {
			close();

			throw e;
		}
	}

	/**
	 * 设置SocksSocketImplFactory，并让JDK的SOCKS5认证使用它的用户名和口令。
	 * 
	 * @param factory
	 *            SocksSocketImplFactory的实例。
	 * @exception IOException
	 *                声明的异常。
	 */
	public static synchronized void setSocketImplFactory(
			SocksSocketImplFactory factory) throws IOException {
		SocksSocket.factory = factory;
		Authenticator.setDefault(AUTHENTICATOR);
	}
}
