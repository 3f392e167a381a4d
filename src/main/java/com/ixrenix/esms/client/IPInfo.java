/*
 * Holds one gateway IP address and port pair. Same-package code fills it through the protected
 * setters, and callers read it back through getIP and getPort.
 */
package com.ixrenix.esms.client;

/**
 * 短信网关的ip地址信息.
 * 
 * 由getConfigInfo返回的[ipinfo]中的每一对地址与端口组成
 *
 */
public class IPInfo {

		private String ip;				//短信网关ip地址
		private int port;				//短信网关端口
		
		protected void setIP(String ip){
			this.ip = ip;
		}
		
		protected void setPort(int port){
			this.port = port;
		}
		
		/**
		 * 获得短信网关ip地址.
		 */
		public String getIP(){
			return ip;
		}
		
		/**
		 * 获得短信网关端口.
		 */
		public int getPort(){
			return port;
		}

}
