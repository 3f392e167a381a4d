/*
 * A socket implementation that wraps an ordinary java.net.Socket and, when a proxy address is set,
 * reaches the target through an HTTP CONNECT tunnel. create must run first because every other
 * method uses the inner socket it makes. connect either goes straight to the target, or connects
 * to the proxy, sends CONNECT with optional Basic credentials, checks for a 2xx status and skips
 * the reply headers. After that, the inner socket's streams carry the tunnelled bytes. Socket
 * options are passed through to the inner socket. Timed connect, listen, accept, available and
 * urgent data all throw SocketException.
 */
package zyh.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.util.Base64;
import java.util.Properties;

/**
 * 通过http代理服务器(CONNECT)建立连接的套接字实现。没有代理地址时直接连接到主机。
 */
public class HttpSocketImpl extends SocketImpl {

	private InetAddress proxyAddress = null;

	/**
	 * Only read when proxyAddress is non-null. With the no-argument constructor it is never used.
	 */
	private int proxyPort = HttpSocket.HTTP_PROXY_PORT;

	/** 握手属性，HttpSocket.USER与HttpSocket.PASSWD用于代理认证。 */
	private Properties properties = null;

	/** 到代理(或直接到主机)的TCP连接；隧道建立后即为套接字的流。 */
	private Socket socket = null;

	/** 创建一个不使用代理的实现。 */
	public HttpSocketImpl() {
	}

	/**
	 * 创建一个通过指定http代理连接的实现。
	 * 
	 * @param proxy
	 *            代理服务器的地址，为null时直接连接。
	 * @param proxyPort
	 *            代理服务器的端口。
	 * @param properties
	 *            握手属性。
	 * @param stream
	 *            是否使用流模式；隧道总是流。
	 */
	public HttpSocketImpl(InetAddress proxy, int proxyPort,
			Properties properties, boolean stream) {
		// A null proxy makes connect go straight to the target, as in the no-argument constructor.
		this.proxyAddress = proxy;
		this.proxyPort = proxyPort;
		this.properties = properties;
	}

	protected void create(boolean stream) throws IOException {
		// The inner socket is created unconnected. bind, connect and the stream getters all use
		// it, so calling them before create throws NullPointerException.
		socket = new Socket();
	}

	protected void bind(InetAddress host, int port) throws IOException {
		socket.bind(new InetSocketAddress(host, port));
	}

	protected void connect(String host, int port) throws IOException {
		// The name is resolved here, so the CONNECT request below names a numeric address, not a
		// host name.
		connect(InetAddress.getByName(host), port);
	}

	protected void connect(InetAddress address, int port) throws IOException {
		if (proxyAddress == null) {
			socket.connect(new InetSocketAddress(address, port));
		} else {
			socket.connect(new InetSocketAddress(proxyAddress, proxyPort));
			// Only when the proxy has accepted is the target recorded below. If the proxy refuses,
			// tunnel closes the socket and throws first.
			tunnel(address.getHostAddress(), port);
		}
		// These inherited fields hold the target, not the proxy, so getInetAddress and getPort
		// report the far end even when tunnelling.
		this.address = address;
		this.port = port;
		this.localport = socket.getLocalPort();
	}

	/** 向代理请求到host:port的隧道，并读完代理的应答头。 */
	private void tunnel(String host, int port) throws IOException {
		StringBuffer request = new StringBuffer("CONNECT ").append(host)
				.append(":").append(port).append(" HTTP/1.0\r\n");
		// The Proxy-Authorization header is sent only when a USER property exists. A missing
		// PASSWD counts as empty, so user "pu" with no password encodes "pu:".
		String user = (properties != null) ? properties
				.getProperty(HttpSocket.USER) : null;
		if (user != null) {
			String auth = user + ":"
					+ properties.getProperty(HttpSocket.PASSWD, "");
			request.append("Proxy-Authorization: Basic ").append(
					Base64.getEncoder().encodeToString(auth.getBytes()))
					.append("\r\n");
		}
		// The blank line ends the request headers, and the proxy does not answer before it
		// arrives.
		request.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(request.toString().getBytes());
		out.flush();

		InputStream in = socket.getInputStream();
		String statusLine = readLine(in);
		// Any 2xx status is accepted, for example "HTTP/1.0 200 Connection established". Anything
		// else, including an empty line when the stream ends early, closes the socket and puts the
		// status line in the exception.
		if (!statusLine.matches("HTTP/\\S+\\s+2\\d\\d.*")) {
			socket.close();
			throw new IOException("proxy refused CONNECT: " + statusLine);
		}
		// 空行之后即为隧道
		while (readLine(in).length() > 0)
			;
	}

