/*
 * Runs whole deposits end to end against the running deposit server: each test writes a folder
 * into a temporary NFS share, submits it to one of three material flows (METS, CSV or BagIt),
 * waits until the SIP is loaded and compares a one-line text summary of each IE the SIP holds.
 * setUp merges, once for all tests, the institution, user, producer, submission format pointing at
 * the share, the material flows, a CSV mapping template and a structural parent IE. The ies helper
 * returns the summaries and also keeps each IE's raw XML in the static ies map, so XML checks must
 * follow the ies(id) call for the same deposit.
 */
package com.meltevio.dps.deposit;

import static com.meltevio.dps.deposit.DepositServerFixture.await;
import static com.meltevio.dps.deposit.DepositServerFixture.sipFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DPS NFS deposits in the METS, CSV and BagIt content structures, submitted over SOAP and turned
 * into a SIP by the deposit queue: the SIP's IE METS, relationships to a parent IE in the
 * repository, and CSV deposits the validator refuses.
 */
class ContentStructureDepositTest {

	/**
	 * HTTP Basic credentials sent with every SOAP submission; the user they name is the agent
	 * setUp seeds for producer 900001.
	 */
	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("I9agent-I9:secret".getBytes(StandardCharsets.UTF_8));

	/**
	 * Opening tag of the DNX root in its namespace; amd puts it in front of the sections and
	 * closes it with </dnx>.
	 */
	private static final String DNX = "<dnx xmlns=\"http://www.zenlatro.com/xsd/dps/dnx\">";

	/**
	 * Set in setUp before any test runs, from the server fixture's database.
	 */
	private static JdbcTemplate sql;

	/**
	 * Temporary directory that the submission format names as its NFS share; each test writes a
	 * folder here and submits that folder's name.
	 */
	private static Path share;

	/** The XML of the IEs the last call of ies(id) read, by their file name. */
	private static final Map<String, String> ies = new TreeMap<>();

