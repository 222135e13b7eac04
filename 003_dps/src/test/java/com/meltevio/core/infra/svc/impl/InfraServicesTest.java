/*
 * Tests infrastructure services in one Spring context, built once for the class. The context joins
 * the DAO test configuration with the listed service implementations and a PDS authentication
 * stub. Setup loads data.sql and then adds the user jdoe, with a password hash and the privilege
 * DEPOSIT_WEB_SERVICE, and the institution INS01; the sign-in and PDS handle tests depend on both.
 * Tests that set system properties clear them in finally blocks, so later tests see the stored
 * values again. Sign-in follows the web service path: credentials go Base64-encoded into a Basic
 * header, are parsed into username, password and inst, and are then checked.
 */
package com.meltevio.core.infra.svc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.model.annotation.emailData;
import com.meltevio.core.infra.svc.api.FileTableManager;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.email.EmailData;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.utils.AuthenticationUtil;
import com.meltevio.core.infra.svc.api.utils.PdsUtils;
import com.meltevio.core.infra.svc.api.utils.UserData;
import com.meltevio.core.infra.svc.api.xml.XmlUtil;
import com.meltevio.core.sdk.exceptions.UserAuthorizeException;
import com.meltevio.dps.dao.DaoTestConfig;
import com.meltevio.stubs.pds.PdsAuthenticationManagerStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The infrastructure services' rules: settings over general parameters, local sign-in, PDS
 * handles, e-mail XML and its style sheets.
 */
class InfraServicesTest {

