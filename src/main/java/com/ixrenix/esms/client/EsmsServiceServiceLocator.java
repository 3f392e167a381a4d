/*
 * Creates Axis SOAP stubs for EsmsService. The endpoint is copied from Config.serviceAddress when
 * the locator is constructed, so Config.readConfig must have run first. getEsmsService turns that
 * address into a URL and builds an EsmsServiceSoapBindingStub named with the current WSDD service
 * name. The getPort methods build the same stub for callers that go through the generic JAX-RPC
 * Service API.
 */
package com.ixrenix.esms.client;

public class EsmsServiceServiceLocator extends org.apache.axis.client.Service implements EsmsServiceService {

    // Use to get a proxy class for EsmsService
    private final String EsmsService_address = Config.serviceAddress;

    public String getEsmsServiceAddress() {
        return EsmsService_address;
    }

    // The WSDD service name defaults to the port name.
    private String EsmsServiceWSDDServiceName = "EsmsService";

    public String getEsmsServiceWSDDServiceName() {
        return EsmsServiceWSDDServiceName;
    }

    public void setEsmsServiceWSDDServiceName(String name) {
        EsmsServiceWSDDServiceName = name;
    }

    public EsmsService getEsmsService() throws javax.xml.rpc.ServiceException {
    	
        java.net.URL endpoint;
        try {
            // A malformed address is rethrown as ServiceException, which Client's constructors
            // catch and print.
            endpoint = new java.net.URL(EsmsService_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getEsmsService(endpoint);
    }

    public EsmsService getEsmsService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        	
        try {
            EsmsServiceSoapBindingStub _stub = new EsmsServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getEsmsServiceWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub gives null instead of an exception, so callers
            // have to check for null.
            return null;
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches EsmsService and any subinterface of it; any other class falls through to the
            // exception below, and failures while building the stub, a bad URL included, are
            // wrapped in ServiceException.
            if (EsmsService.class.isAssignableFrom(serviceEndpointInterface)) {
                EsmsServiceSoapBindingStub _stub = new EsmsServiceSoapBindingStub(new java.net.URL(EsmsService_address), this);
                _stub.setPortName(getEsmsServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a name with local part EsmsService in any namespace
        // gets the default stub; other names get an interface stub renamed to the full QName.
        if ("EsmsService".equals(inputPortName)) {
            return getEsmsService();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // The endpoint address doubles as the namespace URI of the service name.
        return new javax.xml.namespace.QName(EsmsService_address, "EsmsServiceService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The port set is built on the first call and holds the single EsmsService name.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("EsmsService"));
        }
        return ports.iterator();
    }

}
