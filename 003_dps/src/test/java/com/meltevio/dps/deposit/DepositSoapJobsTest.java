/*
 * Drives the SOAP services of the shared fixture server against the example set-up. setUp loads
 * that script into the server's database and adds a temporary share, extra material flows and
 * deposit activities with fixed ids: 6001xx for listing, 6002xx for the utility service. The tests
 * call operations through DepositServerFixture.call, passing either the LOCAL header with an empty
 * PDS handle or a handle as the first argument. Replies are checked with the regex helpers element
 * and ids and by SQL on the same tables. All tests share one database and deposit area, so each
 * works on its own ids.
 */
package com.meltevio.dps.deposit;

import static com.meltevio.dps.deposit.DepositServerFixture.call;
import static com.meltevio.dps.deposit.DepositServerFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SOAP jobs on the README's example set-up (003_dps/example-setup.sql): submitting a deposit,
 * listing deposits, the producer services (also through the 002_dps client) and the deposit
 * utility service, with their checked mistakes.
 */
class DepositSoapJobsTest {

	/**
	 * HTTP Basic credentials for the local depositor; the operations use them only when the PDS
	 * handle argument is the empty string.
	 */
	private static final String LOCAL = "Basic " + Base64.getEncoder().encodeToString("I6depositor-I6:secret".getBytes(StandardCharsets.UTF_8));
	private static final String DWS = "DepositWebServices";
	private static final String UTIL = "DepositUtil";

	/**
	 * Runs once, before any test, on the server the fixture starts on first use.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		// H2 runs the script inside the server's database; the path is made absolute against the
		// test JVM's working directory, as the fixture does for pds-handles.properties.
		sql().execute("RUNSCRIPT FROM '" + Paths.get("example-setup.sql").toAbsolutePath() + "'");
		// Two content trees each hold page1.txt: book1/content/streams serves submissions naming
		// the sub-directory book1, and the top-level content/streams serves a submission with no
		// sub-directory. No book2 is made, so submitDepositMistakes gets the invalid sub-directory
		// error.
		Path share = Files.createTempDirectory("I6share");
		for (String dir : new String[] { "book1/content/streams", "content/streams" }) {
			Files.createDirectories(share.resolve(dir));
			Files.writeString(share.resolve(dir).resolve("page1.txt"), "page one");
		}
		// Points the example submission format at the temporary share, so submissions read their
		// files from there.
		sql().update("UPDATE HDpSubmissionFormat SET nfs_share_name = ? WHERE id = 600001", share.toString());
		// a manual flow and an inactive automated flow in the producer's profile
		sql().update("MERGE INTO HDpMaterialFlow (id, name, status, template, md_form_id, content_structure_id, submission_format_id) KEY(id)"
				+ " VALUES (600002, 'I6 manual', 'ACTIVE', 'MANUAL', 600001, 600001, 600001), (600003, 'I6 inactive', 'INACTIVE', 'AUTOMATED', 600001, 600001, 600001)");
		// Both new flows join producer profile 600001, and submitDepositMistakes expects
		// DP_NonAutoMaterialFlow for the manual flow 600002.
		sql().update("MERGE INTO HDpProfileMaterialFlow (producer_profile_id, material_flow_id) KEY(producer_profile_id, material_flow_id)"
				+ " VALUES (600001, 600002), (600001, 600003)");
		// deposits to list (submitted in 2001) and to work on through the utility service
		for (int i = 1; i <= 3; i++) {
			// For example, i = 2 gives 600102, REJECTED, on flow 600002, submitted 2001-02-02 and
			// updated 2001-03-02; i = 1 and 3 give APPROVED deposits on flow 600001. The date
			// string only works for i from 1 to 9.
			activity(600100 + i, i == 2 ? "REJECTED" : "APPROVED", i == 2 ? 600002 : 600001, "2001-02-0" + i, "2001-03-0" + i);
		}
		// Activity 600201 is the one depositUtility reads, moves to ERROR and then REJECTED, and
		// submits again.
		activity(600201, "INPROCESS", 600001, "2001-05-01", "2001-05-01");
		// 600202 is removed by deleteOldDeposits; 600203 must survive that call and is removed
		// later by deleteDepositsSubmission.
		activity(600202, "DRAFT", 600001, "2001-05-01", "2001-05-01");
		activity(600203, "DRAFT", 600001, "2001-05-01", "2001-05-01");
		// The SIP of 600201 is IN_TA, which the technical analysts' search in depositUtility
		// needs.
		sql().update("MERGE INTO sip_registry (sip_id, status) KEY(sip_id) VALUES (600201, 'IN_TA')");
		// Gives getDepositContentsById a content row naming page1.txt for 600201.
		sql().update("MERGE INTO HDpDepositContent (deposit_content_id, deposit_activity_id, file_name) KEY(deposit_content_id) VALUES (600201, 600201, 'page1.txt')");
		// The file on disk under the deposit area lets getSIPFiles list page1.txt for 600201.
		Path streams = DepositServerFixture.depositArea().resolve("600201/deposit/content/streams");
		Files.createDirectories(streams);
		Files.writeString(streams.resolve("page1.txt"), "page one");
		// A deposit folder for 600202, so depositUtility can check that deleteOldDeposits removes
		// it from disk.
		Files.createDirectories(DepositServerFixture.depositArea().resolve("600202/deposit"));
	}

	/**
	 * Each activity's sip_id equals its own id, its title is "I6 deposit " plus the id, and its
	 * creation date equals its submit date. MERGE with KEY keeps reruns in the same in-memory
	 * database from failing on duplicates.
	 */
	private static void activity(long id, String status, long materialFlowId, String submitDate, String updateDate) {
		sql().update("MERGE INTO HDPDEPOSITACTIVITY (deposit_activity_id, producer_id, producer_agent_id, material_flow_id, status, title, sip_id,"
				+ " user_name, creation_date, submit_date, update_date) KEY(deposit_activity_id) VALUES (?, 600001, 600001, ?, ?, ?, ?, 'I6depositor', ?, ?, ?)",
				id, materialFlowId, status, "I6 deposit " + id, id, Date.valueOf(submitDate), Date.valueOf(submitDate),
				Date.valueOf(updateDate));
	}