	/**
	 * Shared by every test and closed once after all of them.
	 */
	private static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void start() {
		// Besides the beans found by DaoTestConfig's scan, only these classes become beans. The
		// stub stands in for PDS authentication.
		context = new AnnotationConfigApplicationContext(DaoTestConfig.class, ServiceLocator.class, GeneralParameterManagerImpl.class,
				UserManagerImpl.class, ConsortiumManagerImpl.class, CodeTablesManagerImpl.class, FileTableManagerImpl.class,
				PdsAuthenticationManagerStub.class);
		JdbcTemplate sql = new JdbcTemplate(context.getBean(DataSource.class));
		// RUNSCRIPT runs the seed script inside the same in-memory database the DAOs use.
		sql.execute("RUNSCRIPT FROM 'classpath:db/data.sql'");
		// password "secret": SHA-256 hex
		sql.update("MERGE INTO HFrUser (id, user_name, default_language, password_hash, privileges) KEY(id) VALUES"
				+ " (-1, 'jdoe', 'en', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b', 'DEPOSIT_WEB_SERVICE')");
		// MERGE with KEY(id) inserts the row or replaces it. Because of this, running setup
		// against a database that already holds id -1 does not fail.
		sql.update("MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (-1, 'INS01', 'CRS00.INS01')");
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void settingOverridesGeneralParameter() {
		GeneralParameterManager parameters = context.getBean(GeneralParameterManager.class);
		// With no system property set, the value comes from the stored general parameter.
		assertEquals("100", parameters.getParameter("deposit", "deposit_ws_max_response"));
		// The overriding property name is the module, a dot, then the parameter name.
		System.setProperty("deposit.deposit_ws_max_response", "7");
		try {
			assertEquals("7", parameters.getParameter("deposit", "deposit_ws_max_response"));
		} finally {
			System.clearProperty("deposit.deposit_ws_max_response");
		}
	}

	@Test
	void localSignIn() throws Exception {
		// The header credentials read user-institution:password. Here that gives user jdoe,
		// institution INS01 and password secret.
		assertTrue(signIn("jdoe-INS01:secret").isValidLocalAuthentication());
		UserData user = signIn("jdoe-INS01:secret");
		assertTrue(user.getPrivileges().contains("DEPOSIT_WEB_SERVICE"));
		assertEquals("en", user.getLocale().getLanguage());
		// A wrong password and an unknown institution are both rejected, not thrown.
		assertFalse(signIn("jdoe-INS01:wrong").isValidLocalAuthentication());
		assertFalse(signIn("jdoe-NOINST:secret").isValidLocalAuthentication());
		// isValidHeader rejects a user with no institution part, a value that is not Base64, and a
		// map with no Authorization header.
		assertFalse(AuthenticationUtil.isValidHeader(Map.of("Authorization", List.of("Basic " + base64("jdoe:secret")))));
		assertFalse(AuthenticationUtil.isValidHeader(Map.of("Authorization", List.of("Basic %%%"))));
		assertFalse(AuthenticationUtil.isValidHeader(Map.of()));
		// A scheme other than Basic makes parseHeaderString throw rather than return.
		assertThrows(UserAuthorizeException.class, () -> AuthenticationUtil.parseHeaderString(Map.of("Authorization", "Bearer x"), new HashMap<>()));
	}

	@Test
	void pdsHandles() throws Exception {
		// Each line of the handles file maps a handle to user,institution.
		Path handles = Files.createTempFile("handles", ".properties");
		Files.writeString(handles, "H1=jdoe,INS01\n");
		System.setProperty("pds.handles.file", handles.toString());
		try {
			assertTrue(PdsUtils.validatePdsHandle("H1", new Descriptor()));
			// The locale comes from the user's default_language column, seeded as en.
			assertEquals("en", PdsUtils.getUserLocale("H1").getLanguage());
			Descriptor descriptor = new Descriptor();
			assertFalse(PdsUtils.validatePdsHandle("H2", descriptor));
			// A handle missing from the file gives false and records the PDS user-info descriptor
			// id.
			assertEquals(DescriptorConstants.LY_CantGetUserInfoFromPds.getId(), descriptor.getId());
		} finally {
			System.clearProperty("pds.handles.file");
		}
	}

	@Test
	void emailXmlAndStyleSheet() throws Exception {
		EmailData data = new EmailData(List.<Object>of(new Bean()));
		String xml = data.asXml("General-Info", false, Map.of("userFullName", "Jane Doe"));
		// The unannotated getHidden and the @emailData getter that returns null add no element.
		// The ampersand is escaped, and the date is formatted as dd/MM/yyyy HH:mm:ss in the
		// default time zone.
		assertEquals("<email><General-Info><userFullName>Jane Doe</userFullName></General-Info><Bean><submitDate>"
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Bean.DATE) + "</submitDate><title>A &amp; B</title></Bean></email>", xml);
		FileTableManager files = context.getBean(FileTableManager.class);
		String key = "com.meltevio.dps.repository.email.emailToDepositor";
		// The key with suffix Submission is fetched for institution INS01; the other two keys are
		// fetched with a null institution.
		assertTrue(XmlUtil.runXSL(xml, files.getFileByKeyAsString(key + "Submission", "INS01")).contains("Dear Jane Doe"));
		String body = XmlUtil.runXSL(xml, files.getFileByKeyAsString(key + "Body", null));
		// The body is rendered first and then handed to the outer sheet as the parameter
		// emailToDepositBody.
		String html = XmlUtil.runXSL(xml, files.getFileByKeyAsString(key, null), Map.of("emailToDepositBody", body));
		assertTrue(html.contains("Dear Jane Doe") && html.contains("<p>Deposit "), html);
	}

	private static UserData signIn(String credentials) throws UserAuthorizeException {
		Map<String, String> params = new HashMap<>();
		// The header name is lower case here and capitalised in localSignIn, so parsing accepts
		// both.
		AuthenticationUtil.parseHeaderString(Map.of("authorization", List.of("Basic " + base64(credentials))), params);
		return AuthenticationUtil.getUserData(params.get("username"), params.get("password"), params.get("inst"), false);
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static class Bean {

		/**
		 * A fixed instant, so the expected string is built from the same value the bean returns.
		 */
		static final Date DATE = new Date(100000000L);

		@emailData
		public String getTitle() {
			return "A & B";
		}

		@emailData
		public Date getSubmitDate() {
			return DATE;
		}

		@emailData
		public String getNothing() {
			return null;
		}

		public String getHidden() {
			return "hidden";
		}
	}
}
