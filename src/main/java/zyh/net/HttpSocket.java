package zyh.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

/**
 * 该Socket通过http代理服务器与远方进行通信。
 */
public class HttpSocket extends Socket {
	/** 用户名选项的键。 */
	public static final String USER = "USER";

	/**
	 * 用户名选项的键。
	 * 
	 * Same as the field "USER".
	 */
	public static final String USERNAME = USER;

	/** 口令选项的键。 */
	public static final String PASSWD = "PASSWD";

	/**
	 * 口令选项的键。
	 * 
	 * Same as the field "PASSWD".
	 */
	public static final String PASSWORD = PASSWD;

	/** HTTP代理的默认端口，一般为8080。 */
	public static final int HTTP_PROXY_PORT = 8080;

	/**
	 * Shared by every HttpSocket made through the no-argument constructor, including the public
	 * connecting ones. When it is null, each socket gets a plain new HttpSocketImpl instead.
	 */
	private static HttpSocketImplFactory factory = null;

	/**
	 * All socket state lives here; every accessor and option call below simply forwards to it.
	 */
	private HttpSocketImpl impl;

	/**
	 * 创建一个到指定主机和指定端口的HTTP套接字。
	 * 
	 * @param host
	 *            主机名。
	 * @param port
	 *            端口号。
	 * @exception IOException
	 *                如果创建套接字失败。
	 */
	public HttpSocket(String host, int port) throws IOException {
		// Passes a null local address and local port 0 on to bind.
		this(host, port, null, 0);
	}

	/**
	 * 创建一个到指定主机和指定端口的HTTP套接字。
	 * 
	 * @param host
	 *            主机名。
	 * @param port
	 *            端口号。
	 * @param localAddr
	 *            本地地址。
	 * @param localPort
	 *            本地端口号。
	 * @exception IOException
	 *                如果创建套接字失败。
	 */
	public HttpSocket(String host, int port, InetAddress localAddr, int localPort)
			throws IOException {
		// Picks the impl, from the factory if one is set, before create, bind and connect run on
		// it.
		this();

		// The order is create, then bind, then connect. Any IOException closes the impl before
		// being rethrown.
		try {
			impl.create(true);

			// 绑定(Bind)
			impl.bind(localAddr, localPort);

			// 连接(Connect)
			impl.connect(host, port);
		} catch (IOException e) {
			// 如果在创建或连接时出错，则关闭该套接字
			impl.close();

			throw e;
		}
	}

	/**
	 * 创建一个到指定主机和指定端口的HTTP套接字。
	 * 
	 * @param host
	 *            IP地址。
	 * @param port
	 *            端口号。
	 * @exception IOException
	 *                如果创建套接字失败。
	 */
	public HttpSocket(InetAddress host, int port) throws IOException {
		this(host, port, null, 0);
	}

	/**
	 * 创建一个到指定主机和指定端口的HTTP套接字。
	 * 
	 * @param host
	 *            IP地址。
	 * @param port
	 *            端口号。
	 * @param localAddr
	 *            本地地址。
	 * @param localPort
	 *            本地端口号。
	 * @exception IOException
	 *                如果创建套接字失败。
	 */
	public HttpSocket(InetAddress host, int port, InetAddress localAddr,
			int localPort) throws IOException {
		this();

		try {
			impl.create(true);

			// 绑定(Bind)
			impl.bind(localAddr, localPort);

			// 连接(Connect)
			impl.connect(host, port);
		} catch (IOException e) {
			// 如果在创建或连接时出错，则关闭该套接字
			impl.close();

			throw e;
		}
	}

	/** 创建一个未连接的HTTP套接字。 */
	protected HttpSocket() {
		// The factory result is cast, so a factory must return an HttpSocketImpl or construction
		// fails with ClassCastException.
		impl = (factory != null ? (HttpSocketImpl) (factory
				.createSocketImpl())
				: new HttpSocketImpl());
	}

	/** 使用指定的实现创建一个未连接的HTTP套接字。 */
	protected HttpSocket(HttpSocketImpl impl) {
		// Uses the given impl as is and never consults the shared factory.
		this.impl = impl;
	}

	/** 关闭套接字。 */
	public synchronized void close() throws IOException {
		impl.close();
	}

	/**
	 * 获取套接字所连接到的远程主机的IP地址。
	 * 
	 * @return 该套接字所连接到的远程主机的IP地址。
	 */
	public InetAddress getInetAddress() {
		return impl.getInetAddress();
	}

	/**
	 * 返回该套接字的输入流。
	 * 
	 * @return 输入流。
	 * @exception IOException
	 *                如果获取输入流失败。
	 */
	public InputStream getInputStream() throws IOException {
		return impl.getInputStream();
	}

	/**
	 * 获取套接字所绑定的本地地址。
	 * 
	 * @return 该套接字所绑定的本地地址。
	 */
	public InetAddress getLocalAddress() {
		return impl.getLocalAddress();
	}

	/**
	 * 返回该套接字的本地端口号。
	 * 
	 * @return 本地端口号。
	 */
	public int getLocalPort() {
		return impl.getLocalPort();
	}

	/**
	 * 返回该套接字的输出流。
	 * 
	 * @return 输出流。
	 * @exception IOException
	 *                如果获取输出流失败。
	 */
	public OutputStream getOutputStream() throws IOException {
		return impl.getOutputStream();
	}

