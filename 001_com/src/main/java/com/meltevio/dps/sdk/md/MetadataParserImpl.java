/*
 * Writes one digital-entity metadata record into the METS document held by the parent parser. Type
 * 71 replaces the whole mets element with the parsed record value. Any other type gets an amd
 * section whose first techMD holds a DNX description of the record, followed by a type-specific
 * step. Source and digiprov metadata are then cleared from that section.
 */
package com.meltevio.dps.sdk.md;

import com.meltevio.core.infra.svc.api.common.DateHandler;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.dps.sdk.deposit.IEParserImpl;
import com.meltevio.repository.persistence.digitalentity.HDeMetadata;

import gov.loc.mets.AmdSecType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsDocument;

import org.apache.xmlbeans.XmlObject;

public class MetadataParserImpl extends IEParserImpl implements MetadataParser {

	public MetadataParserImpl(MetsDocument metsDoc) {
		super(metsDoc);
	}

	@Override
	public void createMetadataMets(HDeMetadata metadata) throws Exception {

		// For type 71 the value must be a complete METS XML text, and a parse failure is thrown to
		// the caller.
		if (metadata.getMdId() == 71){
			mets.set(MetsDocument.Factory.parse(metadata.getValue()).getMets());
		}
		else {
			DnxDocumentHelper helper = new DnxDocumentHelper(DnxDocumentFactory.getInstance().createDnxDocument());
			String entType = getEntPrefix(metadata);
			// The section id is the type prefix plus "-amd", for example "ar-amd" for types 11 and
			// 51 and "cms-amd" for type 41.
			AmdSecType amd = getAmd(entType+"-amd", true);
			DnxDocument dnx = addMetaDataAMDSecToDnx(metadata, helper.getDocument());
			// The DNX is serialized and parsed back as an XmlObject so it can be set into the
			// first techMD's xmlData; that techMD, its mdWrap and xmlData must already exist at
			// index 0.
			XmlObject mdDataXML = getXmlObject(dnx.toString());
			amd.getTechMDArray(0).getMdWrap().getXmlData().set(mdDataXML);
			// Types 11 and 51 store the record value itself as an ar_policy rightsMD, which
			// requires a first rightsMD with mdWrap and xmlData to exist.
			if (metadata.getMdId() == 11 || 
					metadata.getMdId() == 51) {
				XmlObject mdRightsXML = getXmlObject(metadata.getValue());
				amd.getRightsMDArray(0).getMdWrap().setOTHERMDTYPE("ar_policy");
				amd.getRightsMDArray(0).getMdWrap().getXmlData().set(mdRightsXML);
			}
			else if (metadata.getMdId() == 41) {
				// Type 41 treats the value as Dublin Core for the IE and renames the first dmdSec
				// to "cms-dmd", so a dmdSec must already exist.
				DublinCore cmsDc = DublinCoreFactory.getInstance().createDocument(metadata.getValue());
				setIEDublinCore(cmsDc);
				MdSecType dmd = mets.getDmdSecArray(0);
				dmd.setID(entType+"-dmd");
				amd.setRightsMDArray(null);
			}
			amd.setSourceMDArray(null);
			amd.setDigiprovMDArray(null);
		}
	}
	
	// metadata type id -> prefix for the amd/dmd section ids
	private String getEntPrefix (HDeMetadata metadata) {
		// Types 11 and 51 share the "ar" prefix; any id not listed returns null.
		String type = null;
		switch (metadata.getMdId()) {
			case 11: {
				type = "ar";
				break;
			}
			case 51: {
				type = "ar";
				break;
			}
			case 71: {
				type = "collection";
				break;
			}
			case 41: {
				type = "cms";
				break;
			}
		}
		return type;
	}

	/**
	 * Fills a MetaData built from a helper over the given DNX and returns the helper's document.
	 * Creation date, creator, id and mid are always set. A null modifier, description, external
	 * system or external id becomes an empty string, while a null modification date or application
	 * is left unset. The type id is stored as its decimal text, so 41 becomes "41".
	 */
	private DnxDocument addMetaDataAMDSecToDnx(HDeMetadata md, DnxDocument dnx){
		DnxDocumentHelper helper = new DnxDocumentHelper(dnx);
		DnxDocumentHelper.MetaData metadata = helper.new MetaData();
		metadata.setMID(md.getMid());
		metadata.setUUID(md.getId().toString());
		metadata.setCreationDate(DateHandler.getStringFormatFromCalendar(md.getCreateDate()));
		metadata.setCreatedBy(md.getCreator());
		
		if (md.getModificationDate() != null) {
			metadata.setModificationDate(DateHandler.getStringFormatFromCalendar(md.getModificationDate()));
		}
		String modifiedBy = md.getModifiedBy() == null ? "" : md.getModifiedBy();
		metadata.setModifiedBy(modifiedBy);
		metadata.setMetadataType(md.getMdId()+"");
		String description = md.getDescription() == null ? "" : md.getDescription();
		metadata.setDescription(description);
		String externalSystem = md.getExternalSystem() == null ? "" : md.getExternalSystem();
		metadata.setExternalSystem(externalSystem);
		String externalSystemId = md.getExternalSystemId() == null ? "" : md.getExternalSystemId();
		metadata.setExternalRecordId(externalSystemId);
		if(md.getApplication() != null){
			metadata.setApplication(md.getApplication());
		}

		return helper.getDocument();

	}
}