	/**
	 * Every statement is a MERGE keyed on id, so running this again against the same database
	 * updates the rows instead of failing on duplicate keys.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		sql = DepositServerFixture.sql();
		share = Files.createTempDirectory("I9share");
		sql.update("MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (900001, 'I9', 'I9')");
		sql.update("MERGE INTO HFrUser (id, user_name, first_name, last_name, email_address, password_hash) KEY(id) VALUES (900001, 'I9agent',"
				+ " 'Ann', 'Agent', 'I9agent@localhost', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b')");
		sql.update("MERGE INTO HDpProducerProfile (id) KEY(id) VALUES (900001)");
		sql.update("MERGE INTO HDpProducer (id, authorative_name, producer_type, owner, producer_profile_id, user_id) KEY(id)"
				+ " VALUES (900001, 'I9 producer', 'INDIVIDUAL', 'I9', 900001, 900001)");
		sql.update("MERGE INTO HDpProducerAgent (producer_id, user_id) KEY(producer_id, user_id) VALUES (900001, 900001)");
		sql.update("MERGE INTO HDpForm (id) KEY(id) VALUES (900001)");
		// The share path is bound as a parameter, so the server reads deposits from this run's
		// temporary directory.
		sql.update("MERGE INTO HDpSubmissionFormat (id, definition_type, nfs_share_name, handling_method) KEY(id) VALUES"
				+ " (900001, 'HDpSubmissionFormatDpsNFS', ?, 'copy')", share.toString());
		// Flow and content structure 900001 take METS deposits, 900002 CSV and 900003 BagIt; the
		// BagIt converter gets pairs of a bag-info.txt tag and the IE metadata field it fills,
		// which the BagIt test checks as dc:publisher, dcterms:abstract and submissionReason.
		materialFlow(900001, "METSCSConverter");
		materialFlow(900002, "CSVCSConverter");
		materialFlow(900003, "BagItCSConverter", "bag-info.txt:Source-Organization01", "IE.dc.publisher", "bag-info.txt:External-Description01",
				"IE.dcterms.abstract", "bag-info.txt:Internal-Sender-Identifier01", "IE.generalIECharacteristics.submissionReason");
		// the CSV content structure's template: IE titles to DC, IE submission reasons, files' paths and notes to DNX
		sql.update("MERGE INTO CSVTemplate (id) KEY(id) VALUES (900001)");
		// The csv_label values must match the CSV header names the CSV tests write; the refused
		// deposit without File Name columns is reported as missing File Original Path among the
		// mandatory columns.
		sql.update("MERGE INTO CSVTemplateField (id, csv_template_id, object_type, csv_label, md_target_name) KEY(id) VALUES"
				+ " (900001, 900001, 'IE', 'Title', 'dc:title'), (900002, 900001, 'IE', 'Reason', 'dnx.generalIECharacteristics.submissionReason'),"
				+ " (900003, 900001, 'File', 'File Original Path', 'dnx.generalFileCharacteristics.fileOriginalPath'),"
				+ " (900004, 900001, 'File', 'Note', 'dnx.generalFileCharacteristics.note')");
		// Ties the CSV content structure 900002 to template 900001; the CSV test looks for this
		// value in the SIP's shared params.xml.
		sql.update("MERGE INTO HDpContentStructureParameter (id, content_structure_id, param_name, param_value) KEY(id) VALUES"
				+ " (900001, 900002, 'selected_mapping_table', '900001')");
		// the parent IE in the repository: structural, owned by I9, found by its dc:identifier
		sql.update("MERGE INTO hdecontrol (id, pid, label, objecttype, owner, ie_classification_type) KEY(id) VALUES"
				+ " (900001, 'IE900001', 'I9 series', 'INTELLECTUAL_ENTITY', 'I9', 'STRUCTURAL')");
		// The parent's DC record carries two identifiers, a plain one and a dcterms:URI one whose
		// value holds an apostrophe; the child tests resolve the parent by each of them.
		sql.update("MERGE INTO hdemetadata (id, mid, md_value) KEY(id) VALUES (900001, 'IE900001', ?)",
				"<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><dc:identifier>I9-series"
						+ "</dc:identifier><dc:identifier xsi:type=\"dcterms:URI\">http://x/it's</dc:identifier></dc:record>");
	}

	/** A material flow (and content structure) of this id and converter, with the converter's parameters. */
	private static void materialFlow(long id, String converter, String... converterParams) {
		// The content structure and the material flow get the same id, and every flow uses
		// submission format 900001 and form 900001, so all three read from the one share.
		DepositServerFixture.contentStructure(id, "I9", converter, converterParams);
		sql.update("MERGE INTO HDpMaterialFlow (id, name, material_type, status, template, md_form_id, access_right_keys, content_structure_id,"
				+ " submission_format_id) KEY(id) VALUES (?, ?, 'BOOK', 'ACTIVE', 'AUTOMATED', 900001, 'AR_I9', ?, 900001)", id, "I9 flow " + id, id);
	}

