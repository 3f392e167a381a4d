/*
 * Sends a short message to an SMS gateway as an HTTP GET to /sendsms and turns the gateway's reply
 * into an integer result. The request can go over a direct socket, through an HTTP proxy or
 * through a SOCKS proxy. The constructor copies the settings from the static Config fields. The
 * public sendMsg overloads check the text length and the recipient list, then pass fixed or
 * caller-chosen message parameters to a private sendMsg, which picks a transport via doProxy,
 * reads the reply with readReply and parses it. Local checks return 2, -101 or -11, and any
 * failure while sending returns -1.
 */
package com.ixrenix.esms.client;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Properties;

import zyh.net.SocksSocket;
import zyh.net.SocksSocketImplFactory;

/**
 * Holds one snapshot of the settings, taken at construction; a later change to Config does not
 * reach an existing instance.
 */
class SendMsg
{

    private String host;
    private int port;
    private String userName;
    private String password;
    private String useProxy;
    /**
     * Only "http", in any case, selects the HTTP proxy; when the proxy is on, every other value,
     * including null or empty, selects SOCKS. This and the other proxy fields stay null unless
     * useProxy was "on" at construction.
     */
    private String proxyType;
    private String proxyIP;
    /**
     * Kept as text: socketProxy parses it, and httpProxy puts it into a system property as is.
     */
    private String proxyPort;
    private String proxyUser;
    private String proxyPass;
    private String serviceAddress;
    /**
     * Replaced by a new object on each getSendMsgConfig call.
     */
    private SendMsgConfig smc = null;

    public SendMsg()
    {
        readConfig();
    }

    /**
     * Builds a new SendMsgConfig from this instance's values. Its setters also write the static
     * Config fields, so this call pushes these values back into Config, including null proxy
     * fields when the proxy was off.
     */
    public SendMsgConfig getSendMsgConfig()
    {
        smc = new SendMsgConfig();
        smc.setHost(host);
        smc.setPassword(password);
        smc.setPort(port);
        smc.setProxyIP(proxyIP);
        smc.setProxyPass(proxyPass);
        smc.setProxyPort(proxyPort);
        smc.setProxyType(proxyType);
        smc.setProxyUser(proxyUser);
        smc.setServiceAddress(serviceAddress);
        smc.setUseProxy(useProxy);
        smc.setUserName(userName);
        return smc;
    }

    /**
     * Short-message path: text of at most 70 chars is sent as msgtype 1 with tp_pid 0, tp_udhi 0
     * and msg_fmt 15. Length is checked before recipients, so a 71-char text to an empty mobile
     * string returns 2, not -101. The userName and password arguments go on the wire, not the
     * configured ones.
     */
    public int sendMsg(String userName, String password, String mobile, String content)
    {
        if(content.length() > 70)
        {
            System.out.println("error:message too long!");
            return 2;
        }
        // Result 1 (no recipients) maps to -101, and 2 (over 100 recipients) maps to -11.
        int result = checkMobileNum(mobile);
        if(result ==1)
            return -101;
        if(result ==2)
            return -11;
        return sendMsg(userName, password, mobile, content, 1, 0, 0, 15);
    }

    /**
     * Long-message path: up to 280 chars, sent as msgtype 2 with the caller's tp_pid, tp_udhi and
     * msg_fmt. Recipients are checked first here, so an empty mobile string with 300 chars returns
     * -101.
     */
    public int sendMsg(String userName, String password, String mobile, String content, int msgformat, int nTpPid, int TpUdhi)
    {
        int result = checkMobileNum(mobile);
        if(result ==1)
            return -101;
        if(result ==2)
            return -11;     
        if (content.length() > 280)
        {
            System.out.println("error:message too long!");
            return 2;
        } else
        {
            // The private method takes msgtype before nTpPid, TpUdhi and msgformat, so the
            // constant 2 goes in front and msgformat moves to the last slot.
            return sendMsg(userName, password, mobile, content, 2, nTpPid, TpUdhi, msgformat);
        }
    }

    
    /**
     * Same as the four-argument form but also sends a subid; recipients are checked before length.
     */
    public int sendMsg(String userName, String password, String mobile, String content, String subID)
    {
        int result = checkMobileNum(mobile);
        if(result ==1)
            return -101;
        if(result ==2)
            return -11;
        if (content.length() > 70)
        {
            System.out.println("error:message too long!");
            return 2;
        }
        return sendMsg(userName, password, mobile, content, 1, 0, 0, 15, subID);
    }

