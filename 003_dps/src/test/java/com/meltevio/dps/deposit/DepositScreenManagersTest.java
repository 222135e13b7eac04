/*
 * Calls the deposit managers the screens use, through ServiceLocator on the started server, and
 * checks what each call leaves in the database, in the deposit's streams folder and in its
 * dcs.xml. Each test makes its own deposit activity with a distinct id under the producer merged
 * once in producer(), so tests do not share activity rows. upload builds the maps keyed by file
 * name that createFiles takes, and contentRows reads back each row as "name:order" sorted by file
 * order.
 */
package com.meltevio.dps.deposit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositContentManager;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositActivity.Status;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.staging.StagingService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The managers' calls the deposit screens make through ServiceLocator on the started server:
 * files and dcs.xml of a deposit, its content rows and their order, abort, and the lists and
 * repository queries on deposit activities. Producer 1100001, agent 1100002.
 */
class DepositScreenManagersTest {

	/**
	 * MERGE keyed on id lets this run again against the same database.
	 */
	@BeforeAll
	static void producer() {
		DepositServerFixture.sql().update("MERGE INTO HDpProducerProfile (id) KEY(id) VALUES (1100001)");
		DepositServerFixture.sql().update("MERGE INTO HDpProducer (id, authorative_name, producer_type, producer_group, owner, producer_profile_id)"
				+ " KEY(id) VALUES (1100001, 'I11 producer', 'INDIVIDUAL', 'I11', 'I11', 1100001)");
	}

	/**
	 * context() is called only for its effect of starting the server's Spring context before
	 * ServiceLocator is asked; its result is ignored.
	 */
	private static <T> T lookUp(Class<T> type) {
		DepositServerFixture.context();
		return ServiceLocator.getInstance().lookUp(type);
	}

	/** A deposit activity as the screens create it, with its deposit and SIP folders. */
	private static HDpDepositActivity newActivity(long id, Status status, Long sipId) throws Exception {
		HDpDepositActivity act = new HDpDepositActivity();
		act.setId(id);
		act.setStatus(status);
		act.setSipId(sipId);
		act.setProducerId(1100001L);
		act.setProducerAgentId(1100002L);
		act.setUserName("I11user");
		DepositActivityManager manager = lookUp(DepositActivityManager.class);
		manager.createDepositActivity(act);
		return manager.getDepositActivityById(id);
	}

	/**
	 * Every content built here is a STREAM; order becomes the row's file_order.
	 */
	private static HDpDepositContent content(HDpDepositActivity act, String name, long order) {
		HDpDepositContent content = new HDpDepositContent();
		content.setDepositActivity(act);
		content.setFileName(name);
		content.setFileOrder(order);
		content.setType(HDpDepositContent.DepositFileType.STREAM);
		return content;
	}

	/** Uploads the files (name: text) in order, with a DC record for each name in dcNames. */
	private static HDpDepositActivity upload(HDpDepositActivity act, Map<String, String> texts, String... dcNames) throws Exception {
		Map<String, InputStream> files = new LinkedHashMap<>();
		Map<String, HDpDepositContent> contents = new LinkedHashMap<>();
		Map<String, HDpDepositContent> metadata = new LinkedHashMap<>();
		Map<String, String> metadataXml = new LinkedHashMap<>();
		for (Map.Entry<String, String> text : texts.entrySet()) {
			files.put(text.getKey(), stream(text.getValue()));
			contents.put(text.getKey(), content(act, text.getKey(), contents.size() + 1));
		}
		for (String name : dcNames) {
			HDpDepositContent dc = content(act, name + ".dc.xml", 0);
			dc.setLogicalType(HDpDepositContent.DepositFileLogicalType.DESCRIPTIVE_DC);
			metadata.put(dc.getFileName(), dc);
			metadataXml.put(dc.getFileName(), dcXml(name, "T " + name));
		}
		return lookUp(DepositWorkflowManager.class).createFiles(files, contents, metadata, metadataXml, act);
	}

	/**
	 * Tests pass the file name as the identifier; the checks after updating and removing a.txt and
	 * sub/b.txt show dcs.xml records following that name.
	 */
	private static String dcXml(String identifier, String title) {
		return "<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier>" + identifier
				+ "</dc:identifier><dc:title>" + title + "</dc:title></dc:record>";
	}

