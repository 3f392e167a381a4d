/*
 * Wraps an SMS gateway behind one object: sending goes through a SendMsg instance, while balance,
 * account info, password change and incoming-message queries go through an EsmsService SOAP stub
 * obtained from EsmsServiceServiceLocator. Each constructor first loads the static Config and then
 * builds both handles. Config read errors caught in init are only recorded in configSuc, which
 * later forces post to return -1. Query replies are tagged text of the form [name]value[name!],
 * turned into ConfigInfo or MOMsg objects by the private parse methods. Records in a multi-record
 * reply are separated by four pipe characters.
 */
package com.ixrenix.esms.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Client {
	/**
	 * Stays null when the locator throws in a constructor or returns null; the query methods then
	 * fail inside their try blocks and return their error value (-100 for numbers, null for
	 * objects).
	 */
	private EsmsService esmsService=null;
	private SendMsg sendMsg=null;
	private PostMsg postMsg=null;
	
	/**
	 * 0 until init catches a config read error, then -1; post checks it after mapping the send
	 * result, so -1 here wins over any gateway code, success included.
	 */
	private int configSuc = 0;
	
	/**
	 * 初始化Client程序.
	 */
	public Client(){
		// init must run before the locator is created, because the locator copies
		// Config.serviceAddress into a final field when it is constructed.
		init();
		
		sendMsg = new SendMsg();				//初始化发送短信句柄
        try {
            EsmsServiceServiceLocator essl = new EsmsServiceServiceLocator();
            esmsService = essl.getEsmsService();			//初始化查询短信句柄
		} catch (Exception e) {
			// A failed lookup is only printed; the Client is still built, with esmsService left
			// null.
			e.printStackTrace();
		}
	}
	public Client(String sendConfigFilePath){
		// Config fields are static, so this path stays set for every later Client; it is used only
		// while Config.file is null, since readConfig checks file first.
		Config.path = sendConfigFilePath;
		
		init();
		
		sendMsg = new SendMsg();				//初始化发送短信句柄
        try {
            EsmsServiceServiceLocator essl = new EsmsServiceServiceLocator();
            esmsService = essl.getEsmsService();			//初始化查询短信句柄
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Client(File file){
		// Config.file is static and takes precedence over Config.path in readConfig; nothing here
		// resets it, so later Clients built from a path still read this file.
		Config.file = file;
		
		init();
		
		sendMsg = new SendMsg();				//初始化发送短信句柄
        try {
            EsmsServiceServiceLocator essl = new EsmsServiceServiceLocator();
            esmsService = essl.getEsmsService();			//初始化查询短信句柄
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化程序.<br>
	 * 读取配置文件，失败时记录配置错误.
	 */
	private void init(){
		// Only these four types are caught; any other exception from readConfig propagates out of
		// the constructor.
		try {
			Config.readConfig();			//读取配置文件
		} catch (FileNotFoundException e) {
			configSuc =-1;
			System.out.println("读取配置文件失败,没找到配置文件!");
			e.printStackTrace();
		} catch (SAXException e) {
			configSuc =-1;
			System.out.println("读取配置文件失败,SAXException!");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			configSuc =-1;
			System.out.println("读取配置文件失败,ParserConfigurationException!");
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			configSuc =-1;
			System.out.println("读取配置文件失败,FactoryConfigurationError!");
			e.printStackTrace();
		}
		
	}
	/**
	 * 获取发送配置
	 * 
	 */
	public SendMsgConfig getSendMsgConfig(){
		return sendMsg.getSendMsgConfig();
	}
	
	
	/**
	 * 将短信内容提交网关
	 * @param userName		用户名	
	 * @param password		密码
	 * @param mobile		单个或者多个手机号，不同的手机号之间以逗号分隔
	 * @param content		短信内容
	 * @return				返回
	 * <li>0  成功 </>
	 * <li>-1 短信数量错误或者读取配置文件失败 </>
	 * <li>-5 连接超时 </>
	 * <li>-7 错误的HTTP请求 </>
	 * <li>-6 用户名或者密码错误 </>
	 * <li>-101 余额不足 </>
	 * <li>-11 当前IP不是白名单的IP </>
	 */
	public int post(String userName, String password, String mobile, String content){
		// SendMsg codes are remapped to the documented client codes: for example 2 becomes -5 and
		// 99 becomes -6, while -101 and -11 pass through unchanged and any code not listed becomes
		// -7.
		int result = sendMsg.sendMsg(userName, password, mobile, content);//发送短信
		int re = 0;
		if(result == 0){
			re = 0;
		}
		else if(result==1){
			re =-1;
		}else if(result==2){
			re =-5;
		}else if(result==99){
			re =-6;
		}else if(result==-101){
			re =-101;
		}else if(result==-11){
			re =-11;
		}else{	
			re = -7;
		}
		
		// Checked after the mapping, so a failed config read reports -1 even when the send
		// returned 0.
		if(this.configSuc == -1){
			re = -1;
		}
		return re;
	}
	
	/**
	 * 将短信内容提交网关
	 * @param userName		用户名	
	 * @param password		密码
	 * @param mobile		单个或者多个手机号，不同的手机号之间以逗号分隔
	 * @param content		短信内容
	 * @param subID			子号码
	 * @return				返回
	 * <li>0  成功 </>
	 * <li>-1 短信数量错误或者读取配置文件失败 </>
	 * <li>-5 连接超时 </>
	 * <li>-7 错误的HTTP请求 </>
	 * <li>-6 用户名或者密码错误 </>
	 * <li>-101 余额不足 </>
	 * <li>-11 当前IP不是白名单的IP </>
	 */
	public int post(String userName, String password, String mobile, String content, String subID){
		// Same code mapping and config override as the four-argument post; subID is simply passed
		// on as well.
		int result = sendMsg.sendMsg(userName, password, mobile, content,subID);
		int re = 0;
		if(result == 0){
			re = 0;
		}
		else if(result==1){
			re =-1;
		}else if(result==2){
			re =-5;
		}else if(result==99){
			re =-6;
		}else if(result==-101){
			re =-101;
		}else if(result==-11){
			re =-11;
		}else{	
			re = -7;
		}
		
		if(this.configSuc == -1){
			re = -1;
		}
		return re;
	}
	
	
	
	/**
	 * 获取余额.
	 * @param userName		用户名
	 * @param password		密码
	 * @return				返回当前用户的余额.如果返回负数，则表示非法用户或者错误.<br>
	 * <li>-6	用户名或者密码不正确</>
	 * <li>-100	异常</>
	 * 
	 */
	public int getRemainFee(String userName, String password) {
		int re=0;
		try {
			// Worked cases: a reply of "1200" returns 1200, ERROR in any letter case returns -6,
			// and a non-numeric reply, a null reply or a null stub throws inside the try and
			// returns -100.
			String result = esmsService.getRemainFee(userName, password);
			if (result.equalsIgnoreCase("ERROR")) {
				re=-6;
			}else if(result.equalsIgnoreCase("EXCEPTION")) {
				re=-100;
			}else {
				re = Integer.parseInt(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			re=-100;
		}
		
		return re;
	}

	/**
	 * 获取用户信息如ip,可发号列表,余额,告警金额,用户简称.
	 * @param userName		用户名
	 * @param password		密码
	 * @return				返回类ConfigInfo
	 * 
	 */
	public ConfigInfo getConfigInfo(String userName, String password) {
		ConfigInfo cfif =null;
        try {
            // Any exception, whether from the remote call or from parsing the tagged reply, is
            // printed and yields null; a null reply also yields null.
            String result = esmsService.getConfigInfo(userName, password);
            cfif = parseConfigInfoStr(result);
    	} catch (Exception e) {
        	e.printStackTrace();
    	} 
    	
    	return cfif;
    }

	/**
	 * 修改用户密码.
	 * @param userName			用户名
	 * @param oldPassword		原密码
	 * @param newPassword		新密码
	 * @return					返回
	 * <li>0 	成功</>
	 * <li>-6 	用户名或者密码错误</>
	 * <li>-8   新密码不符合规则</>
	 * <li>-100 异常，修改失败</>
	 */    
    public int modifyPassword(String userName, String oldPassword, String newPassword) {
       	int re=0;
        try {
            // Server codes 0, -1 and -2 map to 0, -6 and -8; every other code and any exception
            // give -100.
            int result = esmsService.modifyPassword(userName, oldPassword, newPassword);
            if(result == 0){
            	re=0;	    						//成功
        	}else if(result == -1){      			//用户名或者密码错误
        		re=-6;
    		}else if(result == -2){					//新密码不符合规则
    			re=-8;
        	}else{ 									//未知错误
        		re=-100;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		re=-100;    								//修改失败
    	} 
    	
    	return re;
    }

	/**
	 * 获取上行短信数据.
	 * @param userName		用户名
	 * @param password		密码
	 * @return				上行短信数据参照<b>MOMsg</b>
	 */
    public MOMsg[] getMOMessage(String userName, String password) {
        MOMsg[] mm=null;
		try {
			// Returns null when the call throws, the reply is null or the reply is exactly ERROR.
			String result = esmsService.getMOMessage(userName, password);
			mm = parseMOMsgStr(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return mm;
    }
    
    
    /**
     * parse上行短信的返回信息
     * 
     * @param momsgstr 		上行短信的返回信
     * @return 				返回由MOMsg集合组成的数组
     */
    private MOMsg[] parseMOMsgStr(String momsgstr){
    	if(momsgstr==null){
    		return null;
    	}
    	if("ERROR".equals(momsgstr)){
    		return null;
    	}
    	// The four pipes are escaped because | is a regex metacharacter; an empty reply still
    	// splits into one element and so yields one MOMsg with default fields.
    	String[] temp = momsgstr.split("\\|\\|\\|\\|");
    	MOMsg[] mm = new MOMsg[temp.length];
    	for(int i=0;i<mm.length;i++){
    		mm[i] = new MOMsg();
    		// Each record starts with the credential flag true; fields whose opening tag is absent
    		// keep their defaults (0 or null).
    		mm[i].setIsUserOrPassdTrue(true);
    		if(momsgstr.equals("ERROR")){
    			mm[i].setIsUserOrPassdTrue(false);
    			break;
    		}
	        int pos=-1;
	        // Each value lies between [tag] and [tag!]; for example "[id]7[id!]" gives id 7. If
	        // the closing tag is missing, or the id is not numeric, an exception is thrown and
	        // getMOMessage returns null.
	        if((pos=temp[i].indexOf("[id]"))!=-1){
	        	mm[i].setId(Integer.parseInt(temp[i].substring(pos+"[id]".length(),temp[i].indexOf("[id!]"))));
	        }
	        if((pos=temp[i].indexOf("[srcterminalid]"))!=-1){
	        	mm[i].setSrcterminalid(temp[i].substring(pos+"[srcterminalid]".length(),temp[i].indexOf("[srcterminalid!]")));
	        }        
	        if((pos=temp[i].indexOf("[msgcontent]"))!=-1){
	        	mm[i].setMsgcontent(temp[i].substring(pos+"[msgcontent]".length(),temp[i].indexOf("[msgcontent!]")));
	        }
	        if((pos=temp[i].indexOf("[destid]"))!=-1){
	        	mm[i].setDestid(temp[i].substring(pos+"[destid]".length(),temp[i].indexOf("[destid!]")));
	        }
	        if((pos=temp[i].indexOf("[receivetime]"))!=-1){
	        	mm[i].setReceivetime(temp[i].substring(pos+"[receivetime]".length(),temp[i].indexOf("[receivetime!]")));
	        }
    	}        
		
    	return mm;
    }

    /**
     * 将信息转成ConfigInfo结构的信息
     * @param configstr			配置信息
     * @return 					返回ConfigInfo
     */
    private ConfigInfo parseConfigInfoStr(String configstr){
    	if(configstr==null){
    		return null;
    	}
    	
    	ConfigInfo cfif = new ConfigInfo();
    	// An exact ERROR reply clears the flag but still returns a ConfigInfo; it contains no
    	// tags, so every other field stays at its default.
    	cfif.setIsUserOrPassdTrue(true);
    	if(configstr.equals("ERROR")){
			cfif.setIsUserOrPassdTrue(false);
		}
        int pos=-1;
        if((pos=configstr.indexOf("[ipinfo]"))!=-1){
              String value = configstr.substring(pos+"[ipinfo]".length(),configstr.indexOf("[ipinfo!]"));
              // The ip list alternates address and port and its length is halved, so "a,80,b,81"
              // yields two IPInfo entries and an odd trailing item is ignored; a non-numeric port
              // throws and getConfigInfo returns null.
              String[] temp = value.split(",");
              IPInfo[] ipinfo = new IPInfo[temp.length/2];
              for(int i=0,j=0;i<ipinfo.length;i++){
            	  ipinfo[i] = new IPInfo();
            	  ipinfo[i].setIP(temp[j]);j++;
            	  ipinfo[i].setPort(Integer.parseInt(temp[j]));j++;
              }
              cfif.setIpif(ipinfo);
        }
        if((pos=configstr.indexOf("[canumber]"))!=-1){
              String value = configstr.substring(pos+"[canumber]".length(),configstr.indexOf("[canumber!]"));
              cfif.setCanumberStr(value.split(","));
        }
        if((pos=configstr.indexOf("[remainfee]"))!=-1){
              String value = configstr.substring(pos+"[remainfee]".length(),configstr.indexOf("[remainfee!]"));
              // remainfee and alertfee must be integers; otherwise parseInt throws and
              // getConfigInfo returns null.
              cfif.setRemainFee(Integer.parseInt(value));
        }
        if((pos=configstr.indexOf("[alertfee]"))!=-1){
            String value = configstr.substring(pos+"[alertfee]".length(),configstr.indexOf("[alertfee!]"));
            cfif.setAlertFee(Integer.parseInt(value));
        }
        if((pos=configstr.indexOf("[userbrief]"))!=-1){
            String value = configstr.substring(pos+"[userbrief]".length(),configstr.indexOf("[userbrief!]"));
            cfif.setUserBrief(value);
        }
        
    	return cfif;
    }
    
    /**
     * Turns a four-pipe-separated list of [sn3], [mobile], [state] and [submittime] records into a
     * raw ArrayList of FailStateMsg, one per record in reply order; null input gives null.
     */
    private ArrayList failStateMsg2List(String failStateStr){
    	if(failStateStr==null){
    		return null;
    	}
    	
    	ArrayList msgList = new ArrayList();
    	
    	String[] temp = failStateStr.split("\\|\\|\\|\\|");
    	FailStateMsg[] failStates = new FailStateMsg[temp.length];
    	for (int i = 0; i < failStates.length; i++) {
    		failStates[i] = new FailStateMsg();
    		int pos=-1;
    		if((pos=temp[i].indexOf("[sn3]"))!=-1){
    			failStates[i].setSn3(temp[i].substring(pos+"[sn3]".length(),temp[i].indexOf("[sn3!]")));
    		}
    		if((pos=temp[i].indexOf("[mobile]"))!=-1){
    			failStates[i].setMobile(temp[i].substring(pos+"[mobile]".length(),temp[i].indexOf("[mobile!]")));
    		}
    		if((pos=temp[i].indexOf("[state]"))!=-1){
    			failStates[i].setState(temp[i].substring(pos+"[state]".length(),temp[i].indexOf("[state!]")));
    		}
    		if((pos=temp[i].indexOf("[submittime]"))!=-1){
    			failStates[i].setSubmitTime(temp[i].substring(pos+"[submittime]".length(),temp[i].indexOf("[submittime!]")));
    		}
    		msgList.add(failStates[i]);
    	}
    	
    	return msgList;
    }
    
}
