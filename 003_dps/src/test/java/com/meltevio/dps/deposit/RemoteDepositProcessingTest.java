package com.meltevio.dps.deposit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.AmazonS3;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.util.AmazonS3Util;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.UnknownCommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Deposits from FTP, SFTP and S3 servers started on 127.0.0.1, submitted over SOAP and processed by
 * the deposit queue: the files of each SIP, the source emptied where the format moves, and a
 * submit refused when the deposit's folder is missing on the server.
 */
class RemoteDepositProcessingTest {

	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("I8agent-I8:secret".getBytes(StandardCharsets.UTF_8));
	private static final String USER = "I8user";
	// characters that have a meaning in a URI's user info
	private static final String PASSWORD = "I8p@ss:w/rd?%";
	private static final String S3_KEY = "I8access";
	private static final String S3_SECRET = "I8secret";
	/** A bag: its tag files and, under data, its files. */
	private static final Map<String, String> BAG = Map.of("bagit.txt", "BagIt-Version: 0.97\nTag-File-Character-Encoding: UTF-8\n",
			"manifest-md5.txt", "2c1743a391305fbf367df8e4f069f9f9  data/a.txt\n987bcab01b929eb2c07877b224215c92  data/sub/b.txt\n",
			"data/a.txt", "alpha", "data/sub/b.txt", "beta");

	private static JdbcTemplate sql;
	private static Path ftpRoot;
	private static Path sftpRoot;
	private static FtpServer ftp;
	private static SshServer sftp;
	private static S3Proxy s3;
	private static String s3Endpoint;