    /**
     * Long-message form with subid; it has the same limits and codes as the seven-argument
     * overload.
     */
    public int sendMsg(String userName, String password, String mobile, String content, int msgformat, int nTpPid, int TpUdhi, String subID)
    {
        int result = checkMobileNum(mobile);
        if(result ==1)
            return -101;
        if(result ==2)
            return -11;
        if (content.length() > 280)
        {
            System.out.println("error:message too long!");
            return 2;
        } else
        {
            return sendMsg(userName, password, mobile, content, 2, nTpPid, TpUdhi, msgformat, subID);
        }
    }
    
    /**
     * Performs one request and parses the reply. retCode stays -1 when the request, the read or
     * the parse throws, including when doProxy hands back a null stream.
     */
    private int sendMsg(String userName, String password, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat)
    {
        int retCode = -1;
        SocksSocket soc = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        try
        {
            is = doProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat);
            // readReply cuts replies longer than 2048 bytes at that size.
            byte buffer[] = new byte[2048];
            // Example: a raw reply "HTTP/1.1 200 OK\r\n\r\n0" splits into the header piece and
            // "0", which gives 0. Through the HTTP proxy, the body "0" alone is piece 0. A
            // non-numeric piece throws, and the result stays -1.
            if(readReply(is, buffer) != -1)
            {
                // Decoded with the platform default charset. Unused buffer bytes become NUL
                // characters, and trim() removes them from the parsed piece.
                String response = new String(buffer);
                // the HTTP proxy returns only the body; raw sockets return headers followed by the body
                if(proxyType != null && !proxyType.equals("") && proxyType.equalsIgnoreCase("http"))
                    retCode = Integer.parseInt(response.split("\r\n\r\n")[0].trim());
                else
                    retCode = Integer.parseInt(response.split("\r\n\r\n")[1].trim());
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            // soc and os are still null here because doProxy receives copies of the references. On
            // the direct and SOCKS paths, closing is also closes its socket.
            try
            {
                if(os != null)
                    os.close();
                if(is != null)
                    is.close();
                if(soc != null)
                    soc.close();
            }            
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
        return retCode;
    }
    
    /**
     * Same as the eight-argument private sendMsg, except that subID is passed through to the
     * request.
     */
    private int sendMsg(String userName, String password, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat, String subID)
    {
        int retCode = -1;
        SocksSocket soc = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        try
        {
            is = doProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat,subID);
            byte buffer[] = new byte[2048];
            if(readReply(is, buffer) != -1)
            {
                String response = new String(buffer);
                // the HTTP proxy returns only the body; raw sockets return headers followed by the body
                if(proxyType != null && !proxyType.equals("") && proxyType.equalsIgnoreCase("http"))
                    retCode = Integer.parseInt(response.split("\r\n\r\n")[0].trim());
                else
                    retCode = Integer.parseInt(response.split("\r\n\r\n")[1].trim());
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            try
            {
                if(os != null)
                    os.close();
                if(is != null)
                    is.close();
                if(soc != null)
                    soc.close();
            }            
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
        return retCode;
    }

    /**
     * Proxy on with type "http" uses URLConnection, proxy on with any other type uses SOCKS, and
     * otherwise a plain socket is used. The returned stream is null when the chosen path failed,
     * because every caller passes is as null.
     */
    private DataInputStream doProxy(String userName, String password, Socket soc, DataInputStream is, DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat)
    {
        try
        {
            if(useProxy.equalsIgnoreCase("on"))
            {
                if(proxyType != null && !proxyType.equals("") && useProxy.equalsIgnoreCase("on") && proxyType.equalsIgnoreCase("http"))
                    is = httpProxy(userName, password, is, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat);
                else
                    is = socketProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat);
            } else
            {
                is = noProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat);
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return is;
    }

    /**
     * Subid twin of the doProxy above, with the same selection.
     */
    private DataInputStream doProxy(String userName, String password, Socket soc, DataInputStream is, DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat, String subID)
    {
        try
        {
            if(useProxy.equalsIgnoreCase("on"))
            {
                if(proxyType != null && !proxyType.equals("") && useProxy.equalsIgnoreCase("on") && proxyType.equalsIgnoreCase("http"))
                    is = httpProxy(userName, password, is, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat, subID);
                else
                    is = socketProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat, subID);
            } else
            {
                is = noProxy(userName, password, soc, is, os, destid, msgcontent, msgtype, nTpPid, TpUdhi, msgformat, subID);
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return is;
    }

    /**
     * Writes the request line straight to host:port. Only the text, the recipients, the user name
     * and the password are GBK percent-encoded; the integer parameters go in as decimal text. A
     * failure closes the socket and returns the incoming is, which is null.
     */
    private DataInputStream noProxy(String userName, String password, Socket soc, DataInputStream is, DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat)
    {
        try
        {
            soc = new Socket(host, port);
            // Reads wait at most 5000 ms; a timeout in readReply ends in the caller's catch with
            // -1.
            soc.setSoTimeout(5000);
            os = new DataOutputStream(soc.getOutputStream());
            // For example, a space becomes "+", and each character outside the unreserved ASCII
            // set becomes its GBK bytes as %XX pairs.
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            // The request is the bare request line, with no line terminator and no headers;
            // shutdownOutput below marks where the request ends.
            String content = "GET /sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat + " HTTP/1.1";
            os.write(content.getBytes(), 0, content.getBytes().length);
            os.flush();
            // Half-closes the socket: the gateway reads end-of-stream, while the input side stays
            // open for the reply.
            soc.shutdownOutput();
            is = new DataInputStream(soc.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	close(soc);
        }
        return is;
    }

    /**
     * Same as the noProxy above, plus a GBK-encoded subid; a null subID is sent as the text
     * "null".
     */
    private DataInputStream noProxy(String userName, String password, Socket soc, DataInputStream is, DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat, String subID)
    {
        try
        {
            soc = new Socket(host, port);
            soc.setSoTimeout(5000);
            os = new DataOutputStream(soc.getOutputStream());
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            subID = encodeParam(subID);
            String content = "GET /sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat + "&subid=" + subID + " HTTP/1.1";
            os.write(content.getBytes(), 0, content.getBytes().length);
            os.flush();
            soc.shutdownOutput();
            is = new DataInputStream(soc.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	close(soc);
        }
        return is;
    }

    /**
     * Sets proxySet, proxyHost and proxyPort as JVM-wide system properties. They stay set after
     * the call and are visible to the whole process. The full URL carries the gateway host and
     * port, and URLConnection supplies the request framing.
     */
    private DataInputStream httpProxy(String userName, String password, DataInputStream is, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat)
    {
        try
        {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost", proxyIP);
            System.getProperties().put("proxyPort", proxyPort);
            // A null proxyUser or proxyPass becomes the text "null" here; the pair is then
            // Base64-encoded using the default charset for a Basic credential.
            String authString = proxyUser + ":" + proxyPass;
            String auth = Base64.getEncoder().encodeToString(authString.getBytes());
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            String curladdr = "http://" + host + ":" + port + "/sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat;
            URL curl = new URL(curladdr);
            URLConnection cconn = curl.openConnection();
            // getInputStream below sends the request, so the header must be set before it. A
            // connection failure throws, and the method returns null.
            cconn.setRequestProperty("Proxy-Authorization", "Basic " + auth);
            is = new DataInputStream(cconn.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return is;
    }

    /**
     * Subid twin of the httpProxy above.
     */
    private DataInputStream httpProxy(String userName, String password, DataInputStream is, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat, String subID)
    {
        try
        {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost", proxyIP);
            System.getProperties().put("proxyPort", proxyPort);
            String authString = proxyUser + ":" + proxyPass;
            String auth = Base64.getEncoder().encodeToString(authString.getBytes());
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            subID = encodeParam(subID);
            String curladdr = "http://" + host + ":" + port + "/sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat + "&subid=" + subID;
            URL curl = new URL(curladdr);
            URLConnection cconn = curl.openConnection();
            cconn.setRequestProperty("Proxy-Authorization", "Basic " + auth);
            is = new DataInputStream(cconn.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return is;
    }


    /**
     * Connects through a SOCKS proxy at proxyIP:proxyPort, handing proxyUser and proxyPass to the
     * library as the USER and PASSWD properties. Unlike noProxy, the request ends with a blank
     * line and the output side stays open. readReply then waits until the gateway closes the
     * connection, the buffer fills or the 5 s timeout hits.
     */
    private DataInputStream socketProxy(String userName, String password, Socket soc, DataInputStream is,  DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat)
    {
        try
        {
            Properties properties = new Properties();
            properties.put("USER", proxyUser);
            properties.put("PASSWD", proxyPass);
            // A non-numeric proxyPort throws NumberFormatException here, and the outer catch turns
            // it into a null return.
            SocksSocketImplFactory factory = new SocksSocketImplFactory(proxyIP, Integer.parseInt(proxyPort), properties);
            SocksSocket.setSocketImplFactory(factory);
            try
            {
                soc = new SocksSocket(host, port);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            // If construction failed above, soc is still null; this call then throws into the
            // outer catch, where close(null) does nothing.
            soc.setSoTimeout(5000);
            os = new DataOutputStream(soc.getOutputStream());
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            String content = "GET /sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat + " HTTP/1.1\r\n\r\n";
            os.write(content.getBytes(), 0, content.getBytes().length);
            os.flush();
            is = new DataInputStream(soc.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	close(soc);
            System.out.println("Exception:" + e.getMessage());
        }
        return is;
    }

    /**
     * Subid twin of the socketProxy above.
     */
    private DataInputStream socketProxy(String userName, String password, Socket soc, DataInputStream is, DataOutputStream os, String destid, String msgcontent, int msgtype, int nTpPid, int TpUdhi, int msgformat, String subID)
    {
        try
        {
            Properties properties = new Properties();
            properties.put("USER", proxyUser);
            properties.put("PASSWD", proxyPass);
            SocksSocketImplFactory factory = new SocksSocketImplFactory(proxyIP, Integer.parseInt(proxyPort), properties);
            SocksSocket.setSocketImplFactory(factory);
            try
            {
                soc = new SocksSocket(host, port);
            }
            catch(Exception e)
            {
        	   e.printStackTrace();
            }
            soc.setSoTimeout(5000);
            os = new DataOutputStream(soc.getOutputStream());
            msgcontent = URLEncoder.encode(msgcontent, "GBK");
            destid = URLEncoder.encode(destid, "GBK");
            userName = encodeParam(userName);
            password = encodeParam(password);
            subID = encodeParam(subID);
            String content = "GET /sendsms?username=" + userName + "&password=" + password + "&to=" + destid + "&text=" + msgcontent + "&msgtype=" + msgtype + "&tp_pid=" + nTpPid + "&tp_udhi=" + TpUdhi + "&msg_fmt=" + msgformat + "&subid=" + subID + " HTTP/1.1\r\n\r\n";
            os.write(content.getBytes(), 0, content.getBytes().length);
            os.flush();
            is = new DataInputStream(soc.getInputStream());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	close(soc);
        	System.out.println("Exception:" + e.getMessage());
        }
        return is;
    }

    // reads until the gateway closes the connection or the buffer is full; -1 when nothing came
    static int readReply(DataInputStream is, byte buffer[]) throws IOException
    {
        int length = 0;
        int n;
        // Example: chunks of 100 and 20 bytes followed by end of stream give 120. A stream that
        // ends at once gives -1. A full buffer stops at 2048 without waiting for more. A null
        // stream throws to the caller.
        while(length < buffer.length && (n = is.read(buffer, length, buffer.length - length)) != -1)
            length += n;
        return length == 0 ? -1 : length;
    }

    // closes a socket whose request failed, or a reply stream and so its socket
    static void close(Closeable closeable)
    {
        try
        {
            // Errors from close are only printed, so cleanup never throws to the caller.
            if(closeable != null)
                closeable.close();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        // String.valueOf turns null into "null", so a missing value is sent as that text instead
        // of throwing; "a b" becomes "a+b".
        return URLEncoder.encode(String.valueOf(value), "GBK");
    }

    // 0: valid, 1: no numbers, 2: more than 100 space-separated numbers
    private int checkMobileNum(String mobile)
    {
    	if(mobile.equals(""))
    		return 1;
    	
    	// split drops trailing empty strings. " " gives an empty array and returns 1 below, while
    	// "a  b" gives three entries, and the empty one is counted.
    	String mobiles[] = mobile.split(" ");
    	if(mobiles==null)
    	{
    		return 1;
    	}
    	// Exactly 100 numbers pass; 101 return 2.
    	if(mobiles.length>100)
    	{
    		return 2;
    	}
    	if(mobiles.length <= 0)
    		return 1;
    	
    		return 0;
    }

    /**
     * Copies the static Config values. A non-numeric Config.port throws NumberFormatException out
     * of the constructor, and so does a null useProxy, with NullPointerException.
     */
    private void readConfig()
    {
        host = Config.host;
        port = Integer.parseInt(Config.port);
        userName = Config.userName;
        password = Config.password;
        useProxy = Config.useProxy;
        serviceAddress = Config.serviceAddress;
        // Proxy settings load only when the proxy is on; otherwise those fields stay null.
        if(useProxy.equalsIgnoreCase("on"))
        {
            proxyType = Config.proxyType;
            proxyUser = Config.proxyUser;
            proxyPass = Config.proxyPass;
            proxyPort = Config.proxyPort;
            proxyIP = Config.proxyIP;
        }
    }


}
