package com.meltevio.dps.backoffice.model;

import javax.persistence.Entity;

/**
 * Files fetched from an FTP server.
 */
@Entity
public class HDpSubmissionFormatFTP extends HDpSubmissionFormat {
}