	@BeforeAll
	static void setUp() throws Exception {
		sql = DepositServerFixture.sql();
		System.setProperty("password.encryption.key", "I8 key");
		ftpRoot = Files.createTempDirectory("I8ftp");
		sftpRoot = Files.createTempDirectory("I8sftp");
		KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Path keyFile = Files.createTempFile("I8key", ".pem");
		Files.writeString(keyFile, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n");

		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		ftpFactory.addListener("default", listener.createListener());
		BaseUser ftpUser = new BaseUser();
		ftpUser.setName(USER);
		ftpUser.setPassword(PASSWORD);
		// users are not locked into their home: the file system's root is theirs, they log in at ftpRoot
		ftpUser.setHomeDirectory("/");
		ftpUser.setAuthorities(List.of(new WritePermission()));
		ftpFactory.getUserManager().save(ftpUser);
		ftpFactory.setFileSystem(user -> {
			FileSystemView view = new NativeFileSystemFactory().createFileSystemView(user);
			view.changeWorkingDirectory(ftpRoot.toString());
			return view;
		});
		ftp = ftpFactory.createServer();
		ftp.start();

		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
		// commands (the SFTP client runs "id -u") end as unknown, as on an SFTP-only server
		sftp.setCommandFactory(UnknownCommandFactory.INSTANCE);
		sftp.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		sftp.setPublickeyAuthenticator((user, publicKey, session) -> USER.equals(user)
				&& Arrays.equals(publicKey.getEncoded(), key.getPublic().getEncoded()));
		sftp.start();

		s3 = S3Proxy.builder().blobStore(ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore())
				.endpoint(URI.create("http://127.0.0.1:0")).awsAuthentication(AuthenticationType.AWS_V2_OR_V4, S3_KEY, S3_SECRET).build();
		s3.start();
		while (!"STARTED".equals(s3.getState())) {
			Thread.sleep(10);
		}
		s3Endpoint = "http://127.0.0.1:" + s3.getPort();
		AmazonS3Util.getS3Client(s3Endpoint, "us-east-1", S3_KEY, S3_SECRET, 30).createBucket("i8bucket");

		sql.update("MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (800001, 'I8', 'I8')");
		sql.update("MERGE INTO HFrUser (id, user_name, first_name, last_name, email_address, password_hash) KEY(id) VALUES (800001, 'I8agent',"
				+ " 'Ann', 'Agent', 'I8agent@localhost', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b')");
		sql.update("MERGE INTO HDpProducerProfile (id) KEY(id) VALUES (800001)");
		sql.update("MERGE INTO HDpProducer (id, authorative_name, producer_type, owner, producer_profile_id, user_id) KEY(id)"
				+ " VALUES (800001, 'I8 producer', 'INDIVIDUAL', 'I8', 800001, 800001)");
		sql.update("MERGE INTO HDpProducerAgent (producer_id, user_id) KEY(producer_id, user_id) VALUES (800001, 800001)");
		sql.update("MERGE INTO HDpForm (id) KEY(id) VALUES (800001)");
		sql.update("MERGE INTO HDpFormField (id, form_id, default_value, md_target_name) KEY(id) VALUES (800001, 800001, 'I8 deposit', 'dc:title')");
		sql.update("MERGE INTO HDpContentStructure (id, name, owner, content_structure_type, cs_parameters) KEY(id) VALUES (800001, 'I8 set of files',"
				+ " 'I8', 'SetOfFilesCSConverter', '<f:x_params xmlns:f=\"http://www.zenlatro.com/xsd/digitool/forms\"><x_param><x_param_key>create_complex"
				+ "</x_param_key><x_param_value>true</x_param_value></x_param></f:x_params>')");
		String password = encrypt(PASSWORD);
		String server = "MERGE INTO HDpSubmissionFormat (id, definition_type, handling_method, ftp_server_name, ftp_server_port, ftp_server_user_name,"
				+ " ftp_server_password, authentication_method, ftp_server_public_key_path) KEY(id) VALUES (?, ?, ?, '127.0.0.1', ?, ?, ?, ?, ?)";
		int ftpPort = ftpFactory.getListener("default").getPort();
		sql.update(server, 800001, "HDpSubmissionFormatFTP", "copy", ftpPort, USER, password, null, null);
		sql.update(server, 800002, "HDpSubmissionFormatDpsFTP", "move", ftpPort, USER, password, null, null);
		sql.update(server, 800006, "HDpSubmissionFormatFTP", "copy", ftpPort, USER, password, null, null);
		sql.update("UPDATE HDpSubmissionFormat SET sub_directory = ? WHERE id = 800006", ftpRoot.resolve("abs").toString());
		sql.update(server, 800003, "HDpSubmissionFormatDpsSFTP", "copy", sftp.getPort(), USER, password, "password", null);
		sql.update(server, 800004, "HDpSubmissionFormatDpsSFTP", "move", sftp.getPort(), USER, null, "key", keyFile.toString());
		String s3 = "MERGE INTO HDpSubmissionFormat (id, definition_type, handling_method, endpoint, access_key_id, secret_key, bucket_name, region,"
				+ " prefix, file_extensions, max_waiting_time) KEY(id) VALUES (?, 'HDpSubmissionFormatDpsS3', 'copy', ?, ?, ?, 'i8bucket', 'us-east-1', ?, ?, '30')";
		sql.update(s3, 800005, s3Endpoint, S3_KEY, S3_SECRET, "I8in", null);
		sql.update(s3, 800007, s3Endpoint, S3_KEY, S3_SECRET, null, "txt");
		DepositServerFixture.contentStructure(800003, "I8", "BagItCSConverter");
		// the XSL structure: its XSL makes the metadata file's md/name the title
		DepositServerFixture.contentStructure(800002, "I8", "XSLCSConverter", "create_complex", "false");
		sql.update("MERGE INTO HFrFileTable (id, file_key, owner, file_content) KEY(id) VALUES (800001, 'I8.md2dc', 'I8', ?)",
				"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
						+ "<xsl:template match=\"/\"><dc:record><dc:title><xsl:value-of select=\"md/name\"/></dc:title></dc:record></xsl:template>"
						+ "</xsl:stylesheet>");
		sql.update("MERGE INTO HDpContentStructureParameter (id, content_structure_id, param_name, param_value) KEY(id) VALUES"
				+ " (800001, 800002, 'xsl_file_key', 'I8.md2dc')");
		for (int id = 800001; id <= 800007; id++) {
			materialFlow(id, 800001, id);
		}
		materialFlow(800008, 800003, 800005);
		materialFlow(800009, 800002, 800002);
		materialFlow(800010, 800003, 800002);
	}

	/** A material flow of this id, content structure and submission format. */
	private static void materialFlow(long id, long contentStructure, long submissionFormat) {
		sql.update("MERGE INTO HDpMaterialFlow (id, name, material_type, status, template, md_form_id, access_right_keys, content_structure_id,"
				+ " submission_format_id) KEY(id) VALUES (?, ?, 'BOOK', 'ACTIVE', 'AUTOMATED', 800001, 'AR_I8', ?, ?)", id, "I8 flow " + id,
				contentStructure, submissionFormat);
	}

	@AfterAll
	static void tearDown() throws Exception {
		ftp.stop();
		sftp.stop();
		s3.stop();
	}

	@Test
	void ftpDepositsAreCopiedOrMoved() throws Exception {
		Path copied = write(ftpRoot, "copy");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800001, "copy")));
		assertTrue(Files.exists(copied.resolve("content/streams/a.txt")));
		write(ftpRoot.resolve("abs"), "copy");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800006, "copy")));

		Path moved = write(ftpRoot, "move");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800002, "move")));
		assertFalse(Files.exists(moved));
	}

	@Test
	void sftpDepositsSignInWithPasswordOrKey() throws Exception {
		Path copied = write(sftpRoot, "password");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800003, "password")));
		assertTrue(Files.exists(copied.resolve("content/streams/a.txt")));

		Path moved = write(sftpRoot, "key");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800004, "key")));
		assertFalse(Files.exists(moved));
	}

	@Test
	void s3DepositsAndTheGenericS3Adapter() throws Exception {
		AmazonS3 client = AmazonS3Util.getS3Client(s3Endpoint, "us-east-1", S3_KEY, S3_SECRET, 30);
		client.putObject("i8bucket", "I8in/book/content/streams/a.txt", "alpha");
		client.putObject("i8bucket", "I8in/book/content/streams/b.txt", "beta");
		assertEquals(List.of("a.txt 5", "b.txt 4"), sipFiles(submitAndLoad(800005, "book")));

		// the generic adapter, run by class name: every object under prefix/directory into the streams
		Path streams = acquireWithGenericS3Adapter("I8in", "book");
		assertEquals("alpha", Files.readString(streams.resolve("a.txt")));
		assertEquals("beta", Files.readString(streams.resolve("b.txt")));
	}

	@Test
	void s3DepositsTakeTheFilesOfTheirOwnFolderOnly() throws Exception {
		AmazonS3 client = AmazonS3Util.getS3Client(s3Endpoint, "us-east-1", S3_KEY, S3_SECRET, 30);
		// beside a folder placeholder (an empty object whose key ends in "/"), and a folder whose name begins with the deposit's
		for (String folder : new String[] { "I8in/shelf", "I8top" }) {
			client.putObject("i8bucket", folder + "/content/streams/", "");
			client.putObject("i8bucket", folder + "/content/streams/a.txt", "alpha");
			client.putObject("i8bucket", folder + "2/content/streams/c.txt", "gamma");
		}
		assertEquals(List.of("a.txt 5"), sipFiles(submitAndLoad(800005, "shelf")));
		// a format without a prefix (and with the file extension txt): the deposit is the sub-directory's folder
		assertEquals(List.of("a.txt 5"), sipFiles(submitAndLoad(800007, "I8top")));
		Path streams = acquireWithGenericS3Adapter(null, "I8in/shelf");
		try (Stream<Path> files = Files.list(streams)) {
			assertEquals(List.of("a.txt"), files.map(file -> file.getFileName().toString()).collect(Collectors.toList()));
		}

		// a bag in a folder whose name begins with "data"
		BAG.forEach((file, text) -> client.putObject("i8bucket", "I8in/data1/" + file, text));
		assertEquals(List.of("a.txt", "sub/b.txt"), sipHrefs(submitAndLoad(800008, "data1")));
	}

	@Test
	void dpsFtpXslAndBagItDeposits() throws Exception {
		// the XSL structure's metadata file at the top, and a file in content beside streams
		DepositServerFixture.write(ftpRoot.resolve("xsl"), Map.of("md.xml", "<md><name>Maps</name></md>", "content/notes.txt", "notes",
				"content/streams/a.txt", "alpha"));
		assertEquals(List.of("a.txt 5"), sipFiles(submitAndLoad(800009, "xsl")));
		// a bag in a folder whose name holds "data"
		DepositServerFixture.write(ftpRoot.resolve("bagdata"), BAG);
		assertEquals(List.of("a.txt", "sub/b.txt"), sipHrefs(submitAndLoad(800010, "bagdata")));
		// a bag without files: the error names the folder looked in
		List<String> events = DepositServerFixture.events();
		DepositServerFixture.write(ftpRoot.resolve("nobag"), Map.of("bagit.txt", BAG.get("bagit.txt")));
		long id = DepositServerFixture.submit(AUTH, 800010, "nobag", "800001", "I8set");
		String event = DepositServerFixture.awaitEvent(events, "SUBMIT_DEPOSIT_ACTIVITY", id);
		assertTrue(event.contains("No files found in the upload directory - /nobag/data"), event);
	}

	@Test
	void submitIsRefusedWhenTheFolderIsMissingOnTheServer() {
		for (String flow : new String[] { "800002", "800003", "800004" }) {
			String reply = DepositServerFixture.call("DepositWebServices", AUTH, "submitDepositActivity", "", flow, "missing", "800001", "I8set");
			assertTrue(reply.contains("<is_error>true</is_error>") && reply.contains("<message_code>"
					+ DescriptorConstants.DP_InvalidSubDirectoryName.getId() + "</message_code>"), reply);
		}
	}

	/** Writes content/streams/a.txt and b.txt in the folder on the server; returns the folder. */
	private static Path write(Path root, String folder) throws Exception {
		Path streams = Files.createDirectories(root.resolve(folder).resolve("content/streams"));
		Files.writeString(streams.resolve("a.txt"), "alpha");
		Files.writeString(streams.resolve("b.txt"), "beta");
		return root.resolve(folder);
	}

	/** The password as the back office stores it: Base64(IV + AES-256-CBC of the password), key SHA-256 of the setting. */
	private static String encrypt(String password) throws Exception {
		byte[] iv = new byte[16];
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("I8 key".getBytes(StandardCharsets.UTF_8)),
				"AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		stored.write(iv);
		stored.write(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(stored.toByteArray());
	}

	/** Submits the folder to the material flow over SOAP and waits until staging has loaded the SIP; returns the deposit id. */
	private static long submitAndLoad(long materialFlow, String folder) throws Exception {
		return DepositServerFixture.submitAndLoad(AUTH, materialFlow, folder, "800001", "I8set");
	}

	/** The files of the SIP's IEs, each as "href size", sorted. */
	private static List<String> sipFiles(long deposit) throws Exception {
		List<String> files = new ArrayList<>();
		for (String xml : DepositServerFixture.sipIes(deposit).values()) {
			IEParser ie = IEParserFactory.parse(xml);
			for (FileType file : ie.getFileArray(ie.getFileGrpArray()[0].getID())) {
				files.add(file.getFLocatArray(0).getHref().replace("file://", "") + " " + file.getSIZE());
			}
		}
		files.sort(null);
		return files;
	}

	/** Runs the GenericS3Adapter by class name on the objects under prefix (null: none)/directory; returns the streams folder. */
	private static Path acquireWithGenericS3Adapter(String prefix, String directory) throws Exception {
		FSDepositAreaUtil areaUtil = new FSDepositAreaUtil(Files.createTempDirectory("I8area").toString());
		areaUtil.addDepositDir(800001);
		HashMap<String, String> params = new HashMap<>(Map.of(AcquiringManager.ADAPTER_CLASS_NAME_PARAM,
				"com.meltevio.dps.deposit.acquiring.GenericS3Adapter", "endpoint", s3Endpoint, "accessKeyId", S3_KEY, "secretKey", S3_SECRET,
				"bucketName", "i8bucket", "region", "us-east-1", "directory", directory, "maxWaitingTime", "30"));
		if (prefix != null) {
			params.put("prefix", prefix);
		}
		new AcquiringManager().runAdapter(params, new ConsoleReporter(), 800001, areaUtil);
		return Path.of(areaUtil.getDepositDirUtil(800001).getStreamsDirName());
	}

	/** The hrefs of the SIP's files, sorted (a bag's IE gives its files no size). */
	private static List<String> sipHrefs(long deposit) throws Exception {
		return sipFiles(deposit).stream().map(file -> file.split(" ")[0]).collect(Collectors.toList());
	}
}