	/**
	 * Submits book1 on flow 600001 for producer 600001 with deposit set I6set, authenticated
	 * locally, then repeats the submission with a PDS handle and no sub-directory.
	 */
	@Test
	void submitDeposit() throws Exception {
		String reply = call(DWS, LOCAL, "submitDepositActivity", "", "600001", "book1", "600001", "I6set");
		assertTrue(reply.contains("<is_error>false</is_error>"), reply);
		long id = Long.parseLong(element(reply, "deposit_activity_id"));
		long sipId = Long.parseLong(element(reply, "sip_id"));
		// The title I6 example deposit is not set by this class; it comes from the example set-up.
		assertEquals(1, sql().queryForObject("SELECT COUNT(*) FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id = ? AND sip_id = ?"
				+ " AND producer_agent_id = 600001 AND material_flow_id = 600001 AND user_dir = 'book1' AND title = 'I6 example deposit'", Integer.class, id, sipId));
		Path dc = DepositServerFixture.sipFile(id, "shared/dc.xml");
		assertTrue(Files.isDirectory(DepositServerFixture.depositArea().resolve(id + "/deposit")));
		assertTrue(Files.readString(dc).contains("<dc:title>I6 example deposit</dc:title>"));
		// getDcPath must return the absolute path of the SIP's dc.xml, the same file sipFile
		// resolves.
		assertEquals(dc.toAbsolutePath().toString(), call(UTIL, null, "getDcPath", String.valueOf(id)));
		// The || concatenation lets one query check both the title and the producer of the
		// sip_registry row.
		assertEquals("I6 example deposit 600001", sql().queryForObject("SELECT title || ' ' || producer FROM sip_registry WHERE sip_id = ? AND deposit_id = ?",
				String.class, sipId, id));
		// the queue's worker takes the activity on
		DepositServerFixture.await(id, "SELECT status FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id = ? AND status <> 'PREPROCESS'");

		// a PDS handle the sign-in stand-in knows; no sub-directory: the share's own content folder
		reply = call(DWS, null, "submitDepositActivity", "I6-PDS-HANDLE", "600001", null, "600001", null);
		assertTrue(reply.contains("<is_error>false</is_error>"), reply);
		assertNull(sql().queryForObject("SELECT user_dir FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id = ?", String.class,
				Long.parseLong(element(reply, "deposit_activity_id"))));
	}

