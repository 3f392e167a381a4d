/*
 * Sends through real proxies started as separate processes: an HTTP proxy with Basic
 * authentication and a SOCKS5 proxy, both on free loopback ports, both taking user pu with
 * password pp. The gateway is started once for the class with the dave account. Each post builds a
 * new Client from a settings file with proxy use on. Each test checks that the right password
 * delivers the text and that a wrong one sends nothing. The last test drives HttpSocket directly
 * through the HTTP proxy.
 */
package com.ixrenix.esms.client;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gateway.Gateway;
import zyh.net.HttpSocket;
import zyh.net.HttpSocketImplFactory;

/** Sending through real proxies: tinyproxy (HTTP, BasicAuth) and microsocks (SOCKS5), started here. */
public class ProxyTest {
	private static Gateway gateway;
	private static int httpPort, socksPort;
	private static Process tinyproxy, microsocks;

	@BeforeClass
	public static void startGatewayAndProxies() throws Exception {
		gateway = StandIn.start("dave.password=dave1234\ndave.balance=50\n");
		httpPort = freePort();
		File config = File.createTempFile("tinyproxy", ".conf");
		config.deleteOnExit();
		java.nio.file.Files.write(config.toPath(),
				("Port " + httpPort + "\nListen 127.0.0.1\nTimeout 30\nBasicAuth pu pp\n").getBytes("US-ASCII"));
		tinyproxy = start(httpPort, "tinyproxy", "-d", "-c", config.getPath());
		socksPort = freePort();
		microsocks = start(socksPort, "microsocks", "-i", "127.0.0.1", "-p", String.valueOf(socksPort), "-u", "pu", "-P", "pp");
	}

	@AfterClass
	public static void stopAll() throws Exception {
		tinyproxy.destroy();
		microsocks.destroy();
		gateway.stop();
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port, and closing the socket at once leaves that port
		// for the proxy process to bind.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static Process start(int port, String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(File.createTempFile(command[0], ".log")).start();
		// Up to 100 tries at 50 ms each, about five seconds, before the process is destroyed and
		// the start counts as failed.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return process;
			} catch (IOException notYet) {
				Thread.sleep(50);
			}
		}
		process.destroy();
		throw new IOException(command[0] + " did not start");
	}

	private int post(String proxyType, int proxyPort, String proxyPass) throws Exception {
		// A new Client is built for every call, so each post reads its own settings file with the
		// proxy type and password given.
		Client client = new Client(StandIn.settings(gateway, "on", proxyType, proxyPort, "pu", proxyPass));
		return client.post("dave", "dave1234", "13900000021", "经代理 " + proxyType);
	}

	@Test
	public void postGoesThroughTheHttpProxyWithItsCredentials() throws Exception {
		System.setProperty("http.nonProxyHosts", ""); // else the JDK sends 127.* around the proxy
		try {
			assertEquals(0, post("http", httpPort, "pp"));
			assertEquals("经代理 http", gateway.sent.get(gateway.sent.size() - 1).text);
			int sent = gateway.sent.size();
			// A wrong proxy password must not answer 0, and the gateway's sent count must stay
			// where it was.
			assertNotEquals(0, post("http", httpPort, "wrong"));
			assertEquals(sent, gateway.sent.size());
		} finally {
			// These system properties hold for the whole JVM, so they are cleared to keep them out
			// of tests that run later.
			System.clearProperty("http.nonProxyHosts");
			System.clearProperty("proxySet");
			System.clearProperty("proxyHost");
			System.clearProperty("proxyPort");
		}
	}

	@Test
	public void postGoesThroughTheSocksProxyWithItsCredentials() throws Exception {
		assertEquals(0, post("socks", socksPort, "pp"));
		assertEquals("经代理 socks", gateway.sent.get(gateway.sent.size() - 1).text);
		int sent = gateway.sent.size();
		assertNotEquals(0, post("socks", socksPort, "wrong"));
		assertEquals(sent, gateway.sent.size());
	}

	@Test
	public void httpSocketTunnelsThroughTheProxy() throws Exception {
		try {
			Socket socket = connect("pp");
			// A raw HTTP request goes through the tunnel to the gateway's send port. The answer is
			// read until the gateway closes the connection, and its body after the blank line must
			// be "0".
			socket.getOutputStream().write("GET /sendsms?username=dave&password=dave1234&to=13900000022&text=tunnel HTTP/1.1\r\n\r\n".getBytes());
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;)
				answer.write(c);
			socket.close();
			assertEquals("0", answer.toString().split("\r\n\r\n")[1]);
			assertEquals("tunnel", gateway.sent.get(gateway.sent.size() - 1).text);
			try {
				connect("wrong");
				fail("the proxy took wrong credentials");
			} catch (IOException refused) {
				// The tunnel's exception text carries the proxy's status line, which must be 401
				// or 407.
				assertTrue(refused.getMessage(), refused.getMessage().matches(".*HTTP/\\S+ 40[17] .*"));
			}
		} finally {
			// The factory is shared by the whole HttpSocket class, so it is cleared here to keep
			// it out of other tests.
			HttpSocket.setSocketImplFactory(null);
		}
	}

	private static Socket connect(String password) throws IOException {
		Properties properties = new Properties();
		properties.put(HttpSocket.USER, "pu");
		properties.put(HttpSocket.PASSWD, password);
		// The factory must be set before the HttpSocket is constructed, because the proxy address
		// and credentials come from it.
		HttpSocket.setSocketImplFactory(new HttpSocketImplFactory("127.0.0.1", httpPort, properties));
		return new HttpSocket("127.0.0.1", gateway.getSendPort());
	}
}
