package com.meltevio.dps.backoffice.model;

import javax.persistence.Entity;

/**
 * Deposit files taken from a folder of an NFS share, within the format's limits.
 */
@Entity
public class HDpSubmissionFormatDpsNFS extends HDpSubmissionFormat {
}
