/*
 * Data holder for one incoming message parsed by Client.parseMOMsgStr from a record tagged with
 * [id], [srcterminalid], [msgcontent], [destid] and [receivetime]; fields whose tag is absent from
 * the record stay 0 or null.
 */
package com.ixrenix.esms.client;

/**
 * 上行短信信息.
 * 
 *
 */
public class MOMsg {

		private int id;					//作为记录的一个ID
		private String srcterminalid;	//短信网关平台的子号码
		private String msgcontent;		//发送的内容
		private String destid;			//发到网关平台的号码
		private String receivetime;		//短信接收时间
		/**
		 * Set true for every record Client builds; an exact ERROR reply yields no MOMsg objects at
		 * all.
		 */
		private boolean isUserOrPassdTrue;//特殊标志，指示用户名与密码是否正确，主要用于getMOMessage方法中
		
		protected void setId(int id){
			this.id = id;
		}
		protected void setSrcterminalid(String srcterminalid){
			this.srcterminalid = srcterminalid;
		}
		
		protected void setMsgcontent(String msgcontent){
			this.msgcontent = msgcontent;
		}
		
		protected void setDestid(String destid){
			this.destid = destid;
		}
		
		protected void setReceivetime(String receivetime){
			this.receivetime = receivetime;
		}
		
		protected void setIsUserOrPassdTrue(boolean isUserOrPassdTrue){
			this.isUserOrPassdTrue = isUserOrPassdTrue;
		}
		
		/**
		 * 获得作为记录的一个ID.
		 */
		public int getId(){
			return id;		
		}
		
		/**
		 * 获得发送的子号码.
		 */
		public String getSrcterminalid(){		
			return srcterminalid;
		}
		
		/**
		 * 获得发送的内容.
		 */
		public String getMsgcontent(){			
			return msgcontent;
		}
		
		/**
		 * 获得发到网关平台的号码.
		 */
		public String getDestid(){
			return destid;
		}
		
		/**
		 * 获得短信接收时间.
		 */
		public String getReceivetime(){
			return receivetime;
		}

		/**
		 * 获得用户名或者密码是否正确.
		 */
		public boolean getIsUserOrPassdTrue(){
			return isUserOrPassdTrue;
		}

}