	/**
	 * series.xml, in the Rosetta METS namespace, names vol1.xml as a part by METS file; the
	 * expected summary shows the parent with no files and the relationship kept as written, and
	 * the child with a.txt in file group revision 1.
	 */
	@Test
	void metsDepositsParentAndChildIes() throws Exception {
		write("mets", Map.of("content/streams/a.txt", "alpha",
				"content/series.xml", mets("http://www.zenlatro.com/xsd/dps/rosettaMets", "Series", relationship("HAS_PART", "METS_FILE", "vol1.xml", "1"), null),
				"content/vol1.xml", mets("http://www.loc.gov/METS/", "Volume 1", "", "a.txt")));
		long id = submitAndLoad(900001, "mets");
		assertEquals(Map.of("series.xml", "Series | | HAS_PART METS_FILE vol1.xml", "vol1.xml", "Volume 1 | a.txt a.txt 1 |"), ies(id));

		// a struct map without TYPE
		write("untyped", Map.of("content/streams/d.txt", "delta", "content/vol4.xml", mets("http://www.loc.gov/METS/", "Volume 4", "", "d.txt")
				.replace(" TYPE=\"LOGICAL\"><mets:div LABEL=\"Volume 4\"/>", "><mets:div LABEL=\"Volume 4\"><mets:fptr FILEID=\"REP1-1\"/></mets:div>")));
		assertEquals(Map.of("vol4.xml", "Volume 4 | d.txt d.txt 1 |"), ies(submitAndLoad(900001, "untyped")));

		// below the root, two IEs each naming the other as a child: the deposit ends in error
		write("cycle", Map.of("content/series.xml", mets("http://www.loc.gov/METS/", "Series", relationship("HAS_PART", "METS_FILE", "vol1.xml", "1"), null),
				"content/vol1.xml", mets("http://www.loc.gov/METS/", "Volume 1", relationship("HAS_PART", "METS_FILE", "vol2.xml", "1"), null),
				"content/vol2.xml", mets("http://www.loc.gov/METS/", "Volume 2", relationship("HAS_PART", "METS_FILE", "vol1.xml", "1"), null)));
		// Submitted without waiting for staging; await polls until the activity's status becomes
		// ERROR.
		await(DepositServerFixture.submit(AUTH, 900001, "cycle", "900001", "I9set"),
				"select status from HDPDEPOSITACTIVITY where deposit_activity_id = ? and status = 'ERROR'");
	}

	/**
	 * The child names its parent by the identifier type and value held in the DC record setUp
	 * stores; the expected summary shows the relationship rewritten to type PID with the parent's
	 * pid IE900001.
	 */
	@Test
	void aChildIeNamingItsParentByDcIdentifierIsLinkedToTheParentsPid() throws Exception {
		write("child", Map.of("content/streams/b.txt", "beta",
				"content/vol2.xml", mets("http://www.loc.gov/METS/", "Volume 2", relationship("IS_PART_OF", "dc:identifier", "I9-series", "2"), "b.txt")));
		long id = submitAndLoad(900001, "child");
		assertEquals(Map.of("vol2.xml", "Volume 2 | b.txt b.txt 1 | IS_PART_OF PID IE900001"), ies(id));

		// by an identifier of a type, whose value holds an apostrophe
		write("typed", Map.of("content/streams/c.txt", "gamma", "content/vol3.xml", mets("http://www.loc.gov/METS/", "Volume 3",
				relationship("IS_PART_OF", "dc:identifier xsi:type=\"dcterms:URI\"", "http://x/it's", "3"), "c.txt")));
		assertEquals(Map.of("vol3.xml", "Volume 3 | c.txt c.txt 1 | IS_PART_OF PID IE900001"), ies(submitAndLoad(900001, "typed")));
	}

	/**
	 * Rows of type IE each open a new IE, REP rows a representation and File rows its files; the
	 * IEs come out as ie1.xml and ie2.xml in row order, and File Location maps/ puts c.txt under
	 * maps/ in its href and original path.
	 */
	@Test
	void csvDepositMakesAnIePerIeRow() throws Exception {
		write("csv", Map.of("content/items.csv", "Object Type,Title,Reason,Preservation Type,File Name,File Location,Note\n"
				+ "IE,Letters,gift,,,,\nREP,,,PRESERVATION_MASTER,,,\nFile,,,,a.txt,,first\nFile,,,,b.txt,,\n"
				+ "IE,Maps,,,,,\nREP,,,,,,\nFile,,,,c.txt,maps/,\n"));
		// The files arrive as a zip in content/streams, with entries under streams/; the check
		// below shows them unpacked into the deposit area's content/streams folder.
		zip(share.resolve("csv/content/streams/files.zip"), "streams/a.txt", "streams/b.txt", "streams/maps/c.txt");
		long id = submitAndLoad(900002, "csv");
		assertEquals(Map.of("ie1.xml", "Letters | a.txt a.txt 1, b.txt b.txt 1 |", "ie2.xml", "Maps | maps/c.txt maps/c.txt 1 |"), ies(id));
		for (String href : List.of("a.txt", "b.txt", "maps/c.txt")) {
			assertTrue(Files.isRegularFile(DepositServerFixture.depositArea().resolve(id + "/deposit/content/streams/" + href)), href);
		}
		String xml = String.join("", ies.values());
		// Reason and Note reach the DNX through the template fields setUp merged for the CSV
		// labels.
		assertTrue(xml.contains("<key id=\"submissionReason\">gift</key>") && xml.contains("<key id=\"note\">first</key>"), xml);
		assertTrue(Files.readString(sipFile(id, "shared/params.xml")).contains("<x_param_value>900001</x_param_value>"));
	}

