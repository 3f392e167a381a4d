/*
 * Holds the gateway settings as static fields shared by the whole program: readConfig parses one
 * XML file with xmlFileReaderSax and copies the first value of each named element into the fields.
 * The file comes from the static file field when it is set, otherwise from path, so callers choose
 * the source before calling readConfig. Client runs readConfig in its constructors, and
 * EsmsServiceServiceLocator reads serviceAddress afterwards, so each new locator sees whatever the
 * latest read stored.
 */
package com.ixrenix.esms.client;

import com.ixrenix.smap.configapi.fileReaderInterface;
import com.ixrenix.smap.configapi.xmlFileReaderSax;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 配置文件类.
 * 
 * 经过readConfig方法读取，就可以通过下列的静态成员（即为本类的成员）读取配置项了.
 *
 */
class Config {
	//配置文件
	public static File file = null;						//xml配置文件对象
	/**
	 * Relative, so it resolves against the process working directory.
	 */
	public static String path="./sendmsgconfig.xml";	//sendmsgconfig.xml配置文件路径
	
	//提交信息
	public static String host;			//网关ip地址
	public static String port;			//网关端口
	public static String userName;		//用户名
	public static String password;		//密码
	
	//代理设置
	public static String useProxy;		//是否用代理
	public static String proxyType;		//代理类型
	public static String proxyIP;  		//代理IP地址
	public static String proxyPort;		//代理端口
	public static String proxyUser;		//proxyUser	代理用户
	public static String proxyPass;		//proxyPass	代理密码
	
	//查询信息
	public static String serviceAddress;//查询的网关地址

	/**
	 * 读取xml配置文件的各项配置选项，并保存在本类的各个静态字段中.
	 * 
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public static void readConfig() throws FileNotFoundException, SAXException, ParserConfigurationException, FactoryConfigurationError{
		fileReaderInterface fileReader;
		if(file!=null){
			fileReader = new xmlFileReaderSax(file);	//使用xml文件类读取xml类设定的文件
		}else{
			fileReader = new xmlFileReaderSax(path);	//使用文件路径读取xml文件
		}
		
		// Each key keeps only element 0 of the returned array; any further values for the same key
		// are ignored.
		String[] content;
		content = fileReader.getFileContent("host");  			//短信网关ip地址
		host=content[0];
		content = fileReader.getFileContent("port");			//短信网关端口号
		port=content[0];
		content = fileReader.getFileContent("username");		//用户名
		userName=content[0];
		content = fileReader.getFileContent("password");		//密码
		password=content[0];
		
		content = fileReader.getFileContent("useProxy");		//是否用代理
		useProxy=content[0];
		content = fileReader.getFileContent("proxyType");		//代理类型
		proxyType=content[0];
		content = fileReader.getFileContent("proxyIP");  		//代理IP地址
		proxyIP=content[0];
		content = fileReader.getFileContent("proxyPort");		//代理端口
		proxyPort=content[0];
		content = fileReader.getFileContent("proxyUser");		//代理用户
		proxyUser=content[0];
		content = fileReader.getFileContent("proxyPass");		//代理密码
		proxyPass=content[0];
		
		content = fileReader.getFileContent("serviceaddress");  //查询的网关地址
		serviceAddress=content[0];
	}
}
