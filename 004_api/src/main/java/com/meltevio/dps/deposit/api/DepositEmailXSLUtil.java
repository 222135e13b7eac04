/*
 * Helper for depositor email XSL. Code-table descriptions and email links go to a new EmailXSLUtil
 * on each call, and display names go to UserUtil. getCss reads the depositor email stylesheet from
 * the installed web applications.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.core.infra.common.fsutils.InfraFSUtil;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.svc.api.EmailXSLUtil;
import com.meltevio.core.infra.svc.api.tools.user.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class DepositEmailXSLUtil {

	public String getDescription(String codeTableName, String lang, String code) {
		return new EmailXSLUtil().getDescription(codeTableName, lang, code);
	}
	
	/**
	 * Passes the data object pid as the only argument; the five-argument form passes it followed
	 * by param1.
	 */
	public String getDescription(String codeTableName, String lang, String codePostFix, String dataObjectPid ) {
		String[] args = {dataObjectPid};
		return getDescription(codeTableName, lang, codePostFix, args);
	}
	public String getDescription(String codeTableName, String lang, String codePostFix, String dataObjectPid, String param1 ){
		String[] args = {dataObjectPid, param1};
		return getDescription(codeTableName, lang, codePostFix, args);
	}
	public String getDescription(String codeTableName, String lang, String codePostFix, String[] args ) {
		return new EmailXSLUtil().getDescription(codeTableName, lang, codePostFix, args);
	}

	public String getCss(String showCss) {
		StringWriter sw = new StringWriter();
		File f;
		InputStream is = null; 
		try{
		String depositCss = InfraFSUtil.getSystemDir() +"/thirdparty/tomcat/rosetta-webapps/dps-deposit-web.war/"+"css/depositorEmail.css";
		String backOfficeCss = InfraFSUtil.getSystemDir() +"/thirdparty/tomcat/rosetta-webapps/dps-backoffice-web.war/"+"css/depositorEmail.css";
		
		// The deposit web application's stylesheet is used when it exists; otherwise the
		// back-office copy is opened, whether or not it exists.
		if(new File(depositCss).exists())
			f = new File(depositCss);
		else
			f = new File(backOfficeCss);
		
		is = new FileInputStream(f);
		IOUtils.copy(is, sw, "UTF-8");
		}catch(Exception e){
			// Any failure, such as neither file existing, is printed and swallowed, so the result
			// may be empty or only partly copied.
			e.printStackTrace();
		}finally {
			IOUtil.closeQuietly(is); 
		}
		return sw.toString();
		
	}
	
	public String createEmailHref(String depositorDisplayName) {
		return new EmailXSLUtil().createEmailHref(depositorDisplayName);
	}
	
	public String getFullUserDisplayName(String userName) {
		return UserUtil.fullUserDisplayName(userName);
	}
}
