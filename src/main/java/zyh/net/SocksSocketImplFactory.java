package zyh.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Holds one set of SOCKS proxy settings for SocksSocket. The SOCKS5 protocol itself is spoken by
 * the JDK's socket through a java.net.Proxy of type SOCKS.
 */
public class SocksSocketImplFactory {

	private InetAddress proxyAddress = null;

	private int proxyPort;

	/**
	 * May be null. HttpSocket.USER and HttpSocket.PASSWD give the SOCKS5 user name and password.
	 */
	private Properties properties = null;

	/**
	 * 控制如何用socks协议进行连接。
	 * 
	 * @param proxyName
	 *            代理服务器的主机名。
	 * @param proxyPort
	 *            代理服务器的端口。
	 * @param properties
	 *            握手属性。
	 * @exception UnknownHostException
	 *                如果代理的名称未知。
	 */
	public SocksSocketImplFactory(String proxyName, int proxyPort,
			Properties properties) throws UnknownHostException {
		this.proxyAddress = (proxyName != null) ? InetAddress
				.getByName(proxyName) : null;
		this.proxyPort = proxyPort;
		this.properties = properties;
	}

	/** 返回指向该代理的java.net.Proxy。 */
	Proxy getProxy() {
		return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyAddress,
				proxyPort));
	}

	/** 返回代理认证的用户名和口令，没有用户名时返回null。 */
	PasswordAuthentication getPasswordAuthentication() {
		String user = (properties != null) ? properties
				.getProperty(HttpSocket.USER) : null;
		if (user == null)
			return null;
		return new PasswordAuthentication(user, properties.getProperty(
				HttpSocket.PASSWD, "").toCharArray());
	}
}
