package com.meltevio.dps.deposit.utils;

import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsNFS;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsS3;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsSFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatNFS;

/**
 * Maps a submission format entity to the utility that acquires deposits of that kind.
 */
public class SubmissionFormatFactory {

	/**
	 * Create an instance of a class that implements the interface SubmissionFormatUtil
	 * according to the type of a given submission format object.
	 * @param submissionFormat Submission format information 
	 * @return A class instance that implements the interface SubmissionFormatUtil*/
	public static SubmissionFormatUtil getSubmissionFormatUtil(HDpSubmissionFormat submissionFormat){
		// The first matching instanceof wins, so a subtype must be tested before its supertype.
		if (submissionFormat instanceof HDpSubmissionFormatNFS) {
    		return new SubmissionFormatNFSUtil();
        } else if (submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
        	return new SubmissionFormatDpsNFSUtil();
        } else if (submissionFormat instanceof HDpSubmissionFormatFTP) {
        	return new SubmissionFormatFTPUtil();
        } else if (submissionFormat instanceof HDpSubmissionFormatDpsFTP) {
        	return new SubmissionFormatDpsFTPUtil();
        } else if (submissionFormat instanceof HDpSubmissionFormatDpsSFTP) {        	
        	return new SubmissionFormatDpsSFTPUtil();
        } else if (submissionFormat instanceof HDpSubmissionFormatDpsS3) {
        	return new SubmissionFormatDpsS3Util();
        } 
        // Unknown types and null both return null, so callers must check before use.
        return null;
	}
}
