package com.meltevio.digitool.repository.api;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.exceptions.DigitoolException;

import java.util.List;
import java.util.Map;

/**
 * Editing session over one IE: documents are read per file, per representation or for the whole
 * IE, and set methods only change copies held in memory.
 */
public interface IEEditor {
	
	//Get the DC document of a specific file.
	public DublinCore getDc(String file) throws Exception;
	
	//Get the DC document of the entire IE.
	public DublinCore getDcForIE() throws Exception;
	
	//Get the DNX document of the specific representation in the IE.
	public DnxDocumentHelper getDnxHelper(String repPid)throws DigitoolException;
	
	//Get the DNX document of the entire IE.
	public DnxDocumentHelper getDnxHelperForIE() throws DigitoolException;
	
	/**
	 * This method returns a list of files' labels that are associated to a
	 * specific representation.
	 * @param repPid - the PID of the representation
	 * @return List of file labels
	 * @throws DigitoolException 
	 */
	public List<String> getFilesForRep(String repPid) throws DigitoolException;
	
	/**
	 * This method returns a list of representations' labels of a specific IE.
	 * @return List of representation labels
	 * @throws DigitoolException 
	 */
	public List<String> getReps()throws DigitoolException;
	
	//Save a document in memory.
	public void setDC(DublinCore dc, String fileName);
	
	//Save a document in memory.
	public void setDnx(DnxDocumentHelper dnx, String repPid);
	
	//Save a document in memory.
	public void setDCForIE(DublinCore dc);
	
	//Save a document in memory.
	public void setDnxForIE(DnxDocumentHelper dnx);
	
	//Returns a map of all Dnx streams that has been changed
	public Map<String,DnxDocumentHelper> getChangedDnxs();
	
	//Returns a map of all Dc streams that has been changed
	public Map<String,DublinCore> getChangedDcs();
	
	//Returns the IE pid that is opened for editing in the editor
	public String getIEPid();

}