	@Test
	void submitDepositMistakes() {
		// The local authentication failure comes back as the reply's plain result text, not as a
		// SOAP fault, so it is compared with assertEquals.
		String localAuthError = "There was a problem with the local authentication header.";
		assertEquals(localAuthError, call(DWS, null, "submitDepositActivity", "", "600001", "book1", "600001", null));
		// A Basic header whose content the server rejects gives the same message as a missing
		// header.
		assertEquals(localAuthError, call(DWS, "Basic bm8tY29sb24=", "submitDepositActivity", "", "600001", "book1", "600001", null));
		assertError(DescriptorConstants.LY_CantGetUserInfoFromPds, call(DWS, null, "submitDepositActivity", "I6-NO-SUCH-HANDLE", "600001", "book1", "600001", null));
		String reply = call(DWS, null, "submitDepositActivity", "I6-PDS-HANDLE-NO-USER", "600001", "book1", "600001", null);
		assertError(DescriptorConstants.DP_InvalidUserOrInstitution, reply);
		assertTrue(reply.contains("Invalid user I6nobody or institution I6"), reply);
		// Unknown flow 699999 is only checked for is_error true; no message code is asserted.
		assertTrue(call(DWS, LOCAL, "submitDepositActivity", "", "699999", "book1", "600001", null).contains("<is_error>true</is_error>"));
		assertError(DescriptorConstants.DP_NonAutoMaterialFlow, call(DWS, LOCAL, "submitDepositActivity", "", "600002", "book1", "600001", null));
		assertError(DescriptorConstants.DP_InvalidProducerId, call(DWS, LOCAL, "submitDepositActivity", "", "600001", "book1", "699999", null));
		assertError(DescriptorConstants.DP_InvalidSubDirectoryName, call(DWS, LOCAL, "submitDepositActivity", "", "600001", "book2", "600001", null));
	}

	/**
	 * Each list call starts with "" and the status. For the plain operations the next arguments
	 * are producer and agent; the ByMaterialFlow variants put the material flow first. Then come
	 * the from and to dates (dd/MM/yyyy) and the first and last record numbers.
	 */
	@Test
	void listDeposits() {
		// status, material flow, producer, agent, dates, first and last record
		assertIds(list("getDepositActivityBySubmitDate", "ALL", "600001", "600001", "01/02/2001", "03/02/2001", null, null), 600101, 600102, 600103);
		// The two APPROVED deposits are 600101 and 600103, and first record "2" keeps only the
		// second of them, so records count from 1.
		assertIds(list("getDepositActivityBySubmitDate", "APPROVED", "600001", null, "01/02/2001", "03/02/2001", "2", null), 600103);
		assertIds(list("getDepositActivityBySubmitDateByMaterialFlow", "ALL", "600001", "600001", null, "01/02/2001", "03/02/2001", null, null), 600101, 600103);
		// 600102 and 600103 fall in the update range 02/03–03/03; records 1 to 1 keep 600102.
		assertIds(list("getDepositActivityByUpdateDate", "ALL", "600001", null, "02/03/2001", "03/03/2001", "1", "1"), 600102);
		assertIds(list("getDepositActivityByUpdateDateByMaterialFlow", "REJECTED", "600002", "600001", null, "01/03/2001", "03/03/2001", null, null), 600102);
		// From and to are both 01/02/2001 and still match 600101, so the to-date is inclusive.
		String reply = call(DWS, null, "getDepositActivityBySubmitDate", "I6-PDS-HANDLE", "ALL", "600001", null, "01/02/2001", "01/02/2001", null, null);
		assertIds(reply, 600101);
		assertTrue(reply.contains("<status>APPROVED</status>") && reply.contains("<title>I6 deposit 600101</title>"), reply);
	}

