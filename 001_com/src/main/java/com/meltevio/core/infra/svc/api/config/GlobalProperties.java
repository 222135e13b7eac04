package com.meltevio.core.infra.svc.api.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The global settings of the installation, read from global.properties on the class path; a JVM
 * system property of the same name overrides a value.
 */
public class GlobalProperties {

	private static final GlobalProperties instance = new GlobalProperties();

	private final Properties properties = new Properties();

	private GlobalProperties() {
		// A missing file leaves the settings empty; a read error fails the class's initialization,
		// since the instance is built there.
		try (InputStream in = GlobalProperties.class.getResourceAsStream("/global.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static GlobalProperties getInstance() {
		return instance;
	}

	public String getProperty(String key) {
		// The system property wins; null when neither defines the key.
		return System.getProperty(key, properties.getProperty(key));
	}
}
