/*
 * Exercises how the deposit server handles SIP status messages from start to finish. setUp seeds
 * an institution, user, producer, form, content structure, NFS submission format and two material
 * flows, all with MERGE. Each test then makes deposits, sends sip_message XML built by message(),
 * and checks rows through JdbcTemplate and mail through GreenMail. Messages arrive either through
 * the fixture's call of DepositUtil.processMessage, whose effects are asserted as soon as it
 * returns, or as a work-queue entry handled in the background, so mail and log checks poll for up
 * to 30 seconds. sql and share are set once in setUp, and nextId hands each deposit a fresh id.
 */
package com.meltevio.dps.deposit.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.dps.deposit.DepositServerFixture;
import com.meltevio.dps.deposit.api.DepositContentManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SIP status messages applied to deposits (from staging's queue and over SOAP) and the depositor's
 * e-mail, received by a GreenMail SMTP server. Deposits of producer I10 are made through the
 * managers: an activity with its SIP id, a row and a 1 MB stream file per file.
 */
class SipMessageTest {

	/**
	 * The server listens on the fixture's SMTP port on loopback, so mail the deposit server sends
	 * is captured here and read back by mail(int).
	 */
	@RegisterExtension
	static final GreenMailExtension mail = new GreenMailExtension(new ServerSetup(DepositServerFixture.SMTP_PORT, "127.0.0.1", "smtp"));

	/**
	 * This is the logger of DepositMessagesJob; the unknown-SIP test attaches a handler to it to
	 * catch the record logged when a queued message fails.
	 */
	private static final Logger jobLog = Logger.getLogger(DepositMessagesJob.class.getName());

	/**
	 * Set once in setUp; every check of activity and content rows goes through it.
	 */
	private static JdbcTemplate sql;

	/**
	 * Each deposit() call takes the next value, starting above the 1000001 ids of the seeded rows,
	 * so deposits made by different tests get different ids.
	 */
	private static long nextId = 1000100;

	/**
	 * A temporary directory registered as the NFS share of submission format 1000001; the first
	 * test puts its deposit folder d1 in it.
	 */
	private static Path share;

	/** Institution I10, its depositor (password "secret"), producer, and NFS material flows of set-of-files deposits. */
	@BeforeAll
	static void setUp() throws Exception {
		sql = DepositServerFixture.sql();
		share = Files.createTempDirectory("I10share");
		// MERGE with KEY(id) inserts or overwrites, so setUp can rerun against the same database
		// without failing on duplicate keys.
		sql.update("MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (1000001, 'I10', 'I10')");
		// The hash is stored exactly as given; the first test logs in as I10depositor-I10 with the
		// password secret.
		sql.update("MERGE INTO HFrUser (id, user_name, first_name, last_name, email_address, password_hash) KEY(id) VALUES (1000001,"
				+ " 'I10depositor', 'Ida', 'Depositor', 'i10depositor@i10.example', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b')");
		sql.update("MERGE INTO HDpProducerProfile (id) KEY(id) VALUES (1000001)");
		sql.update("MERGE INTO HDpProducer (id, authorative_name, producer_type, owner, producer_profile_id, user_id) KEY(id)"
				+ " VALUES (1000001, 'I10 Producer', 'INDIVIDUAL', 'I10', 1000001, 1000001)");
		// Makes the user an agent of producer 1000001, the producer every deposit here belongs to.
		sql.update("MERGE INTO HDpProducerAgent (producer_id, user_id) KEY(producer_id, user_id) VALUES (1000001, 1000001)");
		sql.update("MERGE INTO HDpForm (id) KEY(id) VALUES (1000001)");
		sql.update("MERGE INTO HDpFormField (id, form_id, default_value, md_target_name) KEY(id) VALUES (1000001, 1000001, 'I10 deposit', 'dc:title')");
		// A set-of-files content structure whose XParams set create_complex to false.
		sql.update("MERGE INTO HDpContentStructure (id, name, owner, content_structure_type, cs_parameters) KEY(id) VALUES (1000001,"
				+ " 'I10 set of files', 'I10', 'SetOfFilesCSConverter', '<f:x_params xmlns:f=\"http://www.zenlatro.com/xsd/digitool/forms\">"
				+ "<x_param><x_param_key>create_complex</x_param_key><x_param_value>false</x_param_value></x_param></f:x_params>')");
		// The share path is bound as a parameter, so the temporary directory's real location is
		// stored.
		sql.update("MERGE INTO HDpSubmissionFormat (id, definition_type, nfs_share_name, handling_method) KEY(id)"
				+ " VALUES (1000001, 'HDpSubmissionFormatNFS', ?, 'copy')", share.toString());
		// The two flows differ only in template: 1000001 is AUTOMATED and 1000002 is MANUAL, which
		// changes how file-level messages are applied.
		sql.update("MERGE INTO HDpMaterialFlow (id, name, material_type, status, template, md_form_id, access_right_keys, content_structure_id,"
				+ " submission_format_id) KEY(id) VALUES (1000001, 'I10 automated', 'BOOK', 'ACTIVE', 'AUTOMATED', 1000001, 'AR_I10', 1000001, 1000001),"
				+ " (1000002, 'I10 manual', 'BOOK', 'ACTIVE', 'MANUAL', 1000001, 'AR_I10', 1000001, 1000001)");
	}

	@Test
	void processedDepositIsApprovedAndTheDepositorMailed() throws Exception {
		// Writes a five-byte file under d1/content/streams in the share, where the submission
		// reads its content.
		Files.writeString(Files.createDirectories(share.resolve("d1/content/streams")).resolve("a.txt"), "alpha");
		// Builds Basic credentials from the user name, the suffix -I10 and the password, Base64
		// encoded.
		long id = DepositServerFixture.submit("Basic " + Base64.getEncoder().encodeToString("I10depositor-I10:secret".getBytes()), 1000001, "d1",
				"1000001", "I10set");

		// Waits for exactly one mail to the I10 domain.
		MimeMessage received = mail(1)[0];
		// Recipient and subject are joined with a space so one assertion checks both.
		assertEquals("i10depositor@i10.example Deposit status notification", received.getAllRecipients()[0] + " " + received.getSubject());
		assertTrue(GreenMailUtil.getBody(received).contains("Deposit " + id + " (I10 deposit) is APPROVED since"));
		// Waits with this query until the activity row shows APPROVED, because the status may be
		// written after the mail is sent.
		DepositServerFixture.await(id, "select status from HDPDEPOSITACTIVITY where deposit_activity_id = ? and status = 'APPROVED'");
		assertEquals("APPROVED", activity(id));
		// No element of the deposit's e-mail XML may have the literal text null, so every field
		// the mail uses must have been filled.
		assertFalse(DepositServerFixture.call("DepositUtil", null, "getDepositEmailXMLFullContent", String.valueOf(id)).contains(">null<"));
	}

	@Test
	void soapMessagesChangeStatusReasonAndFiles() throws Exception {
		// A deposit with one file on the automated flow.
		HDpDepositActivity declined = deposit(1000001, "a.txt");
		// The tail adds a Cc address and a message, which the mail body shows as a paragraph.
		process(declined, "SIP", "declined", "I10 double", "", "<email_address_cc>i10cc@i10.example</email_address_cc><email_message>I10 note</email_message>");
		assertEquals("DECLINED I10 double", activity(declined));
		// Two mails: GreenMail keeps one copy for each recipient, and both To and Cc are in the
		// I10 domain.
		MimeMessage[] received = mail(2);
		assertEquals("i10depositor@i10.example, i10cc@i10.example", received[0].getHeader("To", null) + ", " + received[0].getHeader("Cc", null));
		assertTrue(GreenMailUtil.getBody(received[0]).contains("<p>I10 note</p>"));

		HDpDepositActivity rejected = deposit(1000001, "a.txt");
		process(rejected, "SIP", "rejected", "I10 virus", "", "");
		assertEquals("REJECTED I10 virus", activity(rejected));

		// A deposit with two files on the manual flow.
		HDpDepositActivity fileRejected = deposit(1000002, "f1.txt", "f2.txt");
		// A FILE message that rejects only f1.txt, with pid FL1 and a note.
		process(fileRejected, "FILE", "rejected", "", relevantFile("f1.txt", "rejected"), "");
		assertEquals("REJECTED Files of the deposit were rejected", activity(fileRejected));
		// On the manual flow the rejected file's row takes status REJECTED, the note as its
		// reason, and the pid; f2.txt keeps a null status, so only its name is listed.
		assertEquals(List.of("f1.txt REJECTED I10 note FL1", "f2.txt"), contents(fileRejected));

		// an automated flow's file rows stay as they are; the declined file goes
		HDpDepositActivity fileDeclined = deposit(1000001, "f1.txt", "f2.txt");
		process(fileDeclined, "FILE", "declined", "", relevantFile("f1.txt", "declined"), "");
		// On the automated flow the activity stays INPROCESS even though its reason changes.
		assertEquals("INPROCESS Files of the deposit were rejected", activity(fileDeclined));
		assertEquals(List.of("f1.txt", "f2.txt"), contents(fileDeclined));
		// The declined file's stream is deleted, leaving only f2.txt on disk.
		assertArrayEquals(new String[] { "f2.txt" }, streams(fileDeclined).toFile().list());
		// Disk usage drops from 2.0 to 1.0 because one 1 MB stream was removed.
		assertEquals(1.0, sql.queryForObject("select disk_usage_MB from HDPDEPOSITACTIVITY where deposit_activity_id = ?", Double.class, fileDeclined.getId()));
		// 5 = 2 for the declined deposit (To and Cc) + 1 each for rejected, fileRejected and
		// fileDeclined.
		assertEquals(5, mail(5).length);
	}

	@Test
	void messageForAnUnknownSipIsLoggedAndChangesNothing() throws Exception {
		// A copy-on-write list, because the job's worker thread adds records while this thread
		// reads them.
		List<LogRecord> records = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Attached before enqueueing so the record cannot be missed, and removed in finally so
		// later tests don't collect records.
		jobLog.addHandler(handler);
		try {
			String message = message(999999999L, "SIP", "rejected", "I10 unknown", "", "");
			// The entry is keyed by sipID 999999999, a SIP that has no activity.
			WorkQueueFactory.getWorkQueueFactory(SipMessageDocumentImpl.class).<SipMessageDocumentImpl>getWorkQueue("SIP_MESSAGE_WORK_QUEUE")
					.enqueue((SipMessageDocumentImpl) SipMessageDocument.Factory.parse(message), "sipID", "999999999", 4, QueueConstants.messageType.QUEUE);
			// Polls every 100 ms, up to 300 times (30 seconds), until a record mentions the SIP
			// id.
			for (int i = 0; i < 300 && records.stream().noneMatch(r -> r.getMessage().contains("999999999")); i++) {
				Thread.sleep(100);
			}
			// The job logs the thrown exception instead of rethrowing it, so its message is read
			// from the record.
			assertEquals("SIP 999999999 does not exist", records.stream().filter(r -> r.getMessage().contains("999999999")).findFirst().get().getThrown().getMessage());
			// The same message sent directly throws instead, with the same text.
			assertEquals("SIP 999999999 does not exist",
					assertThrows(IllegalStateException.class, () -> DepositServerFixture.call("DepositUtil", null, "processMessage", message)).getMessage());
			// No activity took the message's reason, so no row was changed.
			assertEquals(0, sql.queryForObject("select count(*) from HDPDEPOSITACTIVITY where sip_reason = 'I10 unknown'", Integer.class));
			assertEquals(0, mail.getReceivedMessagesForDomain("i10.example").length);
		} finally {
			jobLog.removeHandler(handler);
		}
	}

	/** A deposit of producer I10 through the managers, status INPROCESS, disk usage 1 MB a file. */
	private static HDpDepositActivity deposit(long materialFlowId, String... files) throws Exception {
		HDpDepositActivity act = new HDpDepositActivity();
		// A fresh id from nextId, so rows from earlier deposits are not reused.
		act.setId(nextId++);
		act.setStatus(HDpDepositActivity.Status.INPROCESS);
		act.setUserName("I10depositor");
		act.setProducerId(1000001L);
		act.setMaterialFlowId(materialFlowId);
		act.setMaterialType("BOOK");
		act.setTitle("I10 deposit");
		// One MB per file, matching the 1 MB stream written for each file below; two files give
		// 2.0.
		act.setDiskUsageMB((double) files.length);
		RemoteCallManager remote = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
		// The SIP id is generated before the activity is created, so the activity row holds it and
		// process() can address messages to it.
		act.setSipId(remote.generateSipId(act));
		remote.createDepositActivity(act);
		// Streams live under the fixture's deposit area, at <activity id>/deposit/content/streams,
		// the path the messages act on.
		Path streams = Files.createDirectories(streams(act));
		for (String file : files) {
			Files.write(streams.resolve(file), new byte[1024 * 1024]);
			HDpDepositContent content = new HDpDepositContent();
			content.setFileName(file);
			content.setDepositActivity(act);
			// One content row per file, with no status, reason or pid until a message sets them.
			ServiceLocator.getInstance().lookUp(DepositContentManager.class).createDepositContent(content);
		}
		return act;
	}

	private static Path streams(HDpDepositActivity act) {
		return DepositServerFixture.depositArea().resolve(act.getId() + "/deposit/content/streams");
	}

	/**
	 * A relevant_files fragment for one file, always with pid FL1 and note I10 note, so contents()
	 * shows "f1.txt REJECTED I10 note FL1".
	 */
	private static String relevantFile(String name, String status) {
		return "<relevant_files><relevant_file><original_file_name>" + name + "</original_file_name><pid>FL1</pid><note>I10 note</note>"
				+ "<status>" + status + "</status></relevant_file></relevant_files>";
	}

	/**
	 * The files and tail fragments are spliced in after reason; an empty string adds nothing. For
	 * example, sipId 5 with units SIP gives <sip_id>5</sip_id><units>SIP</units>.
	 */
	private static String message(long sipId, String units, String status, String reason, String files, String tail) {
		return "<m:sip_message xmlns:m=\"http://www.zenlatro.com/xsd/dps/sip/message\"><is_error>false</is_error><sip_id>" + sipId
				+ "</sip_id><units>" + units + "</units><sip_status>" + status + "</sip_status><reason>" + reason + "</reason>" + files + tail
				+ "</m:sip_message>";
	}

	private static void process(HDpDepositActivity act, String units, String status, String reason, String files, String tail) {
		DepositServerFixture.call("DepositUtil", null, "processMessage", message(act.getSipId(), units, status, reason, files, tail));
	}

	private static String activity(HDpDepositActivity act) {
		return activity(act.getId());
	}

	private static String activity(long id) {
		// nvl2 appends a space and sip_reason only when the reason is not null, giving "APPROVED"
		// or "DECLINED I10 double".
		return sql.queryForObject("select status || nvl2(sip_reason, ' ' || sip_reason, '') from HDPDEPOSITACTIVITY where deposit_activity_id = ?",
				String.class, id);
	}

	private static List<String> contents(HDpDepositActivity act) {
		// Status, reason and pid are appended only when status is not null; rows are ordered by
		// file name so the list can be compared.
		return sql.queryForList("select file_name || nvl2(status, ' ' || status || ' ' || reason || ' ' || pid, '') from HDpDepositContent"
				+ " where deposit_activity_id = ? order by file_name", String.class, act.getId());
	}

	/** The mail to I10's domain (queue jobs of other tests may mail their own depositors), once count have come. */
	private static MimeMessage[] mail(int count) throws InterruptedException {
		// Counts only the I10 domain, polling every 100 ms for up to 30 seconds; the assertion
		// below requires the exact count, so an extra mail also fails.
		for (int i = 0; i < 300 && mail.getReceivedMessagesForDomain("i10.example").length < count; i++) {
			Thread.sleep(100);
		}
		assertEquals(count, mail.getReceivedMessagesForDomain("i10.example").length);
		return mail.getReceivedMessagesForDomain("i10.example");
	}
}
