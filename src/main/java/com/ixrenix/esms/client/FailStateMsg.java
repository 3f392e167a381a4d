/*
 * Holds one failed short message's serial number, mobile number, failure state and submit time.
 * Only protected setters are shown, so the fields are filled by code in the same package.
 */
package com.ixrenix.esms.client;

/**
 * 发送失败的短信状态信息.
 * 
 *
 */
public class FailStateMsg {

		private String sn3;				//短信序号
		private String mobile;			//手机号
		private String state;			//失败状态
		private String submitTime;		//提交时间
		
		protected void setSn3(String sn3){
			this.sn3 = sn3;
		}
		
		protected void setMobile(String mobile){
			this.mobile = mobile;
		}
		
		protected void setState(String state){
			this.state = state;
		}
		
		protected void setSubmitTime(String submitTime){
			this.submitTime = submitTime;
		}

}
