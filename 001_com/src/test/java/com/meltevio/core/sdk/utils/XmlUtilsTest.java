package com.meltevio.core.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.zenlatro.xsd.dps.backoffice.service.Response;
import com.zenlatro.xsd.dps.backoffice.service.ResponseDocument;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class XmlUtilsTest {

	private static Response parse(String xml) throws Exception {
		return ResponseDocument.Factory.parse(xml).getResponse();
	}

	@Test
	void createsResponsesForIdsAndErrors() throws Exception {
		Response ok = parse(XmlUtils.createXmlResponse(Long.valueOf(42)));
		assertEquals(42, ok.getId());
		assertFalse(ok.getIsError());

		Response error = parse(XmlUtils.createXmlResponse("Incorrect username or password"));
		assertTrue(error.getIsError());
		assertEquals("Incorrect username or password", error.getErrorDescription());

		Response errors = parse(XmlUtils.createXmlResponse(Arrays.asList("first", "second")));
		assertEquals("first\nsecond\n", errors.getErrorDescription());
	}

	@Test
	void convertsTypedValues() throws Exception {
		assertEquals(Long.valueOf(12), XmlUtils.convertStringToLong("depositId", "12"));
		assertEquals(Integer.valueOf(-3), XmlUtils.convertStringToInteger("count", "-3"));
		assertEquals(Boolean.TRUE, XmlUtils.convertStringToBoolean("flag", "Yes"));
		assertEquals(Boolean.FALSE, XmlUtils.convertStringToBoolean("flag", "n"));
		assertNull(XmlUtils.convertStringToLong("depositId", null));
	}

	@Test
	void invalidValueGivesItsDescriptor() {
		InfraException e = assertThrows(InfraException.class, () -> XmlUtils.convertStringToLong("depositId", "12x"));
		assertSame(DescriptorConstants.WS_InvalidTypeLong, e.getDescriptor());
		assertEquals("depositId can contain only values of the type Long", e.getMessage());
		e = assertThrows(InfraException.class, () -> XmlUtils.convertStringToInteger("count", "9999999999"));
		assertSame(DescriptorConstants.WS_InvalidTypeInteger, e.getDescriptor());
		e = assertThrows(InfraException.class, () -> XmlUtils.convertStringToBoolean("flag", "ture"));
		assertSame(DescriptorConstants.WS_InvalidTypeBoolean, e.getDescriptor());
	}

	@Test
	void stripsCharactersThatXmlDoesNotAllow() {
		assertEquals("a\tb", XmlUtils.stripNonValidXMLCharacters("a\u0001\tb\u0000"));
	}
}