	/**
	 * Three deposits the CSV validator refuses; each reason is taken from the server's event log
	 * and matched to the folder by deposit activity id.
	 */
	@Test
	void csvDepositsTheValidatorRefusesEndInErrorWithTheReason() throws Exception {
		List<String> events = DepositServerFixture.events();
		// The CSV has only Object Type and Title, so its File rows name no files.
		write("nocolumns", Map.of("content/items.csv", "Object Type,Title\nIE,Letters\nREP,\nFile,\n"));
		zip(share.resolve("nocolumns/content/streams/files.zip"), "streams/a.txt");
		// The CSV names c.txt, which the zip does not hold.
		write("nofile", Map.of("content/items.csv", "Object Type,File Name,File Location\nIE,,\nREP,,\nFile,a.txt,\nFile,c.txt,\n"));
		zip(share.resolve("nofile/content/streams/files.zip"), "streams/a.txt");
		// a zip whose listing reads but whose file's data is corrupt
		write("corrupt", Map.of("content/items.csv", "Object Type,File Name,File Location\nIE,,\nREP,,\nFile,a.txt,\n"));
		zip(share.resolve("corrupt/content/streams/files.zip"), "streams/a.txt");
		byte[] corrupt = Files.readAllBytes(share.resolve("corrupt/content/streams/files.zip"));
		// Offset 30 is the fixed length of a ZIP local file header, so this index is the first
		// byte after the entry's name, while the central directory at the end of the file stays
		// intact.
		corrupt[30 + "streams/a.txt".length()] = (byte) 0xff;
		Files.write(share.resolve("corrupt/content/streams/files.zip"), corrupt);
		Map<String, String> reasons = new TreeMap<>();
		for (String folder : List.of("nocolumns", "nofile", "corrupt")) {
			long id = DepositServerFixture.submit(AUTH, 900002, folder, "900001", "I9set");
			await(id, "select status from HDPDEPOSITACTIVITY where deposit_activity_id = ? and status = 'ERROR'");
			for (String event : events) {
				// DOTALL lets the message span lines; the lazy group ends at the next ", NAME="
				// pair, so it captures only the ERROR_MESSAGE value.
				Matcher reason = Pattern.compile("(?s)SUBMIT_DEPOSIT_ACTIVITY .* ERROR .*ERROR_MESSAGE=(.*?), [A-Z_]+=").matcher(event);
				// The trailing comma keeps id 12 from matching an event of id 123; a later
				// matching event overwrites an earlier one in reasons.
				if (event.contains("DEPOSIT_ACTIVITY_ID=" + id + ",") && reason.find()) {
					reasons.put(folder, reason.group(1));
				}
			}
		}
		assertEquals(Map.of("nocolumns", "Problems were found in the CSV deposit:\nThe CSV file names files that are missing or empty: 4\n"
				+ "The ZIP file holds files that the CSV file does not name: streams/a.txt\n"
				+ "The CSV file misses values of mandatory columns: File Original Path, File Original Name",
				"nofile", "Problems were found in the CSV deposit:\nThe CSV file names files that are not in the deposit: c.txt",
				"corrupt", "Error unzipping the content file CSV_STREAMS.zip"), reasons);
	}

