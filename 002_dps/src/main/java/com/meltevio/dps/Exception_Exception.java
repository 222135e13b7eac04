package com.meltevio.dps;

import javax.xml.ws.WebFault;

/**
 * The fault that the service's operations declare; its detail is the fault bean {@link Exception}.
 */
@WebFault(name = "Exception", targetNamespace = "http://dps.meltevio.com/")
public class Exception_Exception
    extends java.lang.Exception
{

    /**
     * The detail of the fault. JAX-WS looks for getFaultInfo on a WebFault class to map the fault
     * bean.
     */
    private com.meltevio.dps.Exception faultInfo;

    public Exception_Exception(String message, com.meltevio.dps.Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public com.meltevio.dps.Exception getFaultInfo() {
        return faultInfo;
    }

}
