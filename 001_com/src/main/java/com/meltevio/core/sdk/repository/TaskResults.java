package com.meltevio.core.sdk.repository;

/**
 * The results a repository task plugin reports for one run.
 */
public class TaskResults {
}
