// Stand-in for the sign-in server (PDS), as the AuthenticationManager bean.
package com.meltevio.stubs.pds;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.svc.api.AuthenticationManager;
import com.meltevio.core.infra.svc.api.config.GlobalProperties;
import com.meltevio.core.infra.svc.api.pds.PdsUserInfo;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.springframework.stereotype.Service;

/**
 * Stands in for the sign-in server (PDS): the handles it has given out are the lines
 * "handle=userName,institutionCode" of the properties file that the setting pds.handles.file
 * names, read at each call. Any other handle is refused.
 */
@Service("AuthenticationManager/local")
public class PdsAuthenticationManagerStub implements AuthenticationManager {

	public PdsUserInfo ValidatePdsHandle(String pdsHandle, Descriptor descriptor) throws InfraException {
		String file = GlobalProperties.getInstance().getProperty("pds.handles.file");
		Properties handles = new Properties();
		if (file != null && Files.isReadable(Paths.get(file))) {
			try (Reader in = Files.newBufferedReader(Paths.get(file))) {
				handles.load(in);
			} catch (IOException e) {
				throw refused(pdsHandle, descriptor, e);
			}
		}
		String holder = pdsHandle == null ? null : handles.getProperty(pdsHandle);
		String[] userAndInstitution = holder == null ? new String[0] : holder.split(",", 2);
		if (userAndInstitution.length < 2) {
			throw refused(pdsHandle, descriptor, null);
		}
		return new PdsUserInfo(userAndInstitution[0].trim(), userAndInstitution[1].trim());
	}

	private static InfraException refused(String pdsHandle, Descriptor descriptor, IOException cause) {
		descriptor.setId(DescriptorConstants.LY_CantGetUserInfoFromPds.getId());
		descriptor.setMessage(DescriptorConstants.LY_CantGetUserInfoFromPds.getDetailedMessage(pdsHandle));
		return new InfraException(DescriptorConstants.LY_CantGetUserInfoFromPds, pdsHandle, cause);
	}
}
