package com.meltevio.core.infra.common.email;

import com.meltevio.core.infra.svc.api.config.GlobalProperties;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends HTML mail over SMTP, to the host and port of the settings mail.smtp.host and
 * mail.smtp.port (the mail library's defaults, localhost:25, when not set).
 */
public class EMailUtil {

	private EncryptionUtil encryptionUtil;

	public static EMailUtil getInstance() {
		return new EMailUtil();
	}

	/**
	 * The certificate to sign with. Signing (S/MIME) needs a library the server does not have, so
	 * mail goes out unsigned.
	 */
	public void setEncryptionUtil(EncryptionUtil encryptionUtil) {
		this.encryptionUtil = encryptionUtil;
	}

	/**
	 * Sends html as the body, each image as an inline part whose Content-ID is its name (so the html
	 * shows it with src="cid:&lt;name&gt;"). Null addresses and images are skipped.
	 *
	 * @return false when there is no recipient
	 */
	public boolean sendEmail(String from, String[] to, String[] cc, String subject, String html, DataSource[] images) throws MessagingException {
		Properties properties = new Properties();
		for (String key : new String[] { "mail.smtp.host", "mail.smtp.port" }) {
			String value = GlobalProperties.getInstance().getProperty(key);
			if (value != null) {
				properties.setProperty(key, value);
			}
		}
		// Each mail gets its own Session built from these properties, and no session is shared
		// between calls.
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		if (from != null) {
			message.setFrom(new InternetAddress(from));
		}
		// Both lists are always added, since + evaluates both. The mail is dropped only when
		// neither gave an address.
		if (addRecipients(message, Message.RecipientType.TO, to) + addRecipients(message, Message.RecipientType.CC, cc) == 0) {
			return false;
		}
		message.setSubject(subject, "UTF-8");
		// A "related" multipart, so cid: references in the html resolve to the inline parts of the
		// same message.
		MimeMultipart content = new MimeMultipart("related");
		MimeBodyPart body = new MimeBodyPart();
		body.setText(html, "UTF-8", "html");
		content.addBodyPart(body);
		for (DataSource image : images == null ? new DataSource[0] : images) {
			if (image != null) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(image));
				// The Content-ID goes in angle brackets. An image named logo.png is referenced as
				// src="cid:logo.png".
				part.setContentID("<" + image.getName() + ">");
				part.setDisposition(Part.INLINE);
				part.setFileName(image.getName());
				content.addBodyPart(part);
			}
		}
		message.setContent(content);
		// Opens a connection to the configured host, sends, and closes. Any failure is thrown as
		// MessagingException.
		Transport.send(message);
		return true;
	}

	private static int addRecipients(MimeMessage message, Message.RecipientType type, String[] addresses) throws MessagingException {
		int count = 0;
		for (String address : addresses == null ? new String[0] : addresses) {
			// Blank addresses are skipped like null ones. A malformed address throws
			// AddressException.
			if (address != null && !address.isBlank()) {
				message.addRecipient(type, new InternetAddress(address));
				count++;
			}
		}
		return count;
	}
}