	/**
	 * 返回该套接字所连接的远程主机的远程端口号。
	 * 
	 * @return 远程端口号。
	 */
	public int getPort() {
		return impl.getPort();
	}

	/**
	 * 返回该套接字的接收缓冲区(receive buffer)大小。
	 * 
	 * @return 接收缓冲区大小，未设置时返回0。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized int getReceiveBufferSize() throws SocketException {
		// Any value that is not an Integer, including null, is reported as 0.
		Object ret = impl.getOption(SocketOptions.SO_RCVBUF);

		if (ret instanceof Integer)
			return ((Integer) ret).intValue();

		return 0;
	}

	/**
	 * 返回该套接字的发送缓冲区(send buffer)大小。
	 * 
	 * @return 发送缓冲区大小，未设置时返回0。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized int getSendBufferSize() throws SocketException {
		Object ret = impl.getOption(SocketOptions.SO_SNDBUF);

		if (ret instanceof Integer)
			return ((Integer) ret).intValue();
		return 0;
	}

	/**
	 * @return -1 if SO_LINGER is disabled otherwise the value of SO_LINGER.
	 * @exception SocketException
	 *                套接字错误。
	 */
	public int getSoLinger() throws SocketException {
		// setSoLinger(false, ...) stores a Boolean, so a disabled linger is not an Integer and
		// yields -1.
		Object ret = impl.getOption(SocketOptions.SO_LINGER);

		if (ret instanceof Integer) {
			return ((Integer) ret).intValue();
		}
		return -1;
	}

	/**
	 * @return the value of SO_TIMEOUT, 0 if it is not set.
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized int getSoTimeout() throws SocketException {
		Object ret = impl.getOption(SocketOptions.SO_TIMEOUT);

		if (ret instanceof Integer)
			return ((Integer) ret).intValue();
		return 0;
	}

	/**
	 * @return the value of TCP_NODELAY
	 * @exception SocketException
	 *                套接字错误。
	 */
	public boolean getTcpNoDelay() throws SocketException {
		// Assumes the impl answers TCP_NODELAY with a Boolean; anything else fails the cast.
		return ((Boolean) impl.getOption(SocketOptions.TCP_NODELAY))
				.booleanValue();
	}

	/**
	 * 设置SO_TIMEOUT选项，即读取操作的超时时间。
	 * 
	 * @param timeout
	 *            超时时间（毫秒）。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
	}

	/**
	 * 设置TCP_NODELAY选项。
	 * 
	 * @param on
	 *            新值。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public void setTcpNoDelay(boolean on) throws SocketException {
		impl.setOption(SocketOptions.TCP_NODELAY, new Boolean(on));
	}

	/**
	 * 设置SO_LINGER选项。如果参数on为true，超过65535的linger值被截短为65535。
	 * 
	 * @param on
	 *            是否启用SO_LINGER。
	 * @param linger
	 *            SO_LINGER的值，不能为负。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public void setSoLinger(boolean on, int linger) throws SocketException {
		// An enabled linger is stored as an Integer clamped to 0..65535, e.g. 70000 becomes 65535.
		// Disabling stores Boolean false, which getSoLinger reads back as -1.
		if (on) {
			if (linger < 0)
				throw new IllegalArgumentException(
						"invalid value for SO_LINGER");
			if (linger > 65535)
				linger = 65535;
			impl.setOption(SocketOptions.SO_LINGER, new Integer(linger));
		} else {
			impl.setOption(SocketOptions.SO_LINGER, new Boolean(on));
		}
	}

	/**
	 * 设置接收缓冲区大小。
	 * 
	 * @param n
	 *            接收缓冲区的新大小。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized void setReceiveBufferSize(int n) throws SocketException {
		if (n <= 0) {
			throw new IllegalArgumentException("invalid receive size");
		}
		impl.setOption(SocketOptions.SO_RCVBUF, new Integer(n));
	}

	/**
	 * 设置发送缓冲区大小。
	 * 
	 * @param n
	 *            发送缓冲区的新大小。
	 * @exception SocketException
	 *                套接字错误。
	 */
	public synchronized void setSendBufferSize(int n) throws SocketException {
		if (n <= 0) {
			throw new IllegalArgumentException("negative send size");
		}
		impl.setOption(SocketOptions.SO_SNDBUF, new Integer(n));
	}

	/**
	 * 设置HttpSocketImpl工厂。
	 * 
	 * @param factory
	 *            HttpSocketImplFactory的实例。
	 * @exception IOException
	 *                声明的异常。
	 */
	public static synchronized void setSocketImplFactory(
			HttpSocketImplFactory factory) throws IOException {
		// Affects only sockets created afterwards, since existing sockets keep their impl. Passing
		// null brings back the default HttpSocketImpl.
		HttpSocket.factory = factory;
	}

	/** 返回该套接字的字符串表示。 */
	public String toString() {
		return new StringBuffer("HttpSocket[addr=").append(
				impl.getInetAddress()).append(",port=").append(impl.getPort())
				.append(",localaddr=").append(
						(impl.getLocalAddress() != null) ? (impl
								.getLocalAddress().toString())
								: "127.0.0.1").append(",localport=").append(
						impl.getLocalPort()).append(
						((impl.getProxyAddress() != null) ? (new StringBuffer(
								",proxyddr=").append(impl.getProxyAddress())
								.append(",proxyport=")
								.append(impl.getProxyPort()).toString()) : ""))
				.append("]").toString();
	}
}
