package com.meltevio.dps.backoffice.model;

import javax.persistence.Entity;

/**
 * Files described by a CSV file that details the IEs.
 */
@Entity
public class HDpSubmissionFormatDetailedCSV extends HDpSubmissionFormat {
}
