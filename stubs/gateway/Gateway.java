/*
 * Stand-in for the SMS gateway, which cannot be had here. It serves the gateway's two faces from
 * the accounts in a data file: the HTTP send port (/sendsms, /sendsms1, /sendmobile) and the SOAP
 * service EsmsService (Apache Axis's SimpleAxisServer). Every answer is computed from the accounts
 * and the request; a sent message is recorded and printed, not delivered.
 *
 * Start: java gateway.Gateway [sendPort [soapPort [accountsFile]]]
 * (defaults 8800, 8801 and stubs/accounts.properties, as in the shipped sendmsgconfig.xml).
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.SimpleAxisServer;

public class Gateway {

	/** One account of the gateway. */
	static class Account {
		String password;
		int balance;
		int alertFee;
		String userBrief;
		String ipinfo;
		String canumber;
		/** waiting up-link messages, in the gateway's record form, by id */
		final Map<Integer, String> mo = new TreeMap<Integer, String>();
		/** packages stored by /sendsms1: id to text, and the ids already sent */
		final Map<Integer, String> packages = new HashMap<Integer, String>();
		final List<Integer> sentPackages = new ArrayList<Integer>();
	}

	/** A message the gateway has sent. */
	public static class Message {
		public final String to, text, subid;

		Message(String to, String text, String subid) {
			this.to = to;
			this.text = text;
			this.subid = subid;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** every message sent, in order */
	public final List<Message> sent = Collections.synchronizedList(new ArrayList<Message>());
	private int nextPackageId = 1;
	private ServerSocket sendSocket;
	private SimpleAxisServer soapServer;

	/** Builds the gateway on accounts given as in stubs/accounts.properties. */
	public Gateway(Properties data) {
		for (String key : data.stringPropertyNames()) {
			if (!key.endsWith(".password"))
				continue;
			String name = key.substring(0, key.length() - ".password".length());
			Account a = new Account();
			a.password = data.getProperty(key);
			a.balance = Integer.parseInt(data.getProperty(name + ".balance", "0"));
			a.alertFee = Integer.parseInt(data.getProperty(name + ".alertfee", "0"));
			a.userBrief = data.getProperty(name + ".userbrief", "");
			a.ipinfo = data.getProperty(name + ".ipinfo", "");
			a.canumber = data.getProperty(name + ".canumber", "");
			for (String moKey : data.stringPropertyNames()) {
				if (moKey.startsWith(name + ".mo.")) {
					int id = Integer.parseInt(moKey.substring(name.length() + 4));
					String[] f = data.getProperty(moKey).split(",", 4);
					a.mo.put(id, "[id]" + id + "[id!][srcterminalid]" + f[0] + "[srcterminalid!][msgcontent]" + f[3]
							+ "[msgcontent!][destid]" + f[1] + "[destid!][receivetime]" + f[2] + "[receivetime!]");
				}
			}
			accounts.put(name, a);
		}
	}

	public static void main(String[] args) throws Exception {
		Properties data = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(args.length > 2 ? args[2] : "stubs/accounts.properties"), "UTF-8");
		data.load(in);
		in.close();
		Gateway gateway = new Gateway(data);
		gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 8800, args.length > 1 ? Integer.parseInt(args[1]) : 8801);
		System.out.println("stand-in SMS gateway: send port " + gateway.getSendPort() + ", SOAP service http://127.0.0.1:"
				+ gateway.getSoapPort() + "/axis/services/EsmsService, accounts " + gateway.accounts.keySet());
		Thread.currentThread().join();
	}

	/** Listens on loopback; a port of 0 takes a free one. */
	public void start(int sendPort, int soapPort) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		sendSocket = new ServerSocket(sendPort, 50, loopback);
		Thread acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket s = sendSocket.accept();
						new Thread() {
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();

		final Service service = new Service(this);
		SOAPService soap = new SOAPService(new RPCProvider() {
			protected Object makeNewServiceObject(MessageContext msgContext, String clsName) {
				return service;
			}
		});
		soap.setOption("className", Service.class.getName());
		soap.setOption("allowedMethods", "*");
		SimpleProvider config = new SimpleProvider();
		config.deployService("EsmsService", soap);
		// SimpleAxisServer keeps one engine for the whole JVM; each gateway serves its own
		final AxisServer engine = new AxisServer(config);
		soapServer = new SimpleAxisServer() {
			public AxisServer getAxisServer() {
				return engine;
			}
		};
		soapServer.setServerSocket(new ServerSocket(soapPort, 50, loopback));
		soapServer.start(true);
	}

	public void stop() throws IOException {
		sendSocket.close();
		soapServer.stop();
	}

	public int getSendPort() {
		return sendSocket.getLocalPort();
	}

	public int getSoapPort() {
		return soapServer.getServerSocket().getLocalPort();
	}

	public synchronized int balance(String user) {
		return accounts.get(user).balance;
	}

	/**
	 * One request on the send port: it ends at the blank line after the headers or at the end of
	 * the stream, and its first line is the request line. The answer is written then, and what the
	 * client still sends is read before closing, so that the close sends no reset that could lose
	 * the answer.
	 */
	private void serve(Socket s) {
		try {
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (c = in.read()) != -1)
				head.write(c);
			String[] request = head.toString("ISO-8859-1").split("\r\n")[0].trim().split(" ");
			String target = request.length > 1 ? request[1] : "";
			int q = target.indexOf('?');
			Map<String, String> params = new HashMap<String, String>();
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
				}
			}
			Integer code = handle(q >= 0 ? target.substring(0, q) : target, params);
			String body = code == null ? "" : code.toString();
			String answer = (code == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain\r\nContent-Length: "
					+ body.length() + "\r\nConnection: close\r\n\r\n" + body;
			OutputStream out = s.getOutputStream();
			out.write(answer.getBytes("ISO-8859-1"));
			out.flush();
			s.shutdownOutput();
			while (in.read() != -1)
				;
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The code for a send-port request, or null for an unknown path. */
	synchronized Integer handle(String path, Map<String, String> p) {
		Account a = login(p.get("username"), p.get("password"));
		if (path.equals("/sendsms")) {
			return a == null ? 99 : send(a, p.get("to"), p.get("text"), p.get("subid"));
		} else if (path.equals("/sendsms1")) {
			if (a == null)
				return 99;
			int id = nextPackageId++;
			a.packages.put(id, p.get("text"));
			return id;
		} else if (path.equals("/sendmobile")) {
			if (a == null)
				return 99;
			Integer id = packageId(a, p.get("packid"));
			if (id == null)
				return -4;
			int code = send(a, p.get("to"), a.packages.get(id), null);
			if (code == 0)
				a.sentPackages.add(id);
			return code;
		}
		return null;
	}

	private Account login(String user, String password) {
		Account a = user == null ? null : accounts.get(user);
		return a != null && a.password.equals(password) ? a : null;
	}

	private static Integer packageId(Account a, String packid) {
		try {
			Integer id = Integer.valueOf(packid);
			return a.packages.containsKey(id) ? id : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 1 for no number or more than 100, -101 for too small a balance, else 0 and sent. */
	private int send(Account a, String to, String text, String subid) {
		List<String> numbers = new ArrayList<String>();
		for (String n : (to == null ? "" : to).split(","))
			if (n.trim().length() > 0)
				numbers.add(n.trim());
		if (numbers.isEmpty() || numbers.size() > 100)
			return 1;
		if (a.balance < numbers.size())
			return -101;
		a.balance -= numbers.size();
		for (String n : numbers) {
			sent.add(new Message(n, text, subid));
			System.out.println("gateway: sent to " + n + (subid == null ? "" : " (subid " + subid + ")") + ": " + text);
		}
		return 0;
	}

	/** The SOAP service EsmsService: the operations that the client calls. */
	public static class Service {
		private final Gateway gateway;

		Service(Gateway gateway) {
			this.gateway = gateway;
		}

		public String getRemainFee(String userName, String password) {
			synchronized (gateway) {
				Account a = gateway.login(userName, password);
				return a == null ? "ERROR" : String.valueOf(a.balance);
			}
		}

		public String getConfigInfo(String userName, String password) {
			synchronized (gateway) {
				Account a = gateway.login(userName, password);
				if (a == null)
					return "ERROR";
				return "[ipinfo]" + a.ipinfo + "[ipinfo!][canumber]" + a.canumber + "[canumber!][remainfee]" + a.balance
						+ "[remainfee!][alertfee]" + a.alertFee + "[alertfee!][userbrief]" + a.userBrief + "[userbrief!]";
			}
		}

		/** -1 for bad credentials, -2 for a new password under 6 characters, else 0. */
		public int modifyPassword(String userName, String oldPassword, String newPassword) {
			synchronized (gateway) {
				Account a = gateway.login(userName, oldPassword);
				if (a == null)
					return -1;
				if (newPassword == null || newPassword.length() < 6)
					return -2;
				a.password = newPassword;
				return 0;
			}
		}

		/** The waiting up-link messages joined by "||||"; each is handed out once. */
		public String getMOMessage(String userName, String password) {
			synchronized (gateway) {
				Account a = gateway.login(userName, password);
				if (a == null)
					return "ERROR";
				StringBuilder records = new StringBuilder();
				for (String record : a.mo.values())
					records.append(records.length() == 0 ? "" : "||||").append(record);
				a.mo.clear();
				return records.toString();
			}
		}

		/** -6 for bad credentials, -4 for an unknown package, 0 when sent, 1 when stored. */
		public int isSubmitSuccess(String userName, String password, String packid) {
			synchronized (gateway) {
				Account a = gateway.login(userName, password);
				if (a == null)
					return -6;
				Integer id = packageId(a, packid);
				if (id == null)
					return -4;
				return a.sentPackages.contains(id) ? 0 : 1;
			}
		}
	}
}
