package com.meltevio.digitool.common.streams;

/**
 * Manages the handlers that read and write repository streams.
 */
public class RepositoryStreamHandlerManager {
}
