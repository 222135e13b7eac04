/*
 * Declares the SOAP contract for a service that creates, reads, updates, removes and links
 * producers, producer agents and contacts, plus lookup and liveness calls. The JAX-WS runtime
 * builds client proxies or endpoints from these annotations. Each operation sends its String
 * arguments as unqualified elements arg0, arg1 and so on inside a request wrapper element, and
 * reads back one String from the response wrapper. Only getMaterialFlowsOfProducer declares a
 * checked fault, Exception_Exception. Spellings such as Prodcuer and Producer name separate
 * operations with separate wrapper classes, so callers must use the one the endpoint actually
 * exposes.
 */
package com.meltevio.dps;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "ProducerWebServices", targetNamespace = "http://dps.meltevio.com/")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context built for this interface, so types that appear in no
    // method signature are still known when messages are marshalled and unmarshalled.
    ObjectFactory.class
})
public interface ProducerWebServices {


    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UpdateProducer", targetNamespace = "")
    @RequestWrapper(localName = "updateProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducer")
    @ResponseWrapper(localName = "updateProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerResponse")
    public String updateProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UnLinkContactFromProducer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkContactFromProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProducer")
    @ResponseWrapper(localName = "unLinkContactFromProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProducerResponse")
    public String unLinkContactFromProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getHeartBit", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetHeartBit")
    @ResponseWrapper(localName = "getHeartBitResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetHeartBitResponse")
    public String getHeartBit();

    /**
     * 
     * @param arg0
     * @return
     *     returns java.lang.String
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(name = "MaterialFlowsResult", targetNamespace = "")
    @RequestWrapper(localName = "getMaterialFlowsOfProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetMaterialFlowsOfProducer")
    @ResponseWrapper(localName = "getMaterialFlowsOfProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetMaterialFlowsOfProducerResponse")
    public String getMaterialFlowsOfProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg3
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "LinkContactToProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "linkContactToProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProdcuer")
    @ResponseWrapper(localName = "linkContactToProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProdcuerResponse")
    public String linkContactToProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UpdateProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "updateProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerAgent")
    @ResponseWrapper(localName = "updateProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateProducerAgentResponse")
    public String updateProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "GetProducerDetails", targetNamespace = "")
    @RequestWrapper(localName = "getProducerDetails", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerDetails")
    @ResponseWrapper(localName = "getProducerDetailsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerDetailsResponse")
    public String getProducerDetails(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "LinkProducerAgentToProducer", targetNamespace = "")
    @RequestWrapper(localName = "linkProducerAgentToProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProducer")
    @ResponseWrapper(localName = "linkProducerAgentToProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProducerResponse")
    public String linkProducerAgentToProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "GetProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "getProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerAgent")
    @ResponseWrapper(localName = "getProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducerAgentResponse")
    public String getProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "CreateContact", targetNamespace = "")
    @RequestWrapper(localName = "createContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateContact")
    @ResponseWrapper(localName = "createContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateContactResponse")
    public String createContact(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UnLinkProducerAgentFromProducer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkProducerAgentFromProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProducer")
    @ResponseWrapper(localName = "unLinkProducerAgentFromProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProducerResponse")
    public String unLinkProducerAgentFromProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "CreateProducer", targetNamespace = "")
    @RequestWrapper(localName = "createProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducer")
    @ResponseWrapper(localName = "createProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerResponse")
    public String createProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "LinkProducerAgentToProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "linkProducerAgentToProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProdcuer")
    @ResponseWrapper(localName = "linkProducerAgentToProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkProducerAgentToProdcuerResponse")
    public String linkProducerAgentToProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UpdateContact", targetNamespace = "")
    @RequestWrapper(localName = "updateContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateContact")
    @ResponseWrapper(localName = "updateContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UpdateContactResponse")
    public String updateContact(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UnLinkContactFromProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkContactFromProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProdcuer")
    @ResponseWrapper(localName = "unLinkContactFromProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkContactFromProdcuerResponse")
    public String unLinkContactFromProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * 
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "GetInternalUserIdByExternalId", targetNamespace = "")
    @RequestWrapper(localName = "getInternalUserIdByExternalId", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetInternalUserIdByExternalId")
    @ResponseWrapper(localName = "getInternalUserIdByExternalIdResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetInternalUserIdByExternalIdResponse")
    public String getInternalUserIdByExternalId(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0);

    /**
     * 
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "ProducersResult", targetNamespace = "")
    @RequestWrapper(localName = "getProducersOfProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgent")
    @ResponseWrapper(localName = "getProducersOfProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentResponse")
    public String getProducersOfProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0);

    /**
     * 
     * @param arg3
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "LinkContactToProducer", targetNamespace = "")
    @RequestWrapper(localName = "linkContactToProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProducer")
    @ResponseWrapper(localName = "linkContactToProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.LinkContactToProducerResponse")
    public String linkContactToProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "RemoveProducer", targetNamespace = "")
    @RequestWrapper(localName = "removeProducer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducer")
    @ResponseWrapper(localName = "removeProducerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerResponse")
    public String removeProducer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "GetContact", targetNamespace = "")
    @RequestWrapper(localName = "getContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetContact")
    @ResponseWrapper(localName = "getContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetContactResponse")
    public String getContact(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "isUserExist", targetNamespace = "")
    @RequestWrapper(localName = "isUserExists", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.IsUserExists")
    @ResponseWrapper(localName = "isUserExistsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.IsUserExistsResponse")
    public String isUserExists(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "RemoveProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "removeProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerAgent")
    @ResponseWrapper(localName = "removeProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveProducerAgentResponse")
    public String removeProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "ProducersResultWithIns", targetNamespace = "")
    @RequestWrapper(localName = "getProducersOfProducerAgentWithIns", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentWithIns")
    @ResponseWrapper(localName = "getProducersOfProducerAgentWithInsResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.GetProducersOfProducerAgentWithInsResponse")
    public String getProducersOfProducerAgentWithIns(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "CreateProducerAgent", targetNamespace = "")
    @RequestWrapper(localName = "createProducerAgent", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerAgent")
    @ResponseWrapper(localName = "createProducerAgentResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.CreateProducerAgentResponse")
    public String createProducerAgent(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "RemoveContact", targetNamespace = "")
    @RequestWrapper(localName = "removeContact", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveContact")
    @ResponseWrapper(localName = "removeContactResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.RemoveContactResponse")
    public String removeContact(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "UnLinkProducerAgentFromProdcuer", targetNamespace = "")
    @RequestWrapper(localName = "unLinkProducerAgentFromProdcuer", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProdcuer")
    @ResponseWrapper(localName = "unLinkProducerAgentFromProdcuerResponse", targetNamespace = "http://dps.meltevio.com/", className = "com.meltevio.dps.UnLinkProducerAgentFromProdcuerResponse")
    public String unLinkProducerAgentFromProdcuer(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

}
