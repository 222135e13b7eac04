package com.meltevio.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.svc.api.entityLock.LockManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.infra.svc.api.tools.WhereClauser;
import com.meltevio.core.infra.svc.impl.initializator.DepositAppInitializator;
import com.meltevio.core.repository.ifc.SearchServices;
import com.meltevio.core.repository.tools.CreateXQueryUtil.ListType;
import com.meltevio.digitool.repository.api.xmlbeans.ObjectType;
import com.meltevio.digitool.repository.api.xmlbeans.XPopulateElements;
import com.meltevio.digitool.repository.ifc.RepositoryServices;
import com.meltevio.dps.dao.DaoTestConfig;
import com.meltevio.dps.repository.utils.XQueryUtil;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;
import com.meltevio.dps.staging.StagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The staging and repository stand-ins on an in-memory database with the reference data: a loaded
 * SIP is answered, the processing configuration is chosen, and an IE is found by its identifier.
 */
class StagingStandInTest {

	private static AnnotationConfigApplicationContext context;

	private static JdbcTemplate sql;

	private static StagingService staging;

	@Configuration
	@Import({ DaoTestConfig.class, ServiceLocator.class })
	@ComponentScan({ "com.meltevio.stubs.staging", "com.meltevio.stubs.repository" })
	static class Config {

		@Bean
		public DataSource dataSource() {
			JdbcDataSource dataSource = new JdbcDataSource();
			dataSource.setURL("jdbc:h2:mem:staging;MODE=Oracle;DB_CLOSE_DELAY=-1;"
					+ "INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'\\;RUNSCRIPT FROM 'classpath:db/data.sql'");
			return dataSource;
		}
	}

	@BeforeAll
	static void start() {
		context = new AnnotationConfigApplicationContext(Config.class);
		sql = new JdbcTemplate(context.getBean(DataSource.class));
		staging = ServiceLocator.getInstance().lookUp(StagingService.class);
		((DepositAppInitializator) staging).start();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void loadedSipIsApprovedOnTheMessageQueueAndFreesTheDepositsLocks() throws Exception {
		Long sipId = staging.generateSipId(7L, "jdoe", 5L);
		assertEquals(sipId + 1, staging.generateSipId(8L, "jdoe", 5L));
		sql.update("insert into hdecontrol (id, pid, objecttype) values (901, 'IE901', 'INTELLECTUAL_ENTITY')");
		RepositoryServices repository = ServiceLocator.getInstance().lookUp(RepositoryServices.class);
		LockManager locks = ServiceLocator.getInstance().lookUp(LockManager.class);
		assertTrue(locks.lockEntity(repository.getControlByPid("IE901"), "Deposit 7"));
		assertFalse(locks.lockEntity(repository.getControlByPid("IE901"), "Deposit 8"));

		HashMap<String, String> params = new HashMap<>(Map.of("sipId", sipId.toString(), "depositId", "7", "materialFlow", "11",
				"materialType", "BOOK", "producerId", "5"));
		WorkQueueFactory.getWorkQueueFactory(HashMap.class).<HashMap<String, String>>getWorkQueue("SIP_LOADING_WORK_QUEUE")
				.enqueue(params, "sipID", sipId.toString(), 4, QueueConstants.messageType.QUEUE);
		SipMessageDocument.SipMessage answer = WorkQueueFactory.getWorkQueueFactory(SipMessageDocumentImpl.class)
				.<SipMessageDocumentImpl>getWorkQueue("SIP_MESSAGE_WORK_QUEUE").poll(10000).getPayload().getSipMessage();

		assertEquals("false " + sipId + " SIP approved", answer.getIsError() + " " + answer.getSipId() + " " + answer.getUnits() + " " + answer.getSipStatus());
		assertEquals("FINISHED Finished 11", sql.queryForObject("select status || ' ' || stage || ' ' || material_flow_id from sip_registry"
				+ " where sip_id = ?", String.class, sipId));
		assertNull(repository.getLockedEntity("IE901"));
	}

	@Test
	void theMostSpecificProcessingConfigurationWins() {
		sql.update("insert into HsProcConfig (id, material_flow_id, producer_id, priority) values (910, 11, null, 7), (911, null, 5, 2)");
		assertEquals(7, staging.getSipProcConf(11L, "BOOK", 5L).getPriority());
		assertEquals(2, staging.getSipProcConf(12L, "BOOK", 5L).getPriority());
		assertEquals(4, staging.getSipProcConf(12L, null, 6L).getPriority());
	}

	@Test
	void anIeIsFoundByItsDcIdentifierAsRelationshipUtilAsks() throws Exception {
		sql.update("insert into hdecontrol (id, pid, objecttype) values (920, 'IE920', 'INTELLECTUAL_ENTITY')");
		sql.update("insert into hdemetadata (id, mid, md_value) values (921, 'IE920', ?)", "<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<dc:identifier xsi:type=\"dcterms:URI\">http://x/it's</dc:identifier></dc:record>");
		assertEquals(List.of("IE920"), search("IE.dc.identifier.dcterms.URI", "http://x/it's"));
		assertEquals(List.of(), search("IE.dc.identifier", "http://x/other"));
	}

	private static List<String> search(String field, String value) throws Exception {
		WhereClauser and = new WhereClauser();
		and.setLogicalOperator(WhereClauser.LogicalOperator.AND);
		and.setIndentation(1);
		WhereClauser condition = XQueryUtil.getNewWhereClauser(field, 0, WhereClauser.XType.EQUAL, value, null, "en", "CRS00");
		condition.setIndentation(2);
		return ServiceLocator.getInstance().lookUp(SearchServices.class).getPidsList(XQueryUtil.createAdvancedQuery(ObjectType.INTELLECTUAL_ENTITY,
				Map.of(ListType.IE, List.of(and, condition)), XPopulateElements.ALL, 1), 0, 100000, null, null);
	}
}
