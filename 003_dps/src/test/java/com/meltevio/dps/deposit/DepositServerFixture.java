package com.meltevio.dps.deposit;

import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The deposit server for tests, started once per test JVM by the first call: in-memory database
 * with the reference data, a temporary deposit area under target/, the SOAP services on a free port of
 * 127.0.0.1, mail to 127.0.0.1:{@link #SMTP_PORT}, PDS handles from 003_dps/pds-handles.properties.
 * Other tests' contexts may take over the service locator; each call gives it back to the server.
 */
public final class DepositServerFixture {

	/** The SMTP port the server mails to: a test mail server listens here. */
	public static final int SMTP_PORT = freePort();

	/**
	 * Set once by context() under the class lock and kept for the life of the JVM.
	 */
	private static AnnotationConfigApplicationContext context;
	private static String baseUrl;
	private static Path depositArea;

	private DepositServerFixture() {
	}

	/** Starts the server on the first call; returns its Spring context. */
	public static synchronized AnnotationConfigApplicationContext context() {
		// All settings are system properties set before DepositServer.start(), so they are in
		// place when the server starts.
		if (context == null) {
			try {
				// relative, as the shipped settings' deposit area is
				depositArea = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "deposit_area");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			baseUrl = "http://127.0.0.1:" + freePort() + "/deposit/";
			// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM rather than
			// dropping it with its last connection. Inside INIT, the two scripts are separated by
			// an escaped semicolon, as H2 requires, so the URL is not split there.
			System.setProperty("db.url", "jdbc:h2:mem:server;MODE=Oracle;DB_CLOSE_DELAY=-1;"
					+ "INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'\\;RUNSCRIPT FROM 'classpath:db/data.sql'");
			System.setProperty("ws.base.url", baseUrl);
			System.setProperty("deposit.logic_deposit_area", depositArea.toString());
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
			System.setProperty("pds.handles.file", Paths.get("pds-handles.properties").toAbsolutePath().toString());
			context = DepositServer.start();
		}
		// Runs on every call, not only the first, to take the locator back from any other context.
		context.getBean(ServiceLocator.class).setApplicationContext(context);
		return context;
	}

	/** SQL on the server's database. */
	public static JdbcTemplate sql() {
		return new JdbcTemplate(context().getBean(DataSource.class));
	}

	/** The deposit area folder. */
	public static Path depositArea() {
		context();
		return depositArea;
	}

	/** The address of a service: DepositWebServices, ProducerWebServices or DepositUtil. */
	public static String url(String service) {
		context();
		return baseUrl + service;
	}

	/**
	 * Calls an operation over SOAP with the arguments arg0, arg1... (a null argument is left out)
	 * and returns the reply's result text, or null when the reply has none.
	 *
	 * @param authorization the HTTP Authorization header, or null
	 * @throws IllegalStateException with the fault string when the service answers with a fault
	 */
	public static String call(String service, String authorization, String operation, String... args) {
		// ProducerWebServices uses a different namespace from the other two services.
		String ns = "ProducerWebServices".equals(service) ? "http://dps.meltevio.com/" : "http://impl.deposit.dps.meltevio.com/";
		StringBuilder body = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><o:")
				.append(operation).append(" xmlns:o=\"").append(ns).append("\">");
		for (int i = 0; i < args.length; i++) {
			// Skipping a null keeps the other arguments at their index: a null in position 2
			// leaves arg0, arg1, arg3...
			if (args[i] != null) {
				// Only & and < are escaped, which is enough for element text.
				body.append("<arg").append(i).append('>').append(args[i].replace("&", "&amp;").replace("<", "&lt;"))
						.append("</arg").append(i).append('>');
			}
		}
		body.append("</o:").append(operation).append("></s:Body></s:Envelope>");
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url(service)).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			if (authorization != null) {
				http.setRequestProperty("Authorization", authorization);
			}
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			byte[] reply;
			// HttpURLConnection throws from getInputStream on error codes. SOAP faults come back
			// with an error status, so the body is read from the error stream.
			try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
				reply = in.readAllBytes();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// firstElement skips whitespace text nodes to reach the operation's response or a
			// Fault.
			Element response = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply))
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
			if ("Fault".equals(response.getLocalName())) {
				throw new IllegalStateException(response.getElementsByTagName("faultstring").item(0).getTextContent());
			}
			Element result = firstElement(response);
			return result == null ? null : result.getTextContent();
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("SOAP call " + service + "." + operation + " failed", e);
		}
	}

	/** Submits the folder to the material flow over SOAP (submitDepositActivity); returns the deposit activity id. */
	public static long submit(String authorization, long materialFlow, String folder, String producerId, String depositSetId) {
		String reply = call("DepositWebServices", authorization, "submitDepositActivity", "", String.valueOf(materialFlow), folder, producerId,
				depositSetId);
		// The reply's result text is itself XML, so the id is found by pattern.
		Matcher id = Pattern.compile("deposit_activity_id>(\\d+)<").matcher(reply);
		if (!id.find()) {
			throw new AssertionError(reply);
		}
		return Long.parseLong(id.group(1));
	}

	/** Submits and waits until staging has loaded the SIP the deposit queued; returns the deposit activity id. */
	public static long submitAndLoad(String authorization, long materialFlow, String folder, String producerId, String depositSetId)
			throws InterruptedException {
		long id = submit(authorization, materialFlow, folder, producerId, depositSetId);
		await(id, "select r.status from sip_registry r join HDPDEPOSITACTIVITY a on a.sip_id = r.sip_id where a.deposit_activity_id = ?"
				+ " and r.status = 'FINISHED'");
		return id;
	}

	/**
	 * Polls the query with the deposit activity id for up to 30 s; returns its first value, or fails
	 * naming the query and the deposit's status and reason.
	 */
	public static String await(long id, String query) throws InterruptedException {
		// 300 polls 100 ms apart make about 30 s.
		for (int i = 0; i < 300; i++) {
			List<String> values = sql().queryForList(query, String.class, id);
			if (!values.isEmpty()) {
				return values.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: " + query + " " + id + " " + sql().queryForList("select status, sip_reason from HDPDEPOSITACTIVITY"
				+ " where deposit_activity_id = ?", id));
	}

	/** A content structure of this id, owner and converter, with the converter's parameters as key, value pairs. */
	public static void contentStructure(long id, String owner, String converter, String... converterParams) {
		StringBuilder xml = new StringBuilder("<f:x_params xmlns:f=\"http://www.zenlatro.com/xsd/digitool/forms\">");
		// Parameters come in key, value pairs; an odd count throws on the last key.
		for (int i = 0; i < converterParams.length; i += 2) {
			xml.append("<x_param><x_param_key>").append(converterParams[i]).append("</x_param_key><x_param_value>")
					.append(converterParams[i + 1]).append("</x_param_value></x_param>");
		}
		sql().update("MERGE INTO HDpContentStructure (id, name, owner, content_structure_type, cs_parameters) KEY(id) VALUES (?, ?, ?, ?, ?)",
				id, owner + " " + converter, owner, converter, xml.append("</f:x_params>").toString());
	}

	/** The events (log messages of EventMsgClient) the server writes from now on. */
	public static List<String> events() {
		return messages(EventMsgClient.class);
	}

	/** The messages that the server logs from now on through the class's logger. */
	public static List<String> messages(Class<?> logger) {
		// Server threads add messages while a test iterates, so the list must allow concurrent
		// iteration.
		List<String> messages = new CopyOnWriteArrayList<>();
		// Each call adds one more handler to that logger, and none is ever removed.
		Logger.getLogger(logger.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return messages;
	}

	/** Waits up to 30 s for the named event of the deposit activity among the events; returns it. */
	public static String awaitEvent(List<String> events, String name, long id) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (String event : events) {
				// The id must be followed by ',' or '}', so an event of 600201 does not match id
				// 60020. (?s) lets '.' cross newlines in multi-line events.
				if (event.contains(name + " ") && event.matches("(?s).*DEPOSIT_ACTIVITY_ID=" + id + "[,}].*")) {
					return event;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: event " + name + " of " + id);
	}

	/** A file of the deposit's SIP folder, e.g. "shared/dc.xml". */
	public static Path sipFile(long id, String file) {
		return depositArea().resolve(id + "/sip/" + file);
	}

	/** The IE METS of the deposit's SIP (ies/ies0.zip) by their entry names, in the zip's order. */
	public static Map<String, String> sipIes(long id) throws IOException {
		// LinkedHashMap keeps the entries in the zip's order.
		Map<String, String> ies = new LinkedHashMap<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(sipFile(id, "ies/ies0.zip")))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ies.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return ies;
	}

	/** Writes the files (path in the folder: content) under the folder. */
	public static void write(Path folder, Map<String, String> files) throws IOException {
		for (Map.Entry<String, String> file : files.entrySet()) {
			Path path = folder.resolve(file.getKey());
			Files.createDirectories(path.getParent());
			Files.writeString(path, file.getValue());
		}
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The socket is closed before the port is returned, so the port is only known to be free as of
	 * this call.
	 */
	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
