package com.meltevio.dps.deposit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The server starts with its context and endpoints; each SOAP service serves its WSDL and answers
 * getHeartBit with its class name.
 */
class DepositServerTest {

	@Test
	void servicesAnswerHeartBit() throws Exception {
		String[][] services = { { "DepositWebServices", "DepositWebServicesImpl" },
				{ "ProducerWebServices", "ProducerWebServicesImpl" }, { "DepositUtil", "DepositUtilImpl" } };
		for (String[] service : services) {
			// Each WSDL must list the operation.
			try (InputStream wsdl = new URL(DepositServerFixture.url(service[0]) + "?wsdl").openStream()) {
				assertTrue(new String(wsdl.readAllBytes(), StandardCharsets.UTF_8).contains("getHeartBit"), service[0]);
			}
			// getHeartBit takes no arguments; its result text is the implementation's simple class
			// name.
			assertEquals(service[1], DepositServerFixture.call(service[0], null, "getHeartBit"));
		}
	}
}
