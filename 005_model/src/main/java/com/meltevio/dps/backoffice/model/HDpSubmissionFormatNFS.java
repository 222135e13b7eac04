package com.meltevio.dps.backoffice.model;

import javax.persistence.Entity;

/**
 * Files taken from a folder of an NFS share.
 */
@Entity
public class HDpSubmissionFormatNFS extends HDpSubmissionFormat {
}