	@Test
	void listDepositsMistakes() {
		// The message for a missing dateTo ends with a newline, unlike the other messages below.
		assertEquals("The field dateTo is mandatory\n", listError("ALL", "01/02/2001", null, null, null));
		assertEquals("submitDateFrom can contain only values of the type Date (required format: dd/MM/yyyy)", listError("ALL", "2001-02-01", "03/02/2001", null, null));
		assertEquals("submitDateFrom must not be later than submitDateTo", listError("ALL", "03/02/2001", "01/02/2001", null, null));
		// A first record of 3 after a last record of 2 is rejected before any query.
		assertEquals("Invalid range of records", listError("ALL", "01/02/2001", "03/02/2001", "3", "2"));
		assertEquals("Invalid deposit activity status", listError("FINE", "01/02/2001", "03/02/2001", null, null));
		// An unknown PDS handle gives a reply document starting with <response whose
		// error_description is the descriptor's detailed message for that handle.
		String reply = call(DWS, null, "getDepositActivityBySubmitDate", "I6-NO-SUCH-HANDLE", "ALL", null, null, "01/02/2001", "03/02/2001", null, null);
		assertTrue(reply.startsWith("<response"), reply);
		assertEquals(DescriptorConstants.LY_CantGetUserInfoFromPds.getDetailedMessage("I6-NO-SUCH-HANDLE"), element(reply, "error_description"));
	}

	@Test
	void producerServices() throws Exception {
		String producer = "ProducerWebServices";
		assertEquals(List.of("600001"), ids(call(producer, null, "getMaterialFlowsOfProducer", "600001"), "id"));
		assertTrue(call(producer, null, "getProducersOfProducerAgent", "600001").contains("<description>I6 Example Producer</description>"));
		assertEquals(List.of("600001"), ids(call(producer, null, "getProducersOfProducerAgentWithIns", "600001", "I6"), "id"));
		assertEquals(List.of(), ids(call(producer, null, "getProducersOfProducerAgentWithIns", "600001", "I6OTHER"), "id"));
		assertEquals("600001", call(producer, null, "getInternalUserIdByExternalId", "I6depositor"));
		// A non-numeric producer id comes back as an error reply carrying the text of Java's
		// number-format failure.
		String error = call(producer, null, "getMaterialFlowsOfProducer", "I6");
		assertTrue(error.contains("<is_error>true</is_error>") && error.contains("For input string"), error);

		// the 002_dps client gets the same replies
		com.meltevio.dps.ProducerWebServices client = Service.create(new URL(DepositServerFixture.url(producer) + "?wsdl"),
				new QName("http://dps.meltevio.com/", "ProducerWebServicesImplService")).getPort(com.meltevio.dps.ProducerWebServices.class);
		assertEquals(call(producer, null, "getMaterialFlowsOfProducer", "600001"), client.getMaterialFlowsOfProducer("600001"));
		assertEquals(call(producer, null, "getProducersOfProducerAgent", "600001"), client.getProducersOfProducerAgent("600001"));
		assertEquals("600001", client.getInternalUserIdByExternalId("I6depositor"));
		assertEquals(error, client.getMaterialFlowsOfProducer("I6"));
	}

