package com.meltevio.dps.deposit;

import static com.meltevio.dps.deposit.DepositServerFixture.await;
import static com.meltevio.dps.deposit.DepositServerFixture.sipFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.impl.DpProcessManagerImpl;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Deposits from NFS folders, submitted over SOAP and processed by the deposit queue: the SIP's
 * shared files and IE METS per submission format and content structure, the material flow's rules
 * ending a deposit in ERROR, and decomposed archives.
 */
class NfsDepositProcessingTest {

	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("I7agent-I7:secret".getBytes(StandardCharsets.UTF_8));

	private static JdbcTemplate sql;

	private static Path share;

	@BeforeAll
	static void setUp() throws Exception {
		sql = DepositServerFixture.sql();
		// a relative share, as in the README's example
		share = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "I7share");
		sql.update("MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (700001, 'I7', 'I7')");
		sql.update("MERGE INTO HFrUser (id, user_name, first_name, last_name, email_address, password_hash) KEY(id) VALUES (700001, 'I7agent',"
				+ " 'Ann', 'Agent', 'I7agent@localhost', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b')");
		sql.update("MERGE INTO HDpProducerProfile (id) KEY(id) VALUES (700001)");
		sql.update("MERGE INTO HDpProducer (id, authorative_name, producer_type, owner, producer_profile_id, user_id) KEY(id)"
				+ " VALUES (700001, 'I7 producer', 'INDIVIDUAL', 'I7', 700001, 700001)");
		sql.update("MERGE INTO HDpProducerAgent (producer_id, user_id) KEY(producer_id, user_id) VALUES (700001, 700001)");
		sql.update("MERGE INTO HDpForm (id) KEY(id) VALUES (700001)");
		sql.update("MERGE INTO HDpFormField (id, form_id, default_value, md_target_name) KEY(id) VALUES (700001, 700001, 'I7 deposit', 'dc:title')");
		sql.update("MERGE INTO HFrFileTable (id, file_key, owner, file_content) KEY(id) VALUES (700001, 'I7.md2dc', 'I7', ?)",
				"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
						+ "<xsl:template match=\"/\"><dc:record><dc:title><xsl:value-of select=\"md/name\"/></dc:title></dc:record></xsl:template>"
						+ "</xsl:stylesheet>");
		DepositServerFixture.contentStructure(700001, "I7", "SetOfFilesCSConverter", "create_complex", "false");
		DepositServerFixture.contentStructure(700002, "I7", "SetOfFilesCSConverter", "create_complex", "true", "usage_type_1", "VIEW");
		DepositServerFixture.contentStructure(700003, "I7", "DCCSConverter", "stream_source_1", "dc:identifier", "usage_type_1", "VIEW");
		DepositServerFixture.contentStructure(700004, "I7", "XSLCSConverter", "create_complex", "false");
		sql.update("MERGE INTO HDpContentStructureParameter (id, content_structure_id, param_name, param_value) KEY(id) VALUES"
				+ " (700001, 700004, 'xsl_file_key', 'I7.md2dc')");
		String format = "MERGE INTO HDpSubmissionFormat (id, definition_type, nfs_share_name, handling_method, max_num_of_files, min_num_of_files,"
				+ " max_file_size, size_type, file_extensions) KEY(id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		sql.update(format, 700001, "HDpSubmissionFormatNFS", share.toString(), "copy", null, null, null, null, null);
		sql.update(format, 700002, "HDpSubmissionFormatNFS", share.toString(), "move", null, null, null, null, null);
		sql.update(format, 700003, "HDpSubmissionFormatDpsNFS", share.toString(), "copy", null, null, null, null, null);
		sql.update(format, 700004, "HDpSubmissionFormatDpsNFS", share.toString(), "move", null, null, null, null, null);
		sql.update(format, 700005, "HDpSubmissionFormatDpsNFS", share.toString(), "copy", "3", "2", "1", "KB", "txt,xml");
		materialFlow(700001, 700001, 700001, false);
		materialFlow(700002, 700002, 700002, false);
		materialFlow(700003, 700003, 700003, false);
		materialFlow(700004, 700004, 700004, false);
		materialFlow(700005, 700001, 700005, false);
		materialFlow(700006, 700002, 700001, true);
		materialFlow(700007, 700001, 700001, false);
		sql.update("UPDATE HDpMaterialFlow SET access_right_keys = 'AR_I7,AR2_I7' WHERE id = 700007");
	}

	private static void materialFlow(long id, long contentStructure, long submissionFormat, boolean decompose) {
		sql.update("MERGE INTO HDpMaterialFlow (id, name, material_type, status, template, md_form_id, access_right_keys, content_structure_id,"
				+ " submission_format_id, decompose) KEY(id) VALUES (?, ?, 'BOOK', 'ACTIVE', 'AUTOMATED', 700001, 'AR_I7', ?, ?, ?)",
				id, "I7 flow " + id, contentStructure, submissionFormat, decompose);
	}

	@Test
	void genericNfsCopyMakesAnIePerFile() throws Exception {
		Path streams = write("copy", Map.of("content/streams/a.txt", "alpha", "content/streams/b.txt", "beta"));
		long id = submitAndLoad(700001, "copy");
		assertEquals(List.of("a (I7 deposit) | a.txt 5 | null", "b (I7 deposit) | b.txt 4 | null"), ies(id));
		assertTrue(Files.exists(streams.resolve("a.txt")) && Files.exists(streams.resolve("b.txt")));
		assertTrue(Files.readString(sipFile(id, "shared/params.xml")).contains("<x_param_value>SetOfFiles</x_param_value>"));
		assertTrue(Files.readString(sipFile(id, "shared/producer.xml")).contains("I7 producer"));
		assertTrue(Files.exists(sipFile(id, "shared/MDdnx.xml")));
		assertEquals(9.0 / 1048576, sql.queryForObject("select disk_usage_MB from HDPDEPOSITACTIVITY where deposit_activity_id = ?", Double.class, id));
	}

	@Test
	void genericNfsMoveMakesOneComplexIe() throws Exception {
		Path streams = write("move", Map.of("content/streams/a.txt", "alpha", "content/streams/b.txt", "beta", "content/streams/livestreams.txt",
				"gamma"));
		long id = submitAndLoad(700002, "move");
		assertEquals(List.of("- | a.txt 5, b.txt 4, livestreams.txt 5 | VIEW"), ies(id));
		assertFalse(Files.exists(streams.resolve("a.txt")));
	}

	@Test
	void aComplexIeTakesEachFileOnceWhenARecordNamesSeveral() throws Exception {
		// a deposit through the managers, its record of the screens naming two files
		write("record", Map.of("content/streams/a.txt", "alpha", "content/streams/b.txt", "beta"));
		HDpDepositActivity activity = activity(700002L, "record",
				"<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Record</dc:title></dc:record>");
		RemoteCallManager manager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
		activity.setSipId(manager.generateSipId(activity));
		long id = manager.createDepositActivity(activity);
		ServiceLocator.getInstance().lookUp(DepositWorkflowManager.class).addRecordsToDcsXml(id, List.of(DublinCoreFactory.getInstance()
				.createDocument("<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier>a.txt</dc:identifier>"
						+ "<dc:identifier>b.txt</dc:identifier></dc:record>")));
		manager.submitDepositJob(activity);
		await(id, "select r.status from sip_registry r join HDPDEPOSITACTIVITY a on a.sip_id = r.sip_id where a.deposit_activity_id = ?"
				+ " and r.status = 'FINISHED'");
		assertEquals(List.of("- | a.txt 5, b.txt 4 | VIEW"), ies(id));
	}

	@Test
	void dpsNfsCopyBuildsAnIeFromTheDepositsDublinCore() throws Exception {
		write("dc", Map.of("content/streams/a.txt", "alpha", "content/streams/b.txt", "beta", "content/dc.xml",
				"<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Letters</dc:title>"
						+ "<dc:identifier>a.txt</dc:identifier><dc:identifier>b.txt</dc:identifier></dc:record>"));
		long id = submitAndLoad(700003, "dc");
		assertEquals(List.of("Letters (null) | a.txt 5, b.txt 4 | VIEW"), ies(id));
		assertEquals("Letters", sql.queryForObject("select title from HDPDEPOSITACTIVITY where deposit_activity_id = ?", String.class, id));

		// a dc.xml of two records, the second naming a file that is not in the deposit: acquiring fails
		List<String> events = DepositServerFixture.events();
		write("dcs", Map.of("content/streams/a.txt", "alpha", "content/dc.xml", "<records xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:record><dc:identifier>a.txt</dc:identifier></dc:record><dc:record><dc:identifier>lost.txt</dc:identifier></dc:record></records>"));
		id = DepositServerFixture.submit(AUTH, 700003, "dcs", "700001", "I7set");
		assertTrue(DepositServerFixture.awaitEvent(events, "ACQUIRING_SIP_CONTENT_COMPLETED", id).contains(") ERROR user="));
	}

	@Test
	void dpsNfsMoveTransformsTheMetadataWithXsl() throws Exception {
		Path streams = write("xsl", Map.of("md.xml", "<md><name>Maps</name></md>", "content/streams/a.txt", "alpha", "content/streams/b.txt", "beta"));
		long id = submitAndLoad(700004, "xsl");
		assertEquals(List.of("a (Maps) | a.txt 5 | null", "b (Maps) | b.txt 4 | null"), ies(id));
		assertTrue(Files.readString(sipFile(id, "shared/dc.xml")).contains("Maps"));
		assertFalse(Files.exists(streams.resolve("a.txt")));
	}

	@Test
	void depositsBreakingTheMaterialFlowsRulesEndInError() throws Exception {
		Map<String, Map<String, String>> deposits = new TreeMap<>(Map.of(
				"few", Map.of("content/streams/a.txt", "alpha"),
				"many", Map.of("content/streams/a.txt", "a", "content/streams/b.txt", "b", "content/streams/c.txt", "c", "content/streams/d.txt", "d"),
				"large", Map.of("content/streams/a.txt", "a", "content/streams/b.txt", "b".repeat(2000)),
				"ext", Map.of("content/streams/a.txt", "a", "content/streams/b.pdf", "b"),
				"layout", Map.of("content/files/a.txt", "a", "content/files/b.txt", "b")));
		for (Map.Entry<String, Map<String, String>> deposit : deposits.entrySet()) {
			write(deposit.getKey(), deposit.getValue());
			long id = DepositServerFixture.submit(AUTH, 700005, deposit.getKey(), "700001", "I7set");
			assertEquals("ERROR The deposit could not be processed", await(id, "select status || ' ' || sip_reason from HDPDEPOSITACTIVITY"
					+ " where deposit_activity_id = ? and status = 'ERROR'"), deposit.getKey());
			assertFalse(Files.exists(sipFile(id, "ies/ies0.zip")), deposit.getKey());
			assertEquals(0, sql.queryForObject("select count(*) from sip_registry r join HDPDEPOSITACTIVITY a on a.sip_id = r.sip_id"
					+ " where a.deposit_activity_id = ? and r.status = 'FINISHED'", Integer.class, id), deposit.getKey());
		}

		// two access rights to choose from and none chosen, deposited through the managers: the SIP's
		// registry entry gets the deposit's Dublin Core
		write("rights", Map.of("content/streams/a.txt", "a"));
		HDpDepositActivity activity = activity(700007L, "rights", DublinCoreFactory.getInstance().createDocument(
				"<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Rights</dc:title></dc:record>").toXml());
		activity.setAccessRightsId("AR_I7,AR2_I7");
		RemoteCallManager manager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
		activity.setSipId(manager.generateSipId(activity));
		long id = manager.createDepositActivity(activity);
		manager.submitDepositJob(activity);
		await(id, "select status from HDPDEPOSITACTIVITY where deposit_activity_id = ? and status = 'ERROR'");
		assertEquals("Rights SetOfFiles", sql.queryForObject("select title || ' ' || content_structure from sip_registry where sip_id = ?",
				String.class, activity.getSipId()));
	}

	@Test
	void aZipIsDecomposedIntoItsFiles() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : List.of("x.txt", "y.txt")) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		Path streams = Files.createDirectories(share.resolve("zip/content/streams"));
		Files.write(streams.resolve("pack.zip"), zip.toByteArray());
		Files.writeString(streams.resolve("a.txt"), "alpha");
		long id = submitAndLoad(700006, "zip");
		assertEquals(List.of("- | a.txt 5, pack.zip/x.txt 5, pack.zip/y.txt 5 | VIEW"), ies(id));
	}

	@Test
	void anArchiveThatCannotBeMovedAsideIsKept() throws Exception {
		// "tmp_" and this name are longer than a file name may be, so the archive cannot be renamed aside
		String name = "p".repeat(248) + ".zip";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("x.txt"));
		}
		Files.write(Files.createDirectories(share.resolve("longzip/content/streams")).resolve(name), zip.toByteArray());
		List<String> failures = DepositServerFixture.messages(DpProcessManagerImpl.class);
		long id = DepositServerFixture.submit(AUTH, 700006, "longzip", "700001", "I7set");
		for (int i = 0; i < 300 && !failures.contains("[DEP] Failed processing deposit " + id); i++) {
			Thread.sleep(100);
		}
		assertTrue(failures.contains("[DEP] Failed processing deposit " + id), failures.toString());
		assertTrue(Files.isRegularFile(DepositServerFixture.depositArea().resolve(id + "/deposit/content/streams/" + name)));
	}

	/** Writes the files (path in the folder, content) under the share's folder; returns its content/streams. */
	private static Path write(String folder, Map<String, String> files) throws Exception {
		DepositServerFixture.write(share.resolve(folder), files);
		return share.resolve(folder).resolve("content/streams");
	}

	/** A deposit activity of the agent for the folder, as the screens make it, with its Dublin Core. */
	private static HDpDepositActivity activity(long materialFlow, String folder, String dc) {
		HDpDepositActivity activity = new HDpDepositActivity();
		activity.setProducerAgentId(700001L);
		activity.setProducerId(700001L);
		activity.setUserName("I7agent");
		activity.setStatus(HDpDepositActivity.Status.PREPROCESS);
		activity.setMaterialFlowId(materialFlow);
		activity.setDescriptiveRecord(dc);
		activity.setUserDir(folder);
		activity.setDepositSetId("I7set");
		return activity;
	}

	/** Submits and waits until staging has loaded the SIP the deposit queued. */
	private static long submitAndLoad(long materialFlow, String folder) throws Exception {
		long id = DepositServerFixture.submitAndLoad(AUTH, materialFlow, folder, "700001", "I7set");
		assertTrue(List.of("INPROCESS", "APPROVED").contains(sql.queryForObject("select status from HDPDEPOSITACTIVITY where deposit_activity_id = ?",
				String.class, id)));
		return id;
	}

	/**
	 * The IEs of the SIP, each as "DC title (DC alternative) | file href size, ... | usage type" of its
	 * preservation master file group.
	 */
	private static List<String> ies(long id) throws Exception {
		List<String> ies = new ArrayList<>();
		for (String xml : DepositServerFixture.sipIes(id).values()) {
			IEParser ie = IEParserFactory.parse(xml);
			MetsType.FileSec.FileGrp group = ie.getFileGrpArray()[0];
			DnxDocument rep = ie.getFileGrpDnx(group.getID());
			assertEquals("PRESERVATION_MASTER", rep.getSectionKeyValue("generalRepCharacteristics.preservationType"));
			List<String> files = new ArrayList<>();
			for (FileType file : ie.getFileArray(group.getID())) {
				files.add(file.getFLocatArray(0).getHref().replace("file://", "") + " " + file.getSIZE());
			}
			DublinCore dc = ie.getIeDublinCore();
			ies.add((dc == null ? "-" : dc.getTitle() + " (" + dc.getDctermsValue("alternative") + ")") + " | " + String.join(", ", files)
					+ " | " + rep.getSectionKeyValue("generalRepCharacteristics.usageType"));
		}
		ies.sort(null);
		return ies;
	}
}
