package com.meltevio.core.infra.svc.api.email;

import com.meltevio.core.infra.model.annotation.emailData;
import com.meltevio.core.infra.svc.api.common.DateHandler;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.hibernate.Hibernate;

/**
 * The XML of an e-mail about some beans, which the e-mail style sheets render. Each bean becomes an
 * element named after its class holding one element per {@link emailData} getter, named after the
 * property, with the value as text (dates in the system date and time format; null values and
 * null beans, such as a producer without profile, left out). The document's root element is "email".
 */
public class EmailData {

	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String ROOT = "email";

	private final List<Object> beans;

	public EmailData(List<Object> beans) {
		this.beans = beans;
	}

	/**
	 * An element rootName holding one element per entry of fields, followed by the elements of the
	 * beans.
	 */
	public String asXmlContent(String rootName, Map<String, String> fields) {
		// The rootName element closes before the beans, so the beans are its siblings. For
		// example: <mail><to>x</to></mail><HDpProducer>…</HDpProducer>.
		StringBuilder xml = new StringBuilder("<").append(rootName).append('>');
		for (Map.Entry<String, String> field : fields.entrySet()) {
			appendElement(xml, field.getKey(), field.getValue());
		}
		xml.append("</").append(rootName).append('>');
		for (Object bean : beans) {
			if (bean != null) {
				appendBean(xml, bean);
			}
		}
		return xml.toString();
	}

	/**
	 * The content in the root element.
	 */
	public String asXml(String content) {
		return "<" + ROOT + ">" + content + "</" + ROOT + ">";
	}

	/**
	 * The document of {@link #asXmlContent}, with an XML declaration when withDeclaration is true.
	 */
	public String asXml(String rootName, boolean withDeclaration, Map<String, String> fields) {
		return (withDeclaration ? DECLARATION : "") + asXml(asXmlContent(rootName, fields));
	}

	private static void appendBean(StringBuilder xml, Object bean) {
		// Hibernate.getClass unwraps a proxy, so the element is named after the entity class.
		Class<?> type = Hibernate.getClass(bean);
		// Only public zero-argument getters, inherited ones included. They are sorted by name
		// because getMethods has no fixed order.
		Method[] getters = Arrays.stream(type.getMethods()).filter(m -> m.isAnnotationPresent(emailData.class) && m.getParameterCount() == 0)
				.sorted(Comparator.comparing(Method::getName)).toArray(Method[]::new);
		xml.append('<').append(type.getSimpleName()).append('>');
		for (Method getter : getters) {
			Object value;
			try {
				value = getter.invoke(bean);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot read " + getter, e);
			}
			// "is" and "get" are stripped, so getCreateDate gives "createDate" and isActive gives
			// "active". Any other name loses three letters.
			String name = getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
			appendElement(xml, Introspector.decapitalize(name), value instanceof Date ? DateHandler.formatDateAndTime((Date) value) : value);
		}
		xml.append("</").append(type.getSimpleName()).append('>');
	}

	private static void appendElement(StringBuilder xml, String name, Object value) {
		if (value != null) {
			// Only the text is escaped. Element names, including field keys, must already be valid
			// XML names.
			xml.append('<').append(name).append('>').append(StringEscapeUtils.escapeXml(value.toString())).append("</").append(name).append('>');
		}
	}
}
