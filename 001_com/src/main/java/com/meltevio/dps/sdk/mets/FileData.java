/*
 * Carries the inputs for adding one file to a METS file group, and
 * DpsMetsProfile.addNewFile2FileGrp reads them all. An empty groupId or id is generated there, a
 * null created becomes the current time, and a null locType becomes URL. With generateChecksum
 * set, checksum and checksumType are replaced by an MD5 of the file at absoluteLink.
 */
package com.meltevio.dps.sdk.mets;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.util.Calendar;

import org.dom4j.Node;

public class FileData {

	/**
	 * Required: its dc:identifier count and label shape the record divs, and it is copied into a
	 * new dmdSec.
	 */
	Node dc;
	/**
	 * Receives the new file element; it should come from the profile's latest addNewFileGrp so its
	 * counters match.
	 */
	MetsType.FileSec.FileGrp fileGrp;
	String groupId;
	String id;
	Calendar created;
	String mimeType;
	/**
	 * Must be non-null, since the profile compares it with 0; 0 means the file's position in the
	 * group, for example 3 for the third file.
	 */
	Integer seq;
	String checksum;
	FileType.CHECKSUMTYPE.Enum checksumType;
	boolean generateChecksum;
	long size;
	FileType.FLocat.LOCTYPE.Enum locType;
	String xlinkHref;
	/**
	 * Local path read in full for the MD5 only when generateChecksum is true; xlinkHref is what
	 * goes into FLocat.
	 */
	String absoluteLink;


	public Node getDc() {
		return dc;
	}
	public void setDc(Node dc) {
		this.dc = dc;
	}
	public MetsType.FileSec.FileGrp getFileGrp() {
		return fileGrp;
	}
	public void setFileGrp(MetsType.FileSec.FileGrp fileGrp) {
		this.fileGrp = fileGrp;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Calendar getCreated() {
		return created;
	}
	public void setCreated(Calendar created) {
		this.created = created;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public FileType.CHECKSUMTYPE.Enum getChecksumType() {
		return checksumType;
	}
	public void setChecksumType(FileType.CHECKSUMTYPE.Enum checksumType) {
		this.checksumType = checksumType;
	}
	public boolean isGenerateChecksum() {
		return generateChecksum;
	}
	public void setGenerateChecksum(boolean generateChecksum) {
		this.generateChecksum = generateChecksum;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public FileType.FLocat.LOCTYPE.Enum getLocType() {
		return locType;
	}
	public void setLocType(FileType.FLocat.LOCTYPE.Enum locType) {
		this.locType = locType;
	}
	public String getXlinkHref() {
		return xlinkHref;
	}
	public void setXlinkHref(String xlinkHref) {
		this.xlinkHref = xlinkHref;
	}
	public String getAbsoluteLink() {
		return absoluteLink;
	}
	public void setAbsoluteLink(String absoluteLink) {
		this.absoluteLink = absoluteLink;
	}

}
