/*
 * Builds a sample SOAP order-sync request as a string, parses it with the DOM reader, looks up one
 * dotted path and prints each value found, or a message when nothing comes back. Any exception is
 * caught and its stack trace printed.
 */
package com.ixrenix.smap.configapi;

public class testConfigReader {
	
	public static void main(String[] args){
		try {
			    String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" ;
			    temp += "<SOAP-ENV:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" ;
			    temp += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" ;
			    temp += " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"" ;
			    temp += " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" ;
			    temp += "<SOAP-ENV:Header>" ;
			    temp += "<TransactionID xmlns=\"http://www.monternet.com/dsmp/schemas/\">9990100846893</TransactionID>" ;
			    temp += "</SOAP-ENV:Header>" ;
			    temp += "<SOAP-ENV:Body>" ;
			    temp += "<SyncOrderRelationReq xmlns=\"http://www.monternet.com/dsmp/schemas/\">" ;
			    temp += "<Version>1.5.0</Version>" ;
			    temp += "<MsgType>SyncOrderRelationReq</MsgType>";
			    temp += "<Send_Address>";
			    temp += "<DeviceType>0</DeviceType>";
			    temp += "<DeviceID>999</DeviceID>";
			    temp += "</Send_Address>";
			    temp += "<Dest_Address>";
			    temp += "<DeviceType>400</DeviceType>";
			    temp += "<DeviceID>0</DeviceID>";
			    temp += "</Dest_Address>";
			    temp += "<FeeUser_ID>";
			    temp += "<UserIDType>1</UserIDType>";
			    temp += "<MSISDN>13800000000</MSISDN>";
			    temp += "<PseudoCode></PseudoCode>";
			    temp += "</FeeUser_ID>";
			    temp += "<DestUser_ID>";
			    temp += "<UserIDType>1</UserIDType>";
			    temp += "<MSISDN>13800000000</MSISDN>";
			    temp += "<PseudoCode></PseudoCode>";
			    temp += "</DestUser_ID>";
			    temp += "<LinkID>SP</LinkID>";
			    temp += "<ActionID>1</ActionID>";
			    temp += "<ActionReasonID>1</ActionReasonID>";
			    temp += "<SPID>901000</SPID>";
			    temp += "<SPServiceID>-DG</SPServiceID>";
			    temp += "<AccessMode>3</AccessMode>";
			    temp += "<FeatureStr></FeatureStr>";
			    temp += "</SyncOrderRelationReq>";
			    temp += "</SOAP-ENV:Body>";
			    temp += "</SOAP-ENV:Envelope>";
				// The text begins with "<?xml", so the reader parses it as content rather than
				// opening it as a file name.
				fileReaderInterface frif = new xmlFileReaderDom(temp) ;
				// The first segment is searched anywhere in the document and MSISDN must be its
				// direct child. This yields one value, "13800000000", and skips the MSISDN under
				// FeeUser_ID.
				String[] contents = frif.getFileContent("DestUser_ID.MSISDN");
				// null covers both a failed parse and a path with no match.
				if(contents == null) {
					System.out.println("空字符串");
					return ;
				}
				for(int i=0;i< contents.length;i++) {
					System.out.println("name" + i + ":---->" + contents[i]);
					
				}
			} catch (final Exception e) {
				System.out.println("Exception------------------>");
				e.printStackTrace();
			}
	}

}