	private static List<DublinCore> dc(String identifier, String title) throws Exception {
		return Collections.singletonList(DublinCoreFactory.getInstance().createDocument(dcXml(identifier, title)));
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Path streams(long id) {
		return DepositServerFixture.depositArea().resolve(id + "/deposit/content/streams");
	}

	private static String dcs(long id) throws Exception {
		return Files.readString(DepositServerFixture.depositArea().resolve(id + "/deposit/content/dcs.xml"));
	}

	/**
	 * Each row as "file_name:file_order", e.g. "a.txt:1", sorted by file order.
	 */
	private static List<String> contentRows(long id) {
		return DepositServerFixture.sql().queryForList("select file_name || ':' || file_order from HDpDepositContent"
				+ " where deposit_activity_id = ? order by file_order", String.class, id);
	}

	private static List<String> names(List<HDpDepositContent> contents) {
		return contents.stream().map(HDpDepositContent::getFileName).collect(Collectors.toList());
	}

	/**
	 * Sizes are in megabytes: "hello" is 5 bytes, so 5 / 1048576, and the activity's disk usage
	 * counts both 5-byte files, 10 / 1048576.
	 */
	@Test
	void workflowWritesFilesRowsAndDcRecords() throws Exception {
		HDpDepositActivity act = newActivity(1100101L, Status.DRAFT, null);
		Map<String, String> texts = new LinkedHashMap<>();
		texts.put("a.txt", "hello");
		texts.put("sub/b.txt", "world");
		act = upload(act, texts, "a.txt");
		assertEquals("hello", Files.readString(streams(act.getId()).resolve("a.txt")));
		assertEquals("world", Files.readString(streams(act.getId()).resolve("sub/b.txt")));
		Map<String, Object> a = DepositServerFixture.sql().queryForMap("select checksum, checksum_type, size_mb from HDpDepositContent"
				+ " where deposit_activity_id = ? and file_name = 'a.txt'", act.getId());
		assertEquals("5d41402abc4b2a76b9719d911017c592", a.get("CHECKSUM"));
		assertEquals("MD5", a.get("CHECKSUM_TYPE"));
		assertEquals(5 / 1048576.0, (Double) a.get("SIZE_MB"), 1e-12);
		assertEquals(10 / 1048576.0, act.getDiskUsageMB(), 1e-12);
		assertEquals(Arrays.asList("a.txt:1", "sub/b.txt:2"), contentRows(act.getId()));
		assertTrue(dcs(act.getId()).contains("T a.txt"));

		// the edit screen: new label and DC record of a.txt, one more record, a.txt uploaded again
		DepositWorkflowManager workflow = lookUp(DepositWorkflowManager.class);
		// Index 0 is a.txt, the content with file order 1.
		HDpDepositContent aContent = lookUp(DepositContentManager.class).getDepositContentsOfActivity(act.getId()).get(0);
		aContent.setLabel("A");
		workflow.updateDepositContentAndDc(Collections.singletonMap("a.txt", aContent), dc("a.txt", "New a.txt"), act);
		assertEquals("A", DepositServerFixture.sql().queryForObject("select label from HDpDepositContent where file_name = 'a.txt'"
				+ " and deposit_activity_id = ?", String.class, act.getId()));
		assertFalse(dcs(act.getId()).contains("T a.txt"));
		assertTrue(dcs(act.getId()).contains("New a.txt"));
		workflow.addRecordsToDcsXml(act.getId(), dc("sub/b.txt", "T sub/b.txt"));
		assertTrue(dcs(act.getId()).contains("T sub/b.txt"));
		// replaceFile overwrites the stream file at once, but the row's new checksum and REPLACED
		// status appear only after saveDepositContent.
		HDpDepositContent replaced = workflow.replaceFile(stream("bye"), aContent);
		assertEquals("bye", Files.readString(streams(act.getId()).resolve("a.txt")));
		workflow.saveDepositContent(Collections.singletonList(replaced));
		// Spring's queryForMap keeps the select's column order, so the values compare as checksum
		// then status.
		assertEquals(Arrays.asList("bfa99df33b137bc8fb5f5407d7e58da8", "REPLACED"), Arrays.asList(DepositServerFixture.sql().queryForMap(
				"select checksum, status from HDpDepositContent where deposit_content_id = ?", replaced.getId()).values().toArray()));

		// Removing by file name deletes the stream file and its DC record from dcs.xml.
		workflow.removeFiles(Collections.singletonList("sub/b.txt"), act);
		assertFalse(Files.exists(streams(act.getId()).resolve("sub/b.txt")));
		assertFalse(dcs(act.getId()).contains("T sub/b.txt"));

		Files.createDirectories(streams(act.getId()).resolve("z"));
		// getSubDirectories sorted by name descending gives z before sub.
		assertEquals(Arrays.asList("z", "sub"), workflow.getSubDirectories(streams(act.getId()).toFile(), "name", "desc")
				.stream().map(KeyValuePair::getKey).collect(Collectors.toList()));
	}

	/**
	 * A file with no content row makes createFiles throw, and no row for the activity is left
	 * behind.
	 */
	@Test
	void createFilesReportsAFileWithoutContent() throws Exception {
		HDpDepositActivity act = newActivity(1100151L, Status.DRAFT, null);
		Map<String, InputStream> files = Collections.singletonMap("c.txt", stream("c"));
		assertThrows(DepositException.class, () -> lookUp(DepositWorkflowManager.class).createFiles(files,
				Collections.emptyMap(), null, null, act));
		assertEquals(Collections.emptyList(), contentRows(act.getId()));
	}

	/**
	 * A null activity id makes the query fail with DepositException; the call runs in a
	 * transaction the test opens, and setRollbackOnly makes the template roll that transaction
	 * back instead of committing.
	 */
	@Test
	void invalidContentsQueryFailureReachesTheCaller() {
		RemoteCallManager remote = lookUp(RemoteCallManager.class);
		// in the caller's transaction, which the failed query leaves to be rolled back
		new TransactionTemplate(DepositServerFixture.context().getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
			assertThrows(DepositException.class, () -> remote.getInvalidDepositContentsOfActivity(null, HDpDepositContent.DcStatus.REJECTED));
			status.setRollbackOnly();
		});
	}

