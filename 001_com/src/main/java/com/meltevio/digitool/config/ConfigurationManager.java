package com.meltevio.digitool.config;

/**
 * Holds the repository configuration.
 */
public class ConfigurationManager {
}
