package com.meltevio.dps.backoffice.model;

import javax.persistence.Entity;

/**
 * Deposit files fetched from an FTP server, within the format's limits.
 */
@Entity
public class HDpSubmissionFormatDpsFTP extends HDpSubmissionFormat {
}