	/**
	 * Orders start c:1, b:2, a:3. moveUp(a) swaps it with b, giving c:1, a:2, b:3; moveDown(c)
	 * gives a, c, b; changeOrder(3, 1) moves b from order 3 to 1 and shifts the others down,
	 * giving b:1, a:2, c:3. Deleting b by id leaves a:2, c:3 without renumbering.
	 */
	@Test
	void contentManagerOrdersAndDeletes() throws Exception {
		HDpDepositActivity act = newActivity(1100201L, Status.DRAFT, null);
		DepositContentManager manager = lookUp(DepositContentManager.class);
		Long c = manager.createDepositContent(content(act, "c.txt", 1));
		Long b = manager.createDepositContent(content(act, "b.txt", 2));
		Long a = manager.createDepositContent(content(act, "a.txt", 3));
		assertTrue(manager.getDepositContentById(a).getUploadDate() != null);
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"),
				names(manager.getDepositContentsOfActivity(act.getId(), HDpDepositContent.OrderBy.FILE_NAME)));
		manager.moveUp(manager.getDepositContentById(a));
		assertEquals(Arrays.asList("c.txt:1", "a.txt:2", "b.txt:3"), contentRows(act.getId()));
		manager.moveDown(manager.getDepositContentById(c));
		assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), names(manager.getDepositContentsOfActivity(act.getId())));
		manager.changeOrder(3, 1, manager.getDepositContentsOfActivity(act.getId()));
		assertEquals(Arrays.asList("b.txt:1", "a.txt:2", "c.txt:3"), contentRows(act.getId()));
		HDpDepositContent bContent = manager.getDepositContentById(b);
		bContent.setLabel("B");
		manager.updateDepositContent(bContent);
		assertEquals("B", manager.getDepositContentOfActivityHavingOrder(act.getId(), 1L).getLabel());
		manager.deleteDepositContentById(b);
		assertEquals(Arrays.asList("a.txt:2", "c.txt:3"), contentRows(act.getId()));
	}

	@Test
	void abortDeclinesThePreprocessSip() throws Exception {
		// The SIP id is generated first so the activity can hold a SIP in sip_registry for abort
		// to decline.
		Long sipId = lookUp(StagingService.class).generateSipId(1100301L, "I11user", 1100001L);
		newActivity(1100301L, Status.PREPROCESS, sipId);
		DepositActivityManager manager = lookUp(DepositActivityManager.class);
		// The first abort returns true and sets status ERROR, reason and an errored count of 1;
		// the second returns false for the activity abort has already set to ERROR.
		assertTrue(manager.abortActivity(1100301L, Locale.ENGLISH));
		assertEquals(Arrays.asList("ERROR", "SIP was aborted", 1), Arrays.asList(DepositServerFixture.sql().queryForMap(
				"select status, sip_reason, count_errored from HDpDepositActivity where deposit_activity_id = 1100301").values().toArray()));
		assertEquals("DECLINED", DepositServerFixture.sql().queryForObject("select status from sip_registry where sip_id = ?", String.class, sipId));
		assertFalse(manager.abortActivity(1100301L, Locale.ENGLISH));
	}

	/**
	 * Unlike deleteDepositContentById, removeDepositContent renumbers the remaining rows (f2 from
	 * 2 to 1, f3 from 3 to 2) and also deletes the stream file and the file's DC record.
	 */
	@Test
	void removeDepositContentDropsRowFileAndDcRecord() throws Exception {
		HDpDepositActivity act = newActivity(1100401L, Status.INPROCESS, null);
		Map<String, String> texts = new LinkedHashMap<>();
		texts.put("f1.txt", "f1");
		texts.put("f2.txt", "f2");
		texts.put("f3.txt", "f3");
		DepositActivityManager manager = lookUp(DepositActivityManager.class);
		manager.updateDepositActivity(upload(act, texts, "f1.txt", "f2.txt"));
		// The expected total is this deposit's three 2-byte files, 6 / 1048576 MB.
		assertEquals(6 / 1048576.0, manager.getTotalActiveDiskUsage(1100002L, 1100001L), 1e-12);

		manager.removeDepositContent(DepositServerFixture.sql().queryForObject("select deposit_content_id from HDpDepositContent"
				+ " where deposit_activity_id = ? and file_name = 'f1.txt'", Long.class, act.getId()));
		assertEquals(Arrays.asList("f2.txt:1", "f3.txt:2"), contentRows(act.getId()));
		assertFalse(Files.exists(streams(act.getId()).resolve("f1.txt")));
		assertFalse(dcs(act.getId()).contains("T f1.txt"));
		assertTrue(dcs(act.getId()).contains("T f2.txt"));
	}

	@Test
	void activityListsAndRepositoryQueries() throws Exception {
		DepositActivityManager manager = lookUp(DepositActivityManager.class);
		newActivity(1100501L, Status.DELETED, null);
		newActivity(1100502L, Status.DECLINED, null);
		newActivity(1100503L, Status.APPROVED, null);
		newActivity(1100504L, Status.INCOMPLETE, null);
		// Moves the DECLINED and INCOMPLETE activities 40 back, past the 30 passed to
		// getOldDepositActivities below.
		DepositServerFixture.sql().update("update HDpDepositActivity set update_date = update_date - 40, creation_date = creation_date - 40"
				+ " where deposit_activity_id in (1100502, 1100504)");
		// Other tests' activities share the table, so the lists are checked with containsAll and
		// contains rather than for equality.
		List<Long> deleted = manager.getDeletedDepositActivities().stream().map(HDpDepositActivity::getId).collect(Collectors.toList());
		assertTrue(deleted.containsAll(Arrays.asList(1100501L, 1100504L)) && !deleted.contains(1100502L), deleted.toString());
		List<Long> old = manager.getOldDepositActivities(30).stream().map(HDpDepositActivity::getId).collect(Collectors.toList());
		assertTrue(old.containsAll(Arrays.asList(1100501L, 1100502L, 1100504L)) && !old.contains(1100503L), old.toString());

		// Both rows share ingest id 1100599; only the IE row comes back from getIesForSip, as its
		// pid with its label.
		DepositServerFixture.sql().update("insert into hdecontrol (id, pid, label, objecttype, ingestid) values"
				+ " (1100501, 'IE1100501', 'I11 IE', 'INTELLECTUAL_ENTITY', '1100599'), (1100502, 'FL1100502', 'I11 file', 'FILE', '1100599')");
		DepositServerFixture.sql().update("insert into hdemetadata (id, mid) values (1100501, 'MD1100501')");
		List<KeyValuePair<String, String>> ies = manager.getIesForSip("1100599");
		assertEquals(Arrays.asList("IE1100501=I11 IE"), ies.stream().map(ie -> ie.getKey() + "=" + ie.getValue()).collect(Collectors.toList()));
		// isMdExist looks the value up as an hdemetadata mid; MD1100502 has no row.
		assertTrue(manager.isMdExist("MD1100501"));
		assertFalse(manager.isMdExist("MD1100502"));
	}
}