	/**
	 * Order matters here: status changes feed the searches and checks after them, and the
	 * deletions come last.
	 */
	@Test
	void depositUtility() throws Exception {
		// (a structured reply comes back as the text of its elements)
		assertTrue(call(UTIL, null, "getDepositActivityById", "600201").contains("I6 deposit 600201"));
		assertTrue(call(UTIL, null, "getDepositActivityBySipId", "600201").contains("I6 deposit 600201"));
		assertTrue(call(UTIL, null, "getDepositContentsById", "600201").contains("page1.txt"));
		assertTrue(call(UTIL, null, "getSIPFiles", "600201").contains("page1.txt"));
		assertEquals("true", call(UTIL, null, "checkProducerHasActiveDeposits", "600001"));
		assertEquals("true", call(UTIL, null, "checkActiveDepositsByUsersIndProducer", "600001"));
		assertTrue(Integer.parseInt(call(UTIL, null, "getNumberOfActiveDepositsByUser", "600001")) > 0);
		// Agent 699999 has no deposits for producer 600001, so the check is false; for agent
		// 600001 it is true.
		assertEquals("false", call(UTIL, null, "checkActiveDepositsByProducerAgent", "600001", "699999"));
		String email = call(UTIL, null, "getDepositEmailXMLFullContent", "600201", null);
		assertTrue(email.contains("<depositActivityId>600201</depositActivityId>") && email.contains("<userFullName>Ida Depositor</userFullName>"), email);

		// the technical analysts' search finds deposits in error whose SIP waits for them
		assertEquals("true", call(UTIL, null, "updateStatus", "600201", "ERROR"));
		assertEquals("1", call(UTIL, null, "searchCountDepositActivities", "ERROR", "deposit 600201", "title", null, "I6"));
		assertTrue(call(UTIL, null, "searchDepositActivity", "0", "10", "title", "ERROR", "deposit 600201", "title", null, "I6").contains("I6 deposit 600201"));
		assertEquals("0", call(UTIL, null, "searchCountDepositActivities", "ERROR", "deposit 600201", "title", null, "I6OTHER"));
		assertEquals("true", call(UTIL, null, "updateStatusAndReason", "600201", "REJECTED", "I6 reason"));
		assertEquals("REJECTED I6 reason", sql().queryForObject("SELECT status || ' ' || sip_reason FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id = 600201", String.class));
		assertEquals("true", call(UTIL, null, "checkActiveDepositsByProducerAgent", "600001", "600001"));
		assertEquals("true", call(UTIL, null, "submitDeposit", "600201"));
		assertEquals("false", call(UTIL, null, "submitDeposit", "699999"));

		// Only 600202 is passed; 600203 must stay DRAFT until it is marked DELETED and swept by
		// deleteDepositsSubmission.
		call(UTIL, null, "deleteOldDeposits", "600202");
		assertEquals("DRAFT", status(600203));
		sql().update("UPDATE HDPDEPOSITACTIVITY SET status = 'DELETED' WHERE deposit_activity_id = 600203");
		call(UTIL, null, "deleteDepositsSubmission");
		assertEquals(0, sql().queryForObject("SELECT COUNT(*) FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id IN (600202, 600203)", Integer.class));
		assertFalse(Files.exists(DepositServerFixture.depositArea().resolve("600202")));
	}

	/**
	 * Puts the empty PDS handle and the status before the operation's other arguments, so every
	 * list call authenticates with LOCAL.
	 */
	private static String list(String operation, String status, String... args) {
		String[] all = new String[args.length + 2];
		all[0] = "";
		all[1] = status;
		System.arraycopy(args, 0, all, 2, args.length);
		return call(DWS, LOCAL, operation, all);
	}

	/**
	 * Always uses getDepositActivityBySubmitDate for producer 600001 with no agent, returning the
	 * error_description text, or null when the reply has none.
	 */
	private static String listError(String status, String from, String to, String start, String end) {
		return element(list("getDepositActivityBySubmitDate", status, "600001", null, from, to, start, end), "error_description");
	}

	private static void assertIds(String reply, long... expected) {
		// List replies declare an empty default namespace on is_error, so the match includes
		// xmlns="", unlike submit replies.
		assertTrue(reply.contains("<is_error xmlns=\"\">false</is_error>"), reply);
		assertEquals(Arrays.stream(expected).mapToObj(String::valueOf).toList(), ids(reply, "deposit_activity_id"));
	}

	private static void assertError(Descriptor descriptor, String reply) {
		// A descriptor is matched by its id in message_code; the message text is not checked.
		assertTrue(reply.contains("<is_error>true</is_error>") && reply.contains("<message_code>" + descriptor.getId() + "</message_code>"), reply);
	}

	private static String status(long id) {
		return sql().queryForObject("SELECT status FROM HDPDEPOSITACTIVITY WHERE deposit_activity_id = ?", String.class, id);
	}

	/** The text of the first element of that name, or null. */
	private static String element(String xml, String name) {
		List<String> values = ids(xml, name);
		return values.isEmpty() ? null : values.get(0);
	}

	/** The texts of the elements of that name. */
	private static List<String> ids(String xml, String name) {
		// Matches the name followed by '>' or by a space and attributes, then captures text up to
		// the next '<'. Only leaf elements match: for <is_error xmlns="">false</is_error> with
		// is_error it yields false, while an element holding child elements yields nothing.
		// Entities stay unescaped.
		Matcher matcher = Pattern.compile("<" + name + "(?: [^>]*)?>([^<]*)</").matcher(xml);
		List<String> values = new ArrayList<>();
		while (matcher.find()) {
			values.add(matcher.group(1));
		}
		return values;
	}
}
