package zyh.net;

import java.net.InetAddress;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Holds one set of proxy settings and gives each new socket its own HttpSocketImpl built from
 * them.
 */
public class HttpSocketImplFactory implements SocketImplFactory {

	private InetAddress proxyAddress = null;

	/**
	 * Stays in force for the no-argument and boolean-only constructors.
	 */
	private int proxyPort = HttpSocket.HTTP_PROXY_PORT;

	private boolean stream = true;

	/**
	 * May be null. The same object goes to every impl, and nothing here copies it.
	 */
	private Properties properties = null;

	/**
	 * Leaves no proxy address, port 8080, stream mode on and no properties.
	 */
	public HttpSocketImplFactory() {
	}

	/**
	 * 控制如何用http协议进行连接。
	 * 
	 * @param proxyName
	 *            代理服务器的主机名。
	 * @param proxyPort
	 *            代理服务器的端口。
	 * @exception UnknownHostException
	 *                如果代理的名称未知。
	 */
	public HttpSocketImplFactory(String proxyName, int proxyPort)
			throws UnknownHostException {
		this(proxyName, proxyPort, null, true);
	}

	/**
	 * 控制如何用http协议进行连接。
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
	public HttpSocketImplFactory(String proxyName, int proxyPort,
			Properties properties) throws UnknownHostException {
		this(proxyName, proxyPort, properties, true);
	}

	/**
	 * 控制如何用http协议进行连接。
	 * 
	 * @param proxyName
	 *            代理服务器的主机名。
	 * @param proxyPort
	 *            代理服务器的端口。
	 * @param useStream
	 *            是否使用流模式。
	 * @exception UnknownHostException
	 *                如果代理的名称未知。
	 */
	public HttpSocketImplFactory(String proxyName, int proxyPort,
			boolean useStream) throws UnknownHostException {
		this(proxyName, proxyPort, null, useStream);
	}

	/**
	 * 控制如何用http协议进行连接。
	 * 
	 * @param proxyName
	 *            代理服务器的主机名，可以为null。
	 * @param proxyPort
	 *            代理服务器的端口。
	 * @param properties
	 *            握手属性。
	 * @param useStream
	 *            是否使用流模式。
	 * @exception UnknownHostException
	 *                如果代理的名称未知。
	 */
	public HttpSocketImplFactory(String proxyName, int proxyPort,
			Properties properties, boolean useStream)
			throws UnknownHostException {
		// A null name skips lookup and leaves the proxy address null. Otherwise the name is
		// resolved once, here, so an unknown host fails at factory construction rather than at
		// connect time.
		this((proxyName != null) ? InetAddress.getByName(proxyName) : null,
				proxyPort, properties, useStream);
	}

	/**
	 * Controls how http sockets are handled.
	 * 
	 * @param proxy
	 *            Is the address of the http proxy.
	 * @param proxyPort
	 *            Is the proxy's port.
	 */
	public HttpSocketImplFactory(InetAddress proxy, int proxyPort) {
		this(proxy, proxyPort, null, true);
	}

	/**
	 * Controls how http sockets are handled.
	 * 
	 * @param proxy
	 *            Is the address of the http proxy.
	 * @param proxyPort
	 *            Is the proxy's port.
	 * @param properties
	 *            Are the handshake properties.
	 */
	public HttpSocketImplFactory(InetAddress proxy, int proxyPort,
			Properties properties) {
		this(proxy, proxyPort, properties, true);
	}

	/**
	 * Controls how http sockets are handled.
	 * 
	 * @param proxy
	 *            Is the address of the http proxy.
	 * @param proxyPort
	 *            Is the proxy's port.
	 * @param useStream
	 *            Whether the stream mode is used.
	 */
	public HttpSocketImplFactory(InetAddress proxy, int proxyPort,
			boolean useStream) {
		this(proxy, proxyPort, null, useStream);
	}

	/**
	 * Controls how http sockets are handled.
	 * 
	 * @param proxy
	 *            Is the address of the http proxy.
	 * @param proxyPort
	 *            Is the proxy's port.
	 * @param properties
	 *            Are the handshake properties.
	 * @param useStream
	 *            Whether the stream mode is used.
	 */
	public HttpSocketImplFactory(InetAddress proxy, int proxyPort,
			Properties properties, boolean useStream) {
		super();

		this.proxyAddress = proxy;
		this.proxyPort = proxyPort;

		this.properties = properties;

		this.stream = useStream;
	}

	/**
	 * Creates a factory without a proxy address.
	 * 
	 * @param useStream
	 *            Whether the stream mode is used.
	 */
	public HttpSocketImplFactory(boolean useStream) {
		// Proxy address, port 8080 and null properties keep their field defaults.
		this.stream = useStream;
	}

	/**
	 * 创建一个HttpSocketImpl的实例。
	 * 
	 * @see java.net.SocketImplFactory
	 */
	public SocketImpl createSocketImpl() {
		// Every call returns a fresh impl carrying the factory's current settings.
		return new HttpSocketImpl(proxyAddress, proxyPort, properties, stream);
	}
}