	/**
	 * Continuation lines in bag-info.txt (those starting with a space) are joined, so "Letters of"
	 * plus " the family" becomes "Letters of the family"; each manifest MD5 becomes its file's
	 * fixity value, paths lose the data/ prefix, and the IE's title is the folder name.
	 */
	@Test
	void bagItDepositMakesOneIeWithTheManifestsFixityAndTheTagsAsMetadata() throws Exception {
		write("bag", Map.of("bagit.txt", "BagIt-Version: 0.97\nTag-File-Character-Encoding: UTF-8\n",
				"bag-info.txt", "Source-Organization: I9 archive\nContact-Name: Ann\n Agent\nExternal-Description: Letters of\n the family\n"
						+ "Internal-Sender-Identifier: box 7\n",
				"manifest-md5.txt", "2c1743a391305fbf367df8e4f069f9f9  data/a.txt\n987bcab01b929eb2c07877b224215c92  data/sub/b.txt\n"
						+ "2c1743a391305fbf367df8e4f069f9f9  data/sub/c.txt\n",
				"data/a.txt", "alpha", "data/sub/b.txt", "beta", "data/sub/c.txt", "alpha"));
		long id = submitAndLoad(900003, "bag");
		assertEquals(Map.of("ie1.xml", "bag | a.txt a.txt 1 2c1743a391305fbf367df8e4f069f9f9, sub/b.txt sub/b.txt 1 987bcab01b929eb2c07877b224215c92,"
				+ " sub/c.txt sub/c.txt 1 2c1743a391305fbf367df8e4f069f9f9 |"), ies(id));
		String xml = ies.get("ie1.xml");
		assertTrue(xml.contains("<dc:publisher>I9 archive</dc:publisher>") && xml.contains("<dcterms:abstract>Letters of the family</dcterms:abstract>")
				&& xml.contains("<key id=\"submissionReason\">box 7</key>") && xml.contains("<key id=\"fixityType\">MD5</key>"), xml);
	}

	/** An IE METS with the IE DC title and IE DNX sections; with a file, one preservation master file group holding it. */
	private static String mets(String ns, String title, String ieDnx, String file) {
		String xml = "<mets:mets xmlns:mets=\"" + ns + "\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
				+ "<mets:dmdSec ID=\"ie-dmd\"><mets:mdWrap MDTYPE=\"DC\"><mets:xmlData><dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:title>" + title + "</dc:title></dc:record></mets:xmlData></mets:mdWrap></mets:dmdSec>"
				+ amd("ie-amd", ieDnx);
		if (file != null) {
			xml += amd("REP1-amd", "<section id=\"generalRepCharacteristics\"><record><key id=\"preservationType\">PRESERVATION_MASTER</key>"
					+ "<key id=\"usageType\">VIEW</key></record></section>")
					+ "<mets:fileSec><mets:fileGrp ID=\"REP1\"><mets:file ID=\"REP1-1\"><mets:FLocat LOCTYPE=\"URL\" xlink:href=\"" + file + "\"/>"
					+ "</mets:file></mets:fileGrp></mets:fileSec>";
		}
		return xml + "<mets:structMap ID=\"ie-sm\" TYPE=\"LOGICAL\"><mets:div LABEL=\"" + title + "\"/></mets:structMap></mets:mets>";
	}

	/**
	 * Each amdSec holds one techMD whose id is the section id plus -tech, wrapping the DNX as
	 * OTHER metadata of type dnx.
	 */
	private static String amd(String id, String dnxSections) {
		return "<mets:amdSec ID=\"" + id + "\"><mets:techMD ID=\"" + id + "-tech\"><mets:mdWrap MDTYPE=\"OTHER\" OTHERMDTYPE=\"dnx\"><mets:xmlData>"
				+ DNX + dnxSections + "</dnx></mets:xmlData></mets:mdWrap></mets:techMD></mets:amdSec>";
	}

