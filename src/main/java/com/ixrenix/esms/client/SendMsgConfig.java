/*
 * Holds SMS gateway connection settings and mirrors each write into the matching static Config
 * field. Values set here are therefore what the next SendMsg reads in its constructor, while an
 * existing SendMsg keeps its own copy. Getters return only this object's values, so a change made
 * directly to Config is not seen here.
 */
package com.ixrenix.esms.client;

/**
 * Fields start as null, or 0 for the port, until their setters run; nothing here reads Config.
 */
public class SendMsgConfig
{
  private String host;
  private int port;
  private String userName; 
  private String password;
  private String useProxy;
  private String proxyType;
  private String proxyIP;
  private String proxyPort;
  private String proxyUser;
  private String proxyPass;
  private String serviceAddress;
  
  public void setHost(String host)
  {
    Config.host = host;
    this.host = host;
  }
    
  /**
   * Config keeps the port as text: 8080 becomes "8080", and SendMsg parses it back with
   * Integer.parseInt.
   */
  public void setPort(int port)
  {
    Config.port = String.valueOf(port);
    this.port = port;
  }
    
  public void setUserName(String userName)
  {
    Config.userName = userName;
    this.userName = userName;
  }
     
  public void setPassword(String password)
  {
    Config.password = password;
    this.password = password;
  }
   
  /**
   * SendMsg compares this with "on" ignoring case; any other value means a direct connection for
   * SendMsg objects created afterwards.
   */
  public void  setUseProxy(String useProxy)
  {
    Config.useProxy = useProxy;
    this.useProxy = useProxy;
  }
    
  public void setProxyType(String proxyType)
  {
    Config.proxyType = proxyType;
    this.proxyType = proxyType;
  }
    
  public void setProxyIP(String proxyIP)
  {
    Config.proxyIP = proxyIP;
    this.proxyIP = proxyIP;
  }
    
  public void setProxyPort(String proxyPort)
  {
    Config.proxyPort = proxyPort;
    this.proxyPort = proxyPort;
  }
  
  public void setProxyUser(String proxyUser)
  {
    Config.proxyUser = proxyUser;
    this.proxyUser = proxyUser;
  }
    
  public void setProxyPass(String proxyPass)
  {
    Config.proxyPass = proxyPass;
    this.proxyPass = proxyPass;
  }
  
  
  public String getHost()
  {
    return host;
  }  
  public int getPort()
  {
      return port;
  }
  public String getUserName()
  {
      return userName;
  }
  public String getPassword()
  {
    return password;
  }
  public String getUseProxy()
  {
    return useProxy;
  }
  public String getProxyType()
  {
    return proxyType;
  }
  public String getProxyIP()
  {
    return proxyIP;
  }
  public String getProxyPort()
  {
      return proxyPort;
  }
  public String getProxyUser()
  {
    return proxyUser;
  }
  public String getProxyPass()
  {
    return proxyPass;
  }
  
  public String getServiceAddress(){
	  
	  return serviceAddress;
  }

/**
 * Like the other setters, it writes Config first and then this object's copy.
 */
public void setServiceAddress(String serviceAddress) {
	Config.serviceAddress = serviceAddress;
	this.serviceAddress = serviceAddress;

}
}
