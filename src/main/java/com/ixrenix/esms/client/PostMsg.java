/*
 * Sends SMS requests to a gateway over plain sockets, using settings read from an XML file. Each
 * constructor loads the file into the fields and a SendMsgConfig, then looks up a web service
 * stub. postInit sends message text with a GET to /sendsms1. post first asks the web service about
 * a package and, unless it answers 0, -6 or -4, sends the recipients with a GET to /sendmobile.
 * Both read one reply of at most 2048 bytes and turn part of it into an integer, returning -107,
 * -108 or -7 for unknown host, I/O and other failures.
 */
package com.ixrenix.esms.client;

import com.ixrenix.smap.configapi.fileReaderInterface;
import com.ixrenix.smap.configapi.xmlFileReaderSax;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class PostMsg
{
	private String host;

	private int port;

	private String userName;

	private String password;

	/**
	 * Relative to the working directory; the one-argument constructor replaces it before the file
	 * is read.
	 */
	private String configPath = "./sendmsgconfig.xml";

	private String useProxy;

	/**
	 * Set only when useProxy is on; otherwise it stays null, which makes both reply parsers read
	 * the part after the blank line.
	 */
	private String proxyType;

	private String proxyIP;

	private String proxyPort;

	private String proxyUser;

	private String proxyPass;

	/**
	 * Rebuilt by every readConfig call, so a failed or partial read leaves a fresh, possibly
	 * incomplete object here.
	 */
	private SendMsgConfig smc = null;

	private boolean isReadConfig = false;

	private SendMsg sendMsg = null;
	
	/**
	 * Stays null if the locator lookup fails; post then fails inside its try and returns -7.
	 */
	private EsmsService esmsService = null;

	public PostMsg(String configPath)
	{
		this.configPath = configPath;
		readConfig();
		sendMsg = new SendMsg();
		// Lookup failures are only printed, so the object is still built with a usable config.
		try
		{
			EsmsServiceServiceLocator essl = new EsmsServiceServiceLocator();
			esmsService = essl.getEsmsService();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public PostMsg()
	{
		readConfig();
		sendMsg = new SendMsg();
		try
		{
			EsmsServiceServiceLocator essl = new EsmsServiceServiceLocator();
			esmsService = essl.getEsmsService();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the file cannot be opened, leaving smc empty. host, port and useProxy are
	 * read without a null check, so the file must hold them, and port must parse as an int, or an
	 * exception escapes.
	 */
	private boolean readConfig()
	{
		smc = new SendMsgConfig();
		fileReaderInterface fri = null;

		try
		{
			fri = new xmlFileReaderSax(configPath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("读取配置信息错误");

			return isReadConfig;
		}

		String[] content = fri.getFileContent("host");
		host = content[0];
		smc.setHost(host);

		content = fri.getFileContent("port");
		port = Integer.parseInt(content[0]);
		smc.setPort(port);

		content = fri.getFileContent("username");
		if (content != null)
		{
			userName = content[0];
			smc.setUserName(userName);
		}

		content = fri.getFileContent("password");
		if (content != null)
		{
			password = content[0];
			smc.setPassword(password);
		}

		content = fri.getFileContent("useProxy");
		useProxy = content[0];
		smc.setUseProxy(useProxy);
		// With the proxy on, all five proxy keys are required and also stored in fields; otherwise
		// each is optional and goes only into smc.
		if (useProxy.equalsIgnoreCase("on"))
		{
			content = fri.getFileContent("proxyType");
			proxyType = content[0];
			smc.setProxyType(proxyType);

			content = fri.getFileContent("proxyIP");
			proxyIP = content[0];
			smc.setProxyIP(proxyIP);

			content = fri.getFileContent("proxyPort");
			proxyPort = content[0];
			smc.setProxyPort(proxyPort);

			content = fri.getFileContent("proxyUser");
			proxyUser = content[0];
			smc.setProxyUser(proxyUser);

			content = fri.getFileContent("proxyPass");
			proxyPass = content[0];
			smc.setProxyPass(proxyPass);
		}
		else
		{
			content = fri.getFileContent("proxyType");
			if (content != null)
				smc.setProxyType(content[0]);

			content = fri.getFileContent("proxyIP");
			if (content != null)
				smc.setProxyIP(content[0]);

			content = fri.getFileContent("proxyPort");
			if (content != null)
				smc.setProxyPort(content[0]);

			content = fri.getFileContent("proxyUser");
			if (content != null)
				smc.setProxyUser(content[0]);

			content = fri.getFileContent("proxyPass");
			if (content != null)
				smc.setProxyPass(content[0]);
		}

		content = fri.getFileContent("serviceaddress");
		if (content != null)
			smc.setServiceAddress(content[0]);

		isReadConfig = true;

		return isReadConfig;
	}

	/**
	 * Retries the read when the earlier one failed, so a file fixed later can still be picked up;
	 * smc is returned either way, even if empty.
	 */
	public SendMsgConfig getSendMsgConfig()
	{
		if (!isReadConfig)
		{
			try
			{
				if (!readConfig())
					System.out.println("读取配置信息错误");
			}
			catch (Exception e)
			{
				System.out.println("Reading config exception");
				e.printStackTrace();
			}
		}

		return smc;
	}

	public int postInit(String userName, String password, String content, int msgType, int msg_fmt, int tp_pid, int tp_udhi, int msg_level, String subID)
	{
		DataInputStream is = null;
		int retCode = 0;

		// Checks the shared Config.useProxy flag, not the useProxy read here; when it is not off
		// nothing is sent and 0 is returned.
		if ("off".equalsIgnoreCase(Config.useProxy))
		{
			try
			{
				is = noProxyInit(userName, password, content, msgType, msg_fmt, tp_pid, tp_udhi, msg_level, subID);

				byte[] ba = new byte[2048];
				// A readReply result of -1 leaves retCode at 0.
				if (SendMsg.readReply(is, ba) != -1)
				{
					// trim also strips the zero bytes left in the unused end of the buffer. For
					// example, HTTP/1.1 200 OK, headers, a blank line and 5 splits into the head
					// and 5; without an http proxyType the second part gives retCode 5.
					String response = new String(ba);
					if (proxyType != null && !proxyType.equals("") && proxyType.equalsIgnoreCase("http"))
						retCode = Integer.parseInt(response.split("\r\n\r\n")[0].trim());
					else
						retCode = Integer.parseInt(response.split("\r\n\r\n")[1].trim());
				}
			}
			catch (UnknownHostException e)
			{
				System.out.println("不明主机异常");
				e.printStackTrace();
				return -107;
			}
			catch (IOException e)
			{
				System.out.println("IO端口异常");
				e.printStackTrace();
				return -108;
			}
			catch (Exception e)
			{
				// Parse failures, such as a reply with no blank line or a non-numeric part, end up
				// here.
				e.printStackTrace();
				return -7;
			}
			finally
			{
				// Runs on every path, including the early returns; is is still null if the
				// connection failed.
				SendMsg.close(is);
			}
		}

		return retCode;
	}

	// Sends the message request as a raw HTTP GET over a socket and returns the response stream.
	private DataInputStream noProxyInit(String userName, String password, String content, int msgType, int msg_fmt, int tp_pid, int tp_udhi, int msg_level,
			String subID) throws UnknownHostException, IOException
	{
		String sendContent = null;

		// Message text is percent-encoded as GBK; a null returned by encodeParam is appended as
		// the text null.
		content = URLEncoder.encode(content, "GBK");
		userName = encodeParam(userName);
		password = encodeParam(password);
		// The subid parameter is sent only for a non-empty subID; the two requests are otherwise
		// identical.
		if (subID != null && !"".equals(subID))
		{
			subID = encodeParam(subID);
			sendContent = new StringBuffer("GET /sendsms1?username=").append(userName).append("&password=").append(password).append("&text=").append(content)
					.append("&msgtype=").append(msgType).append("&msg_fmt=").append(msg_fmt).append("&tp_pid=").append(tp_pid).append("&tp_udhi=")
					.append(tp_udhi).append("&msg_level=").append(msg_level).append("&subid=").append(subID).append(" HTTP/1.1").toString();
		}
		else
		{
			sendContent = new StringBuffer("GET /sendsms1?username=").append(userName).append("&password=").append(password).append("&text=").append(content)
					.append("&msgtype=").append(msgType).append("&msg_fmt=").append(msg_fmt).append("&tp_pid=").append(tp_pid).append("&tp_udhi=")
					.append(tp_udhi).append("&msg_level=").append(msg_level).append(" HTTP/1.1").toString();
		}
		// The request consists of the request line alone.
		Socket soc = new Socket(host, port);
		// Reads wait at most 5000 ms; a timeout surfaces in the caller as an IOException and
		// becomes -108.
		soc.setSoTimeout(5000);

		DataOutputStream os = new DataOutputStream(soc.getOutputStream());
		os.write(sendContent.getBytes(), 0, sendContent.getBytes().length);
		os.flush();

		// Half-closes the socket so the server sees the end of the request while the reply can
		// still be read.
		soc.shutdownOutput();

		// The socket is not closed here; closing the returned stream closes it, so the caller owns
		// it.
		return new DataInputStream(soc.getInputStream());
	}

	public int post(String userName, String password, String mobiles, String packID)
	{
		DataInputStream is = null;
		int temp = 0;

		try
		{
			// The service check comes first: 0, -6 and -4 are returned as they are, without
			// contacting the socket server.
			temp = esmsService.isSubmitSuccess(userName, password, packID);
			if (temp != 0 && temp != -6 && temp != -4)
			{
				// When Config.useProxy is not off, the service result is returned unchanged.
				if ("off".equalsIgnoreCase(Config.useProxy))
				{
					try
					{
						is = noProxyPost(userName, password, mobiles, packID);
						byte[] ba = new byte[2048];
						if (SendMsg.readReply(is, ba) != -1)
						{
							String response = new String(ba);
							// Same parsing as postInit; a NumberFormatException here is not caught
							// by the inner block and falls to the outer catch, giving -7.
							if (proxyType != null && !proxyType.equals("") && proxyType.equalsIgnoreCase("http"))
								temp = Integer.parseInt(response.split("\r\n\r\n")[0].trim());
							else
								temp = Integer.parseInt(response.split("\r\n\r\n")[1].trim());
						}
					}
					catch (UnknownHostException e)
					{
						System.out.println("不明主机异常");
						e.printStackTrace();
						return -107;
					}
					catch (IOException e)
					{
						System.out.println("IO端口异常");
						e.printStackTrace();
						return -108;
					}
					finally
					{
						SendMsg.close(is);
					}
				}

				return temp;
			}

			return temp;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -7;
		}
	}

	// Sends the recipient list for a package as a raw HTTP GET over a socket and returns the response stream.
	public DataInputStream noProxyPost(String userName, String password, String mobiles, String packID) throws UnknownHostException, IOException
	{
		String sendContent = null;

		// The recipient list is encoded whole, so any separator characters in it are
		// percent-encoded along with the numbers.
		mobiles = URLEncoder.encode(mobiles, "GBK");
		userName = encodeParam(userName);
		password = encodeParam(password);
		packID = encodeParam(packID);
		sendContent = new StringBuffer("GET /sendmobile?username=").append(userName).append("&password=").append(password).append("&to=").append(mobiles).append(
				"&packid=").append(packID).append(" HTTP/1.1").toString();

		Socket soc = new Socket(host, port);
		soc.setSoTimeout(5000);

		DataOutputStream os = new DataOutputStream(soc.getOutputStream());
		os.write(sendContent.getBytes(), 0, sendContent.getBytes().length);
		os.flush();

		soc.shutdownOutput();

		return new DataInputStream(soc.getInputStream());
	}

	/**
	 * Null passes through unchanged; otherwise GBK URL encoding applies, so a b becomes a+b and
	 * non-ASCII characters become one %XX per GBK byte.
	 */
	private static String encodeParam(String value) throws IOException
	{
		if (value == null)
			return null;
		return URLEncoder.encode(value, "GBK");
	}

}
