package com.meltevio.core.sdk.utils;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.common.DateHandler;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.strings.StringUtils;
import com.zenlatro.xsd.dps.backoffice.service.Response;
import com.zenlatro.xsd.dps.backoffice.service.ResponseDocument;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.BooleanUtils;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public class XmlUtils{
	private static final ExLogger log = ExLogger.getExLogger(XmlUtils.class);
	
	/**
	 * Valid XML consists of the following characters:
     * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
	 */
	private static final Pattern legalXMLCharsPattern = Pattern.compile("[^" +
            "\u0009\r\n" +
            "\u0020-\uD7FF" +
            "\uE000-\uFFFD" +
            "\ud800\udc00-\udbff\udfff" +
            "]");
		
	public static String toXML(XmlObject xmlbean) {
		return toXML(xmlbean, false);
	}
	
	public static String toXML(XmlObject xmlbean, boolean removeNameSpace) {
		XmlOptions opt = new XmlOptions();
		opt.setSavePrettyPrint();
		if (removeNameSpace){
		   opt.setUseDefaultNamespace();
		}
	  	return xmlbean.xmlText(opt);
	}

	public static String createXmlResponse(Long id){
		ResponseDocument doc = ResponseDocument.Factory.newInstance();
		Response response = doc.addNewResponse(); 
		response.setId(id);
		response.setIsError(false);
		response.setErrorDescription(null);
		return XmlUtils.toXML(doc, true);
	}
	public static String createXmlResponse(boolean isError, String errorMessage){
		ResponseDocument doc = ResponseDocument.Factory.newInstance();
		Response response = doc.addNewResponse(); 
		response.setIsError(isError);
		response.setErrorDescription(errorMessage);
		return XmlUtils.toXML(doc, true);
	}
	
	public static String createXmlResponse(String errorMessage){
	    return createXmlResponse(true,errorMessage);
	}
	
	  public static String createXmlResponse( List<String> errorMessage){
		    ResponseDocument doc = ResponseDocument.Factory.newInstance();
		    Response response = doc.addNewResponse(); 
		    response.setIsError(true);
		    StringBuffer errorDescription = new StringBuffer();
		    for(String error: errorMessage) {
		      errorDescription.append(error+"\n");
		    }
		    response.setErrorDescription(errorDescription.toString());
		    return XmlUtils.toXML(doc, true);
	}
	
	/**
	 * Converts the received String into Long.
	 * @param field - the name of the field that holds the String
	 * @param value - the String
	 * @return Long - the Long.
	 * @throws InfraException if invalid Long received.
	 */
	public static Long convertStringToLong(String field, String value) throws InfraException{
		if (value == null){
			return null;
		}
		Long realLong;
		try{
			realLong = Long.valueOf(value);
		}catch (NumberFormatException nfe){
			Object[] params = new Object[2];
			params[0] = field;
			params[1] = value;
			log.error(MessageFormat.format("{0} can contain only values of the type Long. The value entered: {1} is invalid.", params));
			throw new InfraException(DescriptorConstants.WS_InvalidTypeLong,field);
		}
		return realLong;		
	}
	
	/**
	 * Converts the received String into Integer.
	 * @param field - the name of the field that holds the String
	 * @param value - the String
	 * @return Integer - the Integer.
	 * @throws InfraException if invalid Integer received.
	 */
	public static Integer convertStringToInteger(String field, String value) throws InfraException{
		if (value == null){
			return null;
		}
		Integer realInteger;
		try{
			realInteger = Integer.valueOf(value);
		}catch (NumberFormatException nfe){
			Object[] params = new Object[2];
			params[0] = field;
			params[1] = value;
			log.error(MessageFormat.format("{0} can contain only values of the type Integer. The value entered: {1} is invalid.", params));
			throw new InfraException(DescriptorConstants.WS_InvalidTypeInteger,field);
		}
		return realInteger;		
	}
	
	/**
	 * Converts the received String into Boolean.
	 * "y"/"yes" and "n"/"no" are accepted as true and false.
	 * @param field - the name of the field that holds the String
	 * @param value - the String
	 * @return Boolean - the Boolean.
	 */
	public static Boolean convertStringToBoolean(String field, String value) throws InfraException{
		if (value == null){
			return null;
		}
		if ("y".equals(value.toLowerCase()) || "yes".equals(value.toLowerCase())) {
			value = "true";
		}
		if ("n".equals(value.toLowerCase()) || "no".equals(value.toLowerCase())) {
			value = "false";
		}
		
		Boolean realBoolean;
		try{
			realBoolean = BooleanUtils.toBooleanObject(value.toLowerCase(), "true", "false", null);
		}catch (Exception e){
			Object[] params = new Object[2];
			params[0] = field;
			params[1] = value;
			log.error(MessageFormat.format("{0} can contain only values of the type Boolean. The value entered: {1} is invalid.", params));
			throw new InfraException(DescriptorConstants.WS_InvalidTypeBoolean,field);
		}
		return realBoolean;		
	}
	
	/**
	 * Converts a date in String format into date in Calendar format.
	 * @param field - the name of the field that holds the String date.
	 * @param source - the date in String format
	 * @return Calendar - the date in Calendar format
	 * @throws InfraException if invalid date.
	 */
	public static Calendar convertStringDateToCalender(String field, String source) throws InfraException{
		if (StringUtils.isEmptyString(source)) {
			return null;
		}
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(convertStringDateToDate(field, source));
			return cal;
		} catch (Exception e) {
			String dateFormat = null;
			GeneralParameterManager gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
			try {
				dateFormat = gpm.getParameter("repository", "system_date_format");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (StringUtils.isEmptyString(dateFormat)){
				dateFormat = "dd/MM/yyyy";
			}
			Object[] params = new Object[2];
			params[0] = field;
			params[1] = dateFormat;
			log.error(MessageFormat.format("{0} can contain only values of the type Date (required format: {1}).", params));
			throw new InfraException(DescriptorConstants.WS_InvalidTypeDate, field, dateFormat);
		}
	}
	
	/**
	 * Converts a date in String format into date in Date format.
	 * @param field - the name of the field that holds the String date.
	 * @param source - the date in String format
	 * @return Date - the date in Date format
	 * @throws InfraException if invalid date.
	 */
	public static Date convertStringDateToDate(String field, String source) throws InfraException{
		if (source == null){
			return null;
		}
		try{
			return DateHandler.parseDateByFormat(source, false);
		}catch (ParseException e){
			String dateFormat = null;
			GeneralParameterManager gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
			try {
				dateFormat = gpm.getParameter("repository", "system_date_format");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (StringUtils.isEmptyString(dateFormat)){
				dateFormat = "dd/MM/yyyy";
			}
			Object[] params = new Object[2];
			params[0] = field;
			params[1] = dateFormat;
			log.error(MessageFormat.format("{0} can contain only values of the type Date (required format: {1}).", params));
			throw new InfraException(DescriptorConstants.WS_InvalidTypeDate, field, dateFormat);
		}
	}
		
	public static Calendar convertDateToCalender(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	/**
	  * Removes all characters that are not allowed in XML.
	  * @param in the text to clean, may be null
	  * @return the text without invalid XML characters, or null for null input
	  */
	 public static String stripNonValidXMLCharacters(String in) {
		if (in == null){
			return null;
		}
	    return legalXMLCharsPattern.matcher(in).replaceAll("");
	}

}
