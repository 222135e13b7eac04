/*
 * Tests the deposit activity and content DAOs against the in-memory database from DaoTestConfig,
 * shared by every test in the class. Because rows persist across tests, each test uses its own
 * producer and SIP id range, for example 2001/21xx and 3001/31xx. The activity helper saves an
 * activity with a generated id, equal creation and submit dates set some days back, and contents
 * ordered from 1 in argument order. Some tests add rows with plain SQL to tables that no entity
 * writes here, such as producers, sip_registry and repository control rows.
 */
package com.meltevio.dps.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositActivity.Status;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The deposit DAOs' jobs on the in-memory database. Each test uses its own producer and SIP ids.
 */
class DepositDaoTest {

	/**
	 * The first factor is long, so the product is computed as a long: 86,400,000 ms. In
	 * activity(), daysAgo * DAY is therefore also long; 30 days is 2,592,000,000 ms, more than an
	 * int can hold.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static AnnotationConfigApplicationContext context;
	private static DepositActivityDao activities;
	private static DepositContentDao contents;
	private static TransactionTemplate tx;
	private static JdbcTemplate sql;

	@BeforeAll
	static void start() {
		context = new AnnotationConfigApplicationContext(DaoTestConfig.class);
		activities = context.getBean(DepositActivityDao.class);
		contents = context.getBean(DepositContentDao.class);
		// Runs callbacks in a transaction, so collections can be read while the session is open.
		tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
		sql = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static HDpDepositActivity activity(long producerId, Status status, long sipId, String title, int daysAgo, String... files) {
		HDpDepositActivity activity = new HDpDepositActivity();
		// Ids come from the DAO's generator, not from the database on insert.
		activity.setId(activities.generateNextAppId());
		activity.setProducerId(producerId);
		activity.setStatus(status);
		activity.setSipId(sipId);
		activity.setTitle(title);
		activity.setCreationDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		activity.setSubmitDate(activity.getCreationDate());
		for (int i = 0; i < files.length; i++) {
			HDpDepositContent content = new HDpDepositContent();
			content.setFileName(files[i]);
			// File order starts at 1, the value the content tests look up.
			content.setFileOrder(i + 1L);
			activity.addDepositContentList(content);
		}
		return activities.save(activity);
	}

	private static List<Long> sipIds(List<HDpDepositActivity> list) {
		return list.stream().map(HDpDepositActivity::getSipId).collect(Collectors.toList());
	}

	private static List<String> fileNames(List<HDpDepositContent> list) {
		return list.stream().map(HDpDepositContent::getFileName).collect(Collectors.toList());
	}

	@Test
	void savesAndFindsAnActivityWithItsContents() throws Exception {
		long id = activity(1001, Status.DRAFT, 1101, "Letters", 0, "b.txt", "a.txt").getId();

		HDpDepositActivity found = tx.execute(s -> {
			HDpDepositActivity activity = activities.findById(id, true);
			// Touching the list inside the transaction loads it while the session is open, so the
			// assertions after it can read the contents.
			activity.getDepositContentList().size();
			return activity;
		});
		assertEquals("Letters", found.getTitle());
		// Contents come back in file order (the insertion order), not sorted by name.
		assertEquals(List.of("b.txt", "a.txt"), fileNames(found.getDepositContentList()));
		assertNotNull(found.getDepositContentList().get(0).getId());
		assertEquals(id, activities.getDepositIdBySipId(1101));
		// Each generated id is larger than the ones before it.
		assertTrue(activities.generateNextAppId() > id);
	}

	@Test
	void searchesAndCountsActivitiesByFilters() throws Exception {
		// For producer 2001 with statuses DRAFT or REJECTED in the last 10 days, only 2101, 2102
		// and 2103 match. 2104 is 30 days old, 2105 belongs to another producer, and 2106 is
		// INPROCESS.
		activity(2001, Status.DRAFT, 2101, "d1", 3);
		activity(2001, Status.DRAFT, 2102, "d2", 2);
		activity(2001, Status.REJECTED, 2103, "r", 1);
		activity(2001, Status.DRAFT, 2104, "old", 30);
		activity(2002, Status.DRAFT, 2105, "other producer", 1);
		activity(2001, Status.INPROCESS, 2106, "in the repository", 1);

		DepositActivityFilters filters = new DepositActivityFilters();
		filters.setStatuses(new Status[] { Status.DRAFT, Status.REJECTED });
		filters.setProducerId(2001L);
		filters.setFromDate(new Date(System.currentTimeMillis() - 10 * DAY));
		filters.setToDate(new Date());
		filters.setOrderBy(new String[] { "creation_date desc" });
		filters.setStartFrom(0);
		filters.setMaxResults(2);
		// Sorted by creation date descending, the matches are 2103, 2102, 2101; a page size of 2
		// keeps the first two. The count ignores paging and gives 3.
		assertEquals(List.of(2103L, 2102L), sipIds(activities.getDepositActivitiesByExample(filters)));
		assertEquals(3, activities.countDepositActivitiesByExample(filters));

		filters.setStatuses(new Status[] { Status.INPROCESS });
		assertEquals(List.of(2106L), sipIds(activities.getDepositActivitiesByExample(filters)));
		assertEquals(1, activities.countDepositActivitiesByExample(filters));

		// a search whose query fails (a date that is not one) reports the query's own failure
		filters.setStatuses(new Status[] { Status.DRAFT, Status.REJECTED });
		// Only the title r contains r among the DRAFT and REJECTED matches d1, d2 and r.
		assertEquals(List.of(2103L), sipIds(activities.searchDepositActivities(filters, "r", "title", null)));
		assertThrows(PersistenceException.class, () -> activities.searchDepositActivities(filters, "31/31/2001", "submit_date", null));
	}

	@Test
	void findsAndCountsTheActivitiesWaitingForTheTechnicalAnalyst() throws Exception {
		// Producer 3001 (Zeta) is owned by INS3 and 3002 (Alpha) by INS3.SUB.
		sql.update("insert into HDpProducer (id, authorative_name, owner) values (3001, 'Zeta', 'INS3'), (3002, 'Alpha', 'INS3.SUB')");
		activity(3001, Status.ERROR, 3101, "Report one", 3);
		activity(3002, Status.ERROR, 3102, "Report two", 2);
		activity(3001, Status.ERROR, 3103, "Report three", 1);
		activity(3001, Status.ERROR, 3104, "Loading", 1);
		activity(3001, Status.ERROR, 3105, "Active", 1);
		// Only the registry rows decide what the technical analyst sees: 3103 is assigned to mary,
		// 3104 is at stage Loading and 3105 is ACTIVE.
		sql.update("insert into sip_registry (sip_id, status, handling_agent, stage) values (3101, 'IN_TA', null, 'Deposit'),"
				+ " (3102, 'IN_TA', 'john.doe', 'Deposit'), (3103, 'IN_TA', 'mary', 'Deposit'), (3104, 'IN_TA', null, 'Loading'),"
				+ " (3105, 'ACTIVE', null, 'Deposit')");
		FieldSet noFields = FieldSet.Factory.newInstance();
		DepositActivityFilters filters = new DepositActivityFilters();
		filters.setOrderBy(new String[] { "submit_date asc" });

		// unassigned
		assertEquals(List.of(3101L), sipIds(activities.getDepositActivitiesForTA(filters, noFields, "INS3", "title")));
		// The count takes the sort field before the institution, the reverse of the list call.
		assertEquals(1, activities.getCountDepositActivitiesForTA(filters, noFields, "title", "INS3"));

		// unassigned or assigned to john.doe
		filters.setFilterBy("NotOrMe.john.doe");
		assertEquals(List.of(3101L, 3102L), sipIds(activities.getDepositActivitiesForTA(filters, noFields, "INS3", "title")));
		assertEquals(2, activities.getCountDepositActivitiesForTA(filters, noFields, "title", "INS3"));
		// INS3 matches both producers, while INS3.SUB matches only the producer it owns, 3002.
		assertEquals(List.of(3102L), sipIds(activities.getDepositActivitiesForTA(filters, noFields, "INS3.SUB", "title")));
		filters.setOrderBy(new String[] { "authorative_name asc" });
		// Sorting by producer name puts Alpha (3102) before Zeta (3101).
		assertEquals(List.of(3102L, 3101L), sipIds(activities.getDepositActivitiesForTA(filters, noFields, "INS3", "title")));

		// a search field: the title contains "TWO"
		FieldSet title = FieldSet.Factory.newInstance();
		title.addNewField().setKey("title");
		title.getFieldArray(0).setStringValue("TWO");
		// The upper-case TWO matches the title Report two, so the match ignores case.
		assertEquals(List.of(3102L), sipIds(activities.getDepositActivitiesForTA(filters, title, "INS3", "title")));
		assertEquals(1, activities.getCountDepositActivitiesForTA(filters, title, "title", "INS3"));

		// no sort given: by submit date
		activity(3001, Status.ERROR, 3106, "Report six", 1);
		activity(3001, Status.ERROR, 3107, "Report seven", 4);
		sql.update("insert into sip_registry (sip_id, status, handling_agent, stage) values (3106, 'IN_TA', 'ann', 'Deposit'), (3107, 'IN_TA', 'ann', 'Deposit')");
		filters.setFilterBy("ann");
		filters.setOrderBy(new String[] { null });
		// Only 3106 and 3107 are assigned to ann. 3107 was submitted 4 days ago and 3106 1 day
		// ago, so ascending submit date puts 3107 first.
		assertEquals(List.of(3107L, 3106L), sipIds(activities.getDepositActivitiesForTA(filters, noFields, "INS3", "title")));
	}

	@Test
	void updatesStatusAndReasonByIdAndBySipId() throws Exception {
		long id = activity(4001, Status.DRAFT, 4101, "t", 0).getId();

		// Setting ERROR raises the error count to 1 and stamps the status date.
		activities.updateStatus(id, Status.ERROR);
		HDpDepositActivity activity = activities.findById(id);
		assertEquals(Status.ERROR, activity.getStatus());
		assertEquals(1, activity.getCountErrored());
		assertNotNull(activity.getStatusDate());

		activities.updateStatusBySipID(4101L, Status.INPROCESS);
		assertEquals(Status.INPROCESS, activities.findById(id).getStatus());

		activities.updateStatusAndReason(id, Status.REJECTED, "virus found");
		activity = activities.findById(id);
		assertEquals(Status.REJECTED, activity.getStatus());
		assertEquals("virus found", activity.getSipReason());

		// The extra flag also sets ignoreCsvError on the activity.
		activities.updateStatusAndReason(id, Status.DECLINED, "extra files", true);
		activity = activities.findById(id);
		assertEquals("extra files", activity.getSipReason());
		assertTrue(activity.isIgnoreCsvError());

		// A SIP id that no activity has makes the update throw.
		assertThrows(Exception.class, () -> activities.updateStatusBySipID(4999L, Status.APPROVED));
	}

	@Test
	void readsTheIesAndMetadataOfTheRepository() throws Exception {
		// Both control rows share ingest id 5101, but only the INTELLECTUAL_ENTITY row is listed,
		// with pid as key and label as value.
		sql.update("insert into hdecontrol (id, pid, label, objecttype, ingestid) values (5001, 'IE5001', 'Letters', 'INTELLECTUAL_ENTITY', '5101'),"
				+ " (5002, 'FL5002', 'a file', 'FILE', '5101')");
		sql.update("insert into hdemetadata (id, mid, md_id) values (5003, 'MD5003', 41)");

		List<KeyValuePair<String, String>> ies = activities.getIesForSip("5101");
		assertEquals(1, ies.size());
		assertEquals("IE5001", ies.get(0).getKey());
		assertEquals("Letters", ies.get(0).getValue());
		assertTrue(activities.isMdExist("MD5003"));
		assertFalse(activities.isMdExist("MD5004"));
	}

	@Test
	void listsAndReordersTheContentsOfAnActivity() throws Exception {
		long id = activity(6001, Status.DRAFT, 6101, "t", 0, "c.txt", "a.txt", "b.txt").getId();

		assertEquals(List.of("c.txt", "a.txt", "b.txt"), fileNames(contents.getDepositContentsOfActivity(id)));
		// The same contents sorted by file name instead of file order.
		assertEquals(List.of("a.txt", "b.txt", "c.txt"), fileNames(contents.getDepositContentsOfActivity(id, HDpDepositContent.OrderBy.FILE_NAME)));

		// Moving order 1 (c) down swaps it with order 2 (a): a, c, b.
		contents.moveDown(contents.getDepositContentOfActivityHavingOrder(id, 1L));
		assertEquals(List.of("a.txt", "c.txt", "b.txt"), fileNames(contents.getDepositContentsOfActivity(id)));
		// The result shows the item at order 3 (b) moved to order 1, with the others shifted down:
		// b, a, c.
		contents.changeOrder(3, 1, contents.getDepositContentsOfActivity(id));
		assertEquals(List.of("b.txt", "a.txt", "c.txt"), fileNames(contents.getDepositContentsOfActivity(id)));

		// after a delete the orders have a gap (1, 3): the neighbours are swapped all the same
		contents.deleteDepositContentById(contents.getDepositContentOfActivityHavingOrder(id, 2L).getId());
		// Deleting order 2 (a) leaves b at 1 and c at 3. Moving c up swaps it with b: c, b. Moving
		// it down again gives b, c.
		contents.moveUp(contents.getDepositContentOfActivityHavingOrder(id, 3L));
		assertEquals(List.of("c.txt", "b.txt"), fileNames(contents.getDepositContentsOfActivity(id)));
		contents.moveDown(contents.getDepositContentOfActivityHavingOrder(id, 1L));
		assertEquals(List.of("b.txt", "c.txt"), fileNames(contents.getDepositContentsOfActivity(id)));
	}
}