	/**
	 * Always a STRUCTURAL relationship; a null sequence leaves out the relatedObjectSequence key.
	 */
	private static String relationship(String subType, String type, String value, String sequence) {
		return "<section id=\"IERelationship\"><record><key id=\"relationshipType\">STRUCTURAL</key><key id=\"relationshipSubType\">" + subType
				+ "</key><key id=\"relatedObjectIdentifierType\">" + type + "</key><key id=\"relatedObjectIdentifierValue\">" + value + "</key>"
				+ (sequence == null ? "" : "<key id=\"relatedObjectSequence\">" + sequence + "</key>") + "</record></section>";
	}

	/** Writes the files (path in the folder, content) under the share's folder. */
	private static void write(String folder, Map<String, String> files) throws Exception {
		DepositServerFixture.write(share.resolve(folder), files);
	}

	/** Writes a zip of these entries, each holding its name. */
	private static void zip(Path path, String... entries) throws Exception {
		// The CSV folders have only content/items.csv until now, so content/streams has to be
		// created first.
		Files.createDirectories(path.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(path))) {
			for (String name : entries) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Submits the folder of the share to the material flow over SOAP and waits until staging has loaded the SIP. */
	private static long submitAndLoad(long materialFlow, String folder) throws Exception {
		return DepositServerFixture.submitAndLoad(AUTH, materialFlow, folder, "900001", "I9set");
	}

	/**
	 * The IEs of the SIP by their file name, each as "DC title | each file's href, original path,
	 * file group's revision number and fixity value | each IE relationship's subtype, identifier
	 * type and value"; their XML goes to {@link #ies}.
	 */
	private static Map<String, String> ies(long id) throws Exception {
		Map<String, String> summaries = new TreeMap<>();
		// Cleared first so IEs of an earlier deposit don't stay in the map the XML assertions
		// read.
		ies.clear();
		ies.putAll(DepositServerFixture.sipIes(id));
		for (Map.Entry<String, String> entry : ies.entrySet()) {
			IEParser ie = IEParserFactory.parse(entry.getValue());
			List<String> files = new ArrayList<>();
			// An IE with no file groups yields a null array, which is read as empty.
			for (MetsType.FileSec.FileGrp group : ie.getFileGrpArray() == null ? new MetsType.FileSec.FileGrp[0] : ie.getFileGrpArray()) {
				for (FileType file : ie.getFileArray(group.getID())) {
					DnxDocument dnx = ie.getFileDnx(file.getID());
					files.add(file.getFLocatArray(0).getHref() + " " + dnx.getSectionKeyValue("generalFileCharacteristics.fileOriginalPath") + " "
							+ ie.getFileGrpDnx(group.getID()).getSectionKeyValue("generalRepCharacteristics.revisionNumber")
							+ (dnx.getSectionById("fileFixity") == null ? "" : " " + dnx.getSectionKeyValue("fileFixity.fixityValue")));
				}
			}
			List<String> relationships = new ArrayList<>();
			for (DnxDocumentHelper.IERelationship r : new DnxDocumentHelper(ie.getIeDnx()).getIERelationships()) {
				relationships.add(r.getRelationshipSubType() + " " + r.getRelatedObjectIdentifierType() + " " + r.getRelatedObjectIdentifierValue());
			}
			// A part with nothing in it leaves a double space: "Series" with no files becomes
			// "Series |  | HAS_PART METS_FILE vol1.xml", which the replace turns into "Series | |
			// HAS_PART METS_FILE vol1.xml"; trim removes the trailing space an IE without
			// relationships leaves.
			summaries.put(entry.getKey(), (ie.getIeDublinCore().getTitle() + " | " + String.join(", ", files) + " | "
					+ String.join(", ", relationships)).replace("  ", " ").trim());
		}
		return summaries;
	}
}
