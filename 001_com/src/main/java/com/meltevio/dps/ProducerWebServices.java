package com.meltevio.dps;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Web service endpoint interface for producers, producer agents and contacts; every operation
 * takes and returns plain strings.
 */
@WebService(targetNamespace = "http://dps.meltevio.com/", name = "ProducerWebServices")
@XmlSeeAlso({ObjectFactory.class})
public interface ProducerWebServices {

    // Parameters are bound by position as arg0, arg1 and so on, so their order is part of the wire
    // contract and must not be changed.
    @WebResult(name = "CreateContact", targetNamespace = "")
    @RequestWrapper(localName = "createContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateContact")
    @WebMethod
    @ResponseWrapper(localName = "createContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateContactResponse")
    public java.lang.String createContact(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "CreateProducer", targetNamespace = "")
    @RequestWrapper(localName = "createProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducer")
    @WebMethod
    @ResponseWrapper(localName = "createProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerResponse")
    public java.lang.String createProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "CreateProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "createProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerAgent")
    @WebMethod
    @ResponseWrapper(localName = "createProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerAgentResponse")
    public java.lang.String createProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "GetContact", targetNamespace = "")
    @RequestWrapper(localName = "getContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetContact")
    @WebMethod
    @ResponseWrapper(localName = "getContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetContactResponse")
    public java.lang.String getContact(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // The only operation with no parameters and an unnamed result element.
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getHeartBit", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetHeartBit")
    @WebMethod
    @ResponseWrapper(localName = "getHeartBitResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetHeartBitResponse")
    public java.lang.String getHeartBit();

    // Takes a single argument, the external user id, and returns the internal one as a string.
    @WebResult(name = "GetInternalUserIdByExternalId", targetNamespace = "")
    @RequestWrapper(localName = "getInternalUserIdByExternalId", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetInternalUserIdByExternalId")
    @WebMethod
    @ResponseWrapper(localName = "getInternalUserIdByExternalIdResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetInternalUserIdByExternalIdResponse")
    public java.lang.String getInternalUserIdByExternalId(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The only operation that declares a checked fault, Exception_Exception, which callers must
    // handle.
    @WebResult(name = "MaterialFlowsResult", targetNamespace = "")
    @RequestWrapper(localName = "getMaterialFlowsOfProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetMaterialFlowsOfProducer")
    @WebMethod
    @ResponseWrapper(localName = "getMaterialFlowsOfProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetMaterialFlowsOfProducerResponse")
    public java.lang.String getMaterialFlowsOfProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws Exception_Exception;

    @WebResult(name = "GetProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "getProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerAgent")
    @WebMethod
    @ResponseWrapper(localName = "getProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerAgentResponse")
    public java.lang.String getProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "GetProducerDetails", targetNamespace = "")
    @RequestWrapper(localName = "getProducerDetails", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerDetails")
    @WebMethod
    @ResponseWrapper(localName = "getProducerDetailsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerDetailsResponse")
    public java.lang.String getProducerDetails(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "ProducersResult", targetNamespace = "")
    @RequestWrapper(localName = "getProducersOfProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgent")
    @WebMethod
    @ResponseWrapper(localName = "getProducersOfProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentResponse")
    public java.lang.String getProducersOfProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    @WebResult(name = "ProducersResultWithIns", targetNamespace = "")
    @RequestWrapper(localName = "getProducersOfProducerAgentWithIns", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentWithIns")
    @WebMethod
    @ResponseWrapper(localName = "getProducersOfProducerAgentWithInsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentWithInsResponse")
    public java.lang.String getProducersOfProducerAgentWithIns(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // The result element is named isUserExist, while the operation and wrapper names use
    // isUserExists; both spellings are fixed by the service contract.
    @WebResult(name = "isUserExist", targetNamespace = "")
    @RequestWrapper(localName = "isUserExists", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.IsUserExists")
    @WebMethod
    @ResponseWrapper(localName = "isUserExistsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.IsUserExistsResponse")
    public java.lang.String isUserExists(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // The "Prodcuer" spelling here and in the operations below is part of the operation, wrapper
    // and class names, so changing it breaks binding with the service.
    @WebResult(name = "LinkContactToProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "linkContactToProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProdcuer")
    @WebMethod
    @ResponseWrapper(localName = "linkContactToProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProdcuerResponse")
    public java.lang.String linkContactToProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    );

    @WebResult(name = "LinkProducerAgentToProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "linkProducerAgentToProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProdcuer")
    @WebMethod
    @ResponseWrapper(localName = "linkProducerAgentToProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProdcuerResponse")
    public java.lang.String linkProducerAgentToProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    @WebResult(name = "RemoveContact", targetNamespace = "")
    @RequestWrapper(localName = "removeContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveContact")
    @WebMethod
    @ResponseWrapper(localName = "removeContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveContactResponse")
    public java.lang.String removeContact(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "RemoveProducer", targetNamespace = "")
    @RequestWrapper(localName = "removeProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducer")
    @WebMethod
    @ResponseWrapper(localName = "removeProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerResponse")
    public java.lang.String removeProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "RemoveProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "removeProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerAgent")
    @WebMethod
    @ResponseWrapper(localName = "removeProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerAgentResponse")
    public java.lang.String removeProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    @WebResult(name = "UnLinkContactFromProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkContactFromProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProdcuer")
    @WebMethod
    @ResponseWrapper(localName = "unLinkContactFromProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProdcuerResponse")
    public java.lang.String unLinkContactFromProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    @WebResult(name = "UnLinkProducerAgentFromProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkProducerAgentFromProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProdcuer")
    @WebMethod
    @ResponseWrapper(localName = "unLinkProducerAgentFromProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProdcuerResponse")
    public java.lang.String unLinkProducerAgentFromProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    @WebResult(name = "UpdateContact", targetNamespace = "")
    @RequestWrapper(localName = "updateContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateContact")
    @WebMethod
    @ResponseWrapper(localName = "updateContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateContactResponse")
    public java.lang.String updateContact(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    @WebResult(name = "UpdateProducer", targetNamespace = "")
    @RequestWrapper(localName = "updateProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducer")
    @WebMethod
    @ResponseWrapper(localName = "updateProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerResponse")
    public java.lang.String updateProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    // Each wrapper className must name an existing JAXB class in this package, so renaming those
    // classes breaks request and response mapping.
    @WebResult(name = "UpdateProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "updateProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerAgent")
    @WebMethod
    @ResponseWrapper(localName = "updateProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerAgentResponse")
    public java.lang.String updateProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );
}
