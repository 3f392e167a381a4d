package com.ixrenix.esms.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import gateway.Gateway;

/** Test helper: the stand-in gateway on free loopback ports, and a settings file that points at it. */
final class StandIn {

	static Gateway start(String accounts) throws Exception {
		Properties data = new Properties();
		data.load(new StringReader(accounts));
		Gateway gateway = new Gateway(data);
		gateway.start(0, 0);
		return gateway;
	}

	/** A send port that answers one request with the head, then, a moment later, the body. */
	static int answerInTwoParts(final String head, final String body) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					// The server closes after the first accept, so exactly one request is
					// answered.
					server.close();
					while (s.getInputStream().read() != -1)
						; // the client ends its request by shutting its output down
					s.getOutputStream().write(head.getBytes("ISO-8859-1"));
					s.getOutputStream().flush();
					// The pause makes the head and the body arrive in separate reads on the client
					// side.
					Thread.sleep(300);
					s.getOutputStream().write(body.getBytes("ISO-8859-1"));
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return server.getLocalPort();
	}

	static String settings(Gateway gateway, String useProxy, String proxyType, int proxyPort, String proxyUser, String proxyPass)
			throws Exception {
		return settings(gateway.getSendPort(), gateway.getSoapPort(), useProxy, proxyType, proxyPort, proxyUser, proxyPass);
	}

	static String settings(int sendPort, int soapPort, String useProxy, String proxyType, int proxyPort, String proxyUser,
			String proxyPass) throws Exception {
		File file = File.createTempFile("sendmsgconfig", ".xml");
		file.deleteOnExit();
		// The username and password in the file are fixed as settingsUser and settingsPass. Tests
		// pass their own account credentials to each call.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sendmsgconfig>\n<host>127.0.0.1</host>\n<port>" + sendPort
				+ "</port>\n<username>settingsUser</username>\n<password>settingsPass</password>\n<useProxy>" + useProxy
				+ "</useProxy>\n<proxyType>" + proxyType + "</proxyType>\n<proxyIP>127.0.0.1</proxyIP>\n<proxyPort>" + proxyPort
				+ "</proxyPort>\n<proxyUser>" + proxyUser + "</proxyUser>\n<proxyPass>" + proxyPass
				+ "</proxyPass>\n<serviceaddress>http://127.0.0.1:" + soapPort
				+ "/axis/services/EsmsService</serviceaddress>\n</sendmsgconfig>\n";
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}
}
