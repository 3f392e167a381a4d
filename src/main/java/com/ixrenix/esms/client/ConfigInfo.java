/*
 * Plain holder for an account's gateway details, filled through its protected setters by
 * Client.parseConfigInfoStr and read by callers through public getters.
 */
package com.ixrenix.esms.client;

/**
 * 短信网关的基本信息类.
 * 
 * 包括ip，可发号列表等信息
 *
 */
public class ConfigInfo {
		
		private IPInfo[] ipif;		//短信网关ip地址
		private String[] canumberStr;	//可发号列表
		private int remainFee;			//剩余话费
		private int alertFee;			//告警费用
		/**
		 * Set true for every parsed reply and false when the reply was exactly ERROR, in which
		 * case the other fields stay at their defaults.
		 */
		private boolean isUserOrPassdTrue ;	//特殊标志，指示用户名与密码是否正确，主要用于getConfigInfo方法中
		private String userBrief;		//短信网关用户简标
		
		protected void setIsUserOrPassdTrue(boolean b){
			isUserOrPassdTrue =b;
		}
		protected void setIpif(IPInfo[] ipif){
			this.ipif = ipif;
		}
		
		protected void setCanumberStr(String[] canumberStr){
			this.canumberStr = canumberStr;
		}
		
		protected void setRemainFee(int remainFee){
			this.remainFee = remainFee;
		}
		
		protected void setAlertFee(int alertFee){
			this.alertFee = alertFee;
		}
		
		protected void setUserBrief(String userBrief){
			this.userBrief = userBrief;
		}
		/**
		 * 获取用户名和密码是否正确
		 * @return				返回用户名和密码是否正确
		 */
		public boolean getIsUserOrPassdTrue (){
			return isUserOrPassdTrue ;		
		}
		
		/**
		 * 获取剩余费用.
		 * @return				返回剩余费用
		 */
		public int getRemainFee(){
			return remainFee;
		}
		
		/**
		 * 获取ip地址信息.
		 * @return				返回当前用户号的ip地址信息
		 */
		public IPInfo[] getIpif(){
			// Returns the stored array itself, so changes a caller makes to it show in this
			// object.
			return ipif;
		}
		
		/**
		 * 获取可发号列表.
		 * @return				返回当前用户号的可发号列表
		 */
		public String[] getCanumberStr(){
			return canumberStr;
		}
		
		/**
		 * 获取告警费用.
		 * @return				返回告警费用
		 */
		public int getAlertFee(){
			return alertFee;
		}
		
		/**
		 * 获取用户简称.
		 * @return				返回用户标识名简称
		 */
		public String getUserBrief(){
			return userBrief;
		}

	}
