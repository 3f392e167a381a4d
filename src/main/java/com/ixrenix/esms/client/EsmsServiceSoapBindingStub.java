/*
 * Calls the SMS gateway's web service over SOAP through the Axis client library. Each public
 * method packs its arguments into an object array and hands them to one private invoke, together
 * with the operation name and the expected return type. invoke builds a new Call against the
 * stored endpoint for every request, so calls share no per-request state. Integer replies are
 * unboxed to int. String replies are passed back unparsed for callers to read.
 */
package com.ixrenix.esms.client;

/**
 * Axis client stub for EsmsService. There is no WSDL: each operation is an rpc/encoded call to
 * the endpoint, named as the method, with xsd:string arguments.
 */
public class EsmsServiceSoapBindingStub extends org.apache.axis.client.Stub implements EsmsService {

    /**
     * The endpoint is kept as cachedEndpoint and read again by each invoke. A null service is
     * replaced by a fresh Axis Service, so createCall always has a service to use.
     */
    public EsmsServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = (service != null ? service : new org.apache.axis.client.Service());
    }

    public String getConfigInfo(String userName, String password) throws java.rmi.RemoteException {
        return (String) invoke("getConfigInfo", org.apache.axis.Constants.XSD_STRING, new Object[] {userName, password});
    }

    public String getMOMessage(String userName, String password) throws java.rmi.RemoteException {
        return (String) invoke("getMOMessage", org.apache.axis.Constants.XSD_STRING, new Object[] {userName, password});
    }

    public String getRemainFee(String userName, String password) throws java.rmi.RemoteException {
        return (String) invoke("getRemainFee", org.apache.axis.Constants.XSD_STRING, new Object[] {userName, password});
    }

    /**
     * The reply is declared xsd:int, so Axis returns an Integer, which is unboxed here. A null
     * reply would throw NullPointerException at intValue.
     */
    public int modifyPassword(String userName, String oldPassword, String newPassword) throws java.rmi.RemoteException {
        return ((Integer) invoke("modifyPassword", org.apache.axis.Constants.XSD_INT, new Object[] {userName, oldPassword, newPassword})).intValue();
    }

    public String getFailStateMsg(String userName, String password) throws java.rmi.RemoteException {
        return (String) invoke("getFailStateMsg", org.apache.axis.Constants.XSD_STRING, new Object[] {userName, password});
    }

    public int isSubmitSuccess(String userName, String password, String sn) throws java.rmi.RemoteException {
        return ((Integer) invoke("isSubmitSuccess", org.apache.axis.Constants.XSD_INT, new Object[] {userName, password, sn})).intValue();
    }

    public String getGateWayInfo(String userName, String password) throws java.rmi.RemoteException {
        return (String) invoke("getGateWayInfo", org.apache.axis.Constants.XSD_STRING, new Object[] {userName, password});
    }

    /**
     * A new Call is made for each request and nothing is kept between calls, so the operation
     * name, parameters and return type set here apply to this one invocation only.
     */
    private Object invoke(String operationName, javax.xml.namespace.QName returnType, Object[] args) throws java.rmi.RemoteException {
        org.apache.axis.client.Call _call;
        try {
            _call = (org.apache.axis.client.Call) super.service.createCall();
        }
        catch (javax.xml.rpc.ServiceException e) {
            // A failure to create the Call is turned into a RemoteException, the only checked
            // exception the interface methods declare.
            throw new java.rmi.RemoteException("Failure trying to get the Call object", e);
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        // An empty namespace is used, so the operation element carries the bare method name.
        _call.setOperationName(new javax.xml.namespace.QName("", operationName));
        for (int i = 0; i < args.length; i++) {
            // Parameters are named in0, in1 and so on, in the order given. Every one is typed
            // xsd:string, including the passwords and sn.
            _call.addParameter("in" + i, org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
        }
        _call.setReturnType(returnType);
        // Axis serialises args in the order of the addParameter calls above and returns the reply
        // converted to returnType.
        return _call.invoke(args);
    }
}