	/** 逐字节读取一行，不读过行尾。 */
	private static String readLine(InputStream in) throws IOException {
		// Bytes are read one at a time so that nothing past the line is consumed. The first
		// tunnelled bytes therefore stay in the stream for the caller. Each byte becomes one char,
		// and CR is dropped.
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	protected void close() throws IOException {
		if (socket != null)
			socket.close();
	}

	protected InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	protected OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	protected InetAddress getInetAddress() {
		return address;
	}

	protected int getPort() {
		return port;
	}

	protected int getLocalPort() {
		return localport;
	}

	/** 返回套接字所绑定的本地地址。 */
	public InetAddress getLocalAddress() {
		return (socket != null) ? socket.getLocalAddress() : null;
	}

	/** 返回代理服务器的地址，不使用代理时为null。 */
	public InetAddress getProxyAddress() {
		return proxyAddress;
	}

	/** 返回代理服务器的端口。 */
	public int getProxyPort() {
		return proxyPort;
	}

	public Object getOption(int optID) throws SocketException {
		switch (optID) {
		case SO_TIMEOUT:
			return new Integer(socket.getSoTimeout());
		case TCP_NODELAY:
			return new Boolean(socket.getTcpNoDelay());
		case SO_LINGER:
			int linger = socket.getSoLinger();
			// getSoLinger gives -1 when linger is off. That case is reported as Boolean.FALSE,
			// which setOption below also reads as off.
			return (linger < 0) ? Boolean.FALSE : new Integer(linger);
		case SO_RCVBUF:
			return new Integer(socket.getReceiveBufferSize());
		case SO_SNDBUF:
			return new Integer(socket.getSendBufferSize());
		default:
			throw new SocketException("unsupported option: " + optID);
		}
	}

	public void setOption(int optID, Object value) throws SocketException {
		switch (optID) {
		case SO_TIMEOUT:
			socket.setSoTimeout(((Integer) value).intValue());
			break;
		case TCP_NODELAY:
			socket.setTcpNoDelay(((Boolean) value).booleanValue());
			break;
		case SO_LINGER:
			// An Integer value turns linger on with that many seconds. Any other value, such as
			// Boolean.FALSE, turns it off.
			if (value instanceof Integer)
				socket.setSoLinger(true, ((Integer) value).intValue());
			else
				socket.setSoLinger(false, 0);
			break;
		case SO_RCVBUF:
			socket.setReceiveBufferSize(((Integer) value).intValue());
			break;
		case SO_SNDBUF:
			socket.setSendBufferSize(((Integer) value).intValue());
			break;
		default:
			throw new SocketException("unsupported option: " + optID);
		}
	}

	protected void connect(SocketAddress address, int timeout)
			throws IOException {
		// Only connect by host or address with a port is supported. This form, and the server-side
		// and urgent-data operations below, throw SocketException.
		throw new SocketException("not supported");
	}

	protected void listen(int backlog) throws IOException {
		throw new SocketException("not supported");
	}

	protected void accept(SocketImpl s) throws IOException {
		throw new SocketException("not supported");
	}

	protected int available() throws IOException {
		throw new SocketException("not supported");
	}

	protected void sendUrgentData(int data) throws IOException {
		throw new SocketException("not supported");
	}
}
