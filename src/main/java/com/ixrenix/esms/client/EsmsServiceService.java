/*
 * JAX-RPC service contract that EsmsServiceServiceLocator implements to hand out EsmsService
 * stubs.
 */
package com.ixrenix.esms.client;

public interface EsmsServiceService extends javax.xml.rpc.Service {
    public String getEsmsServiceAddress();

    public EsmsService getEsmsService() throws javax.xml.rpc.ServiceException;

    public EsmsService getEsmsService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
