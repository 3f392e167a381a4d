/*
 * Remote SOAP operations of the gateway's query service; several return tagged text that Client
 * parses, and Client calls getConfigInfo, getMOMessage, getRemainFee and modifyPassword.
 */
package com.ixrenix.esms.client;

public interface EsmsService extends java.rmi.Remote {
    public String getConfigInfo(String userName, String password) throws java.rmi.RemoteException;
    public String getMOMessage(String userName, String password) throws java.rmi.RemoteException;
    public String getRemainFee(String userName, String password) throws java.rmi.RemoteException;
    public int modifyPassword(String userName, String oldPassword, String newPassword) throws java.rmi.RemoteException;
    public String getFailStateMsg(String userName, String password) throws java.rmi.RemoteException;
    public int isSubmitSuccess(String userName, String password, String sn) throws java.rmi.RemoteException;
    public String getGateWayInfo(String userName, String password) throws java.rmi.RemoteException;
}
